/*
 * Static entry point that the game calls. It stores app credentials in SdkConfig, starts the init,
 * login and payment flows, and passes Activity lifecycle calls on to the floating view and the
 * PushService heartbeat. Results come back through the shared static handler. It dispatches by
 * message code to whichever listener was last stored in apiListenerInfo, userlistenerinfo or
 * mExitListener, so those fields must be set before the matching flow runs. Role data from
 * setExtData is uploaded and cached under the "gameuser" preferences, which exit and switchAccount
 * clear again. All state is static and process-wide, so a later call overwrites the listeners and
 * credentials set by an earlier one.
 */
package com.jl.sdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.jl.sdk.core.ApiClient;
import com.jl.sdk.core.AccountStore;
import com.jl.sdk.core.DeviceUtils;
import com.jl.sdk.core.HttpCallback;
import com.jl.sdk.core.PrefsStore;
import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.core.SessionManager;
import com.jl.sdk.core.UserFileStore;
import com.jl.sdk.activity.JlLoginActivity;
import com.jl.sdk.activity.JlPermissionActivity;
import com.jl.sdk.model.PaymentInfo;
import com.jl.sdk.push.PushService;
import com.jl.sdk.sdk.InitData;
import com.jl.sdk.sdk.PayDataRequest;
import com.jl.sdk.utils.FloatManager;
import com.jl.sdk.view.Exitdialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JLApi {
	public static Exitdialog exitdialog;
	/**
	 * Set by setUserListener. Handler code 3 calls it, and switchAccount does nothing while it is
	 * null.
	 */
	public static UserApiListenerInfo userlistenerinfo;
	/**
	 * Receives login and payment results through handler codes 1 and 2, and is replaced on every
	 * login or payment call.
	 */
	public static ApiListenerInfo apiListenerInfo;
	public static ExitListener mExitListener;
	/**
	 * Only assigned in initInterface.
	 */
	public static Context mContext;


	public static void applicationInit(Context context) {
		Log.i("kk","applicationInit");
	}


	public static void exit(Activity context, ExitListener listener) {
		Log.i("kk","---exit--");
		mExitListener = listener;

		// The exit button clears the cached role data, logs out with handler as the reply target,
		// closes the dialog, then stops the heartbeat and PushService. The cancel button reports
		// "fail" to the listener and only closes the dialog. Clicks on any other view are ignored.
		exitdialog = new Exitdialog(context, SdkConfig.getResId(context, "jl_MyDialog", "style"), new Exitdialog.Exitdialoglistener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == SdkConfig.getResId(context, "dialog_exit", "id")) {
					PrefsStore.getInstance(context).clear("gameuser");
					SessionManager.logout(context, handler);
					exitdialog.dismiss();
					PushService.cancelHeartbeat();
					Intent intent = new Intent(context, PushService.class);
					context.stopService(intent);
				} else if (v.getId() == SdkConfig.getResId(context, "dialog_cancel", "id")) {
					listener.fail("fail");
					exitdialog.dismiss();
				}

				
			}
		});
		exitdialog.show();

	}


	public static void initInterface(final Context context,int appid, String appKey, final InitListener listener) {
		try {
			mContext=context;
			SdkConfig.appId = appid;
			SdkConfig.appKey = appKey;
			// Android 10 以下先申请电话与存储权限
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				// Below Android 10 both permissions are requested first and init runs from the
				// callback; on newer versions init starts at once.
				List<String> permissions = new ArrayList<>();
				permissions.add(android.Manifest.permission.READ_PHONE_STATE);
				permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
				JlPermissionActivity.startPermissionRequest(context, permissions, new JlPermissionActivity.PermissionListener() {
					@Override
					public void onPermissionResult(boolean allGranted) {
						Log.i("kk", "onPermissionResult " + allGranted);
						// InitData is created whatever allGranted is, so a denied request still
						// initializes.
						new InitData(context, DeviceUtils.getDeviceId(context), true, listener);
					}
				});
			} else {
				new InitData(context, DeviceUtils.getDeviceId(context), true, listener);
			}
			Log.i("kk", "初始化" + context.getClass());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void login(final Activity context,int appid, String appKey, ApiListenerInfo listener) {
		try {
			Log.i("kk", "登录" + context.getClass());
			SdkConfig.appId = appid;
			SdkConfig.appKey = appKey;
			Intent intent = new Intent(context, JlLoginActivity.class);
			JLApi.apiListenerInfo = listener;
			// Any exception, such as a null context, is swallowed without a log, so a failed
			// launch reports nothing to the listener.
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}


	public static void onActivityResult(Activity context, int requestCode,
			int resultCode, Intent data) {
		Log.i("kk","onActivityResult");
	}


	public static void onCreate(Activity context) {
		Log.i("kk","onCreate");
	}


	public static void onDestroy(Activity context) {
		Log.i("kk","onDestroy");
		PushService.cancelHeartbeat();
	}


	public static void onNewIntent(Intent intent) {
		Log.i("kk","onNewIntent");
	}


	/**
	 * Hiding the float and pausing the heartbeat pairs with onResume, which reverses both.
	 */
	public static void onPause(Activity context) {
		Log.i("kk","onPause");
		FloatManager.hideFloat();
		Log.i("kk", "onPause"+context.getClass());
		PushService.pauseHeartbeat();
	}


	public static void onRestart(Activity context) {
		Log.i("kk","onRestart");
	}


	public static void onResume(Activity context) {
		Log.i("kk","onResume");
		// The float comes back only after a successful login has set loggedIn; the heartbeat
		// resumes either way.
		if (SdkConfig.loggedIn){
			FloatManager.showFloat();
		}
		Log.i("kk", "onResume"+context.getClass());
		PushService.resumeHeartbeat();

	}


	public static void onStart(Activity context) {
		Log.i("kk","onStart");
	}


	public static void onStop(Activity context) {
		Log.i("kk","onstop");
	}


	public static void payment(Activity context, PaymentInfo paymentinfo, ApiListenerInfo listener) {
		try {
			Log.i("kk","pay"+context.getClass());
			// The payment's own app id and key replace the ones from init or login for all later
			// requests, and the agent field is filled with the device id before the request
			// starts.
			SdkConfig.appId = paymentinfo.getAppid();
			SdkConfig.appKey = paymentinfo.getAppKey();
			paymentinfo.setAgent(DeviceUtils.getDeviceId(context));
			JLApi.apiListenerInfo = listener;
			PayDataRequest.startPayment(context, paymentinfo, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("HandlerLeak")
	public static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// Codes 1 and 2 go to the login or payment listener, 3 to the logout listener, and
				// 11 and 20 to the exit listener. A listener that is still null throws inside the
				// try, and that message is dropped without notice.
				switch (msg.what) {
				case 1:
				case 2:
					apiListenerInfo.onSuccess(msg.obj);
					break;
				case 3:
					userlistenerinfo.onLogout(msg.obj);
					break;
				case 20:
					mExitListener.ExitSuccess("exit");
					break;
				case 11:
					mExitListener.ExitSuccess("exit");
				}
			} catch (Exception e) {
			}
		}
	};


	public static void saveUserToSd(Context context) {
		if (context == null) {
			return;
		}
		AccountStore accountStore=new AccountStore(context);
		UserFileStore fileStore=new UserFileStore();
		List<HashMap<String, String>> accounts = accountStore.getAccountList();
		if (accounts == null) {
			return;
		}
		String result = "";
		// Each account becomes "account::uid#", so accounts a/1 and b/2 give "a::1#b::2#". An
		// empty list still saves the empty string.
		for (int i = 0; i < accounts.size(); i++) {
			result += accounts.get(i).get("account") + "::"
					+ accounts.get(i).get("uid") + "#";
		}
		fileStore.saveUserFile("", "", "", result);
	}

	// 游戏角色信息上传
	 public  static void setExtData(Context context,String scenetype,String roleid,
	        		String rolename,String rolelevel,String zone,String zonename,
	        		String goldcoin,String vip,String guild,String creattime,
	        		String roleLevelMTime){

		Log.i("kk", "额外信息场景"+scenetype+"角色id"+roleid+"角色名"+rolename+ "角色等级"+ rolelevel+ "服务器id"+ zone+"服务器名"+zonename+"游戏币余额"+ goldcoin+"帮派"+guild+"创建时间"+creattime+"升级时间"+roleLevelMTime);

		// 上传到服务器
	    getRoleinfo(context, scenetype, roleid, rolename, rolelevel, zone, zonename, goldcoin, vip, guild, creattime, roleLevelMTime);
		// 本地缓存
		PrefsStore.getInstance(context).putString("gameuser", "zoneId", zone);
		PrefsStore.getInstance(context).putString("gameuser", "zoneName", zonename);
		PrefsStore.getInstance(context).putString("gameuser", "roleId", roleid);
		PrefsStore.getInstance(context).putString("gameuser", "roleName", rolename);
		PrefsStore.getInstance(context).putString("gameuser", "roleLevel", rolelevel);

		// Only the "enterServer" scene starts PushService. A null scenetype throws here, after the
		// upload and the caching have already run.
		if (scenetype.equals("enterServer")){
			context.startService(new Intent(context,PushService.class));
		}

	 }

	 // 角色信息上传
	 public static void getRoleinfo(Context context, String scenetype, String roleid,
								String rolename, String rolelevel, String zone, String zonename,
								String goldcoin, String vip, String guild, String creattime,
								String roleLevelMTime) {
		try {
			String imei = DeviceUtils.getDeviceId(context);
			DeviceUtils.cacheDevice(context);
			// The upload uses the uid from the last login and ignores both the reply and any
			// failure, so callers never get a result.
			ApiClient.getInstance().uploadRoleInfo(context, SdkConfig.appId, SdkConfig.appKey,
					imei, SdkConfig.uid, zone, zonename, roleid, rolename, rolelevel,
					scenetype, goldcoin, vip, guild, creattime, roleLevelMTime, new HttpCallback() {
						@Override
						public void onResponse(String response) {

						}

						@Override
						public void onFailure(int errorCode, String message) {

						}
					});
		} catch (Exception e) {
			// ignore
		}
	}

	// 切换账号
	public static void switchAccount(Context context) {

		Log.i("kk","触发切换账号");
		// Without a logout listener nothing is cleared and the session stays as it was.
		if (userlistenerinfo == null) {
			return;
		}
		PrefsStore.getInstance(context).clear("gameuser");
		// sessionValid is cleared before the listener runs, but loggedIn only after it returns.
		SdkConfig.sessionValid = false;
		userlistenerinfo.onLogout("logout");
		SdkConfig.loggedIn = false;
		FloatManager.hideFloat();
		}



	  // 设置账号登出监听
	    public static void  setUserListener(UserApiListenerInfo listener) {
	    	JLApi.userlistenerinfo = listener;
	    }

	public static String getGameurl(Activity mContext) {
			return DeviceUtils.getGameUrl(mContext);

	}

}
