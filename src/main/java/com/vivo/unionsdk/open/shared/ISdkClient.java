/*
 * Declares the operations the SDK offers a game: init, login, payment and order handling,
 * real-name queries, device feedback, and calls by name through doCall. IClientPolicy builds the
 * implementations. Results reach the game through the callback arguments. Only getVersion and
 * getUserInfo have a return value; every other method is void.
 */
package com.vivo.unionsdk.open.shared;

import android.app.Activity;
import android.content.Context;

import com.vivo.sdkplugin.account.AccountInfo2;
import com.vivo.unionsdk.open.AuthenticCallback;
import com.vivo.unionsdk.open.ChannelInfoCallback;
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
import com.vivo.unionsdk.open.template.SdkCall;

import java.util.List;
import java.util.Map;

/**
 * The SDK client a game calls. The game gets it as a Proxy from SdkInitManager.getProxyClient(),
 * whose handler queues each call and returns null, so no method here returns a primitive.
 */
public interface ISdkClient {
    /**
     * Takes two separate callback types plus a string map of parameters. The map is typed String
     * to String, so any other value must be passed as text.
     */
    void initSdk(Context context, String appId, Map<String, String> params, SdkInitCallback sdkCallback, InitCallback initCallback);

    void login(Activity activity);

    void registerAccountCallback(Activity activity, VivoAccountCallback accountCallback);

    void exit(Activity activity, VivoExitCallback exitCallback);

    void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback resultCallback);

    /**
     * Has the same arguments as payV2 plus an int payFrom. Because it is a primitive argument
     * rather than a result, it travels through the proxy like any other argument.
     */
    void payNowV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback resultCallback, int payFrom);

    void payForGame(Activity activity, VivoPayInfo payInfo, VivoPayCallback resultCallback);

    void payWithhold(Activity activity, VivoPayInfo payInfo, VivoPayCallback resultCallback);

    void paySign(Activity activity, SignPayInfo payInfo, SignPayResultCallback resultCallback);

    void recharge(Activity activity, VivoRechargeInfo rechargeInfo, VivoPayCallback resultCallback);

    void registerOrderResultEventHandler(Context context, MissOrderEventHandler missOrderEventHandler);

    void queryOrderResult(String cpOrder);

    /**
     * Takes a list, so several order serials can be confirmed in one call. The boolean is passed
     * through alongside them.
     */
    void reportOrderComplete(List<String> orderSerials, boolean conventional);

    void getRealNameInfo(Activity activity, VivoRealNameInfoCallback realNameInfoCallback);

    /**
     * Still part of the interface despite the annotation, so every implementation, the degrade
     * client included, must provide it.
     */
    @Deprecated
    void fillRealNameInfo(Activity activity, FillRealNameCallback fillRealNameCallback);

    void requestCommunityInfo(VivoCommunityCallback communityCallback);

    void sendCommand(Context context, String command, String module, VivoCallback vivoCallback);

    void registerLoginInfo(Activity activity, String appId, String token, String userName, String ticket);

    void reportRoleInfo(VivoRoleInfo roleInfo);

    void jumpTo(VivoConstants.JumpType type);

    void registerSecretaryHandler(Context context, SecretaryHandler secretaryHandler);

    void showCoolLight(int coolLight);

    void queryVibrateStatus(VibrateStatusCallback vibrateStatusCallback);

    void gameVibrate(int millisecond);

    void cancelVibrate();

    void getChannelInfo(ChannelInfoCallback callback);

    void doAuthentication(AuthenticCallback authenticCallback, Activity currentActivity, String appId);

    /**
     * The operation is chosen by the name in SdkCall.getCall(). Because this method returns void,
     * any result can only come back through the SdkCall's own callback.
     */
    void doCall(SdkCall call);

    void jumpGameCenter(Activity activity);

    /**
     * Null through the proxy, like every other result.
     */
    String getVersion();

    /**
     * Null through the proxy, like every other result.
     */
    AccountInfo2 getUserInfo(String pkg);

    void onCrash(Throwable e);

    void onPrivacyAgreed(Context context);

    /**
     * A no-argument, void method with no callback, so a caller cannot learn from this interface
     * when it has taken effect.
     */
    void reset();
}
