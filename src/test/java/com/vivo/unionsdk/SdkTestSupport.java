package com.vivo.unionsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.vivo.unionsdk.clientinit.SdkInitManager;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.ui.UnionActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Starts the SDK as the game's host does (the provider of the merged manifest) against the stand-in server, and waits
 * for the SDK's worker threads and main-thread tasks.
 */
public final class SdkTestSupport {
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
