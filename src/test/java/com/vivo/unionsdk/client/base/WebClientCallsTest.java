package com.vivo.unionsdk.client.base;

import static com.vivo.unionsdk.SdkTestSupport.startGame;
import static com.vivo.unionsdk.SdkTestSupport.startSdk;
import static com.vivo.unionsdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.quavitor.ic.channelreader.NetChannelReader;
import com.vivo.unionsdk.channel.ChannelManager;
import com.vivo.unionsdk.manager.lifecycle.GameLifecycleManager;
import com.vivo.unionsdk.open.SecretaryHandler;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.pay.PayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebClientCallsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Object> got = new CopyOnWriteArrayList<>();

    private ISdkClient client() {
        ISdkClient client = startSdk();
        client.onPrivacyAgreed(app);
        return client;
    }

    private Map<String, String> event(String key, String custom3Part) {
        for (Map<String, String> e : StubServer.events()) {
            if (key.equals(e.get("key")) && (custom3Part == null || e.get("custom3").contains(custom3Part))) {
                return e;
            }
        }
        return null;
    }

    private AlertDialog dialogAfter(Runnable call) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        call.run();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void exitDialogCancelsOrConfirmsWithLogoutAndReport() {
        ISdkClient client = client();
        Activity game = startGame();
        VivoExitCallback cb = new VivoExitCallback() {
            public void onExitCancel() {
                got.add("cancel");
            }

            public void onExitConfirm() {
                got.add("confirm");
            }
        };
        client.exit(null, cb);
        client.exit(game, null);
        client.queryVibrateStatus(got::add);
        waitUntil(() -> got.remove((Object) 3));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog dialog = dialogAfter(() -> client.exit(game, cb));
        assertEquals("确定要退出游戏吗？", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel"), got);

        client.payV2(game, new VivoPayInfo.Builder().setAppId("1").setCpOrderNo("c1").setOrderAmount("1").build(),
                (code, info) -> { });
        waitUntil(() -> PayManager.getInstance().isPaying());
        dialog = dialogAfter(() -> client.exit(game, cb));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel", "confirm"), got);
        assertFalse(PayManager.getInstance().isPaying());
        waitUntil(() -> event("109", null) != null);
        assertTrue(Long.parseLong(event("109", null).get("value")) >= 0);
    }

    @Test
    public void channelInfoComesFromAttributionAndIsKept() {
        client().getChannelInfo(got::add);
        waitUntil(() -> !got.isEmpty());
        assertEquals("store_alpha", got.get(0));
        assertEquals("store_alpha", ChannelManager.getInstance().getChannelInfo());
        NetChannelReader.getChannelInfo(app, "com.quavitor.none", got::add);
        waitUntil(() -> got.size() == 2);
        assertEquals("", got.get(1));
    }

    @Test
    public void jumpGameCenterStartsItsDeepLink() {
        Activity game = startGame();
        client().jumpGameCenter(game);
        waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        Uri uri = intent.getData();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("gameapp://game.example/openjump", uri.buildUpon().clearQuery().toString());
        assertEquals("1|com.quavitor.example|com.quavitor.example|841|118", String.join("|",
                uri.getQueryParameter("j_type"), uri.getQueryParameter("t_from"), uri.getQueryParameter("pkgName"),
                uri.getQueryParameter("origin"), uri.getQueryParameter("union_origin")));
    }

    @Test
    public void callsThatAnswerAtOnce() {
        ISdkClient client = client();
        // As after init with no game screen shown yet (other tests of this class resume screens).
        GameLifecycleManager.getInstance().setState(2);
        GameLifecycleManager.getInstance().addListener(got::add);
        client.jumpTo(VivoConstants.JumpType.GIFT);
        client.requestCommunityInfo((ok, clientId, data) -> got.add(ok + clientId + data));
        client.registerSecretaryHandler(app, new SecretaryHandler() {
            public void onSecretaryEnable(boolean open, int state) {
                got.add(open + "," + state);
            }

            public void onMessageCountChanged(int count) {
            }
        });
        client.registerSecretaryHandler(app, null);
        client.queryVibrateStatus(got::add);
        client.registerLoginInfo(null, "1", "tok", "user", "t");
        client.onCrash(new IllegalStateException("boom"));
        waitUntil(() -> event("9070", "boom") != null && event("9070", "SecretaryUnreadHandler") != null);
        assertEquals("crash", event("9070", "boom").get("custom1"));
        assertEquals("非Nimbus手机暂不支持此功能", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(1, 2, "false", "false,4", 3, 3, 4), got);
    }
}
