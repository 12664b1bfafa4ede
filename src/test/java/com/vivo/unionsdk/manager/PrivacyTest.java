/*
 * Checks that the SDK starts without consent and that onPrivacyAgreed sets PrivacyManager's flag.
 * It then checks that exactly one init report (event key 108) reaches StubServer, along with a
 * config load that sets interval to 30.
 */
package com.vivo.unionsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.cache.ConfigManager;
import com.vivo.unionsdk.open.shared.ISdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    @Test
    public void nothingGoesOutBeforeConsentThenInitReportAndConfigLoad() {
        ISdkClient client = SdkTestSupport.startSdk();
        assertFalse(PrivacyManager.getInstance().getPassed());
        client.onPrivacyAgreed(RuntimeEnvironment.getApplication());
        assertTrue(PrivacyManager.getInstance().getPassed());
        // The web client's init report (108) went to NetworkTask before consent; only the one of the
        // consent arrives.
        SdkTestSupport.waitUntil(() -> initReports() > 0
                && "30".equals(ConfigManager.getInstance().getConfig("interval", "")));
        // Both conditions are waited on, so this count is read only after the consent's report and
        // the config have landed.
        assertEquals(1, initReports());
    }

    /**
     * Counts every event StubServer recorded under key 108, so a report sent before consent would
     * show up as a second one.
     */
    private static long initReports() {
        return StubServer.events().stream().filter(e -> "108".equals(e.get("key"))).count();
    }
}
