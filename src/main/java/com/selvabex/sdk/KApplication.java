/*
 * Forwards each proxied application lifecycle callback to the matching inherited JlApplication
 * method and logs it with SDKLog, keeping the context passed to attach in a field.
 */
package com.selvabex.sdk;

import android.content.Context;
import android.content.res.Configuration;

import com.jl.sdk.common.JlApplication;
import com.selvabex.sdk.extra.SDKLog;

public class KApplication extends JlApplication implements IApplicationListener {

    private Context mContext;

    @Override
    public void onProxyCreate() {
        SDKLog.i("onProxyCreate");
        super.onCreate();
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {
        // The inherited attachBaseContext runs first, so the context is attached before logging
        // and before it is stored.
        super.attachBaseContext(base);
        SDKLog.i("onProxyAttachBaseContext");

        mContext = base;
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKLog.i("onConfigurationChanged");
    }

    @Override
    public void onProxyTerminate() {
        SDKLog.i("onProxyTerminate");
        super.onTerminate();
    }
}
