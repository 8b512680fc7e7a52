/*
 * Walks the login screens end to end against the base's test server. It covers account login,
 * validation toasts, the device quick fill, automatic login from saved accounts, the saved-account
 * drop-down, the external account file, registration by name and by phone, and the pages opened
 * from the login screens. Screens and fragments are inspected through their public fields, and
 * asynchronous steps are awaited with waitFor. Every test that logs in checks the same outcome
 * through assertLoggedIn.
 */
package com.jl.sdk;

import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jl.sdk.activity.JlLoginActivity;
import com.jl.sdk.activity.JlUserinfoActivity;
import com.jl.sdk.core.AccountStore;
import com.jl.sdk.core.DeviceUtils;
import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.core.UserFileStore;
import com.jl.sdk.fragment.JlPhoneRegisterFragment;
import com.jl.sdk.fragment.JlUserLoginFragment;
import com.jl.sdk.fragment.JlUserRegisterFragment;
import com.jl.sdk.model.LoginMessageinfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends SdkTestBase {

    /**
     * Finds the fragment in the kycontent container and casts it to whatever type the caller
     * expects. Because of erasure, a wrong type fails with ClassCastException only where the
     * caller assigns or uses the result.
     */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T top(JlLoginActivity screen) {
        return (T) screen.getFragmentManager().findFragmentById(SdkConfig.getResId(screen, "kycontent", "id"));
    }

    JlUserLoginFragment loginFragment(JlLoginActivity screen) {
        JlUserLoginFragment login = top(screen);
        // The login fragment fills its fields from the device's quick-login account without
        // blocking, so the tests wait for the username to appear before typing over it.
        waitFor("quick login to fill the fields", () -> login.usernameInput.getText().length() > 0);
        return login;
    }

    void toastSays(String text) {
        // Polls until the most recent toast equals the text, so an earlier toast with different
        // text does not satisfy the check.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** What the game heard is a successful login of this account. */
    void assertLoggedIn(String account, JlLoginActivity screen) {
        // Waits for exactly one callback to the game. A duplicate arriving before the check would
        // keep the size from ever equalling 1.
        waitFor("the game to hear the login", () -> heard.size() == 1);
        LoginMessageinfo info = (LoginMessageinfo) heard.get(0);
        // The expected uid and session id come from the server's own records for that account,
        // which ties the callback to this server's login.
        String uid = server.accounts.get(account).get("uid");
        assertEquals("success", info.getResult());
        assertEquals(uid, info.getUid());
        assertEquals(server.sessions.get(uid), info.getSessid());
        assertFalse(info.getGametoken().isEmpty());
        assertTrue(Long.parseLong(info.getTime()) > 0);
        // Index 0 of the prefs list is the newest save, so the account that just logged in must
        // come first.
        HashMap<String, String> saved = new AccountStore(screen).getAccountList().get(0);
        assertEquals(account, saved.get("account"));
        assertEquals(uid, saved.get("uid"));
        // The file copy holds the account and uid with an empty password between them, unlike the
        // prefs store.
        assertEquals(account + "::" + uid, new UserFileStore().getAccounts().get("user0"));
        waitFor("the screen to close", screen::isFinishing);
    }

    @Test
    public void accountLoginReachesTheGame() {
        server.create("alice", "pw1", "");
        JlLoginActivity screen = loginScreen();
        JlUserLoginFragment login = loginFragment(screen);
        login.usernameInput.setText("alice");
        login.passwordInput.setText("pw1");
        login.loginButton.performClick();
        assertLoggedIn("alice", screen);
        assertTrue(SdkConfig.loggedIn);
        // The prefs store keeps the password that was typed.
        assertEquals("pw1", new AccountStore(screen).getAccountList().get(0).get("password"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersMessage() {
        server.create("bob", "right", "");
        JlUserLoginFragment login = loginFragment(loginScreen());
        // The checks run in order, each against the newest toast: an empty account, then an empty
        // password, then the server's own wrong-password message.
        login.usernameInput.setText("");
        login.loginButton.performClick();
        toastSays(SdkConfig.getString(game, "account_null"));
        login.usernameInput.setText("bob");
        login.passwordInput.setText("");
        login.loginButton.performClick();
        toastSays(SdkConfig.getString(game, "pwd_null"));
        login.passwordInput.setText("wrong");
        login.loginButton.performClick();
        toastSays("Wrong password for bob");
        SdkConfig.serverUrl = "http://localhost:1/";
        login.loginButton.performClick();
        // An unreachable server yields net_err followed by the code -1.
        toastSays(SdkConfig.getString(game, "net_err") + "-1");
        // None of the failed attempts may reach the game's listener.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void quickLoginFillsThisDevicesAccount() {
        JlUserLoginFragment login = loginFragment(loginScreen());
        // The server maps this device id to an account; the form must show that account and the
        // password the server holds for it.
        String account = server.devices.get(DeviceUtils.getDeviceId(game));
        assertEquals(account, login.usernameInput.getText().toString());
        assertEquals(server.accounts.get(account).get("password"), login.passwordInput.getText().toString());
        // isShowMessage is true once the quick-login fill has happened.
        assertTrue(SdkConfig.isShowMessage);
    }

    @Test
    public void savedAccountLogsInByItselfFromTheSecondShowing() {
        server.create("carol", "pw3", "");
        // With a saved account, the first showing only fills the form and opens no dialog. The
        // second showing opens autiLoginDialog and logs in without any input.
        new AccountStore(game).saveAccount("carol", "pw3", server.accounts.get("carol").get("uid"));
        JlUserLoginFragment first = top(loginScreen());
        assertEquals("carol", first.usernameInput.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() == null);
        JlLoginActivity second = loginScreen();
        JlUserLoginFragment login = top(second);
        assertTrue(login.autiLoginDialog.isShowing());
        assertLoggedIn("carol", second);
    }

    @Test
    public void cancelStopsTheAutoLogin() throws Exception {
        new AccountStore(game).saveAccount("dave", "pw4", "1");
        // Setting isShowMessage directly makes the first showing open the auto-login dialog
        // already.
        SdkConfig.isShowMessage = true;
        JlUserLoginFragment login = top(loginScreen());
        login.autiLoginDialog.findViewById(SdkConfig.getResId(game, "button_cancel", "id")).performClick();
        assertFalse(login.autiLoginDialog.isShowing());
        // Sleeping three seconds and then draining queued work gives a cancelled auto-login every
        // chance to fire. Neither the game nor the server may see it.
        Thread.sleep(3000);
        waitFor("queued polls", () -> true);
        assertTrue(heard.isEmpty());
        assertFalse(server.devices.containsValue("dave"));
    }

    @Test
    public void dropDownListsSavedAccountsAndFillsThePick() {
        AccountStore store = new AccountStore(game);
        store.saveAccount("erin", "pw5", "11");
        store.saveAccount("frank", "pw6", "12");
        JlUserLoginFragment login = top(loginScreen());
        // Two saves are made; the one saved last heads the drop-down.
        login.userListButton.performClick();
        waitFor("the popup", () -> login.popupWindow != null && login.popupWindow.isShowing());
        ListView list = (ListView) login.popupWindow.getContentView().findViewById(SdkConfig.getResId(game, "poplist", "id"));
        assertEquals("frank", list.getAdapter().getItem(0));
        // Picking position 1 selects the earlier save. It fills that account's password and sets
        // SdkConfig.uid to its saved uid, 11.
        list.performItemClick(null, 1, 1);
        assertEquals("erin", login.usernameInput.getText().toString());
        assertEquals("pw5", login.passwordInput.getText().toString());
        assertEquals("11", SdkConfig.uid);
    }

    @Test
    public void dropDownWithoutSavedAccountsAsksToLogIn() {
        JlUserLoginFragment login = loginFragment(loginScreen());
        // With no saved accounts, the drop-down shows the please_login toast instead of opening.
        login.userListButton.performClick();
        toastSays(SdkConfig.getString(game, "please_login"));
    }

    @Test
    public void savedFileIsReadBackInItsOrderWhenPrefsAreEmpty() {
        // The file holds two records with a trailing '#'. With empty prefs, the form fills from
        // the first record, and both records are imported into the prefs list in file order.
        new UserFileStore().saveUserFile("", "", "", "gina:pw7:21#hank:pw8:22#");
        JlUserLoginFragment login = top(loginScreen());
        assertEquals("gina", login.usernameInput.getText().toString());
        assertEquals("pw7", login.passwordInput.getText().toString());
        List<HashMap<String, String>> saved = new AccountStore(game).getAccountList();
        assertEquals("gina", saved.get(0).get("account"));
        assertEquals("22", saved.get(1).get("uid"));
    }

    @Test
    public void accountStoreKeepsTheNewestFirstAndEachAccountOnce() {
        AccountStore store = new AccountStore(game);
        store.saveAccount("a", "1", "u1");
        store.saveAccount("b", "2", "u2");
        // Saving an account again moves it to the front with its new password and leaves two
        // entries. The key jl_password_1 then returns 3, the latest password given.
        store.saveAccount("a", "3", "u1");
        List<HashMap<String, String>> saved = store.getAccountList();
        assertEquals(2, saved.size());
        assertEquals("a", saved.get(0).get("account"));
        assertEquals("3", store.getPassword("jl_password_1"));
        assertEquals("b", saved.get(1).get("account"));
    }

    @Test
    public void usernameRegistrationLogsTheNewPlayerIn() {
        JlLoginActivity screen = loginScreen();
        loginFragment(screen).userRegisterView.performClick();
        waitFor("the register screen", () -> top(screen) instanceof JlUserRegisterFragment);
        JlUserRegisterFragment register = top(screen);
        // Registration checks the account, then the password, with one toast each, before it
        // contacts the server.
        register.registerButton.performClick();
        toastSays(SdkConfig.getString(game, "enter_account"));
        register.accountEdit.setText("ivan");
        register.registerButton.performClick();
        toastSays(SdkConfig.getString(game, "enter_pwd"));
        register.passwordEdit.setText("pw9");
        // A successful registration logs the new player in the same way a normal login does.
        register.registerButton.performClick();
        assertLoggedIn("ivan", screen);
        // Registering the same name again gets the server's taken message.
        register.registerButton.performClick();
        toastSays("Account ivan is already taken");
    }

    @Test
    public void phoneRegistrationWithTheIssuedCodeLogsIn() {
        JlLoginActivity screen = loginScreen();
        loginFragment(screen).phoneRegisterView.performClick();
        waitFor("the phone screen", () -> top(screen) instanceof JlPhoneRegisterFragment);
        JlPhoneRegisterFragment phone = top(screen);
        android.view.View root = phone.getView();
        android.widget.Button send = root.findViewById(SdkConfig.getResId(game, "ky_btcode", "id"));
        android.widget.EditText code = root.findViewById(SdkConfig.getResId(game, "ky_edit_code", "id"));
        android.view.View register = root.findViewById(SdkConfig.getResId(game, "ky_phoneregister", "id"));
        // The send button first asks for a phone number.
        send.performClick();
        toastSays(SdkConfig.getString(game, "enter_phone"));
        ((android.widget.EditText) root.findViewById(SdkConfig.getResId(game, "ky_edit_phone", "id"))).setText("13800000000");
        send.performClick();
        toastSays("Code sent to 13800000000");
        assertFalse(send.isClickable());
        // After sending, the button is not clickable and shows a countdown of 60 or 59, allowing
        // for one tick to have passed.
        assertTrue(send.getText().toString(), send.getText().toString().matches(".*(60|59).*"));
        register.performClick();
        toastSays(SdkConfig.getString(game, "enter_code"));
        code.setText("000");
        // A wrong code gets the server's rejection message. The code the test server issued for
        // the number then completes registration and login.
        register.performClick();
        toastSays("Wrong verification code for 13800000000");
        code.setText(server.codes.get("13800000000"));
        register.performClick();
        assertLoggedIn("13800000000", screen);
    }

    @Test
    public void phoneRegistrationAnsweredAfterThePlayerLeftStillReachesTheGame() {
        JlLoginActivity screen = loginScreen();
        loginFragment(screen).phoneRegisterView.performClick();
        waitFor("the phone screen", () -> top(screen) instanceof JlPhoneRegisterFragment);
        View root = ((JlPhoneRegisterFragment) top(screen)).getView();
        ((EditText) root.findViewById(SdkConfig.getResId(game, "ky_edit_phone", "id"))).setText("13900000000");
        root.findViewById(SdkConfig.getResId(game, "ky_btcode", "id")).performClick();
        toastSays("Code sent to 13900000000");
        ((EditText) root.findViewById(SdkConfig.getResId(game, "ky_edit_code", "id"))).setText(server.codes.get("13900000000"));
        synchronized (server) { // the server answers once the player has left
            root.findViewById(SdkConfig.getResId(game, "ky_phoneregister", "id")).performClick();
            // The click and the pause, stop and destroy of the screen's controller happen inside
            // the same block, so teardown is finished before the reply is handled; the login must
            // still reach the game afterwards.
            screens.remove(screens.size() - 1).pause().stop().destroy();
        }
        waitFor("the game to hear the login", () -> heard.size() == 1);
        assertEquals("success", ((LoginMessageinfo) heard.get(0)).getResult());
    }

    @Test
    public void forgotPasswordAndTermsOpenTheirPagesFromInit() {
        // initSdk runs first because forgetPasswordUrl and termsUrl are filled only by init. Each
        // link must open JlUserinfoActivity loaded with its URL.
        initSdk();
        JlLoginActivity screen = loginScreen();
        loginFragment(screen).forgetPasswordView.performClick();
        JlUserinfoActivity page = open(screen, JlUserinfoActivity.class);
        assertEquals(SdkConfig.forgetPasswordUrl, shadowOf(page.mWebview).getLastLoadedUrl());
        assertTrue(SdkConfig.forgetPasswordUrl.endsWith("page/forgetpassword?appid=1"));
        ((JlUserLoginFragment) top(screen)).userRegisterView.performClick();
        waitFor("the register screen", () -> top(screen) instanceof JlUserRegisterFragment);
        ((JlUserRegisterFragment) top(screen)).termsLayout.performClick();
        page = open(screen, JlUserinfoActivity.class);
        assertEquals(SdkConfig.termsUrl, shadowOf(page.mWebview).getLastLoadedUrl());
    }
}
