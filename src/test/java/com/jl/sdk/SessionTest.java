package com.jl.sdk;

import android.content.Intent;

import com.jl.sdk.common.ExitListener;
import com.jl.sdk.common.JLApi;
import com.jl.sdk.common.UserApiListenerInfo;
import com.jl.sdk.core.PrefsStore;
import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.push.PushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends SdkTestBase {

    void enterServer() {
        SdkConfig.appId = 1;
        SdkConfig.appKey = "key";
        SdkConfig.uid = "10001";
        JLApi.setExtData(game, "enterServer", "r1", "hero", "5", "z1", "Zone 1", "100", "2", "guild", "t0", "t1");
    }

    int beats() {
        return server.heartbeats.getOrDefault("10001", 0);
    }

    /** The service Android would start for the intent the SDK sent. */
    void runStartedService() {
        Intent started = shadowOf(game).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void roleReportReachesTheServerAndEnteringStartsTheHeartbeat() {
        enterServer();
        waitFor("the role at the server", () -> server.roles.containsKey("10001"));
        assertEquals("hero", server.roles.get("10001").get("rolename"));
        assertEquals("Zone 1", server.roles.get("10001").get("zonename"));
        assertEquals("enterServer", server.roles.get("10001").get("scenetype"));
        assertEquals("r1", PrefsStore.getInstance(game).getString("gameuser", "roleId"));
        runStartedService();
        waitFor("a heartbeat", () -> beats() == 1);
    }

    @Test
    public void heartbeatPausesResumesAndStopsWithTheGame() throws Exception {
        server.heartbeats.clear();
        enterServer();
        runStartedService();
        waitFor("a heartbeat", () -> beats() == 1);
        JLApi.onPause(game);
        ShadowLooper.idleMainLooper(3 * PushService.INTERVAL, TimeUnit.MILLISECONDS);
        Thread.sleep(300);
        assertEquals(1, beats());
        JLApi.onResume(game);
        waitFor("a heartbeat on resume", () -> beats() == 2);
        ShadowLooper.idleMainLooper(PushService.INTERVAL, TimeUnit.MILLISECONDS);
        waitFor("a heartbeat after the interval", () -> beats() == 3);
        JLApi.onDestroy(game);
        ShadowLooper.idleMainLooper(3 * PushService.INTERVAL, TimeUnit.MILLISECONDS);
        JLApi.onResume(game);
        Thread.sleep(300);
        assertEquals(3, beats());
    }

    ExitListener exitListener = new ExitListener() {
        @Override
        public void ExitSuccess(String msg) {
            heard.add("ExitSuccess:" + msg);
        }

        @Override
        public void fail(String msg) {
            heard.add("fail:" + msg);
        }
    };

    void clickInExitDialog(String id) {
        ShadowDialog.getLatestDialog().findViewById(SdkConfig.getResId(game, id, "id")).performClick();
    }

    @Test
    public void exitLogsOutAtTheServerAndCancelFails() {
        SdkConfig.loggedIn = true;
        SdkConfig.uid = "10001";
        server.sessions.put("10001", "session");
        PrefsStore.getInstance(game).putString("gameuser", "roleId", "r1");
        JLApi.exit(game, exitListener);
        clickInExitDialog("dialog_cancel");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("fail:fail"), heard);
        assertEquals("r1", PrefsStore.getInstance(game).getString("gameuser", "roleId"));
        assertNull(shadowOf(game).getNextStoppedService());
        JLApi.exit(game, exitListener);
        clickInExitDialog("dialog_exit");
        waitFor("the game to hear the exit", () -> heard.size() == 2);
        assertEquals("ExitSuccess:exit", heard.get(1));
        assertFalse(server.sessions.containsKey("10001"));
        assertFalse(SdkConfig.loggedIn);
        assertEquals("", PrefsStore.getInstance(game).getString("gameuser", "roleId"));
        assertTrue(shadowOf(game).getNextStoppedService() != null);
    }

    @Test
    public void switchAccountTellsTheGameOnlyWhenItListens() {
        SdkConfig.loggedIn = true;
        PrefsStore.getInstance(game).putString("gameuser", "roleId", "r1");
        JLApi.switchAccount(game);
        assertTrue(SdkConfig.loggedIn);
        JLApi.setUserListener(new UserApiListenerInfo() {
            @Override
            public void onLogout(Object obj) {
                heard.add(obj);
            }
        });
        JLApi.switchAccount(game);
        assertEquals(Arrays.asList("logout"), heard);
        assertFalse(SdkConfig.loggedIn);
        assertEquals("", PrefsStore.getInstance(game).getString("gameuser", "roleId"));
    }
}
