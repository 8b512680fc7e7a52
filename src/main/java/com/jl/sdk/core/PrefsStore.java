/*
 * SharedPreferences access by file name. getInstance returns a new instance each time. Holding the
 * application context means a stored instance never keeps an activity alive. Writes use commit,
 * which finishes before returning, and a missing key reads as "".
 */
package com.jl.sdk.core;

import android.content.Context;

/**
 * 按文件名存取的 SharedPreferences
 */
public class PrefsStore {
    public Context context;

    public PrefsStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PrefsStore getInstance(Context context) {
        return new PrefsStore(context);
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
