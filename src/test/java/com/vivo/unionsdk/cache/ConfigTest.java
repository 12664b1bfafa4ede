/*
 * Tests ConfigManager against the stub server, whose config.properties file the test rewrites
 * before each load. It checks that a load within the interval keeps the old value and that a
 * response blacklisting the package freezes later values. It also checks that init re-reads the
 * stored common config. Once the SDK starts, the served host switches must end degrade mode and
 * make the default hostname verifier reject the blocked host.
 */
package com.vivo.unionsdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.manager.ConnectDegradeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private static final String PKG = "com.quavitor.example";
    private final Context app = RuntimeEnvironment.getApplication();
    private final ConfigManager config = ConfigManager.getInstance();
    /**
     * A temporary copy of the stub data directory, created on the first serve() call and named by
     * the stubs.data system property.
     */
    private Path data;

    @Test
    public void loadsOncePerIntervalHonoursBlacklistAndTheServedSwitches() throws IOException {
        serve("k=v1");
        config.init(app);
        load(true);
        assertEquals("v1", config.getConfig("k", "-"));
        assertEquals("v1", SdkPreferences.getInstance(app).getCommonConfig("k", "-"));
        serve("k=v2");
        // The last-update time is not reset here, so the interval has not run out and v2 is not
        // taken.
        load(false);
        assertEquals("v1", config.getConfig("k", "-"));
        load(true);
        assertEquals("v2", config.getConfig("k", "-"));

        serve("k=v3\ndefault.blacklist=" + PKG + "\ndefault.APKModelList=all\ndefault.hostBlockSwitch=true\n"
                + "default.hostBlockPackages=" + PKG + "\ndefault.hostBlackList=api.example");
        load(true);
        serve("k=v4");
        load(true);
        // v3 arrived together with PKG on the blacklist, and the later expired load leaves the
        // value at v3 rather than v4.
        assertEquals("v3", config.getConfig("k", "-"));

        SdkPreferences.getInstance(app).setCommonConfig("k", "stored");
        // getConfig answers from memory, so a value written straight to the preferences shows only
        // after init reloads it.
        assertEquals("v3", config.getConfig("k", "-"));
        config.init(app);
        assertEquals("stored", config.getConfig("k", "-"));
        assertEquals("-", config.getConfig("none", "-"));

        // checkDegradeMode(app, 1) is true before the SDK starts; the wait expects it to turn
        // false once the started SDK runs with the served switches.
        assertTrue(ConnectDegradeManager.getInstance().checkDegradeMode(app, 1));
        SdkTestSupport.startSdk();
        SdkTestSupport.waitUntil(() -> !ConnectDegradeManager.getInstance().checkDegradeMode(app, 1));
        // The stand-in's certificate names every host, so only the SDK's verifier tells them apart.
        SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket("api.example", 443);
        socket.startHandshake();
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        assertTrue(verifier.verify("joint.vendor.example", socket.getSession()));
        assertFalse(verifier.verify("api.example", socket.getSession()));
        socket.close();
    }

    /** The stand-in serves these lines (as "default." entries unless they name their owner). */
    private void serve(String lines) throws IOException {
        // The copy is made once per test instance, and the property is set before ensureStarted so
        // that a server started here reads from the copy.
        if (data == null) {
            data = Files.createTempDirectory("stubs");
            for (File file : new File("stubs/data").listFiles()) {
                Files.copy(file.toPath(), data.resolve(file.getName()));
            }
            System.setProperty("stubs.data", data.toString());
            StubServer.ensureStarted();
        }
        // Each call replaces the whole file, starts it with an interval of 30, and puts the
        // "default." prefix before the first of the given lines.
        Files.writeString(data.resolve("config.properties"), "default.interval=30\ndefault." + lines + "\n");
    }

    /** One loadConfig, as if the interval had run out when expired; settles before returning. */
    private void load(boolean expired) {
        if (expired) {
            SdkPreferences.getInstance(app).setConfigLastUpdate(0);
        }
        boolean[] ready = new boolean[1];
        config.loadConfig(PKG, () -> ready[0] = true);
        SdkTestSupport.waitUntil(() -> ready[0]);
        // After the callback, the test keeps running the looper for another second of wall time so
        // that work queued after the callback lands before the assertions.
        long settled = System.currentTimeMillis() + 1000;
        SdkTestSupport.waitUntil(() -> System.currentTimeMillis() > settled);
    }
}
