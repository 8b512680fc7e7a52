/*
 * Stores a stable device id and the last login in the "jl_device" preferences file, and adds a few
 * small helpers.
 */
package com.jl.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public class DeviceUtils {
    public static final String FILE = "jl_device";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * 设备号：首次取 ANDROID_ID（取不到则生成），之后固定使用保存的值
     */
    public static void cacheDevice(Context context) {
        SharedPreferences sp = prefs(context);
        // Only the first call writes; after that the stored id is kept even if ANDROID_ID later
        // changes.
        if (!sp.contains("device_id")) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty or null ANDROID_ID falls back to a random UUID, so the stored id is never
            // empty.
            sp.edit().putString("device_id", TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id).commit();
        }
    }

    public static String getDeviceId(Context context) {
        // Caches first, so the read below finds the id written on first use.
        cacheDevice(context);
        return prefs(context).getString("device_id", "");
    }

    /**
     * 保存本次登录，供下次使用
     */
    public static void saveLoginInfo(Context context, LoginResponse response) {
        // Keeps the uid, token, session id and login time from the response; any missing field is
        // stored as "".
        prefs(context).edit()
                .putString("uid", response.getUid())
                .putString("token", response.getToken())
                .putString("sessionid", response.getSessionId())
                .putString("time", response.getLoginTime())
                .commit();
    }

    public static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    /**
     * Returns the gameUrl held in SdkConfig; the context is not used.
     */
    public static String getGameUrl(Context context) {
        return SdkConfig.gameUrl;
    }

    /**
     * Only writes a log line.
     */
    public static void onFloatMenuOpen(Context context) {
        Log.i("kk", "onFloatMenuOpen");
    }
}
