/*
 * Writes info-level messages to Logcat under the single fixed SDKLog tag.
 */
package com.selvabex.sdk.extra;

import android.util.Log;

public class SDKLog {
    public static final String TAG = "SDKLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
