/*
 * Adds an account accessor to a JSON-backed message response; a missing account reads as an empty
 * string.
 */
package com.jl.sdk.core;

import org.json.JSONObject;

public class SmsCodeResponse extends MessageResponse {

    public SmsCodeResponse(JSONObject json) {
        super(json);
    }

    public String getAccount() {
        return json.optString("account");
    }
}
