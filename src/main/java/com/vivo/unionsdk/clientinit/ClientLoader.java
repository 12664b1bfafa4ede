/*
 * Builds the SDK client off the UI thread. It uses a dynamic client from the newest cached version
 * when config and platform allow, and otherwise the bundled local one. loadAsync stores the
 * callback, arms a 5 second UI-thread timeout and starts the worker. Whichever path finishes first
 * takes the callback through takeCallback, so the listener is called at most once. degradeClient
 * is filled as a side effect of whichever policy built a client.
 */
package com.vivo.unionsdk.clientinit;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.unionsdk.cache.ConfigManager;
import com.vivo.unionsdk.install.SdkInstaller;
import com.vivo.unionsdk.version.VersionCache;
import com.vivo.unionsdk.version.VersionInfo;
import com.vivo.unionsdk.version.plugin.install.PluginInstaller;
import com.vivo.unionsdk.dynamic.client.internal.ClientPolicyImpl;
import com.vivo.unionsdk.dynamic.stability.StabilityMonitor;
import com.vivo.unionsdk.dynamic.stability.StabilityReporter;
import com.vivo.unionsdk.open.shared.IClientPolicy;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

class ClientLoader {
    /**
     * Set by loadAsync and cleared by takeCallback; null once a client has been delivered.
     */
    private LoadCallback loadCallback;
    private ISdkClient degradeClient;

    // resultCode: 0 dynamic client loaded, 1 local client used, 2 dynamic client failed, 3 load timed out
    public interface LoadCallback {
        void onClientLoaded(ISdkClient client, int resultCode);
    }

    private void loadClient(Context context, int appType) {
        ISdkClient client = null;
        // Starts as 1 (local) and changes only when a cached version is tried: 0 if it loaded, 2
        // if it gave null.
        int code = 1;
        String useSdkLoad = ConfigManager.getInstance().getConfig("useSdkLoad", "1");
        // M is the default passed to stringToInt. For example, loadMinVer "28" makes devices below
        // API 28 skip dynamic loading.
        int loadMinVersion = Helpers.stringToInt(ConfigManager.getInstance().getConfig("loadMinVer", String.valueOf(Build.VERSION_CODES.M)), Build.VERSION_CODES.M);
        // Dynamic loading needs all three: isThirdApp, useSdkLoad equal to "1" (also the default),
        // and SDK_INT at least loadMinVersion.
        if (Helpers.isThirdApp() && TextUtils.equals("1", useSdkLoad) && Build.VERSION.SDK_INT >= loadMinVersion) {
            if (!Helpers.isVivoMobile()) {
                PluginInstaller.install(context);
            }
            VersionInfo version = VersionCache.getInstance(context).getLatest();
            if (version != null) {
                LOG.d("ClientLoader", "find new version, use version " + version.versionName);
                client = loadDynamicClient(context, version, appType);
                if (client == null) {
                    code = 2;
                } else {
                    code = 0;
                }
                // Reported only when a cached version was tried, with the final code for that
                // attempt.
                StabilityReporter.report(context, code, version.versionName, 1);
            }
        }

        // Covers both a skipped dynamic path and one that gave null. In the second case code stays
        // 2 even though a local client is delivered.
        if (client == null) {
            LOG.d("ClientLoader", "no new version, use local version");
            client = loadLocalClient(context, appType);
        }

        // Taking the callback means only the first of this path and the timeout delivers a
        // client; the other sees null and does nothing.
        LoadCallback callback = takeCallback();
        if (callback != null) {
            callback.onClientLoaded(client, code);
        }
    }

    /**
     * Synchronized so the worker and the UI-thread timeout cannot both receive the callback.
     */
    private synchronized LoadCallback takeCallback() {
        LoadCallback callback = loadCallback;
        loadCallback = null;
        return callback;
    }

    /**
     * collectActivityInfos discards the recorder. Only the first client built gets the recorded
     * activities, and any later one gets an empty array.
     */
    private ISdkClient loadLocalClient(Context context, int appType) {
        IClientPolicy policy = new ClientPolicyImpl();
        degradeClient = policy.createDegradeClient(context);
        return policy.createClient(context, "4.7.7.1", SdkInitManager.getInstance().collectActivityInfos(context), appType);
    }

    /**
     * Any Throwable, including class-loading errors, is reported and gives null, as a failed
     * install does; loadClient then records code 2 and uses the local client.
     */
    private ISdkClient loadDynamicClient(Context context, VersionInfo version, int appType) {
        try {
            return createDynamicClient(context, version, appType);
        } catch (Throwable ex) {
            StabilityMonitor.getInstance().reportError(ex, false);
            return null;
        }
    }

    private ISdkClient createDynamicClient(Context context, VersionInfo version, int appType)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // Named by string so it is resolved through the version's class loader rather than linked
        // to this package's copy.
        String clientPolicyClassName = "com.vivo.unionsdk.dynamic.client.internal.ClientPolicyImpl";

        // A failed install returns null without throwing, and loadClient treats it the same as an
        // exception: code 2.
        if (!SdkInstaller.installSdk(context, version)) {
            return null;
        }
        ClassLoader classLoader = SdkInstaller.createClassLoader(context, version);
        Class<?> clazz = Class.forName(clientPolicyClassName, false, classLoader);
        // A class that does not implement IClientPolicy throws ClassCastException here, which
        // loadDynamicClient catches as a Throwable.
        IClientPolicy policy = (IClientPolicy) clazz.newInstance();
        degradeClient = policy.createDegradeClient(context);
        return policy.createClient(context, "4.7.7.1", SdkInitManager.getInstance().collectActivityInfos(context), appType);
    }

    void loadAsync(final Context context, LoadCallback listener, final int appType) {
        // Stored before either task starts, so neither can find it null before a client exists.
        loadCallback = listener;

        final SafetyTask uiTimeout = new SafetyTask() {
            @Override
            public void doTask() {
                LoadCallback callback = takeCallback();
                if (callback != null) {
                    // The timeout builds the local client on the UI thread with code 3. The
                    // worker's later result is dropped because its takeCallback returns null.
                    callback.onClientLoaded(loadLocalClient(context, appType), 3);
                }
            }
        };
        // 5 * 1000 = 5000 ms.
        ThreadUtils.runOnUiThread(5 * 1000, uiTimeout);

        ThreadUtils.runOnWorkerThread(new SafetyTask() {
            @Override
            public void doTask() {
                loadClient(context, appType);
                // Removed only after loadClient returns, so the timeout still fires if loading
                // takes more than 5 s.
                ThreadUtils.removeFromUiThread(uiTimeout);

            }
        });
    }


    public ISdkClient getDegradeClient() {
        return degradeClient;
    }
}
