/*
 * Process-wide SDK state held in plain static fields. This covers the server address, the app id
 * and key, the current user, page addresses, float-menu switches and UI flags. Values last until
 * something overwrites them or the process ends. Resource helpers look up ids by name at runtime.
 */
package com.jl.sdk.core;

import android.content.Context;

import java.util.HashMap;

/**
 * SDK 全局状态：初始化下发的配置、当前登录用户
 */
public class SdkConfig {
    // 平台服务器地址（默认指向本机的平台服务替身）
    public static String serverUrl = "http://localhost:8765/";

    public static int appId;
    public static String appKey = "";

    // 当前登录用户
    public static boolean loggedIn;
    /**
     * Cleared together with loggedIn by SessionManager.finish.
     */
    public static boolean sessionValid;
    public static String account = "";
    public static String password = "";
    public static String uid = "";
    public static String sessionId = "";
    public static String token = "";
    public static String nickName = "";
    public static String username = "";
    public static String phone = "";
    public static String email = "";
    public static String idCard = "";
    public static String realName = "";
    public static String loginTime = "";
    public static String loginType = "";
    public static String status = "";
    public static String extraInfo = "";

    // 初始化下发的页面地址
    public static String accountUrl = "";
    public static String kefuUrl = "";
    public static String libaoUrl = "";
    public static String tuijianUrl = "";
    public static String forgetPasswordUrl = "";
    public static String passwordUrl = "";
    public static String termsUrl = "";
    public static String platformUrl = "";
    public static String gameUrl = "";
    /**
     * A mutable map shared by everything that reads it.
     */
    public static HashMap<String, String> contactInfo = new HashMap<>();

    // 浮点菜单开关与红点
    public static boolean floatEnabled = true;
    /**
     * Menu switches and red-dot flags are kept as "1" or "0" strings, not booleans.
     */
    public static String showAccount = "1";
    public static String showKefu = "1";
    public static String showLibao = "1";
    public static String showTuijian = "1";
    public static String kefuNotice = "0";
    public static String libaoNotice = "0";

    // 界面状态
    public static boolean isShowMessage;
    public static boolean isPaying;
    public static boolean urlPageOpened;
    public static boolean webViewOpen;
    public static boolean noticeShowing;
    public static boolean lockNavigation;
    public static boolean forbidSwitch;
    public static boolean autoLoginEnabled = true;

    /**
     * getIdentifier returns 0 when no resource has that name, and this method passes the 0
     * straight through.
     */
    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * A missing string name gives id 0, for which context.getString throws
     * Resources.NotFoundException.
     */
    public static String getString(Context context, String name) {
        return context.getString(getResId(context, name, "string"));
    }

    /**
     * Updates only these in-memory fields; AccountStore.saveAccount is what writes accounts to
     * storage.
     */
    public static void saveAccount(String account, String password, String uid) {
        SdkConfig.account = account;
        SdkConfig.password = password;
        SdkConfig.uid = uid;
    }
}
