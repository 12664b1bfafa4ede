/*
 * Singleton that tracks the game's activities and dispatches account login results to callbacks
 * registered per activity class. init stores the application context, package name and app type
 * once. It also registers lifecycle callbacks that maintain the current activity, the resumed flag
 * and per-class states, and that drop the callbacks of destroyed activities. dispatchLoginResult
 * persists the login flag and user id, then notifies every callback and reports login events.
 * openWebPage builds a jump request routed through the last resumed game activity when there is
 * one.
 */
package com.vivo.unionsdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.vivo.sdkplugin.account.AccountInfo2;
import com.vivo.unionsdk.ActivityWhitelist;
import com.vivo.unionsdk.AccountStore;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.report.PayReporter;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

public class WebManager {
    private static WebManager instance;

    private Context appContext;
    private String packageName;
    private int appType;
    /**
     * Keyed by canonical class name, so instances of one activity class share one slot and the
     * later registration wins; the map is created lazily in registerCallback.
     */
    private HashMap<String, VivoAccountCallback> accountCallbacks;
    private AccountInfo2 loginInfo;
    /**
     * Last recorded state per activity class name; hasResumedActivity reads it.
     */
    private HashMap<String, Boolean> activityStates = new HashMap<String, Boolean>();

    /**
     * Last resumed game activity; it is cleared when that same instance is destroyed.
     */
    private Activity currentActivity = null;

    private boolean resumed;

    /**
     * custom1 is "0" for action 0, null for action 2, and "1" for any other value. Callers pass
     * the result code, so a code of 1, for example, reports "1".
     */
    private void reportLoginEvent(int action, String openid, String nickName) {
        String custom1 = null;
        if (action == 0) {
            custom1 = "0";
        } else if (action != 2) {
            custom1 = "1";
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("key", "197");
        map.put("custom1", custom1);
        map.put("custom2", "5");

        PayReporter.reportWithCodeAndTag(map, appContext, appType, packageName, openid, nickName);
    }

    /**
     * resumed becomes true only when one of the game's own activities (not whitelisted) resumes.
     * Every other callback clears it.
     */
    private void registerLifecycle(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                resumed = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                resumed = false;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // getCanonicalName returns null for anonymous or local classes, so the map key is
                // then null.
                if (ActivityWhitelist.isUntrustedActivity(activity.getClass().getCanonicalName())) {
                    currentActivity = activity;
                    resumed = true;
                    activityStates.put(activity.getClass().getCanonicalName(), Boolean.TRUE);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Every activity is marked FALSE on pause, but only the game's own ones are ever
                // marked TRUE.
                resumed = false;
                activityStates.put(activity.getClass().getCanonicalName(), Boolean.FALSE);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                resumed = false;
                // Identity comparison: only the exact instance held as currentActivity is cleared.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
                // Removal is by class name, so it drops whatever callback is stored for that
                // class.
                if (accountCallbacks != null) {
                    accountCallbacks.remove(activity.getClass().getCanonicalName());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                resumed = false;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                resumed = false;
            }
        });
    }

    public void init(Context appContext, VivoConfigInfo configInfo) {
        // Only the first call takes effect, and later calls just log. The cast below relies on the
        // application context being the Application.
        if (this.appContext == null) {
            this.appContext = appContext.getApplicationContext();
            this.packageName = this.appContext.getPackageName();
            this.appType = configInfo.getAppType();
            LOG.i("WebManager", "CP invoke init, pkg = " + packageName + "  appType = " + appType);

            registerLifecycle((Application) this.appContext);
        } else {
            LOG.w("WebManager", "vivo sdk has initailed!");
        }
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized WebManager getInstance() {
        if (instance == null) {
            instance = new WebManager();
        }
        return instance;
    }

    public void registerCallback(Activity activity, VivoAccountCallback vivoCallback) {
        if (activity == null) {
            return;
        }

        if (accountCallbacks == null) {
            accountCallbacks = new HashMap<>();
        }
        accountCallbacks.put(activity.getClass().getCanonicalName(), vivoCallback);
    }

    public void dispatchLoginResult(int resCode, AccountInfo2 info, int event) {
        if (appContext != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
            // commit writes synchronously, and the flag is true only for result code 0 with
            // non-null info.
            sp.edit().putBoolean("com.vivo.unionsdk.IS_LOGIN", resCode == 0 && info != null).commit();
        }

        // The open id is saved whenever info is present, even for a non-zero result code.
        if (info != null) {
            AccountStore accountStore = AccountStore.getInstance(appContext);
            accountStore.saveUserId(info.getOpenId());
        }

        if (accountCallbacks != null) {
            for (Map.Entry<String, VivoAccountCallback> entry : accountCallbacks.entrySet()) {
                VivoAccountCallback callback = entry.getValue();
                if (callback == null) {
                    continue;
                }

                if (entry.getKey() != null) {
                    LOG.d("WebManager", "callbackKey = " + entry.getKey());
                }

                LOG.d("WebManager", "callback = " + callback.toString());

                // Result code 0 with null info falls through to the cancel branch and reports
                // custom1 "0". Code 2 is a logout and sends no report. Any other code is a cancel
                // that reports "1". Each callback triggers its own report, so three registered
                // callbacks produce three reports.
                if (resCode == 0 && info != null) {
                    callback.onVivoAccountLogin(info.getUserId(), info.getNickname(), info.getAuthToken());
                    reportLoginEvent(resCode, info.getOpenId(), info.getNickname());
                } else if (resCode == 2) {
                    callback.onVivoAccountLogout(event);
                } else {
                    callback.onVivoAccountLoginCancel();
                    reportLoginEvent(resCode, null, null);
                }
            }
        }
    }

    public void reportTokenState(String token) {
        // Sends "1" when the token is null or empty, and "0" otherwise.
        PayReporter.reportEventWithParams(appContext, "9034", new String[]{TextUtils.isEmpty(token) ? "1" : "0"});
    }

    public void openWebPage(Activity activity, String webUrl, int pageType) {
        // Only http and https URLs pass; any other URL returns without a jump.
        if (!URLUtil.isNetworkUrl(webUrl)) {
            return;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        // 1001: open common web page
        map.put("j_type", String.valueOf(1001));
        map.put("webUrl", webUrl);
        map.put("pageType", String.valueOf(pageType));

        // Prefers the game's last resumed activity. The package name still comes from the
        // passed activity, which must be non-null.
        Activity jumpActivity = currentActivity != null ? currentActivity : activity;
        JumpUtils.jumpToClientActivity(jumpActivity, "gameunion://union.example/openjump", activity.getPackageName(), map);
    }

    public AccountInfo2 getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(AccountInfo2 loginInfo) {
        this.loginInfo = loginInfo;
    }

    /**
     * True while at least one activity class's last recorded state is TRUE, meaning it resumed and
     * has not paused since.
     */
    public boolean hasResumedActivity() {
        return activityStates.containsValue(Boolean.TRUE);
    }
}
