package com.vivo.sdkplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.open.shared.ISdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionRetryTest {
    @Test
    public void adultGetsNoLimitAndFailedRequestsArePolledAgain() {
        ISdkClient client = SdkTestSupport.startSdk();
        Application app = RuntimeEnvironment.getApplication();
        client.onPrivacyAgreed(app);
        Activity game = SdkTestSupport.startGame();
        client.login(game);
        Object bridge = SdkTestSupport.bridge(SdkTestSupport.openedScreen(game));
        AntiAddictionTest.countWorkerTasks();
        SdkTestSupport.callBridge(bridge, "doAntiAddiction", "op_adult01", false);
        AntiAddictionTest.settle();
        // No countdown and no poll are scheduled for an adult.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(List.of(), AntiAddictionTest.limitReports());

        // The login request fails: the poll after the default 10 minutes opens the session (60 minutes left).
        offline(true);
        SdkTestSupport.callBridge(bridge, "doAntiAddiction", "op_minor01", false);
        AntiAddictionTest.settle();
        offline(false);
        AntiAddictionTest.run(14);
        // The echo at 15 minutes fails too: the one at 20 counts 5 minutes played, so the limit comes at 75.
        offline(true);
        AntiAddictionTest.run(1);
        offline(false);
        AntiAddictionTest.run(59);
        assertNull(shadowOf(app).peekNextStartedActivity());
        AntiAddictionTest.run(1);
        Uri page = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("1001", page.getQueryParameter("j_type"));
        assertEquals("https://account.example/game-subaccount-login", page.getQueryParameter("webUrl"));
        assertEquals("true", page.getQueryParameter("forceKillGame"));
        assertEquals(List.of("2"), AntiAddictionTest.limitReports());
    }

    /** Sends the SDK's requests through a proxy port where nothing listens, so they fail. */
    private static void offline(boolean on) {
        if (on) {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "1");
        } else {
            System.clearProperty("https.proxyHost");
        }
    }
}
