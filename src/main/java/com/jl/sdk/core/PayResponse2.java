/*
 * Pay notice answer; data is read from the "data" key.
 */
package com.jl.sdk.core;

import org.json.JSONObject;

/**
 * 支付公告应答：成功时 message 为公告页地址
 */
public class PayResponse2 extends MessageResponse {

    public PayResponse2(JSONObject json) {
        super(json);
    }

    public String getData() {
        return json.optString("data");
    }
}
