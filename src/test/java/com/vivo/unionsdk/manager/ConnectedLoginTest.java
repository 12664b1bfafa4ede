package com.vivo.unionsdk.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.vivo.sdkplugin.account.UnionAccountManager;
import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CompanionService;

@RunWith(RobolectricTestRunner.class)
public class ConnectedLoginTest {
    @Test
    public void loginGivesTheCompanionAccountToAccountManagerAndGame() {
        Application app = RuntimeEnvironment.getApplication();
        // The stored model switch the SDK reads at start (ConnectDegradeManager.checkDegradeMode): connected mode.
        SdkPreferences.getInstance(app).setBoolean("APKModelList", true);
        CompanionService.install(app, 900);
        ISdkClient client = SdkTestSupport.startSdk();
        Activity game = SdkTestSupport.startGame();
        String[] got = new String[1];
        client.registerAccountCallback(game, new VivoAccountCallback() {
            public void onVivoAccountLogin(String openId, String nickName, String authToken) {
                got[0] = openId + "|" + nickName + "|" + authToken;
            }

            public void onVivoAccountLogout(int code) {
            }

            public void onVivoAccountLoginCancel() {
                got[0] = "cancel";
            }
        });
        client.login(game);
        SdkTestSupport.waitUntil(() -> got[0] != null);
        assertEquals("op_adult01||tk_adult01", got[0]);
        assertEquals("tk_adult01", UnionAccountManager.getInstance().getAccountByPkg(app.getPackageName()).getToken());
    }
}
