/*
 * Lazily builds one shared Retrofit instance whose bodies are converted with Gson.
 */
package com.wellevex.qualitycontrol.apiservice;

import com.wellevex.qualitycontrol.R;
import com.wellevex.qualitycontrol.utils.MyApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static Retrofit retrofit;

    /**
     * The base URL is the app's base_url string, which points at the server.
     */
    public static synchronized Retrofit getClient() {
        // The synchronized method keeps two first callers from building two clients, so base_url
        // is read once per process.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(MyApplication.getInstance().getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
