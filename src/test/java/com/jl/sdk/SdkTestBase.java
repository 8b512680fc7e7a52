package com.jl.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jl.sdk.activity.JlLoginActivity;
import com.jl.stub.PlatformServer;
import com.jl.sdk.common.ApiListenerInfo;
import com.jl.sdk.common.InitListener;
import com.jl.sdk.common.JLApi;
import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.push.PushService;
import com.jl.sdk.utils.FloatManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the platform stand-in, gives each test a game activity and a clean SDK state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    public static PlatformServer server;
    public Activity game;
    public List<Object> heard = new ArrayList<>();
    public List<ActivityController<?>> screens = new ArrayList<>();

    public ApiListenerInfo gameListener = new ApiListenerInfo() {
        @Override
        public void onSuccess(Object obj) {
            heard.add(obj);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = new PlatformServer(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetSdk() {
        SdkConfig.serverUrl = server.base;
        SdkConfig.loggedIn = false;
        SdkConfig.isShowMessage = false;
        SdkConfig.floatEnabled = true;
        SdkConfig.forbidSwitch = false;
        SdkConfig.noticeShowing = false;
        SdkConfig.uid = "";
        SdkConfig.account = "";
        SdkConfig.platformUrl = "";
        JLApi.userlistenerinfo = null;
        JLApi.apiListenerInfo = null;
        FloatManager.floatView = null;
        PushService.cancelHeartbeat();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /** Runs main-looper work until the condition holds; server calls answer on other threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The game's init, as a game calls it; waits for the listener. */
    public String initSdk() {
        final String[] result = new String[1];
        JLApi.initInterface(game, 1, "key", new InitListener() {
            @Override
            public void Success(String msg) {
                result[0] = "success";
            }

            @Override
            public void fail(String msg) {
                result[0] = "fail: " + msg;
            }
        });
        waitFor("init result", () -> result[0] != null);
        return result[0];
    }

    /** Starts the activity that `from` started, as Android would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** JLApi.login as a game calls it, and the login screen it opens. */
    public JlLoginActivity loginScreen() {
        JLApi.login(game, 1, "key", gameListener);
        return open(game, JlLoginActivity.class);
    }
}
