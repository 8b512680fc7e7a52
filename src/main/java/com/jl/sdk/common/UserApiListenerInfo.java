/*
 * Callback the game implements when the account logs out.
 */
package com.jl.sdk.common;

/**
 * 账号登出（切换账号）回调，由游戏实现
 */
public interface UserApiListenerInfo {
    void onLogout(Object obj);
}
