package com.quavitor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.vivo.unionsdk.QuaviTorProvider;
import com.vivo.unionsdk.ui.UnionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Map;

import stubs.StubServer;

/**
 * Runs the example game under Robolectric (the Android host here) against the stand-in server: the host creates the
 * SDK's provider and the game's activity, the player logs in, buys, asks for real-name info and quits. The login and
 * cashier pages are the sign-in and billing services' own screens; their part is played through the JS bridge that
 * the SDK attaches. Started by the README's command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    private static final String LOGIN_PAGE = "https://web.example/game-subaccount-login";

    @Test
    public void play() throws Exception {
        StubServer.ensureStarted();
        Robolectric.setupContentProvider(QuaviTorProvider.class);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        run(2000);

        game.login();
        ActivityController<UnionActivity> loginPage = screen(game);
        CookieManager cookies = CookieManager.getInstance();
        for (String cookie : new String[]{"vivo_account_cookie_iqoo_openid=op_adult01",
                "vivo_account_cookie_iqoo_vivotoken=tk_adult01", "vvf_subopenid=op_adult01",
                "vvf_opentoken=otk_adult01", "vvf_phone=13800000001"}) {
            cookies.setCookie(LOGIN_PAGE, cookie);
            cookies.setCookie("https://joint.vendor.example", cookie);
        }
        page(loginPage, "onVivoAccountLogin", LOGIN_PAGE);

        game.buy("cp-order-1");
        ActivityController<UnionActivity> cashier = screen(game);
        GameActivity.print("cashier page opened, the player leaves it unpaid");
        page(cashier, "close");

        game.realName();
        run(2000);

        game.quit();
        run(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1000);

        for (Map<String, String> event : StubServer.events()) {
            GameActivity.print("event at the stand-in: key=" + event.get("key"));
        }
    }

    private static ActivityController<UnionActivity> screen(Activity from) {
        run(1000);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(UnionActivity.class, intent).setup();
    }

    /** Plays the page's part: one bridge call, then the screen closes when the SDK finished it. */
    private static void page(ActivityController<UnionActivity> screen, String call, Object... args) throws Exception {
        Object bridge = shadowOf(find(screen.get().getWindow().getDecorView())).getJavascriptInterface("AppWebClient");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(call) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                method.invoke(bridge, args);
            }
        }
        run(1000);
        if (screen.get().isFinishing()) {
            screen.pause().stop().destroy();
        }
        run(1000);
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
