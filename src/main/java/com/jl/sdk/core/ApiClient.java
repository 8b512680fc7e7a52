/*
 * Platform server client with one shared instance. Each endpoint method lays out alternating name
 * and value arguments and calls post with its path. The Context argument is not used by any shown
 * method. post sends each request on its own new thread as a form POST to SdkConfig.serverUrl plus
 * the path, and calls the HttpCallback on that thread. Callers that touch UI must therefore pass
 * results to a Handler, as PayRequester and SessionManager do. serverUrl is read when each request
 * runs, so changing it affects every later request.
 */
package com.jl.sdk.core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 平台服务器接口：每个请求在子线程以表单 POST 发出，结果交给 HttpCallback
 */
public class ApiClient {
    private static ApiClient instance;

    /**
     * Lazily creates the single instance; synchronized so two threads cannot each create one.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void init(Context context, int appId, String appKey, String deviceId, HttpCallback callback) {
        // The device id is sent as "device", together with the app id and key.
        post("init", callback, "appid", appId, "appkey", appKey, "device", deviceId);
    }

    public void login(Context context, int appId, String appKey, String deviceId, String account,
                      String password, HttpCallback callback) {
        post("login", callback, "appid", appId, "appkey", appKey, "device", deviceId,
                "account", account, "password", password);
    }

    public void quickLogin(Context context, int appId, String appKey, String deviceId, String username,
                           String token, String uid, String roleId, HttpCallback callback) {
        // The username is sent under the name "account", just as login does.
        post("quicklogin", callback, "appid", appId, "appkey", appKey, "device", deviceId,
                "account", username, "token", token, "uid", uid, "roleid", roleId);
    }

    public void registerUser(Context context, int appId, String appKey, String deviceId, String account,
                             String password, String qq, String phone, HttpCallback callback) {
        post("register", callback, "appid", appId, "appkey", appKey, "device", deviceId,
                "account", account, "password", password, "qq", qq, "phone", phone);
    }

    public void register(Context context, int appId, String appKey, String deviceId, String phone,
                         String password, String code, String inviteCode, HttpCallback callback) {
        // Phone sign-up goes to "phoneregister", while registerUser above goes to "register".
        post("phoneregister", callback, "appid", appId, "appkey", appKey, "device", deviceId,
                "phone", phone, "password", password, "code", code, "invite", inviteCode);
    }

    public void sendSmsCode(Context context, int appId, String appKey, String deviceId, String phone,
                            String type, HttpCallback callback) {
        post("smscode", callback, "appid", appId, "appkey", appKey, "device", deviceId,
                "phone", phone, "type", type);
    }

    public void requestPayData(Context context, int appId, String appKey, HttpCallback callback) {
        post("paynotice", callback, "appid", appId, "appkey", appKey);
    }

    public void uploadRoleInfo(Context context, int appId, String appKey, String imei, String uid,
                               String zoneId, String zoneName, String roleId, String roleName,
                               String roleLevel, String sceneType, String goldCoin, String vip,
                               String guild, String createTime, String roleLevelMTime,
                               HttpCallback callback) {
        // imei is sent as "device", the same form field the other requests use.
        post("role", callback, "appid", appId, "appkey", appKey, "device", imei, "uid", uid,
                "zoneid", zoneId, "zonename", zoneName, "roleid", roleId, "rolename", roleName,
                "rolelevel", roleLevel, "scenetype", sceneType, "goldcoin", goldCoin, "vip", vip,
                "guild", guild, "createtime", createTime, "levelmtime", roleLevelMTime);
    }

    public void heartbeat(Context context, int appId, String appKey, String uid, String roleId,
                          String zoneId, HttpCallback callback) {
        post("heartbeat", callback, "appid", appId, "appkey", appKey, "uid", uid,
                "roleid", roleId, "zoneid", zoneId);
    }

    public void logout(Context context, int appId, String appKey, String uid, String sessionId,
                       HttpCallback callback) {
        // Sends the uid and session id of the login being ended.
        post("logout", callback, "appid", appId, "appkey", appKey, "uid", uid, "sessionid", sessionId);
    }

    /**
     * 以 name, value, name, value ... 的参数发出 POST 请求
     */
    public void post(final String path, final HttpCallback callback, final Object... params) {
        // Starts a new thread per call and returns at once; nothing limits how many run together.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                // -1 stands for "no HTTP status", used when the request throws before or while
                // reading the response.
                int code = -1;
                String result;
                try {
                    StringBuilder body = new StringBuilder();
                    // Pairs are read two at a time, so a trailing name without a value is dropped.
                    // Names are appended as they are, and values are URL-encoded as UTF-8, with
                    // null sent as empty. For example, ("appid", 1, "appkey", "a b") becomes
                    // "appid=1&appkey=a+b".
                    for (int i = 0; i + 1 < params.length; i += 2) {
                        body.append(i == 0 ? "" : "&").append(params[i]).append('=')
                                .append(URLEncoder.encode(params[i + 1] == null ? "" : String.valueOf(params[i + 1]), "UTF-8"));
                    }
                    conn = (HttpURLConnection) new URL(SdkConfig.serverUrl + path).openConnection();
                    // Ten-second limits on connecting and on each read; exceeding them throws and
                    // ends as code -1.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // The status is read only after the whole body has been written and the stream
                    // closed.
                    code = conn.getResponseCode();
                    // Only 200 counts as success; any other status, including other 2xx codes,
                    // goes to onFailure.
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        // read returns -1 at end of stream, which ends the loop; 0 cannot occur
                        // with a non-empty buffer.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            bytes.write(buf, 0, n);
                        }
                        in.close();
                        result = bytes.toString("UTF-8");
                    } else {
                        // For a non-200 status, the body is not read and the status line's reason
                        // phrase is passed on.
                        result = conn.getResponseMessage();
                    }
                } catch (Exception e) {
                    // Any exception, whether a bad URL, refused connection or timeout, is reported
                    // as -1 with the exception's message, which may be null.
                    code = -1;
                    result = e.getMessage();
                } finally {
                    // Runs on success and on failure, so the connection is always released before
                    // the callback.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // 回调放在 try 之外：回调里的异常不会再被当成一次网络失败
                if (code == HttpURLConnection.HTTP_OK) {
                    // Runs on the worker thread, not the main thread.
                    callback.onResponse(result);
                } else {
                    callback.onFailure(code, result);
                }
            }
        }).start();
    }
}
