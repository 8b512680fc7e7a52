/*
 * Keeps one process-wide floating view in static fields. initView creates it and keeps it hidden.
 * The other methods show, hide or destroy it. showFloat recreates a destroyed view from
 * appContext, so initView must have run first.
 */
package com.jl.sdk.utils;

import android.content.Context;

import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.view.FloatView;

public class FloatManager {

    public static FloatView floatView;
    public static Context appContext;

    public static void destroyFloat() {
        if (floatView != null) {
            floatView.destroy();
        }
        // Cleared even when already null, so showFloat can build a fresh view later.
        floatView = null;
    }

    public static void hideFloat() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    public static void initView(Context context) {
        appContext = context;
        if (floatView == null) {
            floatView = new FloatView(context);
        }
        floatView.hide();
    }

    public static void showFloat() {
        if (floatView != null) {
            floatView.show();
        } else {
            if (SdkConfig.loggedIn) {
                if (SdkConfig.floatEnabled) {
                    floatView = new FloatView(appContext);
                }
            }
        }
    }
}
