/*
 * Callback the game implements to learn whether exiting succeeded.
 */
package com.jl.sdk.common;

/**
 * 退出游戏回调，由游戏实现
 */
public interface ExitListener {
    void ExitSuccess(String msg);

    void fail(String msg);
}
