package com.jl.sdk.core;

import android.content.Context;

/**
 * 按文件名存取的 SharedPreferences
 */
public class PrefsStore {
    private static PrefsStore instance;
    public Context context;

    public PrefsStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PrefsStore getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PrefsStore(context);
        }
        return instance;
    }

    public void putString(String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public String getString(String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public void clear(String file) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
