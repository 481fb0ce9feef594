/*
 * Runs two Retrofit calls, sign-in and reference-data fetch, each publishing its outcome into
 * LiveData that a screen observes. Both share loadingState and errorMessage. If the calls overlap,
 * the first to finish turns loading off while the other is still running, and an error from either
 * lands in the same stream.
 */
package com.wellevex.qualitycontrol.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.wellevex.qualitycontrol.apiservice.ApiServiceFactory;
import com.wellevex.qualitycontrol.models.QualityControlResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs the user in and fetches the reference data. Retrofit calls back on its own thread, so
 * values are posted.
 */
public class LoginViewModel extends ViewModel {

    /**
     * The role that a user needs to use this app.
     */
    private static final String ROLE_QUALITY_CONTROL = "QUALITY_CONTROL";

    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private final MutableLiveData<QualityControlResponse> userLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> authenticated = new MutableLiveData<>();

    public LiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public LiveData<QualityControlResponse> getUserLiveData() {
        return userLiveData;
    }

    public LiveData<Boolean> getAuthenticated() {
        return authenticated;
    }

    public void authenticateUser(String email, String password) {
        loadingState.setValue(true);
        // The server is asked about the credentials together with the single required role.
        ApiServiceFactory.getApiService().isUserAuthenticated(email, password, new String[]{ROLE_QUALITY_CONTROL})
                .enqueue(new Callback<Boolean>() {
                    @Override
                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                        loadingState.postValue(false);
                        if (response.isSuccessful()) {
                            // True only for a 2xx reply whose body is true; a 2xx with false or an
                            // empty body gives false, while other replies leave this unset and go
                            // to errorMessage.
                            authenticated.postValue(Boolean.TRUE.equals(response.body()));
                        } else {
                            // Non-2xx replies report the status code; for example, 401 gives "Sign
                            // in failed: 401".
                            errorMessage.postValue("Sign in failed: " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<Boolean> call, Throwable t) {
                        loadingState.postValue(false);
                        // A null throwable message appears as the text null here, whereas
                        // HomeViewModel posts an empty string in that case.
                        errorMessage.postValue("Sign in failed: " + t.getMessage());
                    }
                });
    }

    public void getQualityControlData() {
        // This also uses setValue, so it must be called on the main thread.
        loadingState.setValue(true);
        ApiServiceFactory.getApiService().getQualityControlData().enqueue(new Callback<QualityControlResponse>() {
            @Override
            public void onResponse(Call<QualityControlResponse> call, Response<QualityControlResponse> response) {
                loadingState.postValue(false);
                if (response.isSuccessful()) {
                    // A 2xx reply with no body posts null, which observers must handle.
                    userLiveData.postValue(response.body());
                } else {
                    errorMessage.postValue("Fetching Records Failed: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<QualityControlResponse> call, Throwable t) {
                loadingState.postValue(false);
                errorMessage.postValue("Fetching Records Failed: " + t.getMessage());
            }
        });
    }
}
