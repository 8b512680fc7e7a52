/*
 * Callback the game implements to get login or payment results.
 */
package com.jl.sdk.common;

/**
 * 登录、支付结果回调，由游戏实现
 */
public interface ApiListenerInfo {
    void onSuccess(Object obj);
}
