package com.vivo.unionsdk.clientinit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProxyDebounceTest {
    /** The window runs from the call that went through: 600 ms later is dropped, 1000 ms later goes through. */
    @Test
    public void directPayRepeatedWithinOneSecondIsDropped() {
        ISdkClient client = SdkTestSupport.startSdk();
        Activity game = SdkTestSupport.startGame();
        VivoPayInfo info = new VivoPayInfo.Builder().setAppId("1").setCpOrderNo("c1").setOrderAmount("1").build();
        client.payNowV2(game, info, (code, result) -> { }, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        client.payNowV2(game, info, (code, result) -> { }, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        client.payNowV2(game, info, (code, result) -> { }, 1);
        shadowOf(Looper.getMainLooper()).idle();
        int cashiers = 0;
        while (shadowOf(game).getNextStartedActivity() != null) {
            cashiers++;
        }
        assertEquals(2, cashiers);
    }
}
