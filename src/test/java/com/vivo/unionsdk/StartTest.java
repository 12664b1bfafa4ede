/*
 * Checks how QuaviTorProvider starts the SDK. The first test queues two requestCommunityInfo calls
 * on the proxy before start and registers three SDK_MODULE entries: a missing class, a module
 * whose init throws, and a working module. It expects the working module to get the application as
 * its context, both failures to be logged under the StabilityMonitor tag, and the queued calls to
 * be answered in order. The second test expects the provider to reject bad meta-data with
 * IllegalArgumentException. It also reads how quaviTorAppType values map to an app type.
 */
package com.vivo.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.vivo.unionsdk.clientinit.SdkInitManager;
import com.vivo.unionsdk.manager.lifecycle.GameLifecycleManager;
import com.vivo.unionsdk.module.SdkModule;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.ui.UiView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * A minimal SdkModule: init keeps the context in a static field so the test can check which
     * context the SDK passed, and createDialog returns null.
     */
    public static class Module implements SdkModule {
        static Context context;

        public UiView createDialog(int jType, Activity activity, Map<String, String> params) {
            return null;
        }

        public void init(Context c) {
            context = c;
        }
    }

    /**
     * Inherits createDialog but throws from init, so startup has to survive a module that fails.
     */
    public static class FailingModule extends Module {
        @Override
        public void init(Context c) {
            throw new IllegalStateException("module fails");
        }
    }

    @Test
    public void providerStartsSdkAndQueuedCallsRunInOrderAfterInit() {
        ISdkClient client = SdkInitManager.getInstance().getProxyClient();
        List<String> order = new ArrayList<>();
        // These calls are made before startSdk, so the proxy must hold them until init finishes;
        // the list records the order in which they are answered.
        client.requestCommunityInfo((ok, clientId, data) -> order.add("first"));
        client.requestCommunityInfo((ok, clientId, data) -> order.add("second"));
        SdkInitManager.getInstance().addInfo("SDK_MODULE_A", "no.such.Module");
        SdkInitManager.getInstance().addInfo("SDK_MODULE_B", FailingModule.class.getName());
        SdkInitManager.getInstance().addInfo("SDK_MODULE_C", Module.class.getName());
        SdkTestSupport.startSdk();
        assertEquals(2, GameLifecycleManager.getInstance().getState());
        assertEquals(RuntimeEnvironment.getApplication(), Module.context);
        List<Class<?>> reported = new ArrayList<>();
        // Each expected failure is matched by the class of a log item's throwable; containsAll
        // allows other reports under the tag as well.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StabilityMonitor")) {
            reported.add(item.throwable.getClass());
        }
        assertTrue(reported.containsAll(List.of(ClassNotFoundException.class, IllegalStateException.class)));
        SdkTestSupport.waitUntil(() -> order.size() == 2);
        assertEquals(List.of("first", "second"), order);
    }

    @Test
    public void providerChecksItsMetaData() {
        Context app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        meta.putString("vivo_union_sdk", "4.7.7");
        assertTrue(startFails(Robolectric.buildContentProvider(QuaviTorProvider.class)).contains("\"vivo_union_sdk\""));
        meta.putString("vivo_union_sdk", "4.7.7.1");
        meta.remove("quaviTorAppId");
        // The controller is kept so that get() reads meta-data through the same provider instance
        // after its failed create().
        ContentProviderController<QuaviTorProvider> provider = Robolectric.buildContentProvider(QuaviTorProvider.class);
        assertEquals("Have you ever declared \"quaviTorAppId\" meta-data in your AndroidManifest.xml?",
                startFails(provider));
        meta.putString("quaviTorAppType", "0");
        // "0" maps to 0, while "2" and a missing value both map to 1.
        assertEquals(0, provider.get().getAppTypeMetaData("quaviTorAppType"));
        meta.putString("quaviTorAppType", "2");
        assertEquals(1, provider.get().getAppTypeMetaData("quaviTorAppType"));
        meta.remove("quaviTorAppType");
        assertEquals(1, provider.get().getAppTypeMetaData("quaviTorAppType"));
    }

    /**
     * Returns the message of the IllegalArgumentException from create(); any other outcome,
     * including a successful start, fails the test.
     */
    private static String startFails(ContentProviderController<QuaviTorProvider> provider) {
        try {
            provider.create();
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
        throw new AssertionError("the provider started");
    }
}
