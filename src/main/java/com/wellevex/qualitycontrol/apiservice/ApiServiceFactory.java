/*
 * Lazily builds one shared ApiService from RetrofitClient, and synchronization stops concurrent
 * first calls from creating two.
 */
package com.wellevex.qualitycontrol.apiservice;

public class ApiServiceFactory {
    private static ApiService apiService;

    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            apiService = RetrofitClient.getClient().create(ApiService.class);
        }
        return apiService;
    }
}
