/*
 * Base for the SDK's login-flow fragments. It creates the account and file stores and gives
 * subclasses helpers to post handler messages, push fragments onto the back stack, show toasts,
 * open a web page in JlUserinfoActivity and report a login to the game. Reported logins travel as
 * code 1 on JLApi.handler, which hands them to the listener stored by JLApi.login or payment. The
 * root view consumes every touch, so taps do not reach a fragment stacked underneath.
 */
package com.jl.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jl.sdk.core.AccountStore;
import com.jl.sdk.core.DeviceUtils;
import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.core.UserFileStore;
import com.jl.sdk.activity.JlUserinfoActivity;
import com.jl.sdk.common.JLApi;
import com.jl.sdk.model.LoginMessageinfo;

public class JlBaseFragment extends Fragment implements View.OnTouchListener {

    public AccountStore accountStore;
    public UserFileStore fileStore;

    public void postMessage(int what, Object obj, Handler handler) {
        // Taking the message from handler makes that handler its target, so sendToTarget delivers
        // it on that handler's thread.
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

    public void addFragment(FragmentManager fragmentManager, Fragment fragment, int bodyId) {
        DeviceUtils.checkNotNull(fragmentManager);
        DeviceUtils.checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // add rather than replace keeps the previous fragment in place, and the back-stack entry
        // lets Back pop this one off again.
        transaction.add(bodyId, fragment).addToBackStack(null);
        transaction.commit();
    }

    public void showToast(final String msg) {
        try {
            // A detached fragment has no activity, so the failure is swallowed and a late callback
            // cannot crash.
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    public void onLoginResult(String result, String msg, String account,
            String uid, String time, String token, String sessid) {
        // loggedIn is set only on "success", yet the message is sent for every result, so the
        // listener also sees failures. A null result throws before anything is sent.
        if (result.equals("success")) {
            SdkConfig.loggedIn = true;
        }
        LoginMessageinfo info = new LoginMessageinfo();
        info.setMsg(msg);
        info.setResult(result);
        info.setTime(time);
        info.setGametoken(token);
        info.setUid(uid);
        info.setSessid(sessid);
        Message message = new Message();
        message.obj = info;
        message.what = 1;
        JLApi.handler.sendMessage(message);
    }

    public void openUrlPage(String url) {
        // An empty or null url returns before urlPageOpened is set.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("url", url);
        SdkConfig.urlPageOpened = true;
        intent.setClass(getActivity(), JlUserinfoActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stores need the activity, so they exist only from onCreate on and subclasses must
        // not use them earlier.
        accountStore = new AccountStore(getActivity());
        fileStore = new UserFileStore();
        DeviceUtils.cacheDevice(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setOnTouchListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the root view, so it never falls through to views
        // behind it.
        return true;
    }
}
