/*
 * Login answer. Every getter reads one key with optString, so a missing key gives "" instead of an
 * exception, and a number comes back as its text.
 */
package com.jl.sdk.core;

import org.json.JSONObject;

public class LoginResponse extends MessageResponse {

    public LoginResponse(JSONObject json) {
        super(json);
    }

    public String getAccount() {
        return json.optString("account");
    }

    public String getPassword() {
        return json.optString("password");
    }

    public String getUid() {
        return json.optString("uid");
    }

    public String getToken() {
        return json.optString("token");
    }

    public String getSessionId() {
        return json.optString("sessionid");
    }

    /**
     * The login time comes from the "time" key.
     */
    public String getLoginTime() {
        return json.optString("time");
    }

    public String getNickName() {
        return json.optString("nickname");
    }

    /**
     * Read from "username", separately from the "account" key above.
     */
    public String getUsername() {
        return json.optString("username");
    }

    public String getPhone() {
        return json.optString("phone");
    }

    public String getEmail() {
        return json.optString("email");
    }

    public String getIdCard() {
        return json.optString("idcard");
    }

    public String getRealName() {
        return json.optString("realname");
    }

    public String getLoginType() {
        return json.optString("logintype");
    }

    public String getStatus() {
        return json.optString("status");
    }

    public String getExtraInfo() {
        return json.optString("extrainfo");
    }

    public String getUrl() {
        return json.optString("url");
    }
}
