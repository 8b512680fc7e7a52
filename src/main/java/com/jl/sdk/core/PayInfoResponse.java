/*
 * Payment info answer. Channels come from the "channels" array as type and name pairs, and the
 * platform-coin balance is returned as text.
 */
package com.jl.sdk.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付信息应答：支付渠道列表、平台币余额
 */
public class PayInfoResponse extends MessageResponse {

    public PayInfoResponse(JSONObject json) {
        super(json);
    }

    public List<PayChannel> getChannelList() {
        List<PayChannel> list = new ArrayList<>();
        JSONArray channels = json.optJSONArray("channels");
        // A missing "channels" key gives an empty list.
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject channel = channels.optJSONObject(i);
            list.add(new PayChannel(channel.optString("type"), channel.optString("name")));
        }
        return list;
    }

    /**
     * Returned as the raw string; no number parsing happens here.
     */
    public String getPlatformMoney() {
        return json.optString("platformmoney");
    }
}
