/*
 * Checks doAuthentication when the companion app is absent. It logs in through the login page and
 * waits until the account manager holds an account for the game's package. The authentication call
 * then opens an SDK screen, and pressing the "取消" text on its dialog ends the call with
 * verifyFailed(101).
 */
package com.vivo.sdkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.vivo.sdkplugin.account.UnionAccountManager;
import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.open.AuthenticCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthenticUpdateTest {
    @Test
    public void withoutTheCompanionAppTheUpdateScreenOpensAndCancelGives101() {
        Application app = RuntimeEnvironment.getApplication();
        ISdkClient client = SdkTestSupport.startSdk(); // H5 mode, com.vivo.sdkplugin not installed
        client.onPrivacyAgreed(app);
        Activity game = SdkTestSupport.startGame();
        SdkTestSupport.loginAs(client, game, "op_adult01", "tk_adult01");
        // Authentication starts only once the account is stored under this package name, so the
        // call never runs before the login has been recorded.
        SdkTestSupport.waitUntil(() -> UnionAccountManager.getInstance().getAccountByPkg(app.getPackageName()) != null);

        // Each callback appends to the list, so a duplicate answer would appear as a second entry
        // in the asserted string.
        List<String> result = new ArrayList<>();
        client.doAuthentication(new AuthenticCallback() {
            public void verifyOk() {
                result.add("ok");
            }

            public void verifyFailed(int code) {
                result.add("failed " + code);
            }
        }, game, "105523456");
        // openedScreen consumes the started intent, so the closing null check sees only activities
        // started after the first screen.
        SdkTestSupport.openedScreen(game);
        SdkTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
        SdkTestSupport.waitUntil(() -> !result.isEmpty());
        assertEquals("[failed 101]", result.toString());
        assertNull(shadowOf(game).getNextStartedActivity()); // one update screen for one call
    }
}
