/*
 * Destroying the login screen without a login gives the game exactly one cancel. After a real
 * login and a cleared cookie store, opening the login again must restore the last account's openid
 * cookie on the account domain.
 */
package com.vivo.unionsdk.client.base;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.webkit.CookieManager;

import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.utils.CookieEncryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginAgainTest extends LoginSession {
    @Test
    public void closedPageGivesCancelAndNextLoginRestoresCookiesOfLastAccount() {
        openLogin().destroy();
        assertEquals(List.of("cancel"), got);

        got.clear();
        SystemClock.sleep(1100); // the proxy drops a repeated login within one second
        logIn(openLogin().get());
        // The last account is saved after the login callback, so the test waits for it before
        // clearing the cookies.
        SdkTestSupport.waitUntil(() -> CookieEncryptUtil.getLastAccount(game) != null);
        CookieManager.getInstance().removeAllCookies(null);
        SystemClock.sleep(1100);
        openLogin();
        assertTrue(CookieManager.getInstance().getCookie(".union-account.example").contains(OPENID));
    }
}
