/*
 * Walks the cashier page through three payments and a recharge. Each pay starts a UnionActivity
 * whose data URI holds the cashier URL. page() builds that activity from the game's next started
 * intent, and close() calls the page's close bridge and destroys it. The callback gets the result
 * when the page closes, not when onPayResult arrives. A restartPay opens a second page, and that
 * page's close decides the result. A pay with a null callback still ends paying, and recharge with
 * null info answers -11.
 */
package com.vivo.unionsdk.pay;

import static com.vivo.unionsdk.SdkTestSupport.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.ui.UnionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private String result;

    @Test
    public void cashierPageResultReachesGameWhenPageCloses() {
        ISdkClient client = SdkTestSupport.startSdk();
        client.onPrivacyAgreed(RuntimeEnvironment.getApplication());
        Activity game = SdkTestSupport.startGame();
        SdkTestSupport.loginAs(client, game, "op_adult01", "tk_adult01");
        VivoPayCallback callback = (code, info) -> result = code + " " + info.getCpOrderNumber() + " "
                + info.getTransNo() + " " + info.getProductPrice();

        client.payV2(game, order("cp_9001"), callback);
        ActivityController<UnionActivity> page = page(game);
        // The webUrl carries its parameters after '#?'; turning that into '?' lets Uri read them
        // as a query.
        Uri cashier = Uri.parse(Uri.parse(page.getIntent().getDataString()).getQueryParameter("webUrl").replace("#?", "?"));
        // The expected line packs the path, pageType 1, the order number, amount 600, isDirectPay
        // 0 and the signed-in openid and token.
        assertEquals("/vcoin/wap/cashier 1 cp_9001 600 0 op_adult01 tk_adult01",
                cashier.getPath() + " " + Uri.parse(page.getIntent().getDataString())
                        .getQueryParameter("pageType") + " " + cashier.getQueryParameter("cpOrderNumber") + " "
                        + cashier.getQueryParameter("orderAmount") + " " + cashier.getQueryParameter("isDirectPay")
                        + " " + cashier.getQueryParameter("openid") + " " + cashier.getQueryParameter("token"));
        SdkTestSupport.waitUntil(() -> StubServer.channelReports().size() == 1);
        assertEquals("cp_9001", StubServer.channelReports().get(0).get("cpOrderNumber"));
        assertEquals("1", event("9043").get("custom2"));
        Object bridge = SdkTestSupport.bridge(page.get());
        SdkTestSupport.callBridge(bridge, "onPayResult", 0, "cp_9001", "vo_9001");
        // Still null, because onPayResult alone does not reach the game.
        assertEquals(null, result);
        close(page, bridge);
        assertEquals("0 cp_9001 vo_9001 600", result);
        assertEquals("0", event("199").get("custom2"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // else the second pay is dropped
        client.payNowV2(game, order("cp_9002"), callback, 2);
        page = page(game);
        bridge = SdkTestSupport.bridge(page.get());
        // restartPay on cp_9002 starts a new page, and closing the old one leaves the result as it
        // was for cp_9001.
        SdkTestSupport.callBridge(bridge, "restartPay", "cp_9002", "");
        ActivityController<UnionActivity> again = page(game);
        close(page, bridge);
        assertEquals("0 cp_9001 vo_9001 600", result);
        close(again, SdkTestSupport.bridge(again.get()));
        // The second page closes without any onPayResult, so cp_9002 ends with -1, no transaction
        // number and the order's price of 600.
        assertEquals("-1 cp_9002 null 600", result);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        client.payV2(game, order("cp_9003"), null); // a game that wants no result
        page = page(game);
        close(page, SdkTestSupport.bridge(page.get()));
        // Even with no callback, closing the page must clear PayManager's paying state.
        assertFalse(PayManager.getInstance().isPaying());

        client.recharge(game, null, (code, info) -> result = code + " " + info);
        // The wait matches on the code prefix, because result still holds the last pay's text
        // until recharge answers.
        SdkTestSupport.waitUntil(() -> result.startsWith("-11"));
        assertEquals("-11 null", result);
    }

    private static VivoPayInfo order(String cpOrderNo) {
        return new VivoPayInfo.Builder().setAppId("105523456").setCpOrderNo(cpOrderNo).setProductName("gems")
                .setProductDesc("60 gems").setOrderAmount("600").setVivoSignature("sig").setExtUid("u1").build();
    }

    /** The page the game started last, created and resumed, with its controller. */
    private static ActivityController<UnionActivity> page(Activity game) {
        // Peek first, because getNextStartedActivity removes the intent and the next page() must
        // see the following start.
        SdkTestSupport.waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(UnionActivity.class, intent).setup();
    }

    /** The page's close, then the system ends the finishing activity. */
    private static void close(ActivityController<UnionActivity> page, Object bridge) {
        SdkTestSupport.callBridge(bridge, "close");
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        SdkTestSupport.waitUntil(() -> true);
    }
}
