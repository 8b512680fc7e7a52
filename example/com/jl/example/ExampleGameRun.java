/*
 * Runs the example game under Robolectric against a PlatformServer, acting as the player. The test
 * points SdkConfig.serverUrl at the server and sets up the game activity. It waits for the SDK to
 * start another activity, then builds that activity from the captured intent and finds the login
 * fragment in the kycontent container. Once the username field has been filled, it clicks login
 * and waits for the screen to finish. It then pauses and resumes the game and prints whether
 * FloatManager.floatView is attached. Every wait goes through until.
 */
package com.jl.example;

import android.content.Intent;
import android.os.Looper;

import com.jl.sdk.activity.JlLoginActivity;
import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.fragment.JlUserLoginFragment;
import com.jl.sdk.utils.FloatManager;
import com.jl.stub.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example game under Robolectric (standing in for Android) against the platform stand-in, and plays
 * the player's part on the login screen the SDK opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    /**
     * Polls up to 500 times with a 20 ms sleep, so it gives up after roughly 10 seconds. It
     * returns without error when the condition never holds, and the caller's next step then runs
     * anyway.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Runs work queued on the main looper between checks, so handler messages posted from
            // request threads get processed while the test waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer(0);
        // Set before the game is created, so the SDK's first request already goes to this server.
        SdkConfig.serverUrl = server.base;
        // setup drives the activity through create, start and resume, which triggers
        // JLApi.initInterface.
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        until(() -> shadowOf(game.get()).peekNextStartedActivity() != null);
        // peek only checks for the intent, while this call also takes it off the queue.
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        System.out.println("[android] the SDK opened " + intent.getComponent().getShortClassName());
        JlLoginActivity screen = Robolectric.buildActivity(JlLoginActivity.class, intent).setup().get();
        JlUserLoginFragment login = (JlUserLoginFragment) screen.getFragmentManager()
                .findFragmentById(SdkConfig.getResId(screen, "kycontent", "id"));
        until(() -> login.usernameInput.getText().length() > 0);
        System.out.println("[player] the login screen shows account " + login.usernameInput.getText() + "; taps login");
        login.loginButton.performClick();
        until(screen::isFinishing);
        // Drives JLApi.onPause and JLApi.onResume on the game so the float button is re-attached
        // to its window.
        game.pause().resume();
        System.out.println("[android] float button on the game's window: " + FloatManager.floatView.isAttachedToWindow());
        server.stop();
    }
}
