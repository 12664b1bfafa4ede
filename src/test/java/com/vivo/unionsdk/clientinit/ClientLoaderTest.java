package com.vivo.unionsdk.clientinit;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.version.VersionCache;
import com.vivo.unionsdk.version.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientLoaderTest {
    @Test
    public void cachedVersionThatFailsToInstallGivesLocalClientWithCode2() {
        Application app = RuntimeEnvironment.getApplication();
        SdkTestSupport.startSdk();
        VersionInfo info = new VersionInfo();
        info.versionName = "4.7.8.0";
        info.versionCode = 4780;
        info.apiVersion = 1;
        info.apkPath = "unsigned.apk";
        VersionCache.getInstance(app).save(info);
        assertEquals(2, PluginUpdateTest.nextStart(app));
    }
}
