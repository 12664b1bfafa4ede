package com.vivo.unionsdk.client.impl.call;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    @Test
    public void realNameOfVerifiedAndUnverifiedAccountByCallAndByName() {
        ISdkClient client = SdkTestSupport.startSdk();
        client.onPrivacyAgreed(RuntimeEnvironment.getApplication());
        Activity game = SdkTestSupport.startGame();

        SdkTestSupport.loginAs(client, game, "op_adult01", "tk_adult01");
        assertEquals("succ true 28", SdkTestSupport.realName(client, game));
        assertEquals("{age=28, isRealName=true, success=true}", call(client, game, "getRealNameInfo"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // else the login is dropped
        SdkTestSupport.loginAs(client, game, "op_fresh01", "tk_fresh01");
        assertEquals("failed", SdkTestSupport.realName(client, game));
        assertEquals("{success=false}", call(client, game, "getRealNameInfo"));
        assertEquals("{msg=not supported, success=false}", call(client, game, "fillRealNameInfo"));
    }

    private static String call(ISdkClient client, Activity game, String name) {
        Map<String, String>[] got = new Map[1];
        client.doCall(new SdkCall(game, name, result -> got[0] = result));
        SdkTestSupport.waitUntil(() -> got[0] != null);
        return new TreeMap<>(got[0]).toString();
    }
}
