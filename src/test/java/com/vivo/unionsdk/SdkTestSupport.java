package com.vivo.unionsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.vivo.unionsdk.clientinit.SdkInitManager;
import com.vivo.unionsdk.open.shared.ISdkClient;

import org.robolectric.Robolectric;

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
