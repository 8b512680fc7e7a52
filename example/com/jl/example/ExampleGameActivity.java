/*
 * Wires the SDK into an Android activity. onCreate hands the activity to JLApi, registers a logout
 * listener and starts initialisation. Only when initialisation reports success does it print the
 * game URL and ask for a login, whose result arrives in loginListener. The other lifecycle
 * callbacks call the superclass first and then forward to JLApi. All output goes through log to
 * standard output.
 */
package com.jl.example;

import android.app.Activity;
import android.os.Bundle;

import com.jl.sdk.common.ApiListenerInfo;
import com.jl.sdk.common.InitListener;
import com.jl.sdk.common.JLApi;
import com.jl.sdk.common.UserApiListenerInfo;
import com.jl.sdk.model.LoginMessageinfo;

/**
 * Example game: sets the user listener, inits the SDK, then asks for a login, and passes its lifecycle on.
 */
public class ExampleGameActivity extends Activity {
    public static final int APP_ID = 1;
    public static final String APP_KEY = "example-key";

    /**
     * Receives the login result. A LoginMessageinfo is printed field by field, and any other
     * object is printed through its string form, so an unexpected result type still shows up in
     * the log.
     */
    public final ApiListenerInfo loginListener = new ApiListenerInfo() {
        @Override
        public void onSuccess(Object obj) {
            if (obj instanceof LoginMessageinfo) {
                LoginMessageinfo info = (LoginMessageinfo) obj;
                log("login: " + info.getResult() + ", uid " + info.getUid() + ", time " + info.getTime()
                        + ", token " + info.getGametoken() + ", session " + info.getSessid());
            } else {
                log("sdk: " + obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JLApi.onCreate(this);
        // Registered before initInterface is called, so the logout listener is already in place by
        // the time any login can happen.
        JLApi.setUserListener(new UserApiListenerInfo() {
            @Override
            public void onLogout(Object obj) {
                log("logout: " + obj);
            }
        });
        // Login is requested from inside Success, so it never starts before initialisation
        // succeeds and never starts when initialisation fails.
        JLApi.initInterface(this, APP_ID, APP_KEY, new InitListener() {
            @Override
            public void Success(String msg) {
                log("init: success (" + msg + "), game url " + JLApi.getGameurl(ExampleGameActivity.this));
                JLApi.login(ExampleGameActivity.this, APP_ID, APP_KEY, loginListener);
            }

            @Override
            public void fail(String msg) {
                log("init: fail (" + msg + ")");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        JLApi.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JLApi.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JLApi.onDestroy(this);
    }

    /**
     * Static and free of activity state, so the anonymous listeners can call it from any thread.
     */
    public static void log(String msg) {
        System.out.println("[game] " + msg);
    }
}
