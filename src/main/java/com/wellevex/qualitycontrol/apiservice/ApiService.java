/*
 * Declares the three HTTP calls the app makes through Retrofit: fetching quality-control data,
 * posting a filled report, and checking a user's credentials and roles. Each method returns an
 * unexecuted Call, so callers choose whether to run it synchronously or enqueue it.
 */
package com.wellevex.qualitycontrol.apiservice;

import com.wellevex.qualitycontrol.models.QualityControlResponse;
import com.wellevex.qualitycontrol.models.QualitySaveResponse;
import com.wellevex.qualitycontrol.viewmodels.QualityControl;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiService {

    @GET("rest/uic/quality-control/get-quality-control-data")
    Call<QualityControlResponse> getQualityControlData();

    @POST("rest/uic/quality-control/save-quality-control")
    Call<QualitySaveResponse> saveQualityControlReport(@Body QualityControl qualityControl);

    /**
     * Sent as a form body, with Retrofit writing one roles field per array element.
     */
    @FormUrlEncoded
    @POST("rest/authentication/authenticate-user")
    Call<Boolean> isUserAuthenticated(@Field("username") String userId,
                                      @Field("password") String password,
                                      @Field("roles") String[] roles);
}
