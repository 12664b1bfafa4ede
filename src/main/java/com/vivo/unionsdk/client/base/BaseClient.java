/*
 * Common SDK client setup. initSdk checks the caller and the process, then starts shared services,
 * loads config and hooks the plugin; when the hook task runs it sets state 2 and calls
 * onInitFinished. Subclasses read skipInit after calling super.initSdk to skip their own setup
 * outside the configured process. Many interface methods are empty so a subclass overrides only
 * what it supports. The others forward to channel, authentication, call-handler, crash and privacy
 * managers.
 */
package com.vivo.unionsdk.client.base;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.unionsdk.SdkEnvironment;
import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.Wave;
import com.vivo.unionsdk.cache.ConfigManager;
import com.vivo.unionsdk.channel.ChannelManager;
import com.vivo.unionsdk.client.impl.call.CallHandlerFactory;
import com.vivo.unionsdk.module.ModuleLoader;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.dynamic.client.hook.SdkHooker;
import com.vivo.unionsdk.dynamic.client.internal.AppContextHolder;
import com.vivo.unionsdk.dynamic.stability.StabilityMonitor;
import com.vivo.unionsdk.manager.AuthenticManager;
import com.vivo.unionsdk.manager.PrivacyManager;
import com.vivo.unionsdk.manager.lifecycle.GameLifecycleManager;
import com.vivo.unionsdk.open.AuthenticCallback;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.InitCallback;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.SignPayInfo;
import com.vivo.unionsdk.open.SignPayResultCallback;
import com.vivo.unionsdk.open.VivoCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseClient implements ISdkClient {
    /**
     * Filled from the init params map; subclasses pass it on to their own init.
     */
    protected VivoConfigInfo configInfo = new VivoConfigInfo();
    /**
     * Set when initSdk runs in a process other than the configured one.
     */
    protected boolean skipInit;

    /**
     * Throws unless called on the main looper with a non-empty appId. The target process defaults
     * to the package name, and an appType of -1 becomes 1. Example: empty processName, package
     * a.b, current process a.b:remote; the names differ, so skipInit becomes true.
     */
    private boolean shouldInitInProcess(Context context, String appId, VivoConfigInfo configInfo) {
        if (Looper.myLooper() == context.getMainLooper()) {
            if (TextUtils.isEmpty(appId)) {
                throw new IllegalArgumentException("appId must not be null!");
            } else {
                String processName = configInfo.getProcessName();
                if (TextUtils.isEmpty(processName)) {
                    processName = context.getPackageName();
                }

                if (configInfo.getAppType() == -1) {
                    configInfo.setAppType(1);
                }

                String currentProcessName = Helpers.getCurrentProcessNameNew(context);
                LOG.d("BaseClient", "initSdk, process = " + processName + ", currentProcessName = " + currentProcessName);
                if (processName.equals(currentProcessName)) {
                    return true;
                } else {
                    skipInit = true;
                    return false;
                }
            }
        } else {
            throw new IllegalArgumentException("initSdk must in main thread!");
        }
    }

    private void requestModelList(Context context) {
        // The result flag is saved under the same key as the list it was read from.
        final String modelListKey = Helpers.isVivoMobile() ? "H5ModelList" : "APKModelList";
        ConfigManager.getInstance().loadConfig(context.getPackageName(), new ConfigManager.ConfigCallback() {
            // Runs on the main looper once the config is fetched, the request fails, or the cached
            // config is still fresh.
            @Override public void onConfigReady() {
                String modelListStr = ConfigManager.getInstance().getConfig(modelListKey, "");
                boolean intercept = false;
                // Matching uses contains, so "all" or any substring match with the device model
                // sets the flag. Example: list "X1,X2" with model "X2" gives true.
                if (!TextUtils.isEmpty(modelListStr) && (modelListStr.contains("all") || modelListStr.contains(Device.getModel()))) {
                    intercept = true;
                }
                SdkPreferences.getInstance(context).setBoolean(modelListKey, intercept);
            }
        });
    }

    @Override
    public void initSdk(Context context, String appId, Map<String, String> params, SdkInitCallback sdkCallback, InitCallback initCallback) {
        configInfo.fromMap(params);
        configInfo.setInitCallback(initCallback);
        // Privacy state is set before the process check, so it applies in every process.
        PrivacyManager.getInstance().setPassed(configInfo.isPassPrivacy(), configInfo.getAppType());
        shouldInitInProcess(context, appId, configInfo);
        if (skipInit) {
            return;
        }
        Wave.init();
        SdkEnvironment.init(context);
        ChannelManager.getInstance().init(context);

        // Must come before requestModelList, because loadConfig needs the store, callback list and
        // Handler that init creates.
        ConfigManager.getInstance().init(context);
        requestModelList(context);


        AuthenticManager.getInstance().setAppId(appId);
        // State 1 marks init started. The hook task moves it to 2, and registerLoginInfo checks
        // for that.
        GameLifecycleManager.getInstance().setState(1);
        // params must be non-null, since get is called on it here.
        SdkHooker.hookPlugin(context, params.get("apkPath"), new SafetyTask() {
            @Override public void doTask() {
                LOG.d("BaseClient", "sdk hook finished");
                ModuleLoader.loadModules(AppContextHolder.getContext(), params);
                GameLifecycleManager.getInstance().setState(2);
                // sdkCallback must be non-null; it is called only after the modules are loaded.
                sdkCallback.onInitFinished();
            }
        });
    }

    @Override
    public void registerLoginInfo(Activity activity, String appId, String token, String userName, String ticket) {
        // Steps the state from init (2 or lower) through 3 to 4. Later states are left alone, so a
        // second call does not move the state back.
        if (GameLifecycleManager.getInstance().getState() <= 2) {
            GameLifecycleManager.getInstance().setState(3);
            GameLifecycleManager.getInstance().setState(4);
        }
    }

    /**
     * Empty defaults that subclasses override.
     */
    @Override
    public void reportRoleInfo(VivoRoleInfo roleInfo) {

    }

    @Override
    public void paySign(Activity activity, SignPayInfo payInfo, SignPayResultCallback resultCallback) {

    }

    @Override
    public void payForGame(Activity activity, VivoPayInfo payInfo, VivoPayCallback resultCallback) {

    }

    @Override
    public void payWithhold(Activity activity, VivoPayInfo payInfo, VivoPayCallback resultCallback) {

    }

    @Override
    public void sendCommand(Context context, String command, String module, VivoCallback vivoCallback) {

    }

    @Override
    public void getChannelInfo(ChannelInfoCallback callback) {
        ChannelManager.getInstance().getChannelInfo(callback);
    }

    @Override
    public void showCoolLight(int coolLight) {

    }

    @Override
    public void gameVibrate(int millisecond) {

    }

    @Override
    public void cancelVibrate() {

    }

    @Override
    public void doAuthentication(AuthenticCallback authenticCallback, Activity currentActivity, String appId) {
        AuthenticManager.getInstance().startAuthentic(authenticCallback, currentActivity, appId);
    }

    @Override
    public void doCall(SdkCall call) {
        CallHandlerFactory.create(call).handle(this, call);
    }

    /**
     * Opens the game center with the activity's package as both source and target; the origin
     * codes are passed as given.
     */
    @Override public void jumpGameCenter(final Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put("j_type", "1");
        params.put("t_from", activity.getPackageName());
        params.put("pkgName", activity.getPackageName());
        params.put("origin", "841");
        params.put("union_origin", "118");
        JumpUtils.jumpToGameCenter(activity, "gameapp://game.example/openjump", activity.getPackageName(), params);
    }

    @Override
    public String getVersion() {
        return "4.7.7.1";
    }

    @Override
    public void onCrash(Throwable e) {
        // The throwable goes to the stability monitor with the flag set to true.
        StabilityMonitor.getInstance().reportCrash(e, true);
    }

    @Override
    public void onPrivacyAgreed(Context context) {
        PrivacyManager.getInstance().onPrivacyPass(context);
    }

    @Override
    public void reset() {

    }
}
