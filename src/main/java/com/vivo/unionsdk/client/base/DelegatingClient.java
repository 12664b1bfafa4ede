/*
 * Client that passes nearly every SDK call to the PackageInfos singleton, after BaseClient has
 * done the common setup. initSdk runs the base setup first and then initializes PackageInfos only
 * in the configured process; registerOrderResultEventHandler likewise does nothing in other
 * processes. It replaces BaseClient's empty pay, role, command, light and vibration methods with
 * forwarding ones. getUserInfo reads UnionAccountManager directly, and fillRealNameInfo stays
 * empty.
 */
package com.vivo.unionsdk.client.base;

import android.app.Activity;
import android.content.Context;

import com.vivo.sdkplugin.account.AccountInfo2;
import com.vivo.sdkplugin.account.UnionAccountManager;
import com.vivo.unionsdk.manager.PackageInfos;
import com.vivo.unionsdk.open.FillRealNameCallback;
import com.vivo.unionsdk.open.InitCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.SecretaryHandler;
import com.vivo.unionsdk.open.SignPayInfo;
import com.vivo.unionsdk.open.SignPayResultCallback;
import com.vivo.unionsdk.open.VibrateStatusCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoCallback;
import com.vivo.unionsdk.open.VivoCommunityCallback;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRechargeInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.utils.LOG;

import java.util.List;
import java.util.Map;

public class DelegatingClient extends BaseClient {
    /**
     * skipInit holds its answer only after super.initSdk returns. If the base call throws (wrong
     * thread or empty appId), PackageInfos is not initialized.
     */
    @Override
    public void initSdk(Context context, String appId, Map<String, String> params, SdkInitCallback sdkCallback, InitCallback initCallback) {
        super.initSdk(context, appId, params, sdkCallback, initCallback);
        if (skipInit) {
            LOG.d("BaseClient", "ignore init for other process");
            return;
        }
        // configInfo is the same object the base filled from params, with the appType default
        // already applied.
        PackageInfos.getInstance().init(context, appId, false, configInfo);
    }

    /**
     * Unlike registerOrderResultEventHandler, the following methods have no skipInit check and
     * forward in any process.
     */
    @Override
    public void exit(Activity activity, VivoExitCallback exitCallback) {
        PackageInfos.getInstance().exit(activity, exitCallback);
    }

    @Override
    public void login(Activity activity) {
        PackageInfos.getInstance().login(activity);
    }

    @Override
    public void registerAccountCallback(Activity activity, VivoAccountCallback accountCallback) {
        PackageInfos.getInstance().registerAccountCallback(activity, accountCallback);
    }

    @Override
    public void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback resultCallback) {
        PackageInfos.getInstance().payV2(activity, payInfo, resultCallback);
    }

    /**
     * This and the next two overrides replace BaseClient's empty pay methods.
     */
    @Override
    public void payForGame(Activity activity, VivoPayInfo payInfo, VivoPayCallback resultCallback) {
        PackageInfos.getInstance().payForGame(activity, payInfo, resultCallback);
    }

    @Override
    public void payWithhold(Activity activity, VivoPayInfo payInfo, VivoPayCallback resultCallback) {
        PackageInfos.getInstance().payWithhold(activity, payInfo, resultCallback);
    }

    @Override
    public void paySign(Activity activity, SignPayInfo payInfo, SignPayResultCallback resultCallback) {
        PackageInfos.getInstance().paySign(activity, payInfo, resultCallback);
    }

    @Override
    public void payNowV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback resultCallback, int payFrom) {
        PackageInfos.getInstance().payNowV2(activity, payInfo, resultCallback, payFrom);
    }

    @Override public void recharge(Activity activity, VivoRechargeInfo rechargeInfo, VivoPayCallback resultCallback) {
        PackageInfos.getInstance().recharge(activity, rechargeInfo, resultCallback);
    }

    @Override
    public void reportRoleInfo(VivoRoleInfo roleInfo) {
        PackageInfos.getInstance().reportRoleInfo(roleInfo);
    }

    /**
     * Returns early in a process other than the configured one, so no handler is registered there.
     */
    @Override
    public void registerOrderResultEventHandler(Context context, MissOrderEventHandler missOrderEventHandler) {
        if (skipInit) {
            return;
        }
        PackageInfos.getInstance().registerOrderResultEventHandler(context, missOrderEventHandler);
    }

    @Override
    public void queryOrderResult(String cpOrder) {
        PackageInfos.getInstance().queryOrderResult(cpOrder);
    }

    @Override
    public void requestCommunityInfo(VivoCommunityCallback communityCallback) {
        PackageInfos.getInstance().requestCommunityInfo(communityCallback);
    }

    @Override @Deprecated public void fillRealNameInfo(Activity activity, FillRealNameCallback fillRealNameCallback) {
        //No use
    }

    @Override
    public void getRealNameInfo(Activity activity, VivoRealNameInfoCallback realNameInfoCallback) {
        PackageInfos.getInstance().getRealNameInfo(activity, realNameInfoCallback);
    }

    @Override
    public void sendCommand(Context context, String command, String module, VivoCallback vivoCallback) {
        PackageInfos.getInstance().sendCommand(context, command, module, vivoCallback);
    }

    /**
     * Replaces BaseClient's lifecycle stepping; this override does not change the game lifecycle
     * state.
     */
    @Override
    public void registerLoginInfo(Activity activity, String appId, String token, String userName, String ticket) {
        PackageInfos.getInstance().registerLoginInfo(activity, appId, token, userName, ticket);
    }

    /**
     * Overrides the empty base reset by resetting PackageInfos.
     */
    @Override
    public void reset() {
        PackageInfos.getInstance().reset();
    }

    /**
     * Only the order serials are passed on; the conventional flag is not forwarded.
     */
    @Override public void reportOrderComplete(List<String> orderSerials, boolean conventional) {
        PackageInfos.getInstance().reportOrderComplete(orderSerials);
    }

    @Override
    public void jumpTo(VivoConstants.JumpType type) {
        PackageInfos.getInstance().jumpTo(type);
    }

    @Override public void registerSecretaryHandler(Context context, SecretaryHandler secretaryHandler) {
        PackageInfos.getInstance().registerSecretaryHandler(context, secretaryHandler);
    }

    /**
     * This and the vibration methods below override BaseClient's empty versions.
     */
    @Override
    public void showCoolLight(int coolLight) {
        PackageInfos.getInstance().showCoolLight(coolLight);
    }

    @Override public void queryVibrateStatus(VibrateStatusCallback vibrateStatusCallback) {
        PackageInfos.getInstance().queryVibrateStatus(vibrateStatusCallback);
    }

    @Override public void gameVibrate(int millisecond) {
        PackageInfos.getInstance().gameVibrate(millisecond);
    }

    @Override public void cancelVibrate() {
        PackageInfos.getInstance().cancelVibrate();
    }

    /**
     * Looks up the account by package through UnionAccountManager instead of PackageInfos.
     */
    @Override
    public AccountInfo2 getUserInfo(String pkg) {
        return UnionAccountManager.getInstance().getAccountByPkg(pkg);
    }
}
