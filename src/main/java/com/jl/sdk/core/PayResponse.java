/*
 * Order answer. The web payment address, result message and status fields are read with optString,
 * so a missing key gives "".
 */
package com.jl.sdk.core;

import org.json.JSONObject;

/**
 * 下单应答：网页支付地址或支付结果
 */
public class PayResponse extends MessageResponse {

    public PayResponse(JSONObject json) {
        super(json);
    }

    public String getPayUrl() {
        return json.optString("payurl");
    }

    /**
     * Returns the same text as getMessage.
     */
    public String getResultMsg() {
        return getMessage();
    }

    public String getStatus() {
        return json.optString("status");
    }

    public String getStatusMsg() {
        return json.optString("statusmsg");
    }
}
