package com.vivo.unionsdk.cookie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.client.base.LoginSession;
import com.vivo.unionsdk.manager.WebManager;
import com.vivo.unionsdk.ui.UnionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login page's JS bridge serves guarded calls only while the page is on a host the SDK opens. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityBridgeTest extends LoginSession {
    @Test
    public void bridgeRefusesUntrustedPageAndLogoutClearsCookies() {
        UnionActivity screen = openLogin().get();
        Object bridge = SdkTestSupport.bridge(screen);
        assertNotNull(bridge);
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        WebViewClient pages = shadowOf(web).getWebViewClient();
        CookieManager cm = CookieManager.getInstance();
        cm.setCookie(PAGE, OPENID);

        assertTrue(pages.shouldOverrideUrlLoading(web, "https://evil.example/login"));
        SdkTestSupport.callBridge(bridge, "onVivoAccountLogin", PAGE);
        SdkTestSupport.callBridge(bridge, "onVivoAccountLogout", 1);
        assertNull(WebManager.getInstance().getLoginInfo());
        assertTrue(cm.getCookie(PAGE).contains(OPENID));

        pages.onPageFinished(web, PAGE);
        SdkTestSupport.callBridge(bridge, "onVivoAccountLogout", 1);
        assertFalse(cm.getCookie(PAGE).contains(OPENID));
    }
}
