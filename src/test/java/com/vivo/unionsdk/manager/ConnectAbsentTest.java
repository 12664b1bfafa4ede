package com.vivo.unionsdk.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.vivo.unionsdk.QuaviTorProvider;
import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.clientinit.SdkInitManager;
import com.vivo.unionsdk.open.shared.ISdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectAbsentTest {
    @Test
    public void withoutTheCompanionAppConsentAtStartSurvivesTheFallBackToTheWebClient() {
        Application app = RuntimeEnvironment.getApplication();
        SdkPreferences.getInstance(app).setBoolean("APKModelList", true); // com.vivo.sdkplugin not installed
        StubServer.ensureStarted();
        Robolectric.setupContentProvider(QuaviTorProvider.class);
        ISdkClient client = SdkInitManager.getInstance().getProxyClient();
        client.onPrivacyAgreed(app); // before the client has loaded, as the example game does
        Activity game = SdkTestSupport.startGame();
        SdkTestSupport.loginAs(client, game, "op_adult01", "tk_adult01");
        assertEquals("succ true 28", SdkTestSupport.realName(client, game));
        SdkTestSupport.event("9050");
    }
}
