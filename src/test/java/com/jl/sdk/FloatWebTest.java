/*
 * Drives the floating menu, the web page screen with its JavaScript bridge, and the permission
 * screen under Robolectric. The tests build on the shared base's initSdk, game activity and server
 * settings. Any setting a test changes is put back in a finally block, so later tests see the
 * defaults. ShadowLooper.idleMainLooper runs the main-thread work that the float posts when it
 * shows or hides, which must happen before those effects can be asserted.
 */
package com.jl.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.jl.sdk.activity.JlPermissionActivity;
import com.jl.sdk.activity.JlUserinfoActivity;
import com.jl.sdk.common.JLApi;
import com.jl.sdk.common.UserApiListenerInfo;
import com.jl.sdk.core.AccountStore;
import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.core.UserFileStore;
import com.jl.sdk.model.PaymentInfo;
import com.jl.sdk.utils.FloatManager;
import com.jl.sdk.utils.JsInterface;
import com.jl.sdk.view.FloatView;
import com.jl.sdk.view.Noticedialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatWebTest extends SdkTestBase {

    /**
     * Resolves a drawable by name at run time, so the assertions compare resource ids rather than
     * images.
     */
    int drawable(String name) {
        return SdkConfig.getResId(game, name, "drawable");
    }

    /**
     * Whether the float shows depends on SdkConfig.loggedIn at resume time. Setting the flag
     * before onResume and then idling the looper yields an attached, visible float.
     */
    FloatView loggedInFloat() {
        initSdk();
        SdkConfig.loggedIn = true;
        JLApi.onResume(game);
        ShadowLooper.idleMainLooper();
        return FloatManager.floatView;
    }

    @Test
    public void floatMenuShowsAfterLoginAndOpensItsPages() {
        // Setting showtuijian to "0" lets the test check that mTvTuijian is hidden when the menu
        // opens.
        server.settings.put("showtuijian", "0");
        try {
            initSdk();
            FloatView floatView = FloatManager.floatView;
            JLApi.onResume(game);
            ShadowLooper.idleMainLooper();
            // Before login the float exists but stays GONE after a resume.
            assertEquals(View.GONE, floatView.getVisibility());
            SdkConfig.loggedIn = true;
            JLApi.onResume(game);
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, floatView.getVisibility());
            assertTrue(floatView.isAttachedToWindow());

            // Child 0 is the view that both this click and the drag helper target; clicking it
            // opens mLlFloatMenu.
            floatView.getChildAt(0).performClick();
            assertEquals(View.VISIBLE, floatView.mLlFloatMenu.getVisibility());
            assertEquals(View.GONE, floatView.mTvTuijian.getVisibility());
            // Tapping the kefu item switches its background from jl_kefur to jl_kefut, closes the
            // menu and starts a page whose "url" extra is kefuUrl.
            assertEquals(drawable("jl_kefur"), shadowOf(floatView.mTvKefu.getBackground()).getCreatedFromResId());
            floatView.mTvKefu.performClick();
            assertEquals(SdkConfig.kefuUrl, shadowOf(game).getNextStartedActivity().getStringExtra("url"));
            assertEquals(drawable("jl_kefut"), shadowOf(floatView.mTvKefu.getBackground()).getCreatedFromResId());
            assertEquals(View.GONE, floatView.mLlFloatMenu.getVisibility());
            // With an empty accountUrl, the account item shows the nonactivated toast instead of
            // opening a page.
            SdkConfig.accountUrl = "";
            floatView.mTvAccount.performClick();
            assertEquals(SdkConfig.getString(game, "nonactivated"), ShadowToast.getTextOfLatestToast());

            // A pause hides the float. Clicking mTvFudian while it is hidden makes the next resume
            // remove the float entirely, leaving FloatManager.floatView null and the old view
            // detached.
            JLApi.onPause(game);
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, floatView.getVisibility());
            floatView.mTvFudian.performClick();
            JLApi.onResume(game);
            ShadowLooper.idleMainLooper();
            assertNull(FloatManager.floatView);
            assertFalse(floatView.isAttachedToWindow());
        } finally {
            // Restores the default "1" even if an assertion fails, because the server settings are
            // shared across tests.
            server.settings.put("showtuijian", "1");
        }
    }

    /**
     * Simulates a drag of child 0: down at (5,5), then move and up at (toX,300), with event times
     * of 0, 10 and 20 ms.
     */
    void drag(FloatView floatView, int toX) {
        View view = floatView.getChildAt(0);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void dragEndsAtTheNearerEdgeThenTheFloatHidesItself() {
        FloatView floatView = loggedInFloat();
        // Releasing at three quarters of the screen width snaps x to mScreenWidth. The expected y
        // of 295 is the move's 300 minus the 5 of the down point.
        drag(floatView, floatView.mScreenWidth * 3 / 4);
        assertEquals(floatView.mScreenWidth, floatView.mWmParams.x);
        assertEquals(295, floatView.mWmParams.y);
        // Releasing at one quarter of the width snaps x to 0, and the logo is still jl_floatlogo
        // immediately afterwards.
        drag(floatView, floatView.mScreenWidth / 4);
        assertEquals(0, floatView.mWmParams.x);
        assertEquals(drawable("jl_floatlogo"), shadowOf(floatView.mIvFloatLogo.getDrawable()).getCreatedFromResId());
        // Once left at the edge, the float lowers its alpha below 1 and swaps the logo to
        // jl_floatleftr; waitFor polls until the alpha drops.
        waitFor("the float to tuck itself away", () -> floatView.mWmParams.alpha < 1);
        assertEquals(drawable("jl_floatleftr"), shadowOf(floatView.mIvFloatLogo.getDrawable()).getCreatedFromResId());
    }

    /**
     * setup runs the page through create, start and resume with the given "url" extra, and its
     * controller is recorded in screens.
     */
    JlUserinfoActivity page(String url) {
        ActivityController<JlUserinfoActivity> controller = Robolectric.buildActivity(JlUserinfoActivity.class,
                new Intent(game, JlUserinfoActivity.class).putExtra("url", url)).setup();
        screens.add(controller);
        return controller.get();
    }

    JsInterface bridge(JlUserinfoActivity page) {
        // The page registers its bridge under the name AndroidWebView. The shadow hands back that
        // object, so the tests can call its methods directly, as the page's script would.
        return (JsInterface) shadowOf(page.mWebview).getJavascriptInterface("AndroidWebView");
    }

    @Test
    public void webPageBridgeSavesPasswordsOpensPagesAndCloses() {
        initSdk();
        JlUserinfoActivity page = page(SdkConfig.accountUrl);
        assertEquals(server.base + "page/account?appid=1", shadowOf(page.mWebview).getLastLoadedUrl());
        JsInterface js = bridge(page);
        // Saving through the bridge writes both stores: the prefs list keeps the uid, and the file
        // gets "kim::31", which is the account and uid with the password left empty.
        js.JavaScriptSavepassword("kim", "pw", "31");
        assertEquals("31", new AccountStore(game).getAccountList().get(0).get("uid"));
        assertEquals("kim::31", new UserFileStore().getAccounts().get("user0"));
        js.JavaScriptToJumppassword();
        assertEquals(SdkConfig.passwordUrl, shadowOf(page).getNextStartedActivity().getStringExtra("url"));
        // JavascriptGoToout hands the address to the system as an ACTION_VIEW intent instead of
        // loading it in the page.
        js.JavascriptGoToout(server.base + "page/out");
        Intent out = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(server.base + "page/out", out.getDataString());
        // The client keeps termsUrl inside the WebView (returns false) but hands an outside
        // address to the system as a viewing intent (returns true).
        WebViewClient client = shadowOf(page.mWebview).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(page.mWebview, SdkConfig.termsUrl));
        assertTrue(client.shouldOverrideUrlLoading(page.mWebview, "https://example.com/"));
        assertEquals("https://example.com/", shadowOf(page).getNextStartedActivity().getDataString());
        // File access is expected to be turned off in the page's WebView settings.
        assertFalse(page.mWebview.getSettings().getAllowFileAccess());
        js.JavaScriptClose();
        assertTrue(page.isFinishing());
        // A second page checks that the mBack button also finishes the activity.
        JlUserinfoActivity back = page(SdkConfig.termsUrl);
        back.mBack.performClick();
        assertTrue(back.isFinishing());
    }

    @Test
    public void switchUserFromAPageObeysItsRules() {
        FloatView floatView = loggedInFloat();
        JlUserinfoActivity page = page(SdkConfig.accountUrl);
        JsInterface js = bridge(page);
        // While forbidSwitch is set, a switch is refused with the no_switch toast.
        SdkConfig.forbidSwitch = true;
        js.JavascriptSwitchUser();
        assertEquals(SdkConfig.getString(game, "no_switch"), ShadowToast.getTextOfLatestToast());
        // With no user listener set, a switch only shows realize_switch and the player stays
        // logged in.
        SdkConfig.forbidSwitch = false;
        js.JavascriptSwitchUser();
        assertEquals(SdkConfig.getString(game, "realize_switch"), ShadowToast.getTextOfLatestToast());
        assertTrue(SdkConfig.loggedIn);
        // Once a listener exists, a switch logs out: the listener hears "logout", loggedIn clears,
        // the float is removed after the looper idles, and the page finishes.
        JLApi.setUserListener(new UserApiListenerInfo() {
            @Override
            public void onLogout(Object obj) {
                heard.add(obj);
            }
        });
        js.JavascriptSwitchUser();
        assertEquals(Arrays.asList("logout"), heard);
        assertFalse(SdkConfig.loggedIn);
        ShadowLooper.idleMainLooper();
        assertNull(FloatManager.floatView);
        assertFalse(floatView.isAttachedToWindow());
        assertTrue(page.isFinishing());
        // Logging in again and resuming brings back an attached float.
        SdkConfig.loggedIn = true;
        JLApi.onResume(game);
        ShadowLooper.idleMainLooper();
        assertTrue(FloatManager.floatView.isAttachedToWindow());
    }

    @Test
    public void jumpToLoginClosesTheNoticeWhenOneShowsElseThePage() {
        // A non-empty notice setting makes the payment show a Noticedialog instead of going
        // straight on; the setting is cleared again in finally.
        server.settings.put("notice", server.base + "page/notice");
        try {
            PaymentInfo info = new PaymentInfo();
            info.setAmount("6");
            JLApi.payment(game, info, gameListener);
            // The dialog appears asynchronously, so the test polls until it is the latest dialog.
            waitFor("the notice", () -> ShadowDialog.getLatestDialog() instanceof Noticedialog);
            Noticedialog notice = (Noticedialog) ShadowDialog.getLatestDialog();
            ((JsInterface) shadowOf(notice.webView).getJavascriptInterface("AndroidWebView")).JavaScriptToJumpLogin();
            // JavaScriptToJumpLogin from the dialog's bridge closes the notice and starts another
            // activity.
            ShadowLooper.idleMainLooper();
            assertFalse(notice.isShowing());
            assertTrue(shadowOf(game).getNextStartedActivity() != null);
        } finally {
            server.settings.put("notice", "");
        }
        // With noticeShowing cleared, the same bridge call takes the other branch and finishes the
        // page instead.
        SdkConfig.noticeShowing = false;
        JlUserinfoActivity page = page(SdkConfig.termsUrl);
        bridge(page).JavaScriptToJumpLogin();
        assertTrue(page.isFinishing());
    }

    @Test
    public void permissionScreenAsksForWhatIsMissingAndReports() {
        List<Boolean> results = new ArrayList<>();
        // WRITE_EXTERNAL_STORAGE is granted in advance, so the system request lists only
        // READ_PHONE_STATE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JlPermissionActivity.startPermissionRequest(game, Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), results::add);
        JlPermissionActivity screen = open(game, JlPermissionActivity.class);
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
        // Delivering a denial reports false once and finishes the screen.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(false), results);
        assertTrue(screen.isFinishing());

        // When every requested permission is already granted, opening the screen reports true
        // without any permission result being delivered to it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        JlPermissionActivity.startPermissionRequest(game, Arrays.asList(Manifest.permission.READ_PHONE_STATE), results::add);
        open(game, JlPermissionActivity.class);
        assertEquals(Arrays.asList(false, true), results);
    }

    @Test
    public void permissionScreenWithoutPermissionsChecksTheOverlaySetting() {
        List<Boolean> results = new ArrayList<>();
        // A null permission list makes the screen ask for the overlay setting instead. Returning
        // from that screen with overlays now allowed reports true.
        ShadowSettings.setCanDrawOverlays(false);
        JlPermissionActivity.startPermissionRequest(game, null, results::add);
        JlPermissionActivity screen = open(game, JlPermissionActivity.class);
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(true), results);
    }
}
