/*
 * Drives doAuthentication for a paid game while the companion app is installed at version 900.
 * Each authenticate() call advances looper time by two seconds and makes the call. When a button
 * is named, it clicks that button on the dialog of the opened screen. It returns the callback's
 * answer as "ok" or "failed code". The sequence covers cancel, an unpaid purchase, a paid
 * purchase, a repeat that opens no screen, and an empty app id, then checks the 301 events the
 * stub server received.
 */
package com.vivo.sdkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.vivo.sdkplugin.account.UnionAccountManager;
import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.open.AuthenticCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubs.CompanionService;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
    /**
     * A one-element array lets the anonymous callback store the latest answer; authenticate()
     * resets it to null before each call and polls until it is set.
     */
    private final String[] result = new String[1];
    private final AuthenticCallback callback = new AuthenticCallback() {
        public void verifyOk() {
            result[0] = "ok";
        }

        public void verifyFailed(int code) {
            result[0] = "failed " + code;
        }
    };
    private ISdkClient client;
    private Activity game;

    @Test
    public void paidGameNotBoughtShowsTheBuyScreenAndItsPurchaseDecidesTheResult() {
        Application app = RuntimeEnvironment.getApplication();
        SdkPreferences.getInstance(app).setBoolean("APKModelList", true);
        // The game's version code is set to 7 before the SDK starts, and every 301 report is later
        // required to carry "7" in versionCode.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(7);
        CompanionService.install(app, 900);
        client = SdkTestSupport.startSdk();
        client.onPrivacyAgreed(app);
        game = SdkTestSupport.startGame();
        client.login(game);
        SdkTestSupport.waitUntil(() -> UnionAccountManager.getInstance().getAccountByPkg(app.getPackageName()) != null);

        // op_adult01, signed in to the companion app, has not bought the paid game 105523456.
        assertEquals("failed 106", authenticate("105523456", "取消"));
        assertEquals("failed -1", authenticate("105523456", "立即购买")); // the billing answers unpaid
        // From here the companion reports the game as paid, so the same purchase button now gives
        // ok instead of -1.
        CompanionService.setPaid(true);
        assertEquals("ok", authenticate("105523456", "立即购买"));
        assertEquals("ok", authenticate("105523456", null)); // bought now: no screen
        assertEquals("failed 100", authenticate("", null));
        // The reports reach the stub server on their own schedule, so the test polls until custom1
        // values 106, -1 and 0 all appear; containsAll tolerates extra or repeated reports.
        SdkTestSupport.waitUntil(() -> results301().stream().map(e -> e.get("custom1")).collect(Collectors.toList())
                .containsAll(List.of("106", "-1", "0")));
        assertTrue(results301().stream().allMatch(e -> "7".equals(e.get("versionCode"))));
    }

    private static List<Map<String, String>> results301() {
        return StubServer.events().stream().filter(e -> "301".equals(e.get("key"))).collect(Collectors.toList());
    }

    /** Authenticates through the proxy and, when button is given, presses it on the screen that opens. */
    private String authenticate(String appId, String button) {
        result[0] = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the one-second repeat guards
        client.doAuthentication(callback, game, appId);
        if (button != null) {
            SdkTestSupport.openedScreen(game);
            SdkTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
        }
        // With no button the answer must arrive without any click, as in the already-bought and
        // empty-id cases.
        SdkTestSupport.waitUntil(() -> result[0] != null);
        return result[0];
    }
}
