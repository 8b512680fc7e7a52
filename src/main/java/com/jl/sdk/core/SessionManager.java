/*
 * Ends the current login on the server and then locally. The local step runs whether or not the
 * server answered.
 */
package com.jl.sdk.core;

import android.content.Context;
import android.os.Handler;

public class SessionManager {

    /**
     * 在服务器注销当前登录，之后通知 handler 退出（11）
     */
    public static void logout(Context context, final Handler handler) {
        // Both callbacks call finish, so an unreachable server still ends the local login. They
        // run on the request's worker thread.
        ApiClient.getInstance().logout(context, SdkConfig.appId, SdkConfig.appKey, SdkConfig.uid,
                SdkConfig.sessionId, new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        finish(handler);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        finish(handler);
                    }
                });
    }

    /**
     * Clears only the login flags; uid, session id and the other user fields stay in SdkConfig.
     * Message 11 is delivered on the handler's own thread.
     */
    public static void finish(Handler handler) {
        SdkConfig.loggedIn = false;
        SdkConfig.sessionValid = false;
        handler.sendEmptyMessage(11);
    }
}
