/*
 * Payment channel: a type code and a display name taken from a payinfo answer.
 */
package com.jl.sdk.core;

public class PayChannel {
    public String payType;
    public String payName;

    public PayChannel(String payType, String payName) {
        this.payType = payType;
        this.payName = payName;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayName() {
        return payName;
    }
}
