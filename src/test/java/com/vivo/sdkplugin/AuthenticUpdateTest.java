package com.vivo.sdkplugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.vivo.sdkplugin.account.UnionAccountManager;
import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.open.AuthenticCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthenticUpdateTest {
    @Test
    public void withoutTheCompanionAppTheUpdateScreenOpensAndCancelGives101() {
        Application app = RuntimeEnvironment.getApplication();
        ISdkClient client = SdkTestSupport.startSdk(); // H5 mode, com.vivo.sdkplugin not installed
        client.onPrivacyAgreed(app);
        Activity game = SdkTestSupport.startGame();
        client.login(game);
        Object bridge = SdkTestSupport.bridge(SdkTestSupport.openedScreen(game));
        String url = "https://web.example/game-subaccount-login";
        CookieManager.getInstance().setCookie(url, "vivo_account_cookie_iqoo_openid=op_adult01");
        CookieManager.getInstance().setCookie(url, "vivo_account_cookie_iqoo_vivotoken=tk_adult01");
        SdkTestSupport.callBridge(bridge, "onVivoAccountLogin", url);
        SdkTestSupport.waitUntil(() -> UnionAccountManager.getInstance().getAccountByPkg(app.getPackageName()) != null);

        String[] result = new String[1];
        client.doAuthentication(new AuthenticCallback() {
            public void verifyOk() {
                result[0] = "ok";
            }

            public void verifyFailed(int code) {
                result[0] = "failed " + code;
            }
        }, game, "105523456");
        SdkTestSupport.openedScreen(game);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
        SdkTestSupport.waitUntil(() -> result[0] != null);
        assertEquals("failed 101", result[0]);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
