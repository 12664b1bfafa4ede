package com.vivo.unionsdk.manager;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;

import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.open.shared.ISdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectAbsentTest {
    @Test
    public void connectedModeWithoutTheCompanionAppLogsInOnTheWebClient() {
        Application app = RuntimeEnvironment.getApplication();
        SdkPreferences.getInstance(app).setBoolean("APKModelList", true); // com.vivo.sdkplugin not installed
        ISdkClient client = SdkTestSupport.startSdk();
        client.onPrivacyAgreed(app);
        Activity game = SdkTestSupport.startGame();
        client.login(game);
        assertNotNull(SdkTestSupport.bridge(SdkTestSupport.openedScreen(game))); // the web client's login page
    }
}
