/*
 * Turns a server answer string into a JSONObject and wraps it in a typed response. A string that
 * is not JSON object text throws JSONException. Fields are only read later, when the getters are
 * called.
 */
package com.jl.sdk.core;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public static LoginResponse parseLogin(String response) throws JSONException {
        return new LoginResponse(new JSONObject(response));
    }

    public static SmsCodeResponse parseSmsCodeResponse(String response) throws JSONException {
        return new SmsCodeResponse(new JSONObject(response));
    }

    /**
     * Pay notice answers use PayResponse2, while order answers use PayResponse below.
     */
    public static PayResponse2 parsePay(String response) throws JSONException {
        return new PayResponse2(new JSONObject(response));
    }

    public static PayInfoResponse parsePayInfo(String response) throws JSONException {
        return new PayInfoResponse(new JSONObject(response));
    }

    public static PayResponse parsePayResult(String response) throws JSONException {
        return new PayResponse(new JSONObject(response));
    }
}
