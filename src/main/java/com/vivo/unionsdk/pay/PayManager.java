/*
 * Runs one payment at a time through a single shared instance. startPay or startDirectPay clears
 * the previous payment, stores the pay info and callback, builds a parameter map from order, user
 * and SDK fields, appends it to the cashier web URL and opens that page through WebManager. The
 * page's outcome arrives in onPayResult, which only records it. finishPay then hands that result,
 * or a code -1 result if none came, to the callback, reports it and clears state. resumePayment
 * reopens the same URL and counts each reopening, so that the matching finishPay call is skipped
 * instead of ending the payment.
 */
package com.vivo.unionsdk.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.AccountInfo2;
import com.vivo.unionsdk.cookie.CookieHelpers;
import com.vivo.unionsdk.manager.WebManager;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.report.PayReporter;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.Map;

public class PayManager {

    /**
     * Set by setLoginInfo or loadSession and cleared by logout; while null, fillUserParams adds no
     * user fields.
     */
    private UserSession userSession;
    /**
     * Filled by onPayResult; if it is still null when finishPay runs, a result with code -1 is put
     * in its place.
     */
    private OrderResultInfo orderResult;
    private VivoPayInfo payInfo;
    private VivoPayCallback callback;

    /**
     * Counts reopenings by resumePayment; each one makes finishPay return early once and decrement
     * this count.
     */
    private int pendingResumes;
    /**
     * Kept after the payment starts so resumePayment can reopen exactly the same page.
     */
    private String cashierUrl;
    private boolean paying;
    private boolean accessLost; // 权限是否失效

    private static PayManager instance;

    /**
     * Lazily created; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * Returns without changes when either the map or the session is missing, so the URL then
     * carries no openid, extuid or token.
     */
    private void fillUserParams(Map<String, String> params) {
        if (params == null || userSession == null) {
            return;
        }
        params.put("openid", userSession.getOpenId());
        params.put("extuid", userSession.getExtUid());
        params.put("token", userSession.getToken());
    }

    /**
     * Clears only per-payment fields; callback, session and accessLost survive a reset.
     */
    private void resetPayState() {
        paying = false;
        orderResult = null;
        cashierUrl = null;
        payInfo = null;
        pendingResumes = 0;
    }

    private void reportPayStart(Context context) {
        PayReporter.reportEventWithParams(context, "198", new String[]{"1"});
    }

    private void reportPayResult(Context context, int resultCode, String transNo) {
        PayReporter.reportEventWithParams(context, "199", new String[]{"1", String.valueOf(resultCode), transNo});
    }

    public void logout() {
        resetPayState();
        userSession = null;
    }

    public void loadSession(String json) {
        userSession = CookieHelpers.getAccountInfo(json);
    }

    public void setLoginInfo(AccountInfo2 accountInfo) {
        if (accountInfo == null) {
            return;
        }
        userSession = new UserSession(accountInfo.getOpenId(), accountInfo.getOpenId(), accountInfo.getToken());
        WebManager.getInstance().setLoginInfo(accountInfo);
    }

    /**
     * payInfo and activity must be non-null because both are used directly. pushBySdk is 1 when
     * the pay info has no trans number and 0 otherwise.
     */
    public void startPay(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        resetPayState();
        this.callback = callback;
        this.payInfo = payInfo;
        PayReporter.reportPayInfo(activity, payInfo);
        Map<String, String> params = payInfo.toMapParams();
        params.put("isDirectPay", "0");
        params.put("orderAmount", payInfo.getOrderAmount());
        params.put("productDesc", payInfo.getProductDesc());
        params.put("signMethod", "MD5");
        if (TextUtils.isEmpty(payInfo.getTransNo())) {
            params.put("pushBySdk", "1");
        } else {
            params.put("pushBySdk", "0");
        }
        fillUserParams(params);
        params.put("sdkVersion", Helpers.formatPackageVersion(activity));
        params.put("apkVersion", "apk_default");
        params.put("hasAccessLose", accessLost ? "1" : "0");
        Map<String, String> extraMap = payInfo.getExtraMap();
        // Only this flow lets subPkgName from the extra map become the packageName parameter;
        // startDirectPay never sets it.
        if (extraMap != null && extraMap.containsKey("subPkgName")) {
            params.put("packageName", extraMap.get("subPkgName"));
        }
        cashierUrl = UrlHelpers.appendParams("https://pay.vivo.com.cn/vcoin/wap/cashier#", params);
        paying = true;
        WebManager.getInstance().openWebPage(activity, cashierUrl, 1);
        reportPayStart(activity.getApplicationContext());
    }

    /**
     * Builds the same URL as startPay, except that isDirectPay is 1 and payChannel carries
     * payType, so payType 2 gives payChannel=2.
     */
    public void startDirectPay(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback, int payType) {
        resetPayState();
        this.callback = callback;
        this.payInfo = payInfo;
        PayReporter.reportPayInfo(activity, payInfo);
        Map<String, String> params = payInfo.toMapParams();
        params.put("isDirectPay", "1");
        params.put("payChannel", String.valueOf(payType));
        params.put("orderAmount", payInfo.getOrderAmount());
        params.put("productDesc", payInfo.getProductDesc());
        params.put("signMethod", "MD5");
        if (TextUtils.isEmpty(payInfo.getTransNo())) {
            params.put("pushBySdk", "1");
        } else {
            params.put("pushBySdk", "0");
        }
        fillUserParams(params);
        params.put("sdkVersion", Helpers.formatPackageVersion(activity));
        params.put("apkVersion", "apk_default");
        params.put("hasAccessLose", accessLost ? "1" : "0");
        cashierUrl = UrlHelpers.appendParams("https://pay.vivo.com.cn/vcoin/wap/cashier#", params);
        paying = true;
        WebManager.getInstance().openWebPage(activity, cashierUrl, 1);
        reportPayStart(activity.getApplicationContext());
    }

    /**
     * Does nothing when no payment is active. Otherwise each reopening adds one to pendingResumes,
     * so the finishPay caused by closing this extra page is absorbed.
     */
    public void resumePayment(Activity activity) {
        if (TextUtils.isEmpty(cashierUrl) || payInfo == null) {
            return;
        }
        pendingResumes++;
        WebManager.getInstance().openWebPage(activity, cashierUrl, 1);
    }

    /**
     * Ignored when no payment is active; the callback fires later in finishPay, not here.
     */
    public void onPayResult(int code, String cpOrderNumber, String transNo) {
        if (payInfo == null || callback == null) {
            return;
        }
        LOG.d("PayManager", "onPayResult, result=" + code + ", cpt=" + cpOrderNumber + ", t=" + transNo);
        orderResult = new OrderResultInfo.Builder().transNo(transNo).cpOrderNumber(cpOrderNumber).productPrice(payInfo.getOrderAmount()).resultCode(code).build();
    }

    public boolean isPaying() {
        return paying;
    }

    /**
     * Example: after one resumePayment, pendingResumes is 1, so the first finishPay only lowers it
     * to 0 and the second delivers the result.
     */
    public void finishPay(Context context) {
        if (pendingResumes > 0) {
            pendingResumes--;
            return;
        }
        if (orderResult == null) {
            orderResult = new OrderResultInfo.Builder().transNo(payInfo.getTransNo()).cpOrderNumber(payInfo.getCpOrderNo()).productPrice(payInfo.getOrderAmount()).resultCode(-1).build();
        }
        if (callback != null) {
            callback.onVivoPayResult(orderResult.getResultCode(), orderResult);
        }
        // The report uses the trans number from the pay info, not the one the web page returned.
        reportPayResult(context, orderResult.getResultCode(), payInfo.getTransNo());
        LOG.d("PayManager", "onPayFinished, result=" + orderResult.getResultCode() + ", t=" + orderResult.getTransNo());
        resetPayState();
    }

    /**
     * Read at the next payment start as hasAccessLose "1" or "0"; resetPayState leaves it
     * unchanged.
     */
    public void setAccessLost(boolean lost) {
        this.accessLost = lost;
    }

}
