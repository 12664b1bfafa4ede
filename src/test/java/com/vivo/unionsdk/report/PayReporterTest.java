/*
 * Sends three events through PayReporter after a login. Only the one with a key and a context
 * should reach StubServer, carrying the custom value and the package, account and device fields.
 */
package com.vivo.unionsdk.report;

import static org.junit.Assert.*;

import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.client.base.LoginSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubs.StubServer;

/** Events go through HandlerFactory to the stand-in's event URL with the common fields. */
@RunWith(RobolectricTestRunner.class)
public class PayReporterTest extends LoginSession {
    @Test
    public void eventCarriesAccountOfPackageAndEmptyKeyOrNullContextIsDropped() {
        logIn(openLogin().get());
        PayReporter.reportEventWithParams(game, "", "dropped");
        PayReporter.reportEventWithParams(null, "300", "dropped");
        PayReporter.reportEventWithParams(game, "301", "a", "b");
        Map<String, String> e = SdkTestSupport.event("301");
        // Both dropped calls put "dropped" in custom1, so no recorded event may carry that value.
        for (Map<String, String> any : StubServer.events()) {
            assertNotEquals("dropped", any.get("custom1"));
        }
        assertEquals("b", e.get("custom2"));
        assertEquals(game.getPackageName(), e.get("packageName"));
        assertEquals("op_adult01", e.get("openid"));
        assertEquals("ot1", e.get("authtoken"));
        assertNotNull(e.get("model"));
    }
}
