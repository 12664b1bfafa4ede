/*
 * The example game's activity makes a single SDK proxy client and sends every call through it. In
 * onCreate it sets an init callback, reports the privacy agreement, registers the account callback
 * and asks for the channel. Each callback answer is printed with the "[game]" prefix. ExampleRun
 * builds the activity with setup() and only then calls login, buy, realName and quit, so
 * onCreate's registrations are already in place when those calls are made.
 */
package com.quavitor.example;

import android.app.Activity;
import android.os.Bundle;

import com.vivo.unionsdk.clientinit.SdkInitManager;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;

/**
 * The example game's one activity: it registers its callbacks and calls the SDK through the proxy client, printing
 * every callback it gets. Its buttons are the public methods below.
 */
public class GameActivity extends Activity {
    /**
     * Taken when the activity object is constructed, before onCreate runs, so the registrations
     * and the button methods all share this one client.
     */
    private final ISdkClient sdk = SdkInitManager.getInstance().getProxyClient();

    static void print(String line) {
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the privacy call and the registrations below, so the callback is already in
        // place by the time init reports finishing.
        SdkInitManager.getInstance().setInitCallback(() -> print("onInitFinished"));
        sdk.onPrivacyAgreed(getApplicationContext());
        // Login results arrive on this registered callback, not on sdk.login itself, so it is
        // registered once here before any login is started.
        sdk.registerAccountCallback(this, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String openId, String nickName, String authToken) {
                print("onVivoAccountLogin openId=" + openId + " nickName=" + nickName + " authToken=" + authToken);
            }

            @Override
            public void onVivoAccountLogout(int code) {
                print("onVivoAccountLogout " + code);
            }

            @Override
            public void onVivoAccountLoginCancel() {
                print("onVivoAccountLoginCancel");
            }
        });
        // Prints the channel the SDK reports for the game package.
        sdk.getChannelInfo(channel -> print("onReadResult channel=" + channel));
    }

    public void login() {
        sdk.login(this);
    }

    public void buy(String cpOrderNo) {
        // Every field but the order number is fixed. ExampleRun's buy("cp-order-1") sends that id
        // with the amount "100" and appId "105523456".
        VivoPayInfo payInfo = new VivoPayInfo.Builder().setAppId("105523456").setCpOrderNo(cpOrderNo)
                .setProductName("100 coins").setProductDesc("a bag of coins").setOrderAmount("100")
                .setVivoSignature("signed-by-the-game-server").setExtUid("player-1").build();
        sdk.payV2(this, payInfo, new VivoPayCallback() {
            @Override
            public void onVivoPayResult(int code, OrderResultInfo info) {
                // info can be null, as the check shows; then "transNo=null" is printed instead of
                // the code throwing.
                print("onVivoPayResult code=" + code + " transNo=" + (info == null ? null : info.getTransNo()));
            }
        });
    }

    public void realName() {
        sdk.getRealNameInfo(this, new VivoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                print("onGetRealNameInfoSucc isRealName=" + isRealName + " age=" + age);
            }

            @Override
            public void onGetRealNameInfoFailed() {
                print("onGetRealNameInfoFailed");
            }
        });
    }

    public void quit() {
        // Only one of the two callbacks prints, depending on the player's answer to the exit
        // prompt.
        sdk.exit(this, new VivoExitCallback() {
            @Override
            public void onExitCancel() {
                print("onExitCancel");
            }

            @Override
            public void onExitConfirm() {
                print("onExitConfirm");
            }
        });
    }
}
