/*
 * Logs in through the page and checks what follows. The page's cookies carry the game's package as
 * vvc_pn, and the game receives the sub-account id, masked phone and open token. The screen
 * finishes, AccountStore and WebManager hold the openid, the client inside SdkInitManager reports
 * sub1, and the stub server gets event 197 with custom1 0.
 */
package com.vivo.unionsdk.client.base;

import static org.junit.Assert.*;

import android.webkit.CookieManager;

import com.vivo.unionsdk.AccountStore;
import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.clientinit.SdkInitManager;
import com.vivo.unionsdk.manager.WebManager;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.ui.UnionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import stubs.StubServer;

/** The proxy answers null to every call (queued), so the account is read from the loaded client. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends LoginSession {
    @Test
    public void loginGivesAccountToGameClosesPageAndReports197() throws Exception {
        UnionActivity screen = openLogin().get();
        // The page's address is the webUrl query parameter of the deep link that opened the
        // screen.
        String pageCookies = CookieManager.getInstance().getCookie(screen.getIntent().getData().getQueryParameter("webUrl"));
        assertTrue(pageCookies, pageCookies.contains("vvc_pn=" + game.getPackageName()));
        logIn(screen);
        assertEquals(List.of("sub1|138****0000|ot1"), got);
        assertTrue(screen.isFinishing());
        assertEquals("op_adult01", AccountStore.getInstance(game).getUserId());
        assertEquals("op_adult01", WebManager.getInstance().getLoginInfo().getOpenId());
        // getDeclaredField with setAccessible reads the field named client whatever its access
        // modifier.
        Field real = SdkInitManager.class.getDeclaredField("client");
        real.setAccessible(true);
        assertEquals("sub1", ((ISdkClient) real.get(SdkInitManager.getInstance())).getUserInfo("app").getUserId());
        // The event can reach the stub server after the callback, so the test polls for one event
        // matching key, custom1, openid and package together.
        SdkTestSupport.waitUntil(() -> StubServer.events().stream().anyMatch(e -> "197".equals(e.get("key"))
                && "0".equals(e.get("custom1")) && "op_adult01".equals(e.get("openid"))
                && game.getPackageName().equals(e.get("packageName"))));
    }
}
