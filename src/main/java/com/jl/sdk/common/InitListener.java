/*
 * Callback the game implements to learn the SDK initialisation outcome.
 */
package com.jl.sdk.common;

/**
 * 初始化结果回调，由游戏实现
 */
public interface InitListener {
    void Success(String msg);

    void fail(String msg);
}
