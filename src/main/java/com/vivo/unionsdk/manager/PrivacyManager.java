/*
 * Records whether the user has accepted the privacy agreement and, on acceptance, reports it and
 * starts follow-up work. onPrivacyPass sends one of two reports depending on degrade mode,
 * refreshes package info only outside degrade mode, then calls doPassAction. doPassAction loads
 * remote config and may start the plugin installer. The singleton holds three pieces of state: the
 * pass flag, the status sent in the normal report, and the app type used for reporting and degrade
 * checks.
 */
package com.vivo.unionsdk.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.cache.ConfigManager;
import com.vivo.unionsdk.report.PayReporter;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.version.plugin.install.PluginInstaller;

import java.util.HashMap;

/**
 * @Description: 隐私协议用户同意回调
 */
public class PrivacyManager {
    /**
     * Starts true, so setPassStatus is ignored until setPassed(false) has been called.
     */
    private boolean passed = true;
    private int passStatus = 1; // PrivacyStatus-隐私协议同意后上报状态

    /**
     * App type passed to the degrade check and the normal report; it starts at 1, and setPassed
     * replaces it as long as it is not -1.
     */
    private int privacyType = 1;

    public static PrivacyManager getInstance() {
        return PrivacyInstanceHolder.instance;
    }

    /**
     * Holder-class idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class PrivacyInstanceHolder {
        public static final PrivacyManager instance = new PrivacyManager();
    }

    public boolean getPassed() {
        return passed;
    }

    public void setPassed(boolean passed, int appType) {
        this.passed = passed;
        if (privacyType != -1) {
            privacyType = appType;
        }
    }

    public void onPrivacyPass(Context context) {
        passed = true;
        Context appContext = context.getApplicationContext();
        // In degrade mode, key 108 is sent with a timestamp under app type 1 and the application
        // context; otherwise, key 142 carries passStatus under privacyType.
        if (ConnectDegradeManager.getInstance().checkDegradeMode(context, privacyType)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("startTime", String.valueOf(System.currentTimeMillis()));
            map.put("key", "108");
            map.put("value", "--");
            PayReporter.reportWithCode(map, appContext, 1, appContext.getPackageName(), null);
        } else {
            // 普通上报
            HashMap<String, String> map = new HashMap<>();
            map.put("key", "142");
            map.put("value", String.valueOf(passStatus));
            PayReporter.reportWithCode(map, context, privacyType, context.getPackageName(), null);
        }

        // 隐私协议允许后刷新, 降级 CP 应用不刷新
        if (!ConnectDegradeManager.getInstance().checkDegradeMode(context, privacyType)) {
            PackageInfos.getInstance().refresh();
        }
        LOG.d("PrivacyManager", "doPassAction is pass..");
        doPassAction(context);
    }

    /**
     * Only takes effect while passed is false, so a status set after acceptance does not change
     * the reported value.
     */
    public void setPassStatus(int passStatus) {
        if (passed) {
            return;
        }
        this.passStatus = passStatus;
    }

    public void doPassAction(Context context) {
        if (context == null) {
            LOG.e("PrivacyManager", "doPassAction, context is null!");
            return;
        }

        // The config request is asynchronous, so the useSdkLoad and loadMinVer reads below see
        // whatever ConfigManager holds now, defaulting to "1" and API 23 (M).
        requestConfig(context);

        String useSdkLoad = ConfigManager.getInstance().getConfig("useSdkLoad", "1");
        boolean needSdkLoad = TextUtils.equals(useSdkLoad, "1");

        String sdkLoadMinVerConfig = ConfigManager.getInstance().getConfig("loadMinVer", String.valueOf(Build.VERSION_CODES.M));
        int sdkLoadMinVer = Helpers.stringToInt(sdkLoadMinVerConfig, Build.VERSION_CODES.M);
        // Example: with default config, a third-party app on API 23 or higher where isVivoMobile()
        // is false creates the plugin installer, while on API 22 it does not.
        if (Helpers.isThirdApp() && needSdkLoad && Build.VERSION.SDK_INT >= sdkLoadMinVer && !Helpers.isVivoMobile()) {
            PluginInstaller.getInstance(context);
        }
        LOG.d("PrivacyManager", "doPassAction, request config, isVivoMobile:" + Helpers.isVivoMobile());
    }

    private void requestConfig(Context context) {
        // The key depends on isVivoMobile(), so the stored flag lands under either H5ModelList or
        // APKModelList.
        final String modelKey = Helpers.isVivoMobile() ? "H5ModelList" : "APKModelList";
        ConfigManager.getInstance().loadConfig(context.getPackageName(), new ConfigManager.ConfigCallback() {
            @Override
            public void onConfigReady() {
                String modelList = ConfigManager.getInstance().getConfig(modelKey, "");
                // True when the list contains "all" or contains the device model as a substring,
                // and false for an empty or missing list. Example: list "X1,X2" with model "X2"
                // gives true.
                boolean modelListed = !TextUtils.isEmpty(modelList) && (modelList.contains("all") || modelList.contains(Device.getModel()));

                SdkPreferences sp = SdkPreferences.getInstance(context);
                sp.setBoolean(modelKey, modelListed);
            }
        });
    }
}
