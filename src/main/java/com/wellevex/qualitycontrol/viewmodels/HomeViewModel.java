/*
 * Exposes three LiveData streams that a screen observes while saveQualityControlData sends a
 * QualityControl through Retrofit. loadingState turns true before the call and false on each
 * outcome. userLiveData receives the parsed body on a 2xx reply. errorMessage receives the HTTP
 * status text for other replies, or the failure's message when the call fails.
 */
package com.wellevex.qualitycontrol.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.wellevex.qualitycontrol.apiservice.ApiServiceFactory;
import com.wellevex.qualitycontrol.models.QualitySaveResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Submits the report. The error message is never null: an empty one stands for no message.
 */
public class HomeViewModel extends ViewModel {

    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private final MutableLiveData<QualitySaveResponse> userLiveData = new MutableLiveData<>();

    public LiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public LiveData<QualitySaveResponse> getUserLiveData() {
        return userLiveData;
    }

    public void saveQualityControlData(QualityControl qualityControl) {
        // setValue must run on the main thread, so this method has to be called from there; the
        // callbacks use postValue, which works from any thread.
        loadingState.setValue(true);
        ApiServiceFactory.getApiService().saveQualityControlReport(qualityControl).enqueue(new Callback<QualitySaveResponse>() {
            @Override
            public void onResponse(Call<QualitySaveResponse> call, Response<QualitySaveResponse> response) {
                loadingState.postValue(false);
                if (response.isSuccessful()) {
                    // The body can be null even on success, and observers then receive null.
                    userLiveData.postValue(response.body());
                } else {
                    errorMessage.postValue(response.message());
                }
            }

            @Override
            public void onFailure(Call<QualitySaveResponse> call, Throwable t) {
                loadingState.postValue(false);
                errorMessage.postValue(t.getMessage() == null ? "" : t.getMessage());
            }
        });
    }
}
