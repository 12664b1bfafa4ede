/*
 * Hosts a login or payment web page in a WebView and lets that page call native code through a
 * JavaScript bridge registered as "AppWebClient". onCreate builds the layout, configures the
 * WebView, reads pageType, webUrl and forceKillGame from params, and then loadWebUrl adds the
 * bridge only when the start URL passes isTrustedUrl. The WebViewClient callbacks keep
 * lastTrustedUrl in step with the page actually shown, and the bridge methods that touch accounts,
 * cookies, payment or the process check it before acting. When the screen is destroyed,
 * notifyPageClosed reports an unfinished login or ends a pending payment, depending on pageType.
 */
package com.vivo.unionsdk.cookie;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.sdkplugin.AntiAddictionManager;
import com.vivo.sdkplugin.account.AccountInfo2;
import com.vivo.sdkplugin.account.UnionAccountManager;
import com.vivo.unionsdk.dynamic.stability.StabilityMonitor;
import com.vivo.unionsdk.manager.CookieShareManager;
import com.vivo.unionsdk.manager.PackageInfos;
import com.vivo.unionsdk.manager.WebManager;
import com.vivo.unionsdk.pay.PayManager;
import com.vivo.unionsdk.ui.UiView;
import com.vivo.unionsdk.utils.DensityUtil;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends UiView {
    private static final String TAG = "WebActivity";

    private WebView webView;
    private ProgressBar progressBar;
    private TextView errorView;
    private String url;
    /**
     * Set by the login callback before the screen finishes, so notifyPageClosed on a login page
     * does not also report a failure.
     */
    private boolean loggedIn;
    /**
     * Set by clearHistory with a nonzero tag; doUpdateVisitedHistory consumes it after the next
     * navigation is recorded.
     */
    private boolean pendingClearHistory;
    /**
     * Stays -1 unless params supply a number; 0 marks a login page and 1 a payment page, and
     * notifyPageClosed does nothing for any other value.
     */
    private int pageType = -1;
    /**
     * Volatile because the WebViewClient callbacks write it on the UI thread, while WebView calls
     * JsBridge methods on a background thread of its own; null means the current page is not
     * trusted.
     */
    private volatile String lastTrustedUrl;
    /**
     * Read from params in onCreate; when true, pressing back with no web history left kills the
     * current process.
     */
    private boolean forceKillGame = false;

    public WebActivity(Activity activity, Map<String, String> params) {
        super(activity, params);
    }

    /**
     * Stacks three children in one RelativeLayout: the full-size WebView, a full-size error text
     * that starts hidden, and a 2dp progress bar. Children added later draw above earlier ones, so
     * the error text covers the page and the bar sits on top of both.
     */
    private void createContentView() {
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so web input fields are not
        // hidden under it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        webView = new WebView(activity);
        relativeLayout.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        errorView = new TextView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(errorView, params);
        errorView.setText("请检查网络或稍后再试");
        errorView.setBackgroundColor(Color.WHITE);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(View.GONE);

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the error text shows, every touch is consumed so the page beneath gets
                // none; lifting the finger hides it and reloads, so a tap anywhere retries.
                // Returning false otherwise hands the touch to the WebView.
                if (errorView.getVisibility() == View.VISIBLE) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        errorView.setVisibility(View.GONE);
                        if (webView != null) {
                            webView.reload();
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // The bar height is 2dp converted to pixels for this screen's density.
        relativeLayout.addView(progressBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 2)));

        activity.setContentView(relativeLayout);
    }

    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCachePath(activity.getCacheDir().getAbsolutePath());
        webSettings.setDomStorageEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setAppCacheEnabled(true);
        // This second call replaces the LOAD_DEFAULT set above, so pages load with no cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        // Removes interfaces that some older Android WebView builds register on their own, leaving
        // AppWebClient from loadWebUrl as the bridge this code adds.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Start, finish and history updates each recompute lastTrustedUrl from the URL
                // being shown, so the bridge check follows redirects and back navigation, not only
                // links.
                updateTrustedUrl(url);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LOG.d(TAG, "onPageFinished" + url);
                updateTrustedUrl(url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for a null URL lets WebView handle the load itself.
                if (url == null) {
                    return false;
                }
                LOG.d(TAG, "shouldOverrideUrlLoading：" + url);
                // For http and https, an untrusted domain clears lastTrustedUrl and returns true
                // so the load is dropped; a trusted one is loaded here by hand so a Referer header
                // can be added.
                if (URLUtil.isNetworkUrl(url)) {
                    if (!DomainChecker.isTrustedDomain(url)) {
                        // 域名非法
                        LOG.e(TAG, "shouldOverrideUrlLoading, not trust domain, refuse accessing..");
                        lastTrustedUrl = null;
                        return true;
                    }
                    lastTrustedUrl = url;
                    String lastUrl = view.getUrl();
                    LOG.d(TAG, "lastUrl=" + lastUrl);
                    // The first load has no current URL to send as Referer; otherwise the current
                    // page's URL, passed through getPureUrl, is sent, and if that throws the load
                    // goes ahead without the header.
                    if (TextUtils.isEmpty(lastUrl)) {
                        view.loadUrl(url);
                    } else {
                        // 记录上次请求的url,给server需要额外的请求头部
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        try {
                            extraHeaders.put("Referer", UrlHelpers.getPureUrl(view.getUrl()));
                            view.loadUrl(url, extraHeaders);
                        } catch (Exception e) {
                            // 当前网络url无法成为Referer的格式
                            LOG.d(TAG, "append referer exception", e);
                            view.loadUrl(url);
                        }
                    }
                    return true;
                } else {
                    // Other schemes are handed to whatever app handles ACTION_VIEW; if none does,
                    // startActivity throws, the error is logged, and true is still returned so the
                    // WebView does not try to load it.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        LOG.d(TAG, e.getMessage());
                    }
                    return true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors for images, scripts and other subresources are ignored; only a failed
                // main-frame load blanks the page body and shows the retry text.
                if (!request.isForMainFrame()) {
                    return;
                }
                view.loadUrl("javascript:document.body.innerHTML=\" \"");
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                updateTrustedUrl(url);
                // Clearing here runs after the new entry is recorded, so back navigation cannot
                // reach pages from before it.
                if (pendingClearHistory && webView != null) {
                    pendingClearHistory = false;
                    webView.clearHistory();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, matching the bar's default maximum.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are opened in an external browser; if the download URL is the page now
                // shown, the WebView steps back instead of staying on it.
                Helpers.openByBrowser(activity, url);
                if (TextUtils.equals(url, webView.getUrl())) {
                    webView.goBack();
                }
            }
        });
    }

    /**
     * Exposed to page script as AppWebClient. WebView calls these methods on a background thread,
     * so UI work goes through runOnUiThread or webView.post, and most wrap their body in try/catch
     * reporting any Throwable to StabilityMonitor rather than letting it escape into WebView.
     */
    class JsBridge {
        final WebActivity host;

        JsBridge() {
            host = WebActivity.this;
        }

        @JavascriptInterface
        public void onVivoAccountLogin(final String data) {
            try {
                // Trust is judged from the URL last recorded by the WebView callbacks, not from
                // anything the calling script passes in.
                if (!isTrustedUrl(lastTrustedUrl)) {
                    // 忽略可疑域名调用
                    return;
                }
                // Set before finish is posted, so notifyPageClosed, which runs from onDestroy,
                // sees the login as done.
                loggedIn = true;
                // Cookies and account info are both parsed from the same data string sent by the
                // page.
                final String cookies = CookieHelpers.getCookies(data);
                final AccountInfo2 accountInfo = CookieHelpers.getLoginInfo(data);
                WebManager.getInstance().setLoginInfo(accountInfo);
                UnionAccountManager.getInstance().onRemoteLogin(packageName, accountInfo, null);
                // Result dispatch, session load and finish run on the UI thread, in that order.
                ThreadUtils.runOnUiThread(new SafetyTask() {
                    @Override
                    public void doTask() {
                        WebManager.getInstance().dispatchLoginResult(0, accountInfo, -1);
                        PayManager.getInstance().loadSession(data);
                        host.finish();
                    }
                });

                // 登录成功后更新共享Cookie
                ThreadUtils.runOnWorkerThread(new SafetyTask() {
                    @Override
                    public void doTask() {
                        // Shared cookies are updated on a worker thread, independent of the UI
                        // task above.
                        CookieShareManager.getInstance(host.activity).updateShareCookie(accountInfo, cookies);
                    }
                });
            } catch (Throwable t) {
                StabilityMonitor.getInstance().reportException(t, true);
            }
        }

        @JavascriptInterface
        public void onVivoAccountLogout(int logoutSource) {
            try {
                if (!isTrustedUrl(lastTrustedUrl)) {
                    // 忽略可疑域名调用
                    return;
                }
                // Only source 1 clears cookies and then rewrites login cookies for the start URL
                // kept in the url field; any other source does nothing. clearAllCookie here is the
                // bridge's own method, which checks trust again.
                if (logoutSource == 1) {
                    clearAllCookie();
                    if (webView != null) {
                        CookieHelpers.writeLoginCookies(activity, url);
                    }
                }
            } catch (Throwable t) {
                StabilityMonitor.getInstance().reportException(t, true);
            }
        }

        @JavascriptInterface
        public void addAccountSecretParam(String url) {
            try {
                if (!isTrustedUrl(lastTrustedUrl)) {
                    // 忽略可疑域名调用
                    return;
                }
                // The url parameter is supplied by the page and shadows the url field.
                CookieHelpers.syncLoginCookies(activity, url);
            } catch (Throwable t) {
                StabilityMonitor.getInstance().reportException(t, true);
            }
        }

        @JavascriptInterface
        public void clearAllCookie() {
            try {
                // Logged before the trust check, so calls from untrusted pages are logged too.
                LOG.e("CookieShareManager", "clearAllCookie!!!");
                if (!isTrustedUrl(lastTrustedUrl)) {
                    // 忽略可疑域名调用
                    return;
                }
                CookieHelpers.clearAllCookies();
            } catch (Throwable t) {
                StabilityMonitor.getInstance().reportException(t, true);
            }
        }

        @JavascriptInterface
        public void clearHistory(int unionTag) {
            try {
                if (!isTrustedUrl(lastTrustedUrl)) {
                    // 忽略可疑域名调用
                    return;
                }
                // Tag 0 clears history at once on the UI thread; any other tag defers clearing
                // until the next navigation is recorded, so the page about to load becomes the
                // earliest entry.
                if (unionTag == 0) {
                    if (webView != null) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.clearHistory();
                            }
                        });
                    }
                } else {
                    pendingClearHistory = true;
                }
            } catch (Throwable t) {
                StabilityMonitor.getInstance().reportException(t, true);
            }
        }

        @JavascriptInterface
        public void close() {
            // finish leads to onDestroy and so to notifyPageClosed.
            host.finish();
        }

        @JavascriptInterface
        public void onPayResult(int ret, String orderId, String orderToken) {
            try {
                if (!isTrustedUrl(lastTrustedUrl)) {
                    // 忽略可疑域名调用
                    return;
                }
                PayManager.getInstance().onPayResult(ret, orderId, orderToken);
            } catch (Throwable t) {
                StabilityMonitor.getInstance().reportException(t, true);
            }
        }

        @JavascriptInterface
        public void restartPay(String cpt, String t) {
            try {
                if (!isTrustedUrl(lastTrustedUrl)) {
                    // 忽略可疑域名调用
                    return;
                }
                LOG.d(TAG, "restartPay, cpt=" + cpt + ", t=" + t);
                PayManager.getInstance().resumePayment(host.activity);
            } catch (Throwable t1) {
                StabilityMonitor.getInstance().reportException(t1, true);
            }
        }

        @JavascriptInterface
        public String getFingerCode() {
            try {
                if (!isTrustedUrl(lastTrustedUrl)) {
                    // 忽略可疑域名调用
                    return "";
                }
                return PackageInfos.getInstance().getFingerCode();
            } catch (Throwable t) {
                StabilityMonitor.getInstance().reportException(t, true);
            }
            return "";
        }

        @JavascriptInterface
        public void doAntiAddiction(String type, boolean forcedVisitor) {
            LOG.i(TAG, "doAntiAddiction");
            try {
                if (!isTrustedUrl(lastTrustedUrl)) {
                    // 忽略可疑域名调用
                    return;
                }
                AntiAddictionManager.getInstance().init(activity.getApplicationContext(), type, forcedVisitor);
            } catch (Throwable t) {
                StabilityMonitor.getInstance().reportException(t, true);
            }
        }

        @JavascriptInterface
        public void forceKillGame() {
            try {
                if (!isTrustedUrl(lastTrustedUrl)) {
                    // 忽略可疑域名调用
                    return;
                }
                // Kills the current process, ending the host app along with this page.
                Helpers.killCurrentProcess();
            } catch (Throwable t) {
                StabilityMonitor.getInstance().reportException(t, true);
            }
        }
    }

    /**
     * A login page closed without a login dispatches code 1 with a null account; a payment page
     * closed while payment is still running calls finishPay. Other pageType values report nothing.
     */
    private void notifyPageClosed() {
        if (pageType == 0) {
            // 登录页
            if (!loggedIn) {
                WebManager.getInstance().dispatchLoginResult(1,
                        null, -1);
            }
        } else if (pageType == 1) {
            // 支付页
            if (PayManager.getInstance().isPaying()) {
                PayManager.getInstance().finishPay(activity);
            }
        }
    }

    /**
     * An empty type keeps -1, and a non-numeric one is logged and leaves pageType unchanged; for
     * example "1" gives 1 and "abc" leaves -1.
     */
    private void setPageType(String type) {
        try {
            if (!TextUtils.isEmpty(type)) {
                pageType = Integer.valueOf(type);
            }
        } catch (NumberFormatException e) {
            LOG.i(TAG, e.toString());
        }
    }

    /**
     * Stores the URL only when it passes isTrustedUrl, and null otherwise.
     */
    private void updateTrustedUrl(String url) {
        lastTrustedUrl = isTrustedUrl(url) ? url : null;
    }

    private boolean isTrustedUrl (String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!URLUtil.isNetworkUrl(url)) {
            return false;
        }
        String host;
        Uri uri = Uri.parse(url);
        String userInfo = uri.getUserInfo();
        host = uri.getHost();
        // User info before "@" can make the start of a URL read like one host while the request
        // goes to another, so any user info is refused.
        if (userInfo != null || host == null) {
            return false;
        }
        LOG.d(TAG, "[+]real url host is: " + host);
        // Some URL parsers treat a backslash as a path separator, so the host found here could
        // differ from the host a browser would contact.
        if (host.contains("\\")) {
            // 拒绝包含反斜杠的主机名
            return false;
        }
        return DomainChecker.isTrustedDomain(url);
    }

    @Override
    protected void onCreate() {
        // Order matters: the no-title feature must be requested before setContentView inside
        // createContentView, the WebView must exist before configureWebView, and pageType is set
        // before the page loads.
        super.onCreate();
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉系统的标题栏
        createContentView();
        configureWebView();
        setPageType(params.get("pageType"));
        loadWebUrl(params.get("webUrl"));
        // Missing or empty keeps false; parseBoolean gives true only for "true" in any letter
        // case.
        if (!TextUtils.isEmpty(params.get("forceKillGame"))) {
            forceKillGame = Boolean.parseBoolean(params.get("forceKillGame"));
        }
    }

    @Override
    protected void lockPortraitOrientation() {
        try {
            // Switches to portrait only when not already portrait; if setting it throws, the error
            // is logged and orientation stays as it was.
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            LOG.e(TAG, "lockScreenOrientation exception:" + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // The close result is sent first, while pageType, loggedIn and payment state still hold.
        notifyPageClosed();
        if (webView != null) {
            webView.clearHistory();
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Back walks the web history first; only when none is left does it optionally kill the
        // process and then defer to the superclass.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
            return true;
        } else {
            if (forceKillGame) {
                Helpers.killCurrentProcess();
            }
            return super.onBackPressed();
        }
    }

    protected void loadWebUrl(String url) {
        // An empty URL loads nothing and leaves the bridge state unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // An untrusted start URL removes the bridge and loads nothing, so the screen stays blank.
        if (!isTrustedUrl(url)) {
            // 不可信任URL移除JavaScript回调接口，防止可疑域名调用
            if (webView != null) {
                webView.removeJavascriptInterface("AppWebClient");
            }
            return;
        }

        if (webView != null) {
            // The bridge is added before loadUrl so it is available to script on the first page.
            webView.addJavascriptInterface(new JsBridge(), "AppWebClient");
            // This local params map shadows the inherited params field.
            Map<String, String> params = new HashMap<String, String>();
            params.put("from", "native");
            url = UrlHelpers.appendParams(url, params);
            this.url = url;
            // Login cookies are written before the load so the first request carries them.
            CookieHelpers.writeLoginCookies(activity, url);
            // Seeded here so bridge calls succeed even before onPageStarted records the URL.
            lastTrustedUrl = this.url;
            webView.loadUrl(this.url);
        }
    }

    @Override
    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass handles the result first; this class then switches on the request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 9527:
                if (grantResults.length > 0) {
                    int perm = grantResults[0];
                }
                break;
            default:
                break;
        }
    }
}
