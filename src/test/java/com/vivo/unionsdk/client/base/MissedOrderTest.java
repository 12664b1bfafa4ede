package com.vivo.unionsdk.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;

import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MissedOrderTest {
    @Test
    public void queryHandsUnreportedOrdersToHandlerUntilReported() {
        Context app = RuntimeEnvironment.getApplication();
        assertThrows(RuntimeException.class, () -> new VivoSdkClient().registerOrderResultEventHandler(app, l -> { }));
        assertThrows(RuntimeException.class, () -> new VivoSdkClient().queryOrderResult("cp_1001"));

        ISdkClient client = SdkTestSupport.startSdk();
        client.onPrivacyAgreed(app);
        login(client, SdkTestSupport.startGame());
        List<String>[] got = new List[1];
        client.registerOrderResultEventHandler(app, orders -> {
            List<String> list = new ArrayList<>();
            for (OrderResultInfo o : orders) {
                list.add(o.getCpOrderNumber() + "/" + o.getTransNo());
            }
            got[0] = list;
        });

        client.queryOrderResult("cp_1001");
        SdkTestSupport.waitUntil(() -> got[0] != null);
        assertEquals(List.of("cp_1001/vo_1001", "cp_1002/vo_1002"), got[0]);
        assertEquals("1", event("9028").get("custom1"));
        assertEquals("vo_1001,vo_1002", event("9029").get("custom1"));

        client.reportOrderComplete(List.of("vo_1001"), true);
        SdkTestSupport.waitUntil(() -> StubServer.reportedOrders().contains("vo_1001"));
        assertEquals("1 vo_1001", event("9030").get("custom1") + " " + event("9030").get("custom2"));

        got[0] = null;
        client.queryOrderResult("cp_1002");
        SdkTestSupport.waitUntil(() -> got[0] != null);
        assertEquals(List.of("cp_1002/vo_1002"), got[0]);
    }

    /** The first event of that key the stand-in received, waiting for it. */
    private static Map<String, String> event(String key) {
        Map<String, String>[] found = new Map[1];
        SdkTestSupport.waitUntil(() -> {
            for (Map<String, String> e : StubServer.events()) {
                if (key.equals(e.get("key")) && found[0] == null) {
                    found[0] = e;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Plays the login page: the account cookies, then the bridge. */
    private static void login(ISdkClient client, Activity game) {
        boolean[] in = new boolean[1];
        client.registerAccountCallback(game, new VivoAccountCallback() {
            public void onVivoAccountLogin(String a, String b, String c) { in[0] = true; }
            public void onVivoAccountLogout(int i) {}
            public void onVivoAccountLoginCancel() {}
        });
        client.login(game);
        Object bridge = SdkTestSupport.bridge(SdkTestSupport.openedScreen(game));
        String url = "https://web.example/game-subaccount-login";
        CookieManager.getInstance().setCookie(url, "vivo_account_cookie_iqoo_openid=op_adult01");
        CookieManager.getInstance().setCookie(url, "vivo_account_cookie_iqoo_vivotoken=tk_adult01");
        SdkTestSupport.callBridge(bridge, "onVivoAccountLogin", url);
        SdkTestSupport.waitUntil(() -> in[0]);
    }
}
