/*
 * Drives two payments through the companion client, then the missed-order query, and checks that
 * each answer follows CompanionService's billing state. The first payV2 runs while
 * CompanionService answers unpaid, so its callback gets -1 and no transaction number. After
 * setPaid(true) the second payment gets 0 and a number. That paid order stays open in
 * CompanionService until it is reported complete, so registerOrderResultEventHandler hands it
 * back.
 */
package com.vivo.unionsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.CompanionService;

@RunWith(RobolectricTestRunner.class)
public class ConnectedPayTest {
    @Test
    public void payIsUnpaidUntilTheTestSetsPaidAndThePaidOrderComesBackAsMissed() {
        Application app = RuntimeEnvironment.getApplication();
        SdkPreferences.getInstance(app).setBoolean("APKModelList", true);
        // Version 900 is at or above AUTHENTIC_SINCE (800), so checkApkAbility reports the
        // authentic ability.
        CompanionService.install(app, 900);
        ISdkClient client = SdkTestSupport.startSdk();
        Activity game = SdkTestSupport.startGame();
        List<String> got = new ArrayList<>();
        VivoPayCallback callback = (code, info) -> got.add(code + " " + info.getCpOrderNumber() + " " + info.getTransNo());
        client.payV2(game, new VivoPayInfo.Builder().setAppId("105523456").setCpOrderNo("cp_a").setOrderAmount("100")
                .build(), callback);
        SdkTestSupport.waitUntil(() -> got.size() == 1);
        CompanionService.setPaid(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the proxy's one-second repeat guard
        client.payV2(game, new VivoPayInfo.Builder().setAppId("105523456").setCpOrderNo("cp_b").setOrderAmount("100")
                .build(), callback);
        SdkTestSupport.waitUntil(() -> got.size() == 2);
        // cp_a was answered unpaid, so its reply had no transNo and getTransNo gives null; cp_b
        // takes vo_c1 when orderSeq starts from zero.
        assertEquals(List.of("-1 cp_a null", "0 cp_b vo_c1"), got);

        List<String> missed = new ArrayList<>();
        client.registerOrderResultEventHandler(game, orders -> {
            for (OrderResultInfo order : orders) {
                missed.add(order.getCpOrderNumber() + " " + order.getTransNo());
            }
        });
        SdkTestSupport.waitUntil(() -> !missed.isEmpty());
        // Only cp_b is listed, because CompanionService files an order under openOrders only when
        // it answers paid.
        assertEquals(List.of("cp_b vo_c1"), missed);
    }
}
