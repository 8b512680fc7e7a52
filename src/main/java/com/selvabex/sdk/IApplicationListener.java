/*
 * Implementers receive attach, create, configuration-change and terminate events. The tests attach
 * the base context before calling create, in the same order Android uses.
 */
package com.selvabex.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Lifecycle callbacks a host Application forwards to the SDK's application proxy.
 */
public interface IApplicationListener {

    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyTerminate();
}
