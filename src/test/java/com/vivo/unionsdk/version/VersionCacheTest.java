/*
 * Checks VersionCache's revoke in three cases. A revoked version the server offers is refused,
 * with a CheckUpgradeRequest log line and no entity. Revoking an unknown version leaves later
 * saves applied. Revoking the latest version makes the highest remaining one latest, not the first
 * one stored.
 */
package com.vivo.unionsdk.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.version.entity.UpgradeEntity;
import com.vivo.unionsdk.version.request.CheckUpgradeRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCacheTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final VersionCache cache = VersionCache.getInstance(app);

    @Test
    public void revokedVersionIsNotTakenWhenTheServerOffersIt() {
        StubServer.ensureStarted();
        cache.save(version("4.7.8.0"));
        cache.revoke("4.7.8.0");
        final UpgradeEntity[] offered = new UpgradeEntity[1];
        CheckUpgradeRequest.check(app, entity -> offered[0] = entity);
        // The wait ends on either outcome, so a wrong offer fails the asserts below instead of
        // timing out.
        SdkTestSupport.waitUntil(() -> offered[0] != null || !ShadowLog.getLogsForTag("CheckUpgradeRequest").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("CheckUpgradeRequest").get(0).msg.contains("revoked"));
        assertNull(offered[0]);
    }

    @Test
    public void revokeOfUnknownVersionLeavesLaterSavesApplied() {
        cache.revoke("9.9.9.9");
        cache.save(version("4.7.7.5"));
        assertTrue(SdkPreferences.getInstance(app).getSdkUpdateVersions().contains("4.7.7.5"));
    }

    @Test
    public void revokingTheLatestMakesTheHighestRemainingLatest() {
        cache.save(version("4.7.7.2"));
        cache.save(version("4.7.7.8"));
        cache.save(version("4.7.7.9"));
        cache.revoke("4.7.7.9");
        // the remaining set iterates 4.7.7.2 first
        assertEquals(4778, cache.getLatest().versionCode);
    }

    /** Versions stay below the stand-in's 4780, so its offer is weighed whatever ran before. */
    private VersionInfo version(String name) {
        VersionInfo info = new VersionInfo();
        info.versionName = name;
        info.versionCode = Integer.parseInt(name.replace(".", ""));
        info.apkPath = app.getFilesDir() + "/ver_" + name;
        return info;
    }
}
