/*
 * Wraps a parsed server answer. optBoolean makes a missing or non-boolean "success" read as false,
 * so such answers count as failures.
 */
package com.jl.sdk.core;

import org.json.JSONObject;

/**
 * 服务器应答：success、message，其余字段由子类读取
 */
public class MessageResponse {
    public JSONObject json;

    public MessageResponse(JSONObject json) {
        this.json = json;
    }

    public boolean isSuccess() {
        return json.optBoolean("success");
    }

    public String getMessage() {
        return json.optString("message");
    }
}
