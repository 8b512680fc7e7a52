package com.jl.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.jl.sdk.activity.JlPaymentActivity;
import com.jl.sdk.activity.JlPaywebActivity;
import com.jl.sdk.common.JLApi;
import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.model.PaymentInfo;
import com.jl.sdk.view.Noticedialog;
import com.jl.sdk.view.ResultDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends SdkTestBase {

    PaymentInfo order(String amount) {
        PaymentInfo info = new PaymentInfo();
        info.setAppid(1);
        info.setAppKey("key");
        info.setBillno("bill-" + System.nanoTime());
        info.setAmount(amount);
        info.setSubject("60 gems");
        info.setServerid("s1");
        info.setRolename("hero");
        info.setUid("zoe");
        return info;
    }

    JlPaymentActivity payScreen(PaymentInfo info) {
        JLApi.payment(game, info, gameListener);
        waitFor("the pay screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        JlPaymentActivity pay = open(game, JlPaymentActivity.class);
        waitFor("the channels", () -> pay.cardGrid.getAdapter().getCount() > 0);
        return pay;
    }

    ResultDialog resultDialog() {
        waitFor("the result dialog", () -> ShadowDialog.getLatestDialog() instanceof ResultDialog);
        return (ResultDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void webChannelOpensTheServersCashierAndEndsInTheResult() {
        initSdk();
        SdkConfig.account = "zoe";
        SdkConfig.nickName = "";
        JlPaymentActivity pay = payScreen(order("6"));
        assertEquals("6", pay.amountView.getText().toString());
        assertEquals("zoe", pay.userNameView.getText().toString());
        assertTrue(pay.qqView.getText().toString().endsWith(server.settings.get("qq")));
        assertTrue(pay.phoneView.getText().toString().endsWith(server.settings.get("phone")));
        assertEquals("0", pay.flatPayAmount.getText().toString());
        assertEquals("Alipay", ((TextView) pay.cardGrid.getAdapter().getView(0, null, pay.cardGrid)).getText().toString());

        pay.cardGrid.performItemClick(null, 0, 0);
        waitFor("the cashier", () -> shadowOf(pay).peekNextStartedActivity() != null);
        JlPaywebActivity web = open(pay, JlPaywebActivity.class);
        String url = shadowOf(web.webView).getLastLoadedUrl();
        String id = url.substring(url.indexOf("order=") + 6);
        assertEquals(server.base + "cashier?order=" + id, url);
        assertEquals("unpaid", server.orders.get(id).get("status"));
        assertEquals("alipay", server.orders.get(id).get("paytype"));

        web.findViewById(SdkConfig.getResId(web, "ivclose", "id")).performClick();
        assertTrue(web.isFinishing());
        shadowOf(pay).receiveResult(web.getIntent(), Activity.RESULT_OK, shadowOf(web).getResultIntent());
        ResultDialog result = resultDialog();
        assertEquals(SdkConfig.getString(pay, "close_pay"), result.resultText.getText().toString());
        result.confirmButton.performClick();
        waitFor("the game to hear close", () -> heard.equals(Arrays.asList("close")));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void noticeShowsFirstAndItsBackButtonGoesOnToPay() {
        server.settings.put("notice", server.base + "page/notice");
        try {
            JLApi.payment(game, order("6"), gameListener);
            waitFor("the notice", () -> ShadowDialog.getLatestDialog() instanceof Noticedialog);
            Dialog notice = ShadowDialog.getLatestDialog();
            assertEquals(server.base + "page/notice", shadowOf(((Noticedialog) notice).webView).getLastLoadedUrl());
            assertNull(shadowOf(game).peekNextStartedActivity());
            notice.findViewById(SdkConfig.getResId(game, "iphoneback", "id")).performClick();
            waitFor("the pay screen", () -> shadowOf(game).peekNextStartedActivity() != null);
            JlPaymentActivity pay = open(game, JlPaymentActivity.class);
            pay.backImage.performClick();
            waitFor("the game to hear close", () -> heard.equals(Arrays.asList("close")));
            server.settings.put("notice", server.base + "page/notice2");
            Activity other = Robolectric.buildActivity(Activity.class).setup().get();
            JLApi.payment(other, order("6"), gameListener);
            waitFor("the new notice", () -> ShadowDialog.getLatestDialog() != notice);
            Noticedialog second = (Noticedialog) ShadowDialog.getLatestDialog();
            assertSame(other, second.context);
            assertEquals(server.base + "page/notice2", shadowOf(second.webView).getLastLoadedUrl());
        } finally {
            server.settings.put("notice", "");
        }
    }

    @Test
    public void platformButtonWithoutAPlatformUrlKeepsThePayScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        JLApi.payment(game, order("6"), gameListener);
        waitFor("the pay screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        JlPaymentActivity pay = open(game, JlPaymentActivity.class);
        pay.confirmButton.performClick();
        assertFalse(pay.isFinishing());
    }

    @Test
    public void innerChannelShowsTheServersResultAndClosesOnce() {
        JlPaymentActivity pay = payScreen(order("6"));
        pay.cardGrid.performItemClick(null, 2, 2);
        ResultDialog result = resultDialog();
        assertTrue(result.resultText.getText().toString(), result.resultText.getText().toString().matches("Order order\\d+ \\(smspay, 6\\) is waiting for payment"));
        result.confirmButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("close"), heard);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("close"), heard);
    }

    @Test
    public void platformCoinsShowTheServersAnswer() {
        JlPaymentActivity pay = payScreen(order("6"));
        pay.cardGrid.performItemClick(null, 4, 4);
        assertEquals("Platform coins 0 are not enough for 6", resultDialog().resultText.getText().toString());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("close"), heard);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void serverErrorReachesThePlayerAndClosesThePayScreen() {
        JLApi.payment(game, order("abc"), gameListener);
        waitFor("the pay screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        JlPaymentActivity pay = open(game, JlPaymentActivity.class);
        waitFor("the error", () -> "Invalid amount: abc".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("close"), heard);
        assertTrue(pay.isFinishing());
    }
}
