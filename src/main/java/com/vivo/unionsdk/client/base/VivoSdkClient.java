/*
 * Implements the client-side SDK operations on top of BaseClient, mostly by handing work to
 * WebManager, PayManager, UnionAccountManager and ReOrderHelper and reporting events through
 * PayReporter. initSdk must run first: it stores the application context, app id and start time
 * that later calls read, and it returns early when the base class has set skipInit. Missing-order
 * handling needs registerOrderResultEventHandler before queryOrderResult or reportOrderComplete,
 * because both use the ReOrderHelper it creates. Several features answer fixed results and do no
 * work, such as recharge, community info, vibrate status and secretary support.
 */
package com.vivo.unionsdk.client.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.sdkplugin.account.AccountInfo2;
import com.vivo.sdkplugin.account.UnionAccountManager;
import com.vivo.sdkplugin.order.ReOrderHelper;
import com.vivo.unionsdk.UrlConfig;
import com.vivo.unionsdk.cookie.CookieHelpers;
import com.vivo.unionsdk.manager.WebManager;
import com.vivo.unionsdk.network.BaseResponseParser;
import com.vivo.unionsdk.network.DataEntity;
import com.vivo.unionsdk.network.DataLoadError;
import com.vivo.unionsdk.network.DataLoadListener;
import com.vivo.unionsdk.network.DataRequest;
import com.vivo.unionsdk.open.FillRealNameCallback;
import com.vivo.unionsdk.open.InitCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.SecretaryHandler;
import com.vivo.unionsdk.open.VibrateStatusCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoCommunityCallback;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRechargeInfo;
import com.vivo.unionsdk.pay.PayManager;
import com.vivo.unionsdk.report.PayReporter;
import com.vivo.unionsdk.utils.JsonParser;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VivoSdkClient extends BaseClient {
    private String appId;
    private Context context;
    /**
     * Created only by registerOrderResultEventHandler; while it is null, order queries throw and
     * order reports are dropped.
     */
    private ReOrderHelper orderHandler;
    /**
     * Wall-clock millis taken in initSdk, which the exit dialog uses to compute session length.
     */
    private long startTime;

    @Override
    public void initSdk(Context appContext, String appId, Map<String, String> params, SdkInitCallback sdkCallback, InitCallback initCallback) {
        super.initSdk(appContext, appId, params, sdkCallback, initCallback);
        // skipInit is set by the base class; when it holds, context, appId and startTime stay
        // unset for every later call.
        if (skipInit) {
            LOG.d("BaseClient", "ignore init for other process");
            return;
        }

        WebManager.getInstance().init(appContext, configInfo);
        this.context = appContext;
        this.appId = appId;
        UnionAccountManager.getInstance().init(this.context);
        this.startTime = System.currentTimeMillis();

        HashMap<String, String> map = new HashMap<>();
        // Reports the start event with the init time; the exit dialog later sends event 109, whose
        // value is the elapsed session.
        map.put("startTime", this.startTime + "");
        map.put("key", "108");
        map.put("value", "--");
        PayReporter.reportWithCode(map, this.context, 1, this.context.getPackageName(), null);

    }

    @Override
    public void registerOrderResultEventHandler(Context context, MissOrderEventHandler handler) {
        // The order helper needs the context stored by initSdk, so calling this earlier fails at
        // once; a process where init was skipped only returns.
        if (skipInit) {
            return;
        } else if (this.context == null) {
            throw new RuntimeException("Must call initSdk first");
        } else {

            orderHandler = new ReOrderHelper(this.context, handler);
            PayManager.getInstance().setAccessLost(true);
        }
    }

    @Override
    public void queryOrderResult(String cpOrder) {
        // queryOrderResult throws without a registered handler, unlike reportOrderComplete, which
        // then silently does nothing.
        if (orderHandler != null) {
            // The query runs later on the UI thread, while the 9028 report below is sent right
            // away, before the query has run.
            ThreadUtils.runOnUiThread(new SafetyTask() {
                @Override
                public void doTask() {
                    orderHandler.queryOrders(cpOrder, appId);
                }
            });
            PayReporter.reportEventWithParams(this.context, "9028", new String[]{"1"});
            return;
        }
        throw new RuntimeException("Must call registerOrderResultEventHandler first");
    }

    @Override
    public void reportOrderComplete(List<String> orderNumbers, boolean conventional) {
        if (orderHandler != null) {
            ThreadUtils.runOnUiThread(new SafetyTask() {
                @Override
                public void doTask() {

                    orderHandler.postOrders(orderNumbers, appId);
                }
            });

            // Joins the numbers with commas for the report, e.g. [A1, B2, C3] becomes A1,B2,C3 and
            // a single item gets no comma.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < orderNumbers.size(); i++) {
                sb.append(orderNumbers.get(i));
                if (i < orderNumbers.size() - 1) {

                    sb.append(",");
                }
            }
            // Checked on the caller's thread, so it may run before the posted postOrders task
            // does.
            boolean hasOverlap = this.orderHandler.hasOverlap(orderNumbers);
            // An empty list gives an empty string, so no report is sent, though the postOrders
            // task is still posted.
            if (!TextUtils.isEmpty(sb.toString())) {
                PayReporter.reportEventWithParams(this.context, "9030", new String[]{hasOverlap ? "1" : "0", sb.toString()});
            }
        }
    }

    @Override
    public void exit(final Activity activity, final VivoExitCallback exitCallback) {
        // With a null activity or callback no dialog is shown and neither callback fires.
        if (exitCallback != null && activity != null) {
            // The dialog cannot be dismissed by back or outside touches, so the user must pick
            // cancel or confirm.
            AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle("确定要退出游戏吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                    exitCallback.onExitCancel();
                }
            }).setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                    exitCallback.onExitConfirm();
                    PayManager.getInstance().logout();
                    // Session length runs from the startTime set in initSdk; e.g. init at 1,000 ms
                    // and confirm at 61,000 ms gives 60000.
                    long sessionMs = System.currentTimeMillis() - startTime;

                    HashMap<String, String> map = new HashMap<>();
                    // Here startTime holds the exit time, not the init time sent with event 108.
                    map.put("startTime", System.currentTimeMillis() + "");
                    map.put("key", "109");
                    map.put("value", sessionMs + "");
                    PayReporter.reportWithCode(map, context, 1, context.getPackageName(), null);
                }
            }).setCancelable(false).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    @Override
    public void login(Activity activity) {
        // Login work starts off the UI thread, and LoginWorker gets this client and the activity.
        ThreadUtils.runOnWorkerThread(new LoginWorker(this, activity));
    }

    @Override
    public void registerAccountCallback(Activity activity, VivoAccountCallback vivoAccountCallback) {
        WebManager.getInstance().registerCallback(activity, vivoAccountCallback);
    }

    @Override
    public void requestCommunityInfo(VivoCommunityCallback callback) {
        // Always answers false with empty strings, and no request is made.
        callback.onCommunityResult(false, "", "");
    }

    @Override
    public void payV2(Activity activity, VivoPayInfo vivoPayInfo, VivoPayCallback payCallback) {
        PayManager.getInstance().startPay(activity, vivoPayInfo, payCallback);
    }

    @Override
    @Deprecated
    public void fillRealNameInfo(Activity activity, FillRealNameCallback cb) {

    }

    @Override
    public void payNowV2(Activity activity, VivoPayInfo vivoPayInfo, VivoPayCallback vivoPayCallback, int payFrom) {
        PayManager.getInstance().startDirectPay(activity, vivoPayInfo, vivoPayCallback, payFrom);
    }

    @Override
    public void recharge(Activity activity, VivoRechargeInfo rechargeInfo, VivoPayCallback payCallback) {
        // Recharge is not handled here: the callback gets code -11 and null at once.
        payCallback.onVivoPayResult(-11, null);
    }

    @Override
    public void getRealNameInfo(Activity activity, final VivoRealNameInfoCallback cb) {
        HashMap<String, String> params = new HashMap<>();
        // Reads openid and token from the login cookies stored for UrlConfig.jointHost.
        AccountInfo2 accountInfo = CookieHelpers.getLoginInfo(UrlConfig.jointHost);
        params.put("openid", accountInfo.getOpenId());
        params.put("vivotoken", accountInfo.getToken());
        UrlHelpers.appendAccountGeneralParams(activity, params);
        // The answer arrives through the listener; the parser below builds a RealNameResult, which
        // is why onDataLoadSucceeded can cast.
        DataRequest.request("https://api.example/realNameAuth/isAuthed", params, new DataLoadListener() {
            @Override
            public void onDataLoadFailed(DataLoadError dataLoadError) {
                cb.onGetRealNameInfoFailed();
            }

            @Override
            public void onDataLoadSucceeded(DataEntity dataEntity) {
                RealNameResult rsp = (RealNameResult) dataEntity;
                // Age is passed on only when isSuccess holds, so a failure reports no age.
                int age = rsp.getAge();
                if (rsp.isSuccess()) {
                    cb.onGetRealNameInfoSucc(true, age);
                } else {
                    cb.onGetRealNameInfoFailed();
                }
            }
        }, new BaseResponseParser() {
            @Override
            protected DataEntity parseData(JSONObject json) {

                RealNameResult realNameResult = new RealNameResult();
                realNameResult.setStat(JsonParser.getInt(json, "stat"));
                realNameResult.setAge(JsonParser.getInt(json, "age"));
                return realNameResult;
            }

            @Override
            protected boolean ignoreResultCodeCheck() {

                // Returning true skips the parser's result-code check, leaving the decision to
                // stat and age in isSuccess.
                return true;
            }
        });
    }

    @Override
    public void jumpTo(VivoConstants.JumpType jumpType) {
        // Every jump type only shows a not-supported toast, using the context stored by initSdk.
        Toast.makeText(this.context, "非Nimbus手机暂不支持此功能", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void registerSecretaryHandler(Context context, SecretaryHandler secretaryHandler) {

        // A null handler throws; a non-null one is told at once that the feature is disabled, with
        // code 4.
        if (secretaryHandler != null) {

            secretaryHandler.onSecretaryEnable(false, 4);
            return;
        }
        throw new RuntimeException("SecretaryUnreadHandler not null");
    }

    @Override
    public void queryVibrateStatus(VibrateStatusCallback vibrateStatusCallback) {
        // Always reports status 3 without checking the device.
        vibrateStatusCallback.onReceivedVibrateStatus(3);
    }

    @Override
    public AccountInfo2 getUserInfo(String appId) {
        // The appId argument is ignored; the account comes from WebManager's login info.
        return WebManager.getInstance().getLoginInfo();
    }

    /**
     * Holds the stat and age fields parsed from the real-name response.
     */
    private static class RealNameResult extends DataEntity {
        int age;
        int stat;

        public int getAge() {

            return this.age;
        }

        // Authenticated only when the server answered 200 and returned a known age
        public boolean isSuccess() {

            // e.g. stat 200 with age 18 succeeds, stat 200 with age -1 fails, and stat 500 fails
            // whatever the age.
            return this.stat == 200 && this.age != -1;
        }

        public void setAge(int age) {

            this.age = age;
        }

        public void setStat(int stat) {

            this.stat = stat;
        }
    }

}
