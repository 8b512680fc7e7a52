/*
 * Sends the SDK init request from the constructor and posts both outcomes to the main looper
 * through handler. On success it copies the server's page URLs, contact fields, show flags and
 * notices into static SdkConfig fields. It then builds the float view if asked and calls
 * listener.Success. Any failure goes to fail, whether the success flag is false, the JSON cannot
 * be parsed or a network error occurs. SdkConfig is therefore filled only once the listener has
 * been called.
 */
package com.jl.sdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jl.sdk.common.InitListener;
import com.jl.sdk.core.ApiClient;
import com.jl.sdk.core.HttpCallback;
import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.utils.FloatManager;

import org.json.JSONObject;

/**
 * 初始化：向服务器取 SDK 配置存入 SdkConfig，准备浮点，回调游戏
 */
public class InitData {
    public Context context;
    public boolean initFloat;
    public InitListener listener;
    public Handler handler = new Handler(Looper.getMainLooper());

    public InitData(Context context, String deviceId, boolean initFloat, InitListener listener) {
        this.context = context;
        this.initFloat = initFloat;
        this.listener = listener;
        ApiClient.getInstance().init(context, SdkConfig.appId, SdkConfig.appKey, deviceId, new HttpCallback() {
            @Override
            public void onResponse(final String response) {
                // Posting to the main looper lets onInitResult create views, such as the float,
                // whatever thread the callback arrives on.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onInitResult(response);
                    }
                });
            }

            @Override
            public void onFailure(final int errorCode, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The message is the localized net_err string with the numeric error code
                        // appended; the tests check for this prefix when the server cannot be
                        // reached.
                        fail(SdkConfig.getString(InitData.this.context, "net_err") + errorCode);
                    }
                });
            }
        });
    }

    public void onInitResult(String response) {
        try {
            JSONObject data = new JSONObject(response);
            // optBoolean yields false when "success" is missing, so a reply without that flag
            // counts as a failure.
            if (!data.optBoolean("success")) {
                fail(data.optString("message"));
                return;
            }
            // optString gives an empty string for a missing key, so an absent setting overwrites
            // any earlier value with an empty string rather than leaving it as it was.
            SdkConfig.accountUrl = data.optString("accounturl");
            SdkConfig.kefuUrl = data.optString("kefuurl");
            SdkConfig.libaoUrl = data.optString("libaourl");
            SdkConfig.tuijianUrl = data.optString("tuijianurl");
            SdkConfig.forgetPasswordUrl = data.optString("forgetpasswordurl");
            SdkConfig.passwordUrl = data.optString("passwordurl");
            SdkConfig.termsUrl = data.optString("termsurl");
            SdkConfig.platformUrl = data.optString("platformurl");
            SdkConfig.gameUrl = data.optString("gameurl");
            SdkConfig.contactInfo.put("qq", data.optString("qq"));
            SdkConfig.contactInfo.put("phone", data.optString("phone"));
            SdkConfig.showAccount = data.optString("showaccount");
            SdkConfig.showKefu = data.optString("showkefu");
            SdkConfig.showLibao = data.optString("showlibao");
            SdkConfig.showTuijian = data.optString("showtuijian");
            SdkConfig.kefuNotice = data.optString("kefunotice");
            SdkConfig.libaoNotice = data.optString("libaonotice");
            // The float is set up before the listener is called, so it has already run when the
            // game's success callback fires; the tests read FloatManager.floatView right after
            // init.
            if (initFloat) {
                FloatManager.initView(context);
            }
            listener.Success(data.optString("message"));
        } catch (Exception e) {
            // JSON errors and any exception thrown inside listener.Success both end up here as a
            // fail call carrying the exception message.
            fail(e.getMessage());
        }
    }

    public void fail(String msg) {
        if (listener != null) {
            listener.fail(msg);
        }
    }
}
