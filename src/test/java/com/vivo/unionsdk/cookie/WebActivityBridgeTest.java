package com.vivo.unionsdk.cookie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.client.base.LoginSession;
import com.vivo.unionsdk.manager.WebManager;
import com.vivo.unionsdk.ui.UnionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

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
        SdkPreferences.getInstance(screen).setFingerOuterCode("fp_1");
        assertEquals("fp_1", SdkTestSupport.callBridge(bridge, "getFingerCode"));
        // a failed image of the page leaves the page shown
        pages.onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> false), null);
        assertEquals(View.GONE, SdkTestSupport.findText(screen.getWindow().getDecorView(), "请检查网络或稍后再试").getVisibility());

        assertTrue(pages.shouldOverrideUrlLoading(web, "https://evil.example/login"));
        assertEquals("", SdkTestSupport.callBridge(bridge, "getFingerCode"));
        SdkTestSupport.callBridge(bridge, "onVivoAccountLogin", PAGE);
        SdkTestSupport.callBridge(bridge, "onVivoAccountLogout", 1);
        assertNull(WebManager.getInstance().getLoginInfo());
        assertTrue(cm.getCookie(PAGE).contains(OPENID));

        pages.onPageFinished(web, PAGE);
        SdkTestSupport.callBridge(bridge, "onVivoAccountLogout", 1);
        assertFalse(cm.getCookie(PAGE).contains(OPENID));
    }
}
