/*
 * Phone registration screen. The user requests an SMS code, a background thread ticks a 60-step
 * countdown on the send button, and submitting the code registers the phone number as the account.
 * Network callbacks never touch views; they post codes to uiHandler, which drops messages once the
 * fragment has no activity. On success the login data is copied into SdkConfig and persisted, and
 * the game is notified through onLoginResult. Then the account list is written out, the returned
 * url is opened and the hosting activity finishes.
 */
package com.jl.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jl.sdk.core.ApiClient;
import com.jl.sdk.core.DeviceUtils;
import com.jl.sdk.core.HttpCallback;
import com.jl.sdk.core.JsonParser;
import com.jl.sdk.core.LoginResponse;
import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.core.SmsCodeResponse;
import com.jl.sdk.activity.JlUserinfoActivity;
import com.jl.sdk.common.JLApi;

import org.json.JSONException;

public class JlPhoneRegisterFragment extends JlBaseFragment implements
        View.OnClickListener {

    private ImageView backButton;
    private EditText phoneInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private Button registerButton;
    private LinearLayout termsLayout;
    private String phone;
    private String smsCode;
    /**
     * Shared with the countdown thread, which loops while this is true. Back, destroy and the end
     * of the countdown set it false.
     */
    private boolean counting = true;
    /**
     * Ticks counted since the code was sent; the button shows 60 minus this value.
     */
    private int secondsElapsed = 0;
    private String registerAccount;

    /**
     * Uses getView(), so it can only run after onCreateView has returned the layout. Resource ids
     * are looked up by name at runtime.
     */
    private void bindViews() {
        backButton = (ImageView) getView().findViewById(
                SdkConfig.getResId(getActivity(), "ky_ivback", "id"));
        backButton.setOnClickListener(this);
        phoneInput = (EditText) getView().findViewById(
              SdkConfig.getResId(getActivity(), "ky_edit_phone", "id"));
        codeInput = (EditText) getView().findViewById(
              SdkConfig.getResId(getActivity(), "ky_edit_code", "id"));
        sendCodeButton = (Button) getView().findViewById(
              SdkConfig.getResId(getActivity(), "ky_btcode", "id"));
        sendCodeButton.setOnClickListener(this);
        registerButton = (Button) getView().findViewById(
                SdkConfig.getResId(getActivity(), "ky_phoneregister", "id"));
        registerButton.setOnClickListener(this);
        termsLayout = (LinearLayout) getView().findViewById(
              SdkConfig.getResId(getActivity(), "termsofservice", "id"));
        termsLayout.setOnClickListener(this);
    }

    public void requestSmsCode(String phone){
        // The activity is captured now so the callbacks can still look up strings if getActivity()
        // later returns something else.
        final Activity activity = getActivity();
        ApiClient.getInstance().sendSmsCode(this.getActivity(), SdkConfig.appId, SdkConfig.appKey,  DeviceUtils.getDeviceId(this.getActivity()), phone,"1", new HttpCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    if(response!=null) {
                        SmsCodeResponse smsCodeResponse = JsonParser.parseSmsCodeResponse(response);
                        // A successful reply goes on as code 3 with the whole response. A
                        // rejection, a null body or unparseable JSON all become code 20 with a
                        // toast text.
                        if (smsCodeResponse.isSuccess()) {
                            postMessage(3,smsCodeResponse, uiHandler);
                        } else {
                            postMessage(20, smsCodeResponse.getMessage(), uiHandler);
                        }
                    } else {
                        postMessage(20, SdkConfig.getString(activity, "net_err"), uiHandler);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    postMessage(20, SdkConfig.getString(activity, "net_err"), uiHandler);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                postMessage(20, SdkConfig.getString(activity, "net_err"), uiHandler);

            }
        });
    }
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment has left its activity are dropped, so late
            // replies and countdown ticks never reach dead views.
            if (getActivity() == null) { // 已离开界面
                return;
            }
            switch (msg.what) {
                case 3:
                    SmsCodeResponse response = (SmsCodeResponse) msg.obj;
                    // Keeps the account name the server returned for the code request.
                    registerAccount = response.getAccount();
                    showToast(response.getMessage());
                    break;
                // 注册成功
                case 4:
                    LoginResponse loginResponse = (LoginResponse) msg.obj;
                    // The account list is written out and the url page is launched from this
                    // activity before it finishes.
                    JLApi.saveUserToSd(getActivity());
                    openUrlPage(loginResponse.getUrl());
                    showToast(SdkConfig.getString(getActivity(), "login_success"));
                    getActivity().finish();
                    break;
                case 20:
                    showToast((String) msg.obj);
                    break;
                case 19:
                    // Each tick shows 60 minus the count, then increments it. The first tick shows
                    // 60 and the sixtieth shows 1. The sixty-first finds 60 - 60 == 0, re-enables
                    // the button and stops the thread. With 900 ms sleeps, the 61 ticks take about
                    // 55 seconds.
                    if ((60 - secondsElapsed) == 0) {
                        sendCodeButton.setClickable(true);
                        counting = false;
                        sendCodeButton.setText(SdkConfig.getString(getActivity(), "get_code"));
                        secondsElapsed = 0;
                    } else {
                        sendCodeButton.setText(SdkConfig.getString(getActivity(), "send") + (60 - secondsElapsed) + SdkConfig.getString(getActivity(), "second"));
                        secondsElapsed++;
                    }
                    break;
            }
        }
    };

    public void register(String account, String password, String code, String inviteCode){
        // The activity is captured for the same reason as in requestSmsCode.
        final Activity activity = getActivity();
        ApiClient.getInstance().register(this.getActivity(), SdkConfig.appId, SdkConfig.appKey,  DeviceUtils.getDeviceId(this.getActivity()), account, password, code, inviteCode,new HttpCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    if(response!=null) {
                        LoginResponse loginResponse = JsonParser.parseLogin(response);
                        if (loginResponse.isSuccess()) {
                            // Session fields are filled before onLoginResult queues code 1, so
                            // when the game listener runs, SdkConfig already holds the new uid and
                            // token.
                            SdkConfig.token = loginResponse.getToken();
                            SdkConfig.loginTime = loginResponse.getLoginTime();
                            SdkConfig.uid = loginResponse.getUid();
                            SdkConfig.account = account;
                            SdkConfig.sessionId = loginResponse.getSessionId();
                            SdkConfig.username = loginResponse.getUsername();
                            SdkConfig.realName =loginResponse.getRealName();
                            SdkConfig.status = loginResponse.getStatus();
                            SdkConfig.extraInfo = loginResponse.getExtraInfo();
                            DeviceUtils.saveLoginInfo(activity, loginResponse);
                            onLoginResult("success", loginResponse.getMessage(),
                                    account, loginResponse.getUid(), loginResponse.getLoginTime(),
                                    loginResponse.getToken(), SdkConfig.sessionId);
                            // smsCode is the value read by the register click that started this
                            // request, and it is stored beside the account and uid in both stores.
                            accountStore.saveAccount(account, smsCode, loginResponse.getUid());
                            SdkConfig.saveAccount(account, smsCode, loginResponse.getUid());
                            // View work is left to uiHandler under code 4, which also skips it if
                            // the fragment is gone.
                            postMessage(4, loginResponse, uiHandler);
                        } else {
                            postMessage(20, loginResponse.getMessage(),uiHandler);
                        }
                    } else {
                        postMessage(20, SdkConfig.getString(activity, "net_err"), uiHandler);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    postMessage(20, SdkConfig.getString(activity, "net_err"), uiHandler);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Unlike the other error paths, this one appends the numeric errorCode to the
                // net_err text.
                postMessage(20, SdkConfig.getString(activity, "net_err") + errorCode, uiHandler);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(SdkConfig.getResId(getActivity(),"jl_phoneregister", "layout"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here because the layout from onCreateView exists by now.
        bindViews();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SdkConfig.getResId(getActivity(), "ky_ivback", "id")) {// 返回
            // Stopping the countdown before going back lets the thread end at its next loop check.
            counting = false;
            getActivity().onBackPressed();
        } else if (v.getId() == SdkConfig.getResId(getActivity(), "ky_btcode", "id")) {// 发送验证码
            phone = phoneInput.getText().toString().trim();
            // Only a non-empty phone starts a request. Making the button unclickable keeps a
            // second countdown thread from starting until the first one finishes.
            if (!TextUtils.isEmpty(phone)) {
                requestSmsCode(phone);
                counting = true;
                sendCodeButton.setClickable(false);
                sendCodeButton.setText("发送60秒");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // counting is tested only between sleeps, so one more tick may be posted
                        // after it is cleared.
                        while (counting) {
                            uiHandler.sendEmptyMessage(19);
                            try {
                                Thread.sleep(900);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            } else {
                showToast(SdkConfig.getString(getActivity(), "enter_phone"));
            }

        } else if (v.getId() == SdkConfig.getResId(getActivity(), "ky_phoneregister", "id")) {// 注册
            phone = phoneInput.getText().toString().trim();
            smsCode = codeInput.getText().toString().trim();
            // Only the code is checked before the request. The phone is sent as the account, with
            // an empty password and invite code.
            if (!TextUtils.isEmpty(smsCode)) {
               register(phone, "", smsCode, "");
            } else {
                showToast(SdkConfig.getString(getActivity(), "enter_code"));
            }
        } else if (v.getId() == SdkConfig.getResId(getActivity(), "termsofservice", "id")) {//用户协议
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Terms open in JlUserinfoActivity with SdkConfig.termsUrl as the url extra, without
            // the urlPageOpened flag that openUrlPage sets.
            intent.putExtra("url", SdkConfig.termsUrl);
            intent.setClass(getActivity(), JlUserinfoActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing counting lets the countdown thread end if the screen is destroyed mid-count.
        counting = false;
    }

}
