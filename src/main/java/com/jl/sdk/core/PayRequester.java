/*
 * Single shared requester that holds the context, handler, pay code and form parameters stored by
 * setPayParams. setPayParams must be called before any request. Each request posts those
 * parameters to one path and turns the answer into a message for the handler. Codes: 6 carries
 * payment info, 8 carries a web order and 18 a channel order, each with the parsed response as
 * payload; 9 carries the result text, and 7 carries error text.
 */
package com.jl.sdk.core;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;

/**
 * 支付请求：结果以消息发给支付界面
 * 6 支付信息，7 错误文字，8 网页支付地址，9 平台币支付结果，18 渠道支付结果
 */
public class PayRequester {
    private static PayRequester instance;
    public Context context;
    public Handler handler;
    public String payCode;
    public Object[] params;

    public static synchronized PayRequester getInstance() {
        if (instance == null) {
            instance = new PayRequester();
        }
        return instance;
    }

    /**
     * Stores state used by later requests; calling it again replaces the parameters, handler and
     * pay code for every following request.
     */
    public void setPayParams(Context context, int appId, String appKey, String agent, String billNo,
                             String userId, String amount, String payCode, String payType, String serverId,
                             String extraInfo, String subject, String isTest, String roleName,
                             String roleLevel, String roleExtra, String roleId, String remark, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.payCode = payCode;
        // Alternating names and values in the layout ApiClient.post expects.
        this.params = new Object[]{"appid", appId, "appkey", appKey, "agent", agent, "billno", billNo,
                "uid", userId, "amount", amount, "paycode", payCode, "paytype", payType, "serverid", serverId,
                "extrainfo", extraInfo, "subject", subject, "istest", isTest, "rolename", roleName,
                "rolelevel", roleLevel, "roleextra", roleExtra, "roleid", roleId, "remark", remark};
    }

    public void requestPayInfo() {
        request("payinfo", 6);
    }

    /**
     * 平台币（paycode 2）与网页渠道下单
     */
    public void submitPay() {
        // For example, payCode "2" (platform coin) replies with 9, and any other code replies with
        // 8.
        request("pay", "2".equals(payCode) ? 9 : 8);
    }

    /**
     * 短信、小程序等渠道下单
     */
    public void submitChannelPay() {
        request("channelpay", 18);
    }

    public void request(String path, final int what) {
        // Captures the current handler, so a later setPayParams call cannot redirect a reply that
        // is already in flight.
        final Handler target = handler;
        ApiClient.getInstance().post(path, new HttpCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // Only the payinfo request (6) is parsed as PayInfoResponse; every other
                    // answer is parsed as PayResponse.
                    MessageResponse result = what == 6 ? JsonParser.parsePayInfo(response)
                            : JsonParser.parsePayResult(response);
                    if (what == 9) {
                        // For a platform-coin payment, the message text is sent whether or not
                        // success is true.
                        target.obtainMessage(9, result.getMessage()).sendToTarget();
                    } else if (result.isSuccess()) {
                        target.obtainMessage(what, result).sendToTarget();
                    } else {
                        // An unsuccessful answer sends the server's message as error code 7.
                        target.obtainMessage(7, result.getMessage()).sendToTarget();
                    }
                } catch (JSONException e) {
                    // A body that cannot be parsed is reported like a network failure, with code
                    // -1.
                    onFailure(-1, e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // The error text is the net_err string followed by the code, so a thrown request
                // ends with "-1" and a server error with "500".
                target.obtainMessage(7, SdkConfig.getString(context, "net_err") + errorCode).sendToTarget();
            }
        }, params);
    }
}
