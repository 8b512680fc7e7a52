/*
 * Result of an ApiClient.post call, made on its worker thread: the body on HTTP 200, otherwise the
 * status or -1 with a message.
 */
package com.jl.sdk.core;

public interface HttpCallback {
    void onResponse(String response);

    void onFailure(int errorCode, String message);
}
