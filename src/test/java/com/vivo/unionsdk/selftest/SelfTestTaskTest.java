/*
 * Checks that SelfTestTask runs at SDK start and finds nothing missing in the default manifest.
 * The test then edits the package info: it replaces the requested permissions with two that leave
 * out READ_PHONE_STATE and renames the first provider's authority. Rerun, the task logs one line
 * for each gap and a count of 2.
 */
package com.vivo.unionsdk.selftest;

import com.vivo.unionsdk.SdkTestSupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelfTestTaskTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startedAtInitForADebuggableGameAndLogsWhatTheManifestMisses() {
        SdkTestSupport.startSdk();
        SdkTestSupport.waitUntil(() -> ShadowLog.getLogsForTag("SelfTestTask").stream()
                .anyMatch(item -> item.msg.equals("self test finished, missing=0")));
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // READ_PHONE_STATE is left out of this list, which gives the second missing line.
        info.requestedPermissions = new String[] {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"};
        info.providers[0].authority = "other";
        assertEquals(List.of("manifest misses provider authority com.quavitor.example.quavitor.provider of "
                        + "com.vivo.unionsdk.QuaviTorProvider, declared other",
                "manifest misses permission android.permission.READ_PHONE_STATE",
                "self test finished, missing=2"), runTask());
    }

    private List<String> runTask() {
        // Clearing the log first keeps the start-up run's lines out of the list this returns.
        ShadowLog.clear();
        // run is called directly on this thread, so its log is complete when the call returns.
        new SelfTestTask(app).run();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SelfTestTask")) {
            logged.add(item.msg);
        }
        return logged;
    }
}
