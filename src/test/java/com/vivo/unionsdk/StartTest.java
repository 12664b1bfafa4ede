package com.vivo.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.vivo.unionsdk.open.VivoCommunityCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void providerStartsSdkAndQueuedCallsRunInOrderAfterInit() {
        ISdkClient client = com.vivo.unionsdk.clientinit.SdkInitManager.getInstance().getProxyClient();
        List<String> order = new ArrayList<>();
        client.requestCommunityInfo((VivoCommunityCallback) (ok, a, b) -> order.add("first"));
        client.requestCommunityInfo((VivoCommunityCallback) (ok, a, b) -> order.add("second"));
        SdkTestSupport.startSdk();
        SdkTestSupport.waitUntil(() -> order.size() == 2);
        assertEquals(List.of("first", "second"), order);
    }
}
