/*
 * Runs JLApi.applicationInit when the process's application is created, before any activity.
 */
package com.jl.sdk.common;

import android.app.Application;

public class JlApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        JLApi.applicationInit(this);
    }
}
