package com.vivo.unionsdk.client.base;

import static com.vivo.unionsdk.SdkTestSupport.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.open.OrderResultInfo;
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
        VivoSdkClient otherProcess = new VivoSdkClient();
        otherProcess.initSdk(app, "105523456", Map.of("processName", app.getPackageName() + ":other"), null, null);
        otherProcess.registerOrderResultEventHandler(app, l -> { }); // init skipped there: the call only returns

        ISdkClient client = SdkTestSupport.startSdk();
        client.onPrivacyAgreed(app);
        SdkTestSupport.loginAs(client, SdkTestSupport.startGame(), "op_adult01", "tk_adult01");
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
}
