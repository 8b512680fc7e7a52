/*
 * Runs a repeating heartbeat on the main thread's Handler. Each beat sends the configured app id,
 * key and uid together with the saved role and zone ids. Every member is static, so the pause,
 * resume and cancel calls can reach the same Runnable and Context from anywhere. Starting the
 * service stores the application context and begins the loop, and each run schedules the next one
 * INTERVAL later, whatever the reply.
 */
package com.jl.sdk.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jl.sdk.core.ApiClient;
import com.jl.sdk.core.HttpCallback;
import com.jl.sdk.core.PrefsStore;
import com.jl.sdk.core.SdkConfig;

/**
 * 进入区服后按固定间隔向服务器发送心跳
 */
public class PushService extends Service {
    public static final long INTERVAL = 60 * 1000;
    public static Context context;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            // The role and zone ids are looked up again on every beat, so values saved later are
            // picked up by the next request.
            PrefsStore prefs = PrefsStore.getInstance(context);
            ApiClient.getInstance().heartbeat(context, SdkConfig.appId, SdkConfig.appKey, SdkConfig.uid,
                    prefs.getString("gameuser", "roleId"), prefs.getString("gameuser", "zoneId"),
                    new HttpCallback() {
                        @Override
                        public void onResponse(String response) {
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {
                        }
                    });
            // The next beat is scheduled whether or not the request succeeds; only removeCallbacks
            // breaks the chain.
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = getApplicationContext();
        resumeHeartbeat();
        // Not sticky: if the process is killed, the system does not recreate the service, so beats
        // stop until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelHeartbeat();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void pauseHeartbeat() {
        handler.removeCallbacks(heartbeat);
    }

    public static void resumeHeartbeat() {
        // Without a stored context, resume does nothing, so after cancelHeartbeat the loop
        // restarts only when the service is started again. Removing the callback before posting
        // keeps exactly one beat pending.
        if (context != null) {
            handler.removeCallbacks(heartbeat);
            handler.post(heartbeat);
        }
    }

    public static void cancelHeartbeat() {
        handler.removeCallbacks(heartbeat);
        context = null;
    }
}
