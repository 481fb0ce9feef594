/*
 * Stores the Application in a static field during onCreate; getInstance returns null before that
 * has run.
 */
package com.wellevex.qualitycontrol.utils;

import android.app.Application;

public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }
}
