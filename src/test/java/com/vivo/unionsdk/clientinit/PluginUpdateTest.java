package com.vivo.unionsdk.clientinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vivo.unionsdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Map;

/** The dynamic update: the stand-in's unsigned plug-in is refused, removed and reported; the next start stays local. */
@RunWith(RobolectricTestRunner.class)
public class PluginUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pluginWithoutMakersSignatureIsRemovedReportedAndNextStartUsesLocalClient() {
        SdkTestSupport.startSdk().onPrivacyAgreed(app);
        Map<String, String> event = SdkTestSupport.event("9074");
        // result 1, code 5: the saved file matched the offered MD5 and API version, and installSdk refused it
        assertEquals("1/5/4780", event.get("custom1") + "/" + event.get("custom2") + "/" + event.get("custom3"));
        assertTrue(ShadowLog.getLogsForTag("SdkInstaller").stream().anyMatch(l -> l.msg.startsWith("sign verify error")));
        assertFalse(new File(app.getFilesDir(), "vivounionsdk_update/download/ver_4.7.8.0").exists());
        assertEquals(1, nextStart(app));
    }

    /** A later start of the loader, as the next process does; returns its result code. */
    static int nextStart(Application app) {
        final Object[] got = new Object[2];
        new ClientLoader().loadAsync(app, (client, code) -> {
            got[0] = client;
            got[1] = code;
        }, 1);
        SdkTestSupport.waitUntil(() -> got[1] != null);
        assertNotNull(got[0]);
        return (Integer) got[1];
    }
}
