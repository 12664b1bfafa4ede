/*
 * Singleton that fronts the SDK. init reads config, records the app's activities, hands out a
 * proxy client and loads the real client in the background through ClientLoader. Calls on the
 * proxy are debounced, may set privacy state or fetch device ids, and every call not dropped is
 * enqueued on invokeQueue. InitTask starts the queue with the loaded client, or degrade starts it
 * with degradeClient. infoMap gathers entries given to the client's init, and remote config can
 * install a process-wide HTTPS hostname verifier with a blacklist.
 */
package com.vivo.unionsdk.clientinit;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.vivo.unionsdk.cache.ConfigManager;
import com.vivo.unionsdk.dispatch.ApiDispatcher;
import com.vivo.unionsdk.dispatch.ApiInvocation;
import com.vivo.unionsdk.dynamic.stability.StabilityMonitor;
import com.vivo.unionsdk.dynamic.stability.StabilityReporter;
import com.vivo.unionsdk.manager.PrivacyManager;
import com.vivo.unionsdk.activity.lifecycle.ActivityRecorder;
import com.vivo.unionsdk.open.MiitIds;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.shared.ActivityInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.report.PayReporter;
import com.vivo.unionsdk.selftest.SelfTestManager;
import com.vivo.unionsdk.ssl.StrictHostnameVerifier;
import com.vivo.unionsdk.utils.DoubleCallInterceptor;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * This class takes the responsibility of sdk client initialization,
 * There are two related caches : InfoMap and InvokeQueue
 * The one is to hold client information, it fills up the initial infos and adds some others
 * after the initialization.
 * The other is InvokeQueue, which will be started after the initialization, and all delayed operations
 * will be hold here.
 */
public class SdkInitManager {
    /**
     * Names whose repeated calls the proxy may drop through DoubleCallInterceptor.
     */
    private static final Set<String> debounceApis = new HashSet<String>();
    /**
     * Static sets, filled once in the block below and only read afterwards.
     */
    private static final Set<String> deviceIdApis = new HashSet<String>();

    static {
        debounceApis.add("payV2");
        debounceApis.add("payNowV2");
        debounceApis.add("login");

        // deviceIdApis holds every debounce API plus recharge, paySign and payWithhold. Each of
        // these triggers MiitIds.getDeviceAvalidIds before it is queued.
        deviceIdApis.addAll(debounceApis);
        deviceIdApis.add("recharge");
        deviceIdApis.add("paySign");
        deviceIdApis.add("payWithhold");
    }

    /**
     * Filled by init from VivoConfigInfo, by addInfo and by onPrivacyAgreed; passed to the client
     * when the queue starts.
     */
    final Map<String, String> infoMap = new HashMap<String, String>();
    final ApiDispatcher invokeQueue = new ApiDispatcher();
    /**
     * Set by ClientLoadListener when loading ends and null until then; getClientClassLoader and
     * the proxy's delay log test for that.
     */
    ISdkClient client;
    /**
     * degrade passes whatever is here, which is null before any client has loaded.
     */
    ISdkClient degradeClient;
    SdkInitCallback initCallback;

    private Context appContext;
    /**
     * 1 until init reads the real type; the proxy uses it when privacy is agreed.
     */
    private int appType = 1;

    /**
     * Holds the singleton
     */
    private static class SingletonHolder {
        /**
         * Created on the first getInstance call; JVM class initialization makes that happen once
         * across threads.
         */
        private static final SdkInitManager INSTANCE = new SdkInitManager();
    }

    /**
     * Gets the singleton
     */
    public static SdkInitManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SdkInitManager() {

    }

    /**
     * Acts only when hostBlockSwitch is not "false" (also its default) and the app's package name
     * is a substring of hostBlockPackages. For example, the list "com.a.game,com.b" matches the
     * package "com.a.game".
     */
    private void configureHostVerifier(Context context) {
        try {
            String hostBlockSwitch = ConfigManager.getInstance().getConfig("hostBlockSwitch", "false");
            if (TextUtils.equals(hostBlockSwitch, "false")) {
                return;
            }

            String hostPackages = ConfigManager.getInstance().getConfig("hostBlockPackages", "");
            if (!hostPackages.contains(context.getPackageName())) {
                return;
            }

            // Read once here, so later config changes do not reach the verifier built below.
            final String blackList = ConfigManager.getInstance().getConfig("hostBlackList", "");
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Substring test: with blackList "a.example,b.example", host "b.example" is
                    // rejected, and so is any host that appears inside the list text.
                    if (!TextUtils.isEmpty(blackList) && blackList.contains(hostname)) {
                        LOG.e("SdkInitManager", "verify, is in the blacklist");
                        return false;
                    }

                    try {
                        // Hosts not on the list fall through to the strict verifier field, which
                        // is set at construction, before init can call this.
                        return mHostnameVerifier.verify(hostname, session);
                    } catch (Exception e) {
                        // A host that could not be verified is not trusted
                        return false;
                    }
                }
            };

            // Replaces the default for every HttpsURLConnection the process creates afterwards,
            // not only this SDK's.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        } catch (Exception e) {
            // This is the last step, so any failure before it leaves the default verifier
            // unchanged.
            LOG.e("SdkInitManager", "SwitchPolicyManager", e);
        }
    }

    private final HostnameVerifier mHostnameVerifier = new StrictHostnameVerifier(false);

    private ISdkClient proxyClient;

    private ISdkClient createProxyClient() {
        InvocationHandler invocationHandler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Only debounce names reach the interceptor; a dropped call returns null and is
                // never queued.
                if (debounceApis.contains(method.getName()) && DoubleCallInterceptor.intercept(method.toGenericString())) {
                    LOG.e("SdkInitManager", "[Client]Ignored! invoke sdk api more than once in 1S : " + method.toGenericString());
                    return null;
                }

                LOG.d("SdkInitManager", "[Client]enqueue sdk api : " + method.toGenericString() + ", is dynamic = " + Helpers.isDynamicEnv());
                // Privacy consent takes effect immediately, before the queued call reaches any
                // client, and the info map hands it to a client's init still to come.
                if (TextUtils.equals("onPrivacyAgreed", method.getName())) {
                    PrivacyManager.getInstance().setPassed(true, appType);
                    infoMap.put(VivoConfigInfo.KEY_PASS_PRIVACY, "true");
                }

                if (deviceIdApis.contains(method.getName())) {
                    // Fetched with the application context cached by init, before the call is
                    // queued.
                    MiitIds.getDeviceAvalidIds(appContext);
                }

                ApiInvocation invocation = new ApiInvocation(method, args);
                // Queued even when client is already set; the log below only marks the case where
                // it is not yet.
                invokeQueue.enqueue(invocation);

                if (client == null) {
                    LOG.w("SdkInitManager", "[Client]Delay invoke sdk api because sdk is being init : " + method.toGenericString());
                }

                // Callers of the proxy always get null back.
                return null;
            }
        };

        ClassLoader classLoader = SdkInitManager.class.getClassLoader();
        return (ISdkClient) Proxy.newProxyInstance(classLoader, new Class[]{ISdkClient.class}, invocationHandler);
    }

    public void setInitCallback(SdkInitCallback callback) {
        initCallback = callback;
    }

    public void init(final Context context, final String appId, final VivoConfigInfo info) {
        // 1.Self check
        SelfTestManager.verifyKeepRules();

        // 2.Init config
        ConfigManager.getInstance().init(context);

        // 3.Start timing and cache the application context
        final StabilityReporter.LoadTimingRecord timingRecord = new StabilityReporter.LoadTimingRecord();
        final long startTime = System.currentTimeMillis();
        // The proxy uses this later for MiitIds; the application context avoids holding the
        // caller's Activity.
        this.appContext = context.getApplicationContext();

        // 4.Init stability monitor
        StabilityMonitor.getInstance().init(context);

        // 5.Start collecting the activity infos, which will be passed to the sdk client
        if (activityCollector != null) {
            // activityCollector is null once collectActivityInfos has run, so a later init records
            // nothing.
            activityCollector.registerCallbacks(context);
        }

        // 6.Add client information
        info.appendToMap(infoMap);
        // Read before the proxy is created, so privacy handling in the proxy uses the caller's
        // type rather than the default 1.
        appType = info.getAppType();

        // 7.Set privacy status
        PrivacyManager.getInstance().setPassed(info.isPassPrivacy(), info.getAppType());

        // 8.Init proxy client and cache the sdk invocations
        getProxyClient();

        // 9.Init security policy
        configureHostVerifier(context);

        // 10.Load the sdk client
        final ClientLoader clientLoader = new ClientLoader();
        // The listener keeps the loader so it can read degradeClient after the client is built.
        ClientLoader.LoadCallback clientLoadListener = new ClientLoadListener(this, clientLoader, timingRecord, startTime, context, appId, info);
        clientLoader.loadAsync(context, clientLoadListener, info.getAppType());

        // Covers only the synchronous part of init. Loading finishes later and ClientLoadListener
        // records loadClientMs separately.
        timingRecord.totalMs = System.currentTimeMillis() - startTime;
    }

    public void addInfo(String key, String value) {
        infoMap.put(key, value);
    }

    private ActivityRecorder activityCollector = new ActivityRecorder();

    /**
     * One-shot: it unregisters and discards the recorder, so the first call returns the recorded
     * infos and any later call gets an empty array.
     */
    public SparseArray<ActivityInfo> collectActivityInfos(Context context) {
        if (activityCollector == null) {
            return new SparseArray<ActivityInfo>();
        }
        activityCollector.unregisterCallbacks(context);
        SparseArray<ActivityInfo> ret = activityCollector.getActivityInfos();
        activityCollector = null;
        return ret;
    }

    /**
     * Before loading ends this is this class's loader. After that it is the client's, which for a
     * dynamic client comes from SdkInstaller.
     */
    public ClassLoader getClientClassLoader() {
        if (client == null) {
            return SdkInitManager.class.getClassLoader();
        }
        return client.getClass().getClassLoader();
    }

    public ISdkClient getProxyClient() {
        // Built on first use and reused, so init and callers share the same proxy and queue.
        if (proxyClient == null) {
            proxyClient = createProxyClient();
        }
        return proxyClient;
    }

    public void degrade(final Context context, final String appId, final VivoConfigInfo info) {
        // Adds to the same map that init already filled.
        info.appendToMap(infoMap);

        invokeQueue.start(degradeClient, context, appId, infoMap, new SdkInitCallback() {
            @Override
            public void onInitFinished() {
                LOG.i("SdkInitManager", "doDegrade, degrade client init ok!");
            }
        }, info.getInitCallback());

    }

    public void reportInitResult(Context context, String code, String errorMsg) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "380");
        params.put("code", code);
        params.put("reason", errorMsg);
        // issuc is "0" only when code is exactly "0"; any other code, including null, gives "1".
        params.put("issuc", TextUtils.equals("0", code) ? "0" : "1");
        PayReporter.reportCommon(params, context);
    }
}
