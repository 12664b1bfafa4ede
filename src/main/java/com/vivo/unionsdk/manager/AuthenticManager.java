/*
 * Runs one authentication request through a process-wide singleton: startAuthentic captures the
 * caller, its account's openId and token and the request parameter, then either binds to the
 * plugin service and waits for onResult, or builds a VerifyChain at once. The chain's outcome
 * comes back through onCheckOk or onCheckFailed, which notify the AuthenticCallback, report event
 * "301" and clear the activity, connection and callback. Fields are shared mutable state, so a
 * second request overwrites the first. sendCommand and checkApkAbility2 go through the bound
 * plugin service in H5 mode and through CommandClient otherwise.
 */
package com.vivo.unionsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.vivo.plugin.aidl.ExecuteServiceAIDL;
import com.vivo.sdkplugin.VerifyChain;
import com.vivo.sdkplugin.account.AccountInfo2;
import com.vivo.sdkplugin.account.UnionAccountManager;
import com.vivo.unionsdk.cmd.BaseCommand;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.dynamic.client.internal.SdkRuntime;
import com.vivo.unionsdk.open.AuthenticCallback;
import com.vivo.unionsdk.report.PayReporter;
import com.vivo.unionsdk.task.BaseTask;
import com.vivo.unionsdk.task.PluginConnection;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

public class AuthenticManager implements BaseTask.ResultListener {
    /**
     * Set when a request starts and cleared by a delayed task 1000 ms later, so calls within that
     * second are dropped whether or not verification has finished.
     */
    private boolean authenticating = false;
    /**
     * Created when the holder class initialises, so it posts to the Looper of the thread that
     * first calls getInstance.
     */
    private Handler handler = new Handler();
    private Activity activity;
    private AuthenticCallback callback;
    private String authenticParam;
    private String appId;
    private String openId;
    private String token;

    private PluginConnection pluginConnection;

    /**
     * Handed out live by getSessionParams; fillSessionParams overwrites the same three keys on
     * each request rather than building a new map.
     */
    private HashMap<String, String> sessionParams = new HashMap<>();

    private AuthenticManager() {
    }

    static class AuthenticManagerHolder {
        static AuthenticManager instance = new AuthenticManager();
    }

    public static AuthenticManager getInstance() {
        return AuthenticManagerHolder.instance;
    }

    /**
     * Only the per-request activity, connection and callback, plus PackageInfos, are cleared;
     * authenticParam, appId, openId, token and sessionParams stay in place.
     */
    private void resetState() {
        activity = null;
        pluginConnection = null;
        callback = null;
        PackageInfos.getInstance().clear();
        PackageInfos.getInstance().reset();
    }

    private void fillSessionParams() {
        sessionParams.put("appId", appId);
        sessionParams.put("openId", openId);
        sessionParams.put("token", token);
    }

    private void connectPlugin(Context context) {
        // In H5 mode this object is the connection's listener, so verification continues in
        // onResult once binding reports; outside H5 mode the null connection tells startAuthentic
        // to verify immediately.
        if (isPluginAvailable()) {
            int vc = Helpers.getAppVersionCode(context, "com.vivo.sdkplugin");

            pluginConnection = new PluginConnection(
                    context, "-1", 1, vc,
                    AuthenticManager.this);
            pluginConnection.connect();

            CommandClient.getInstance().init(context);
        } else {
            pluginConnection = null;
        }
    }

    private void sendCommandToPlugin(final String pkgName, final BaseCommand cmd) {
        try {
            // With no bound service the command is not sent and nothing is logged.
            if (getPluginService() != null) {
                getPluginService().doCommand(cmd.getCommandKey(),
                        cmd.getJsonArg(), pkgName, 4771);
            }
        } catch (RemoteException e) {
            LOG.i("Authentic.AuthenticManager", "sendCommandToServer exception: ", e);
        }
    }

    private boolean checkApkAbilityInPlugin(String pkgName) {
        boolean supported = false;
        // Yields false when the service is unbound or the remote call throws.
        if (getPluginService() != null) {
            try {
                supported = getPluginService().checkApkAbility(pkgName,
                        null, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return supported;
    }

    private ExecuteServiceAIDL getPluginService() {
        if (pluginConnection != null && pluginConnection.getService() != null) {
            return pluginConnection.getService();
        }
        return null;
    }

    private void loadSdkPluginInfo(String pkgName) {
        AccountInfo2 vivoAccount = UnionAccountManager.getInstance()
                .getAccountByPkg(pkgName);
        // With no account for the package, openId and token keep the values from an earlier
        // request.
        if (vivoAccount != null) {
            openId = vivoAccount.getOpenId();
            token = vivoAccount.getToken();
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * @param err: result number ,reference BaseTask.
     * @see com.vivo.unionsdk.task.BaseTask
     */
    @Override
    public void onResult(int err) {
        // A failed connection is dropped so getPluginService returns null from then on; the chain
        // proceeds either way.
        if (err != 0) {
            pluginConnection = null;
        }
        VerifyChain.create(callback, activity, authenticParam, appId, openId, token).proceed();
    }

    public void startAuthentic(AuthenticCallback callback, Activity activity,
                               String pram) {
        if (authenticating) return;
        LOG.d("Authentic.AuthenticManager", "doAuthenticAction start ! PackageName = "
                + activity.getPackageName());
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                authenticating = false;
            }
        }, 1000);
        authenticating = true;
        this.callback = callback;
        this.activity = activity;
        this.authenticParam = pram;
        // Must run before fillSessionParams so the map carries this package's openId and token.
        loadSdkPluginInfo(activity.getPackageName());
        fillSessionParams();
        PayReporter.reportEventWithParams(this.activity,
                "300");
        connectPlugin(activity);
        // Only the non-plugin path starts verification here; the plugin path waits for onResult.
        if (pluginConnection == null) {
            VerifyChain.create(callback,
                    activity, pram, appId, openId, token).proceed();
        }
    }

    public void onCheckOk() {
        LOG.d("Authentic.AuthenticManager", "do Check Ok !");
        if (this.callback != null) {
            this.callback.verifyOk();
        }
        // "0" marks success in event 301; onCheckFailed sends its error code under the same event.
        PayReporter.reportEventWithParams(activity,
                "301", "0");
        resetState();
    }

    public void onCheckFailed(int errorCode) {
        LOG.d("Authentic.AuthenticManager", "do Check fail, Code = " + errorCode);
        if (callback != null) {
            this.callback.verifyFailed(errorCode);
        }
        PayReporter.reportEventWithParams(activity,
                "301", String.valueOf(errorCode));
        resetState();
    }


    public boolean isPluginAvailable() {
        return SdkRuntime.getInstance().isH5Mode();
    }


    /* Sends the command through the plugin when available, otherwise directly to the server. */
    public void sendCommand(final String pkgName, final BaseCommand cmd) {
        if (isPluginAvailable()) {
            sendCommandToPlugin(pkgName, cmd);
        } else {
            CommandClient.getInstance().sendCommandToServer(pkgName, cmd);
        }

    }

    public boolean checkApkAbility2(String apkName) {
        if (isPluginAvailable()) {
            return checkApkAbilityInPlugin(apkName);
        } else {
            return CommandClient.getInstance().checkApkAbility(apkName);
        }

    }

    public Map<String, String> getSessionParams() {
        return sessionParams;
    }
}
