package com.vivo.unionsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.vivo.unionsdk.QuaviTorProvider;
import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.clientinit.SdkInitManager;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.ui.UnionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectDegradeTest {
    @Test
    public void companionWithoutServiceDegradesToTheWebClientAndReports9050() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        SdkPreferences.getInstance(app).setBoolean("APKModelList", true);
        SdkPreferences.getInstance(app).setFingerOuterCode("fc_77");
        PackageInfo companion = new PackageInfo(); // installed, but its service gives no binder
        companion.packageName = "com.vivo.sdkplugin";
        companion.setLongVersionCode(900);
        companion.applicationInfo = new ApplicationInfo();
        companion.applicationInfo.packageName = companion.packageName;
        shadowOf(app.getPackageManager()).installPackage(companion);
        Activity game = SdkTestSupport.startGame();
        StubServer.ensureStarted();
        Robolectric.setupContentProvider(QuaviTorProvider.class);
        // The player agrees to the privacy terms while the SDK binds the companion app, then logs in.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(app).getBoundServiceConnections().isEmpty() && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask();
            }
        }
        ISdkClient client = SdkInitManager.getInstance().getProxyClient();
        client.onPrivacyAgreed(app);
        client.login(game);
        UnionActivity screen = SdkTestSupport.openedScreen(game);
        assertEquals("fc_77", SdkTestSupport.callBridge(SdkTestSupport.bridge(screen), "getFingerCode"));
        SdkTestSupport.waitUntil(() -> StubServer.events().stream().anyMatch(e -> "9050".equals(e.get("key"))));
        SdkTestSupport.realName(client, game); // answered: the web client kept the consent
    }
}
