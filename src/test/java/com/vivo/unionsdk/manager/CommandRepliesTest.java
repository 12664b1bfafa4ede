package com.vivo.unionsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.open.SecretaryHandler;
import com.vivo.unionsdk.open.SignPayInfo;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRechargeInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.CompanionService;

@RunWith(RobolectricTestRunner.class)
public class CommandRepliesTest {
    @Test
    public void eachReplyKeyReachesTheWaitingCallbackAndExitStopsTheSessionTimer() {
        Application app = RuntimeEnvironment.getApplication();
        SdkPreferences.getInstance(app).setBoolean("APKModelList", true);
        CompanionService.install(app, 900);
        ISdkClient client = SdkTestSupport.startSdk();
        client.onPrivacyAgreed(app);
        Activity game = SdkTestSupport.startGame();
        List<String> got = new ArrayList<>();
        VivoPayInfo payInfo = new VivoPayInfo.Builder().setCpOrderNo("cp_x").setOrderAmount("1").build();
        VivoPayCallback pay = (code, info) -> got.add("pay " + code + " " + info.getCpOrderNumber());
        client.payNowV2(game, payInfo, pay, 1);
        client.payForGame(game, payInfo, pay);
        client.payWithhold(game, payInfo, pay);
        VivoRechargeInfo recharge = new VivoRechargeInfo();
        recharge.setCpOrderNo("cp_r");
        client.recharge(game, recharge, pay);
        SignPayInfo sign = new SignPayInfo();
        client.paySign(game, sign, (code, msg) -> got.add("sign " + code));
        client.getRealNameInfo(game, new VivoRealNameInfoCallback() {
            public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                got.add("realName " + isRealName + " " + age);
            }

            public void onGetRealNameInfoFailed() {
                got.add("realName failed");
            }
        });
        client.requestCommunityInfo((ok, clientId, data) -> got.add("community " + ok + " " + clientId + " " + data));
        client.registerSecretaryHandler(game, new SecretaryHandler() {
            public void onSecretaryEnable(boolean isOpen, int cacheState) {
                got.add("secretary " + isOpen);
            }

            public void onMessageCountChanged(int count) {
                got.add("messages " + count);
            }
        });
        client.gameVibrate(100);
        client.queryVibrateStatus(status -> got.add("vibrate " + status));
        client.sendCommand(game, "cmd", "m1", (code, message, data) -> got.add("command " + code + " " + message));
        SdkTestSupport.waitUntil(() -> got.size() == 11);
        assertEquals(List.of("pay -1 cp_x", "pay -1 cp_x", "pay -1 cp_x", "pay -1 cp_r", "sign -1",
                "realName true 28", "community true com.quavitor.example {\"openId\":\"op_adult01\"}", "secretary false",
                "messages 0", "vibrate 1", "command -1 no module m1"), got);

        // The session timer that PackageInfos.init started (type 1, the game's app type) reports its time on exit.
        client.exit(game, new VivoExitCallback() {
            public void onExitCancel() {
                got.add("exit cancel");
            }

            public void onExitConfirm() {
                got.add("exit confirm");
            }
        });
        SdkTestSupport.waitUntil(() -> got.contains("exit confirm"));
        Map<String, String> session = SdkTestSupport.event("109");
        assertTrue(Long.parseLong(session.get("value")) > 0);
    }
}
