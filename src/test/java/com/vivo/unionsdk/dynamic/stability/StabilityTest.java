package com.vivo.unionsdk.dynamic.stability;

import static com.vivo.unionsdk.SdkTestSupport.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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

import java.util.Map;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StabilityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void loadTimingAndCrashReachTheStandIn() {
        StubServer.ensureStarted();
        ISdkClient client = SdkInitManager.getInstance().getProxyClient();
        boolean[] done = new boolean[1];
        SdkInitManager.getInstance().setInitCallback(() -> done[0] = true);
        // The game agrees before the client has loaded (the loader's worker waits for this lock).
        synchronized (SdkPreferences.class) {
            Robolectric.setupContentProvider(QuaviTorProvider.class);
            client.onPrivacyAgreed(app);
        }
        SdkTestSupport.waitUntil(() -> done[0]);
        Map<String, String> timing = event(StabilityReporter.EVENT_LOAD_TIMING);
        assertEquals("1", timing.get("custom1"));
        assertTrue(Long.parseLong(timing.get("custom3")) >= Long.parseLong(timing.get("custom2")));
        client.onCrash(new IllegalStateException("boom"));
        Map<String, String> crash = event(StabilityMonitor.EVENT_FAILURE);
        assertEquals("crash", crash.get("custom1"));
        assertEquals("java.lang.IllegalStateException: boom", crash.get("custom3"));
    }
}
