/*
 * Before each test this base starts the SDK, agrees to privacy, starts a game activity and
 * registers a callback. That callback appends "id|name|token", "logout" or "cancel" to got.
 * openLogin follows client.login to the UnionActivity it starts, and logIn plays the page's part
 * on that screen and waits for the callback.
 */
package com.vivo.unionsdk.client.base;

import static com.vivo.unionsdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;

import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.ui.UnionActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A game with the SDK started in H5 mode and an account callback that records what it gets; opens the login page. */
public abstract class LoginSession {
    protected static final String PAGE = SdkTestSupport.LOGIN_PAGE;
    /**
     * The openid cookie exactly as the page sets it; subclasses look for it in the cookie store.
     */
    protected static final String OPENID = "vivo_account_cookie_iqoo_openid=op_adult01";
    /**
     * Entries are appended in arrival order, and subclasses clear the list between steps.
     */
    protected final List<String> got = new ArrayList<>();
    protected ISdkClient client;
    protected Activity game;

    @Before
    public void start() {
        client = SdkTestSupport.startSdk();
        client.onPrivacyAgreed(org.robolectric.RuntimeEnvironment.getApplication());
        game = SdkTestSupport.startGame();
        client.registerAccountCallback(game, new VivoAccountCallback() {
            public void onVivoAccountLogin(String id, String name, String token) {
                got.add(id + "|" + name + "|" + token);
            }

            public void onVivoAccountLogout(int code) {
                got.add("logout");
            }

            public void onVivoAccountLoginCancel() {
                got.add("cancel");
            }
        });
    }

    protected ActivityController<UnionActivity> openLogin() {
        client.login(game);
        // Waits for the game to start an activity, then consumes that intent, so each call builds
        // the screen its own login opened.
        waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(UnionActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    /** The login page's part: it sets the account cookies and calls the bridge. */
    protected void logIn(UnionActivity screen) {
        Object bridge = SdkTestSupport.bridge(screen);
        // A screen without the AppWebClient bridge fails here, before any cookie is set.
        assertNotNull(bridge);
        CookieManager cm = CookieManager.getInstance();
        cm.setCookie(PAGE, OPENID);
        cm.setCookie(PAGE, "vivo_account_cookie_iqoo_vivotoken=tk_adult01");
        cm.setCookie(PAGE, "vvf_subopenid=sub1");
        cm.setCookie(PAGE, "vvf_opentoken=ot1");
        // LoginTest expects the callback's name to be this phone number with its middle four
        // digits masked.
        cm.setCookie(PAGE, "vvf_phone=13800000000");
        SdkTestSupport.callBridge(bridge, "onVivoAccountLogin", PAGE);
        waitUntil(() -> !got.isEmpty());
    }
}
