package com.vivo.unionsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.vivo.unionsdk.clientinit.SdkInitManager;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.ui.UnionActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Starts the SDK as the game's host does (the provider of the merged manifest) against the stand-in server, and waits
 * for the SDK's worker threads and main-thread tasks.
 */
public final class SdkTestSupport {
    /** The login page's address, where the page sets the account cookies. */
    public static final String LOGIN_PAGE = "https://web.example/game-subaccount-login";

    private SdkTestSupport() {
    }

    /** Starts the stand-in server and the SDK through QuaviTorProvider, and waits for the client to finish initSdk. */
    public static ISdkClient startSdk() {
        StubServer.ensureStarted();
        final boolean[] finished = new boolean[1];
        SdkInitManager.getInstance().setInitCallback(() -> finished[0] = true);
        Robolectric.setupContentProvider(QuaviTorProvider.class);
        waitUntil(() -> finished[0]);
        return SdkInitManager.getInstance().getProxyClient();
    }

    public static Activity startGame() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The SDK screen that the activity started last (the deep link into UnionActivity), created and resumed. */
    public static UnionActivity openedScreen(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(UnionActivity.class, intent).setup().get();
    }

    /** The JS bridge object that WebActivity attached to its WebView, or null when it attached none. */
    public static Object bridge(Activity screen) {
        WebView webView = findWebView(screen.getWindow().getDecorView());
        return webView == null ? null : shadowOf(webView).getJavascriptInterface("AppWebClient");
    }

    /** Calls a bridge method as the page's script does. */
    public static Object callBridge(Object bridge, String name, Object... args) {
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(bridge, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    /**
     * Plays the login page for that account: the game's login opens it, the page sets the account cookies (which the
     * account service shares with the joint host) and any more page cookies ("name=value"), and calls the bridge;
     * waits for the game's account callback. Returns the page's bridge.
     */
    public static Object loginAs(ISdkClient client, Activity game, String openid, String token, String... cookies) {
        boolean[] loggedIn = new boolean[1];
        client.registerAccountCallback(game, new VivoAccountCallback() {
            public void onVivoAccountLogin(String openId, String nickName, String authToken) {
                loggedIn[0] = true;
            }

            public void onVivoAccountLogout(int code) {
            }

            public void onVivoAccountLoginCancel() {
            }
        });
        client.login(game);
        Object bridge = bridge(openedScreen(game));
        for (String host : new String[] {LOGIN_PAGE, UrlConfig.jointHost}) {
            CookieManager.getInstance().setCookie(host, "vivo_account_cookie_iqoo_openid=" + openid);
            CookieManager.getInstance().setCookie(host, "vivo_account_cookie_iqoo_vivotoken=" + token);
        }
        for (String cookie : cookies) {
            CookieManager.getInstance().setCookie(LOGIN_PAGE, cookie);
        }
        callBridge(bridge, "onVivoAccountLogin", LOGIN_PAGE);
        waitUntil(() -> loggedIn[0]);
        return bridge;
    }

    /** The game's getRealNameInfo through the client, waiting for its answer: "succ isRealName age" or "failed". */
    public static String realName(ISdkClient client, Activity game) {
        String[] got = new String[1];
        client.getRealNameInfo(game, new VivoRealNameInfoCallback() {
            public void onGetRealNameInfoSucc(boolean isRealName, int age) { got[0] = "succ " + isRealName + " " + age; }
            public void onGetRealNameInfoFailed() { got[0] = "failed"; }
        });
        waitUntil(() -> got[0] != null);
        return got[0];
    }

    /** The first event of that key the stand-in received, waiting for it. */
    public static Map<String, String> event(String key) {
        AtomicReference<Map<String, String>> found = new AtomicReference<>();
        waitUntil(() -> {
            found.set(StubServer.events().stream().filter(e -> key.equals(e.get("key"))).findFirst().orElse(null));
            return found.get() != null;
        });
        return found.get();
    }

    /** The first view under root (root included) that is a TextView showing that text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
