/*
 * Checks SDK start-up under Robolectric: the application proxy's hooks, a successful init that
 * fills SdkConfig and creates the float, and an init that fails on the network path.
 */
package com.jl.sdk;

import com.jl.sdk.common.JLApi;
import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.utils.FloatManager;
import com.selvabex.sdk.KApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class CoreTest extends SdkTestBase {

    @Test
    public void hostApplicationDrivesTheProxyIntoTheSdkSetup() {
        KApplication proxy = new KApplication();
        proxy.onProxyAttachBaseContext(RuntimeEnvironment.getApplication());
        proxy.onProxyCreate();
        // The create hook is checked through a log line under the tag "kk", which Robolectric's
        // ShadowLog captures.
        assertTrue(ShadowLog.getLogsForTag("kk").stream().anyMatch(l -> l.msg.equals("applicationInit")));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), proxy.getPackageName());
    }

    @Test
    public void initFetchesTheSettingsAndPreparesTheFloat() {
        // A qq value that is unique to each run proves the contact field comes from this reply,
        // not from a static value left by an earlier test.
        server.settings.put("qq", "qq-" + System.nanoTime());
        assertEquals("success", initSdk());
        assertEquals(server.base + "page/terms?appid=1", SdkConfig.termsUrl);
        assertEquals(server.base + "page/kefu?appid=1", SdkConfig.kefuUrl);
        assertEquals(server.settings.get("qq"), SdkConfig.contactInfo.get("qq"));
        assertEquals("1", SdkConfig.kefuNotice);
        // InitData builds the float during init, so the view must already exist without any resume
        // call.
        assertNotNull(FloatManager.floatView);
        assertEquals(server.base + "page/game?appid=1", JLApi.getGameurl(game));
    }

    @Test
    public void initFailsWhenTheServerCannotBeReached() {
        // With the server pointed at port 1, the request fails and InitData's onFailure path
        // reports net_err followed by the error code.
        SdkConfig.serverUrl = "http://localhost:1/";
        assertTrue(initSdk().startsWith("fail: " + SdkConfig.getString(game, "net_err")));
    }
}
