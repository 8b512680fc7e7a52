/*
 * Runs the account-and-password login screen. On start it fills the inputs from the newest saved
 * account, or asks the server for a quick-login account, then shows an auto-login dialog that logs
 * in after a short countdown unless the user cancels it. Network callbacks and timer tasks never
 * touch views; they pass results to the single handler by message code (4 quick-login filled, 5
 * success, 14 show account list, 20 error, 51 countdown tick, 52 auto-login). A successful login
 * copies the session fields into SdkConfig, saves the account to both stores, reports through
 * onLoginResult and closes the activity. The drop-down loads saved accounts into three parallel
 * lists and shows them in a popup under the username input.
 */
package com.jl.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jl.sdk.core.ApiClient;
import com.jl.sdk.core.DeviceUtils;
import com.jl.sdk.core.HttpCallback;
import com.jl.sdk.core.JsonParser;
import com.jl.sdk.core.LoginResponse;
import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.activity.JlUserinfoActivity;
import com.jl.sdk.common.JLApi;
import com.jl.sdk.view.AutiLoginDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 正常登录Fragment
 */
public class JlUserLoginFragment extends JlBaseFragment implements View.OnClickListener {

    public EditText usernameInput;
    public EditText passwordInput;
    public TextView forgetPasswordView;
    public TextView phoneRegisterView;
    public TextView userRegisterView;
    public Button loginButton;
    /**
     * Last values read from the inputs by a click or by the auto-login message; login() gets its
     * own copies as parameters.
     */
    public String account = "";
    public String password ;
    public ImageView userListButton; // 列表选择账号登录
    public LinearLayout content;
    public Rect rect;
    /**
     * Created in initView before any early return, so onDestroy can always cancel it; it only runs
     * ShowAccountListTask.
     */
    public Timer timer1;
    /**
     * Built by initPopup and shown by message 14, so initPopup must run before that message is
     * sent.
     */
    public PopupWindow popupWindow;
    // 自动登录提示框
    public AutiLoginDialog autiLoginDialog;
    // 是否轮询
    public boolean isPolling = true;
    // 轮询次数
    public int requestCount = 1;
    /**
     * account_arr, mm_arr and uids_arr are parallel: index i in each belongs to the same saved
     * account, and the popup's item click relies on this.
     */
    public List<String> account_arr = new ArrayList<>();
    public List<String> mm_arr = new ArrayList<>();
    public List<String> uids_arr = new ArrayList<>();
    /**
     * Each map holds the keys "account", "password" and "uid", as read by loadAccountList.
     */
    public List<HashMap<String, String>> uidlist = new ArrayList<>();

    // 异步返回结果处理
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment is detached, for example from a slow network
            // callback, and every branch below needs the activity or its views.
            if (getActivity() == null) { // 已离开界面
                return;
            }
            switch (msg.what) {
                case 4: // 已有的登录方式登录返回的结果
                    // Comes from startLogin's success path; the filled fields are what message 52
                    // later reads when the countdown ends.
                    LoginResponse quickLoginResponse = (LoginResponse) msg.obj;
                    // 更新UI
                    // 设置用户名
                    usernameInput.setText(quickLoginResponse.getAccount());
                    // 设置密码
                    passwordInput.setText(quickLoginResponse.getPassword());
                    // 弹出dialog
                    showLoginDialog();
                    break;
                case 5: // 账号密码登录
                    // The dialog is null when login was started by the button without any
                    // auto-login dialog having been created.
                    if (autiLoginDialog != null) {
                        autiLoginDialog.dismiss();
                    }
                    showToast(SdkConfig.getString(getActivity(), "login_success"));
                    LoginResponse loginResponse = (LoginResponse) msg.obj;
                    // The activity is finished right after this, so the page opened here is the
                    // next thing the user sees.
                    openUrlPage(loginResponse.getUrl());
                    // 关闭Activity
                    if(getActivity() !=null){
                        getActivity().finish();
                    }
                    break;
                case 14:
                    // rect was created in initPopup; the input's position is read again here in
                    // case it moved since then.
                    usernameInput.getGlobalVisibleRect(rect);
                    // x reduces to the left edge and y to the bottom edge of the input. Example:
                    // left 100, right 500, top 200, bottom 280 gives centerX 300 and width 400, so
                    // x = 100; centerY 240 and height 80, so y = 280, which places the popup just
                    // below the input.
                    int x = rect.centerX() - rect.width() / 2;// 弹窗x坐标
                    int y = rect.centerY() + rect.height() / 2;// 弹窗y坐标
                    popupWindow.showAtLocation(content, Gravity.NO_GRAVITY, x, y);
                    break;
                case 20:  // 请求失败
                    if (autiLoginDialog != null) {
                        autiLoginDialog.dismiss();
                    }
                    // msg.obj is always a String on this code path: either a server message or the
                    // "net_err" text, plus a status code for transport failures.
                    showToast((String) msg.obj);
                    break;
                case 51: // 轮训控制
                    // requestCount starts at 1, so the first two ticks only count up (1→2, 2→3)
                    // and the third, about 1.8 seconds after the dialog opens, sends 52 and stops
                    // the polling thread. The count is never reset, so any later tick goes
                    // straight to 52.
                    if (requestCount > 2) {
                        handler.sendEmptyMessage(52);// 当轮询3次，获取状态无变化时就停止轮询
                        isPolling = false;
                    }
                    requestCount++;
                    break;
                case 52:  // 自动登录
                    // The inputs are read when the countdown ends, not when it starts, so edits
                    // the user makes during the countdown are used for the login.
                    account = usernameInput.getText().toString()
                            .trim();
                    password = passwordInput.getText().toString().trim();
                    login(account, password);
                    break;
            }
        }
    };

    /**
     * 用户登录处理
     * @param account
     * @param password
     */
    public final void login(final String account , final String password) {
        // The activity is captured here because the callbacks may run after the fragment has been
        // detached, when getActivity() would return null.
        final Activity activity = getActivity();
        ApiClient.getInstance().login(getActivity(), SdkConfig.appId, SdkConfig.appKey, DeviceUtils.getDeviceId(getActivity()), account, password,
                new HttpCallback() {
            
            @Override
            public void onFailure(int code, String message) {
                // Transport failures only show the error; onLoginResult is not called on this
                // path.
                postMessage(20,  SdkConfig.getString(activity, "net_err")
                        + code, handler);
            }
            
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        LoginResponse loginResponse = JsonParser.parseLogin(response);
                        if (loginResponse.isSuccess()) {
                            // 登录成功保存sessionid和nick
                            SdkConfig.sessionId = loginResponse.getSessionId();
                            SdkConfig.nickName = loginResponse.getNickName();
                            SdkConfig.uid = loginResponse.getUid();
                            SdkConfig.account = account;
                            SdkConfig.token = loginResponse.getToken();
                            SdkConfig.phone = loginResponse.getPhone();
                            SdkConfig.idCard = loginResponse.getIdCard();
                            SdkConfig.realName = loginResponse.getRealName();
                            SdkConfig.loginTime = loginResponse.getLoginTime();
                            // 保存账号信息
                            accountStore.saveAccount(account, password, loginResponse.getUid());
                            // 保存本次登陆账号密码
                            SdkConfig.saveAccount(account, password, loginResponse.getUid());
                            // 设置自动登陆状态
                            DeviceUtils.saveLoginInfo(activity, loginResponse);
                            JLApi.saveUserToSd(activity);
                            //调用接口处理方法-登录
                            onLoginResult("success", loginResponse.getMessage(), account, loginResponse.getUid() , loginResponse.getLoginTime() ,loginResponse.getToken() , loginResponse.getSessionId());
                            // 跳转
                            postMessage(5, loginResponse, handler);
                        } else{  //登录失败
                            // A failure reported by the server shows only its message;
                            // onLoginResult is not called on this branch, unlike the parse-error
                            // and null-response branches below.
                            postMessage(20, loginResponse.getMessage(), handler);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // A response that cannot be parsed counts as a failed login, and every
                        // other field is reported as an empty string.
                        onLoginResult("fail", "", "", "", "", "", "");
                        postMessage(20,  SdkConfig.getString(activity, "net_err"), handler);
                    }
                } else{
                    onLoginResult("fail", "", "", "", "", "", "");
                    postMessage(20,  SdkConfig.getString(activity, "net_err"), handler);
                }
            }
        });
    }

    /**
     * 登录处理
     * @param username
     * @param token
     * @param uid
     * @param role_id
     */
    public void startLogin(String username, String token, String uid, String role_id){
        final Activity activity = getActivity();
        // Calls quickLogin with the given credentials; initView passes empty strings and role_id
        // "1" when no saved account exists. Unlike login(), success here only fills the inputs
        // through message 4 and does not start a session.
        ApiClient.getInstance().quickLogin(getActivity(), SdkConfig.appId, SdkConfig.appKey, DeviceUtils.getDeviceId(getActivity()), username, token, uid, role_id, new HttpCallback() {

            @Override
            public void onFailure(int code, String message) {
                postMessage(20,  SdkConfig.getString(activity, "net_err")
                        + code, handler);
            }

            @Override
            public void onResponse(String response) {
                if(response !=null){
                    try {
                        LoginResponse loginResponse = JsonParser.parseLogin(response);
                        if (loginResponse.isSuccess()) {
                            // 已有的登陆方式，自动填写账号密码，对用户名和密码赋值，在登陆前弹窗
                            postMessage(4, loginResponse, handler);
                        }else {
                            // 已有的登录方式登录失败
                            postMessage(20,  loginResponse.getMessage(), handler);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        postMessage(20,  SdkConfig.getString(activity, "net_err"), handler);
                    }
                }else{
                    postMessage(20,  SdkConfig.getString(activity, "net_err"), handler);
                }
            }
        });

    }

    /**
     * 弹出账号列表，及账号列表处理
     */
    public final void initPopup() {
        // The rect is kept in the field so that message 14 can reuse it to position the popup.
        rect = new Rect();
        usernameInput.getGlobalVisibleRect(rect);// 输入框的rect，可以知道他的位置

        // 得到popwindow
        View view = LayoutInflater.from(getActivity()).inflate(
                SdkConfig.getResId(getActivity(), "jl_popwindow", "layout"), null);

        // Any touch on the popup's content dismisses it. Returning false still lets the list
        // receive the touch, so an item click is handled as well.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        // 获取账号列表
        if (accountStore.hasSavedAccounts()) {
            loadAccountList();
        } else {
            loadSavedAccounts();
        }
        ListView listView = (ListView) view
                .findViewById(SdkConfig.getResId(getActivity(), "poplist", "id")); // 账号列表listview

        // The adapter is backed by account_arr itself, so the lists must be filled before this
        // point and left unchanged while the popup is open.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), SdkConfig.getResId(getActivity(), "jl_itemcountlist", "layout"),
                SdkConfig.getResId(getActivity(), "TextView", "id"), account_arr));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 赋值当前用户和该用户的id
                usernameInput.setText(account_arr.get(position));
                passwordInput.setText(mm_arr.get(position));
                // The uid goes straight into SdkConfig; the username and password fields are only
                // set in the inputs until a login reads them.
                SdkConfig.uid = uids_arr.get(position);
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes focus and receives input while it is shown.
        popupWindow.setFocusable(true);
        // 设置popwindow出现和消失动画
        popupWindow.setAnimationStyle(SdkConfig.getResId(getActivity(), "jl_popwindow_anim_style",
                "style"));
        // Width matches the input's visible width, measured at the top of this method.
        int width = rect.width();
        popupWindow.setWidth(width);
    }

    /**
     * 从sp中读取存储的账号密码等信息
     */
    public final void loadSavedAccounts() {

        // The lists are cleared first so that a repeated call does not add duplicate entries.
        account_arr.clear();
        mm_arr.clear();
        uids_arr.clear();

        // 读取账号信息
        Map<String, String> infoMap = fileStore.getAccounts();

        // 正序遍历

        for(int i = 0 ;i< infoMap.size();i++){
            // Records are read as keys "user0" to "user{size-1}"; a key outside that range is
            // never read. Each value must split on ':' into exactly three parts
            // (account:password:uid), for example "alice:pw:42". Anything else, such as "alice:pw"
            // or a missing key, is skipped.
            String temp = infoMap.get("user" +i);
            String account = (temp != null && temp.split(":").length == 3)?temp.split(":")[0] : "empty";
            String password = (temp != null && temp.split(":").length == 3)? temp.split(":")[1]: "empty";
            String uid = (temp != null && temp.split(":").length == 3)? temp.split(":")[2]: "empty";
            // The "empty" marker rules out an entry whose account, password or uid is the literal
            // text "empty".
            if (!uid.equals("empty") && !account.equals("empty") && !password.equals("empty")) {
                account_arr.add(account);
                mm_arr.add(password);
                uids_arr.add(uid);
            }
        }


        // 将map中的信息逆转存入accountStore
        for (int i = infoMap.size() -1; i >=0 ; i--) {
            String temp = infoMap.get("user" +i);
            String account = (temp != null && temp.split(":").length == 3)?temp.split(":")[0] : "empty";
            String password = (temp != null && temp.split(":").length == 3)? temp.split(":")[1]: "empty";
            String uid = (temp != null && temp.split(":").length == 3)? temp.split(":")[2]: "empty";

            if (!account.equals("empty") && !password.equals("empty") && !uid.equals("empty")) {
                accountStore.saveAccount(account, password, uid);
            }
        }
    }

    /**
     * 读取账号列表，用于显示
     * @return
     */
    public boolean loadAccountList() {
        account_arr.clear();
        mm_arr.clear();
        uids_arr.clear();
        uidlist = accountStore.getAccountList();

        // If accountStore returns null, the lists stay empty and the popup shows no entries.
        if (uidlist == null)
            return false;
        for (int i = 0; i < uidlist.size(); i++) {
            account_arr.add(uidlist.get(i).get("account"));
            mm_arr.add(uidlist.get(i).get("password"));
            uids_arr.add(uidlist.get(i).get("uid"));
        }
        return true;
    }

    public final void initView() {
        // Resource ids are looked up by name at run time through SdkConfig.getResId, and onClick
        // compares ids the same way.
        usernameInput = (EditText) getView().findViewById(SdkConfig.getResId(getActivity(), "ky_edit_user", "id"));
        passwordInput = (EditText) getView().findViewById(SdkConfig.getResId(getActivity(), "ky_edit_pwd", "id"));
        forgetPasswordView = (TextView) getView()
                .findViewById(SdkConfig.getResId(getActivity(), "ky_forgetpassword", "id"));
        forgetPasswordView.setOnClickListener(this);
        loginButton = (Button) getView().findViewById(SdkConfig.getResId(getActivity(), "ky_login", "id"));
        loginButton.setOnClickListener(this);
        phoneRegisterView = (TextView) getView().findViewById(SdkConfig.getResId(getActivity(), "ky_phonerregister", "id"));
        phoneRegisterView.setOnClickListener(this);
        userRegisterView = (TextView) getView().findViewById(SdkConfig.getResId(getActivity(), "ky_userregister", "id"));
        userRegisterView.setOnClickListener(this);
        userListButton = (ImageView) getView().findViewById(SdkConfig.getResId(getActivity(), "ky_userlist", "id"));

        userListButton.setOnClickListener(this);
        content = (LinearLayout) getView().findViewById(SdkConfig.getResId(getActivity(), "linear", "id"));




        timer1 = new Timer();
        // 判断本地是否有账号
        // 先读取上次保存的账号密码,如果有自动填入，并登录，如果没有则请求登录
        String account;
        String password;
        String uid;
        // Three sources are tried in turn: accountStore's first slot, then the older records
        // (index 0 after loading), and if both are empty, a quick login with empty credentials.
        // Only the first two fall through to filling the inputs here.
        if(accountStore.hasSavedAccounts()) {
            //对新存储方式读取
            account = accountStore.getString("jl_account_file_name", "jl_account_1");
            password = accountStore.getPassword("jl_password_1");
            uid = accountStore.getString("jl_account_file_name","jl_uid_1");
        } else {
            if (fileStore.hasRecords()) { // 如果本地有记录
                // 存账号密码
                loadSavedAccounts();
                if (account_arr.size() > 0) {
                    account = account_arr.get(0);
                    password = mm_arr.get(0);
                    uid = uids_arr.get(0);
                } else {
                    // Reached when records exist but none split into three valid parts.
                    startLogin("","","","1");
                    return;
                }
            } else {
                startLogin("","","","1");
                return;
            }
        }
        // 赋值当前用户和该用户的id
        usernameInput.setText(account);
        passwordInput.setText(password);
        // 更新sdk配置
        SdkConfig.saveAccount(account, password, uid);
        // 显示登录框
        showLoginDialog();
    }

    /**
     * 登录显示Dialog处理框
     */
    public void showLoginDialog() {
        // 第一次进入，isShowMessage为false 不显示，只置为true
        if (SdkConfig.isShowMessage) {
            // The dialog is created once and reused. Its cancel button stops the polling loop, so
            // message 52 is never sent and no automatic login happens.
            if (autiLoginDialog == null) {
                // 登录状态处理
                autiLoginDialog = new AutiLoginDialog(getActivity(), SdkConfig.getResId(getActivity(), "jl_MyDialog",
                        "style"), new AutiLoginDialog.CancelListener() {
                    @Override
                    public void onClick(View view) {
                        isPolling = false;
                        // 登录动画结束
                        autiLoginDialog.dismiss();
                    }
                });
            }
            // Not cancelable, so back or an outside touch cannot close it without going through
            // the cancel listener that stops polling.
            autiLoginDialog.setCancelable(false);
            autiLoginDialog.show();
            // 开启线程轮询
            new Thread((new Runnable() {
                @Override
                public void run() {
                    // 开启轮询器
                    while (isPolling) {
                        // 轮训控制
                        handler.sendEmptyMessage(51);
                        try {
                            Thread.sleep(900);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            })).start();
        } else {
            // The first call in a process only sets the flag and shows no dialog, so no auto-login
            // starts that time; later calls show the dialog.
            SdkConfig.isShowMessage = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView uses getView(), which exists only once onCreateView has returned, so it runs
        // here instead of in onCreate.
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(SdkConfig.getResId(getActivity(), "jl_login_main", "layout"),
                container, false);
        // Marking the root clickable means its own touches are consumed and do not pass through to
        // views behind this fragment.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the polling first prevents a later tick from sending 52 and starting a login
        // after the screen is gone.
        isPolling = false;
        timer1.cancel();
    }

    @Override
    public void onClick(View v) {
        // The ids come from getResId at run time, so an if-chain is used instead of a switch on
        // constants.
        int id = v.getId();
        if (id == SdkConfig.getResId(getActivity(), "ky_login", "id")) { // 点击登陆
            account = usernameInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            // Both fields are trimmed first, so input made only of spaces counts as empty.
            if (TextUtils.isEmpty(account)) {
                showToast(SdkConfig.getString(getActivity(), "account_null"));
            } else if (TextUtils.isEmpty(password)) {
                showToast(SdkConfig.getString(getActivity(), "pwd_null"));
            } else { // 成功
                login(account, password);
            }
        } else if (id == SdkConfig.getResId(getActivity(), "ky_userregister", "id")) {
            // 用户名注册
            addFragment(getFragmentManager(), new JlUserRegisterFragment(), SdkConfig.getResId(getActivity(),
                    "kycontent", "id"));
        } else if (id == SdkConfig.getResId(getActivity(), "ky_phonerregister", "id")) {
            // 手机注册
            addFragment(getFragmentManager(), new JlPhoneRegisterFragment(), SdkConfig.getResId(getActivity(),
                    "kycontent", "id"));
        } else if (id == SdkConfig.getResId(getActivity(), "ky_forgetpassword", "id")) {
            // 找回密码
            Intent intent = new Intent();
            // NEW_TASK and SINGLE_TOP are set together so that a JlUserinfoActivity already on top
            // is reused and not started a second time.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("url", SdkConfig.forgetPasswordUrl);
            intent.setClass(getActivity(),
                    JlUserinfoActivity.class);
            startActivity(intent);
        } else if (id == SdkConfig.getResId(getActivity(), "ky_userlist", "id")) {// 点击下拉按钮
            // 再次获取账号信息
            if (accountStore.hasSavedAccounts()) { // 从本地保存读取
                // 弹出列表选择账号，然后自动填写登陆
                initPopup();

                // 打开账号列表
                timer1.schedule(new ShowAccountListTask(), 5);

            } else {
                if (fileStore.hasRecords()) { // 从SharedPreferences
                    // 弹出列表选择账号，然后自动填写登陆
                    initPopup();
                    // 打开账号列表
                    timer1.schedule(new ShowAccountListTask(), 5);
                } else {
                    // 验证
                    showToast(SdkConfig.getString(getActivity(), "please_login"));
                }
            }
        }
    }

    /**
     * Runs on timer1's background thread, so it must not touch views; it only hands off to the
     * handler.
     */
    public class ShowAccountListTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 14;

            handler.sendMessage(message);

        }
    }
}
