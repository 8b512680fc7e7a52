/*
 * Shows an account-and-password registration screen and turns a successful registration into a
 * logged-in session. The register button checks that both trimmed fields are non-empty, then calls
 * ApiClient.registerUser with the app id, app key and device id. Its callback only posts numbered
 * messages to the handler field, so every toast, page opening and activity finish runs on that
 * handler's thread. On success the callback first copies the response into the static SdkConfig
 * fields and saves the login and the account. After that it posts code 4, which stores the user,
 * opens the returned URL and closes the activity. The back, phone and terms views either leave the
 * screen or open another one.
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
import android.widget.TextView;

import com.jl.sdk.core.ApiClient;
import com.jl.sdk.core.DeviceUtils;
import com.jl.sdk.core.HttpCallback;
import com.jl.sdk.core.JsonParser;
import com.jl.sdk.core.LoginResponse;
import com.jl.sdk.core.MessageResponse;
import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.activity.JlUserinfoActivity;
import com.jl.sdk.common.JLApi;

import org.json.JSONException;

public class JlUserRegisterFragment extends JlBaseFragment implements View.OnClickListener{

	public EditText passwordEdit;
	public EditText accountEdit;
	public Button registerButton;
	public ImageView backIcon;
	public TextView phoneText;
	public LinearLayout termsLayout;
	public String account;
	public String password;
	// 20: error text, 3: server message, 4: registration succeeded
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply can arrive after the fragment has been detached, and the toast, openUrlPage
			// and finish below all need a live activity.
			if (getActivity() == null) { // 已离开界面
				return;
			}
			switch (msg.what) {
			case 20:
				showToast((String) msg.obj);
				break;
			case 3:
				MessageResponse messageResponse = (MessageResponse) msg.obj;
				showToast(messageResponse.getMessage());
				break;
			case 4:
				LoginResponse loginResponse = (LoginResponse) msg.obj;
				// The user is saved and the URL opened while the activity still exists; finish
				// comes last because it ends the screen.
				JLApi.saveUserToSd(getActivity());
				showToast("登录成功");
				openUrlPage(loginResponse.getUrl());
				getActivity().finish();
				break;
			default:
				break;
			}
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(
				SdkConfig.getResId(getActivity(), "jl_userregiseter", "layout"),
				container, false);
		// A clickable root consumes taps, so they do not reach views underneath when this fragment
		// is added on top of another one.
		view.setClickable(true);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews calls getView(), which is only non-null after onCreateView has returned, so it
		// cannot run any earlier.
		initViews();
	}
	public final void initViews() {
		passwordEdit = (EditText) getView().findViewById(SdkConfig.getResId(getActivity(),"ky_edit_rgpwd","id"));
		accountEdit = (EditText) getView().findViewById(SdkConfig.getResId(getActivity(),"ky_editrg_user","id"));
		registerButton = (Button) getView().findViewById(SdkConfig.getResId(getActivity(),"ky_userregiseter_bt","id"));
		registerButton.setOnClickListener(this);
		backIcon = (ImageView) getView().findViewById(SdkConfig.getResId(getActivity(),"ky_ivback","id"));
		backIcon.setOnClickListener(this);
		phoneText = (TextView) getView().findViewById(SdkConfig.getResId(getActivity(),"ky_phonetv","id"));
		phoneText.setOnClickListener(this);
		termsLayout = (LinearLayout) getView().findViewById(SdkConfig.getResId(getActivity(),"termsofservice","id"));
		termsLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		// The ids are looked up by name at runtime and are not compile-time constants, so an
		// if/else chain is used instead of a switch.
		if(id==SdkConfig.getResId(getActivity(),"ky_userregiseter_bt","id")){
			// Values are trimmed, so input made only of spaces counts as empty and is rejected
			// below.
			account= accountEdit.getText().toString().trim();
			password = passwordEdit.getText().toString().trim();
			if(TextUtils.isEmpty(account)){
				showToast(SdkConfig.getString(getActivity(),"enter_account"));
				return ;
			}
			if(TextUtils.isEmpty(password)){
				showToast(SdkConfig.getString(getActivity(),"enter_pwd"));
				return ;
			}
			// This screen always sends empty qq and phone values.
			register(account, password,"","");
		}else if(id== SdkConfig.getResId(getActivity(),"ky_ivback","id")){
			getActivity().onBackPressed();
		}else if(id==SdkConfig.getResId(getActivity(),"ky_phonetv","id")){
			JlPhoneRegisterFragment f=new JlPhoneRegisterFragment();
			// The phone registration screen is placed into the container whose id name is
			// kycontent.
			addFragment(getFragmentManager(),f,SdkConfig.getResId(getActivity(),"kycontent","id"));
		}else if(id==SdkConfig.getResId(getActivity(),"termsofservice","id")) {
			Intent intent=new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("url",SdkConfig.termsUrl);
			intent.setClass(getActivity(),JlUserinfoActivity.class);
			startActivity(intent);
		}
	}
	public void register(final String account, final String password,String qq,String phone) {
		// The activity is captured before the asynchronous call so that the callback's string
		// lookups do not depend on getActivity(), which can return null later.
		final Activity activity = getActivity();
		ApiClient.getInstance().registerUser(getActivity(),SdkConfig.appId,SdkConfig.appKey,DeviceUtils.getDeviceId(getActivity()), account, password, qq, phone, new HttpCallback() {
			@Override
			public void onFailure(int errorCode, String msg) {
				// The error code is appended to the net_err text, so code 500 shows that text
				// followed directly by 500.
				postMessage(20, SdkConfig.getString(activity, "net_err") +errorCode,handler);
			}
			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						LoginResponse loginResponse = JsonParser
								.parseLogin(response);
						if (loginResponse.isSuccess()) {
							// The global session is filled in on the callback thread before code 4
							// is posted, so the handler and later readers see the new user.
							SdkConfig.uid = loginResponse.getUid();
							SdkConfig.token = loginResponse.getToken();
							SdkConfig.username = loginResponse.getUsername();
							SdkConfig.account = account;
							SdkConfig.phone = loginResponse.getPhone();
							SdkConfig.email = loginResponse.getEmail();
							SdkConfig.realName = loginResponse.getRealName();
							SdkConfig.loginType = loginResponse.getLoginType();
							SdkConfig.extraInfo = loginResponse.getExtraInfo();
							DeviceUtils.saveLoginInfo(activity,loginResponse);
							onLoginResult("success", loginResponse.getMessage(), account, loginResponse.getUid(), loginResponse.getLoginTime(), loginResponse.getToken(), loginResponse.getSessionId());
							// The credentials are stored twice: in accountStore and through
							// SdkConfig.saveAccount.
							accountStore.saveAccount(account, password, loginResponse.getUid());
							SdkConfig.saveAccount(account, password, loginResponse.getUid());
							postMessage(4,
									loginResponse,handler);
						} else {
							// If the server rejects the registration, its own message is shown
							// through code 20 and no session state changes.
							postMessage(20,
									loginResponse.getMessage(),handler);
						}
					} catch (JSONException e) {
						// A reply that cannot be parsed is reported to the user as the same
						// network error as a failed request.
						e.printStackTrace();
						postMessage(20, SdkConfig.getString(activity, "net_err"),handler);
					}
				} else {
					postMessage(20, SdkConfig.getString(activity,
							"net_err"),handler);
				}
			}
		});
	}
}
