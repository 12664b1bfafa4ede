/*
 * Fetches a key-value config map from a server at most once per interval, keeps it in a
 * ConfigStore, and tells waiting callers on the main thread when values can be read. init must run
 * first because it creates the store, the callback list and the main-thread Handler that
 * loadConfig and notifyCallbacks use. loadConfig queues the caller's callback and uses the cached
 * blacklist and interval to decide whether to request. On success, requestConfig has ConfigParser
 * turn the response into a map, saves it and records the update time. Each queued callback is
 * called once and then dropped.
 */
package com.vivo.unionsdk.cache;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.UrlConfig;
import com.vivo.unionsdk.manager.CookieShareManager;
import com.vivo.unionsdk.network.DataEntity;
import com.vivo.unionsdk.network.DataLoadError;
import com.vivo.unionsdk.network.DataLoadListener;
import com.vivo.unionsdk.network.DataRequest;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ConfigManager {
    private static final String TAG = "UnionConfigManager";

    private Context context;
    private ConfigStore store;
    /**
     * Callbacks waiting for the next notify; a Vector, so each add from a caller and the clear on
     * the main thread is synchronized.
     */
    private List<ConfigCallback> callbacks;
    private Handler mainHandler;
    private boolean requesting;
    /**
     * The stored interval is in minutes; multiplying by minuteMillis (60 * 1000) turns the default
     * of 60 into 3,600,000 ms.
     */
    private static long defaultIntervalMinutes = 60;
    private static long minuteMillis = 60 * 1000;

    private static class InstanceHolder {
        private static final ConfigManager instance = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    private ConfigManager() {

    }

    /**
     * Calls every queued callback on the main looper and then empties the list, so each callback
     * fires once; callbacks added after the runnable runs wait for the next notify.
     */
    private void notifyCallbacks() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConfigCallback callback : callbacks) {
                    callback.onConfigReady();
                }
                callbacks.clear();
            }
        });
    }

    private void requestConfig(String gamePkg) {
        Map<String, String> params = new HashMap<>();
        params.put("configType", "sdk");
        params.put("packageName", gamePkg);
        params.put("supportDegradeVersion", "true");
        // vaid is sent only on Android 10 (Q) and later. The new ConfigStore has an empty map, so
        // its value comes from preferences.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ConfigStore configStore = new ConfigStore(context);
            params.put("vaid", configStore.getValue("vaid", ""));
        }
        params.put("openid", CookieShareManager.getInstance(context).getLastAccount());
        DataRequest.request(UrlConfig.commonConfigUrl, params, new DataLoadListener() {
            // A failure still notifies, so waiting callers go on with cached values. The update
            // time is not written, so the next loadConfig tries again.
            @Override public void onDataLoadFailed(DataLoadError error) {
                LOG.i(TAG, "requestDatas error :" + error.toString());
                notifyCallbacks();
                requesting = false;
            }

            @Override public void onDataLoadSucceeded(DataEntity entity) {
                Map<String, String> configMap = (Map<String, String>) entity.getData();
                if (configMap != null) {
                    store.saveAll(configMap);
                }
                notifyCallbacks();
                // Written only on success; loadConfig compares it with the interval to decide
                // whether to skip.
                SdkPreferences.getInstance(context).setConfigLastUpdate(System.currentTimeMillis());
                requesting = false;
            }
        }, new ConfigParser(context));
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        store = new ConfigStore(this.context);
        callbacks = new Vector<>();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public String getConfig(String key, String defValue) {
        return store.getValue(key, defValue);
    }

    public void loadConfig(String gamePkg, ConfigCallback callback) {
        LOG.i(TAG, "gamePkg:" + gamePkg);
        if (callback != null) {
            callbacks.add(callback);
        }
        boolean skipRequest = false;
        String blackListApp = store.getValue("blacklist", "");
        // The match is a contains check on the whole stored string, so any entry that has gamePkg
        // as a substring also matches. An empty gamePkg never matches.
        if (!TextUtils.isEmpty(gamePkg) && blackListApp.contains(gamePkg)) {
            skipRequest = true;
            LOG.i(TAG, "blackList app");
        }

        long lastUpdateTime = SdkPreferences.getInstance(context).getConfigLastUpdate();
        try {
            String interval = store.getValue("interval", String.valueOf(defaultIntervalMinutes));
            // Example: a stored "30" gives 30 * 60000 = 1,800,000 ms. A non-numeric value throws
            // NumberFormatException, which is caught, and skipRequest keeps whatever the blacklist
            // check set.
            long intervalTime = minuteMillis * Integer.parseInt(interval);
            LOG.i(TAG, "commonConfig intervalTime : " + intervalTime);
            LOG.i(TAG, "commonConfig lastUpdateTime : " + lastUpdateTime);
            LOG.i(TAG, "commonConfig currentTime : " + System.currentTimeMillis());
            if ((lastUpdateTime + intervalTime) > System.currentTimeMillis()) {
                skipRequest = true;
            }
        } catch (Exception e) {
            LOG.e(TAG, "requestConfig: interval error " + e);
        }
        // skipRequest is set when the app is blacklisted or the last update is still inside the
        // interval.
        if (skipRequest) {
            notifyCallbacks();
            return;
        }
        // When earlier data exists, callers are told at once so they read cached values while the
        // refresh runs; on the first run they wait until the request succeeds or fails.
        if (lastUpdateTime != 0) {
            notifyCallbacks();
        }
        requestConfig(gamePkg);
    }

    public interface ConfigCallback {
        void onConfigReady();
    }
}
