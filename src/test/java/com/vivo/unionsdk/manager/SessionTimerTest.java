/*
 * Follows stored play time through consent and exit. The 90000 an earlier session left is held in
 * AccountStore while consent is missing. Once the player agrees, it is sent as the value of event
 * 109 and cleared. Exit, which CompanionService answers with confirm, then reports the current
 * session as a second 109 event with a positive value.
 */
package com.vivo.unionsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.vivo.unionsdk.AccountStore;
import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubs.CompanionService;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTimerTest {
    @Test
    public void earlierPlayTimeWaitsForConsentAndExitReportsTheSession() {
        Application app = RuntimeEnvironment.getApplication();
        SdkPreferences.getInstance(app).setBoolean("APKModelList", true);
        // The companion is installed so that client.exit reaches CompanionService, whose command
        // 50110 replies with confirm set to true.
        CompanionService.install(app, 900);
        AccountStore store = AccountStore.getInstance(app);
        store.addUsage(90000); // play time an earlier session left unreported
        ISdkClient client = SdkTestSupport.startSdk();
        assertEquals(90000, store.getStoredUsage(0)); // kept until the player agrees

        client.onPrivacyAgreed(app);
        SdkTestSupport.event("108"); // the start event of app type 1
        assertEquals("90000", SdkTestSupport.event("109").get("value"));
        assertEquals(0, store.getStoredUsage(0));

        Activity game = SdkTestSupport.startGame();
        boolean[] confirmed = new boolean[1];
        client.exit(game, new VivoExitCallback() {
            public void onExitCancel() {
            }

            public void onExitConfirm() {
                confirmed[0] = true;
            }
        });
        // Both conditions are needed, because the confirm callback and the arrival of the
        // session's 109 event at StubServer are separate steps.
        SdkTestSupport.waitUntil(() -> confirmed[0] && sessions().size() == 2);
        // Index 0 holds the earlier session's 90000, so index 1 is the session of this run.
        assertTrue(Long.parseLong(sessions().get(1).get("value")) > 0);
    }

    private static List<Map<String, String>> sessions() {
        return StubServer.events().stream().filter(e -> "109".equals(e.get("key"))).collect(Collectors.toList());
    }
}
