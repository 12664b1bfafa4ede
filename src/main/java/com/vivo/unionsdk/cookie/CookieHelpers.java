/*
 * Copies login state between the WebView cookie store and the SDK. syncLoginCookies reads the
 * token and openid cookies of a trusted URL; buildCookieParams adds device ids, model and uptime
 * and signs the set with CookieSigner; setCookies writes each pair back. writeLoginCookies runs
 * that sync and then writes app, system and channel fields. The read methods parse the same store
 * back into session objects, and every read and write goes through the process-wide CookieManager
 * instance.
 */
package com.vivo.unionsdk.cookie;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.vivo.sdkplugin.account.AccountInfo2;
import com.vivo.unionsdk.UrlConfig;
import com.vivo.unionsdk.cache.OpenIdInfo;
import com.vivo.unionsdk.channel.ChannelManager;
import com.vivo.unionsdk.open.IdInfo;
import com.vivo.unionsdk.pay.UserSession;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;
import java.util.Map;

public class CookieHelpers {
    /**
     * Returns true once a trusted URL has any cookie string, even if neither login cookie is in
     * it; token and openid then stay empty but a signed set is still written. A null context, an
     * untrusted URL or no cookies give false and write nothing.
     */
    public static boolean syncLoginCookies(Context context, String url) {
        if (context == null || !DomainChecker.isTrustedDomain(url)) {
            return false;
        }
        String cookie = CookieManager.getInstance().getCookie(url);
        if (TextUtils.isEmpty(cookie)) {
            return false;
        }
        String vivoToken = "";
        String openid = "";
        String[] cookiePairs = cookie.split(";");
        for (String cookiePair : cookiePairs) {
            String[] kv;
            // A pair is kept only when "=" splits it into exactly two parts, so a value that
            // itself holds "=" is skipped; names are trimmed, values are not.
            if (!TextUtils.isEmpty(cookiePair) && (kv = cookiePair.split("=")).length == 2) {
                if (TextUtils.equals(kv[0].trim(), "vivo_account_cookie_iqoo_vivotoken")) {
                    vivoToken = kv[1];
                } else if (TextUtils.equals(kv[0].trim(), "vivo_account_cookie_iqoo_openid")) {
                    openid = kv[1];
                }
            }
        }
        // Any URL under .vivo.com.cn is widened to that domain so every subdomain sees the
        // cookies; other trusted URLs, such as the login pages, get them for the URL itself.
        String originDomain = url;
        if (originDomain.contains(".vivo.com.cn")) {
            originDomain = ".vivo.com.cn";
        }
        HashMap<String, String> cookieParams = buildCookieParams(context, vivoToken, openid);
        setCookies(originDomain, cookieParams);
        return true;
    }

    /**
     * Values are URL-encoded here and decoded again by CookieSigner, so the signature covers the
     * raw values while the cookies carry encoded ones. vvc_s is added after signing, so it is not
     * part of its own input.
     */
    private static HashMap<String, String> buildCookieParams(Context context, String vivoToken, String openid) {
        HashMap<String, String> cookieParams = new HashMap<>();
        addDeviceIds(cookieParams, context);
        cookieParams.put("vvc_model", UrlConfig.urlEncode(Device.getModel()));
        cookieParams.put("vvc_openid", UrlConfig.urlEncode(openid));
        cookieParams.put("vvc_r", UrlConfig.urlEncode(vivoToken));
        // Milliseconds since boot, sleep included, so it only grows until the device restarts.
        cookieParams.put("vvc_elapsedtime", UrlConfig.urlEncode(String.valueOf(SystemClock.elapsedRealtime())));
        String sign = CookieSigner.signCookieParams(context, cookieParams);
        cookieParams.put("vvc_s", sign);
        return cookieParams;
    }

    /**
     * Writes to .vivo.com.cn for its pages and to the URL itself for the other trusted pages, as
     * syncLoginCookies does. When no login cookies could be synced, a signed set without token and
     * openid is built instead.
     */
    public static void writeLoginCookies(Context context, String url) {
        if (context == null || !DomainChecker.isTrustedDomain(url)) {
            return;
        }
        HashMap<String, String> cookiesParams = new HashMap<>();
        // A successful sync has already written its signed set, so the map stays empty and gets
        // only the fields below. On either path these fields are added after signing and are not
        // covered by vvc_s.
        if (!syncLoginCookies(context, url)) {
            cookiesParams = buildCookieParams(context, null, null);
        }
        cookiesParams.put("vvc_av", String.valueOf(Build.VERSION.SDK_INT));
        cookiesParams.put("vvc_an", Build.VERSION.RELEASE);
        cookiesParams.put("vvc_pn", context.getPackageName());
        // A packageName query parameter overrides the app's own package name in vvc_pn.
        if (!TextUtils.isEmpty(url) && url.contains("packageName")) {
            Map<String, String> uriMap = UrlHelpers.getUriQueryMap(url);
            if (uriMap != null && uriMap.containsKey("packageName")) {
                cookiesParams.put("vvc_pn", uriMap.get("packageName"));
            }
        }
        cookiesParams.put("vvc_origin", String.valueOf(0));
        cookiesParams.put("vvc_sdkversion", Helpers.formatPackageVersion(context));
        cookiesParams.put("vvc_channel_info", ChannelManager.getInstance().getChannelInfo());
        cookiesParams.put("vvc_is_vivo", Helpers.isVivoMobile() ? "1" : "0");
        cookiesParams.put("vvc_sdk_support", "1");
        // Same domain rule as syncLoginCookies, so both writes land under one cookie domain.
        String domain = url.contains(".vivo.com.cn") ? ".vivo.com.cn" : url;
        setCookies(domain, cookiesParams);
    }

    private static void addDeviceIds(HashMap<String, String> cookieParams, Context context) {
        // oaid and vaid are written only on API 28 and later; below that both keys are absent. On
        // 28 and later they are empty when no ids are available, and oaid is also empty when the
        // id object is not an OpenIdInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            IdInfo info = Device.getDeviceAvalidIds(context);
            if (info != null) {
                if (info instanceof OpenIdInfo) {
                    cookieParams.put("vvc_oaid", UrlConfig.urlEncode(((OpenIdInfo) info).getOpenId()));
                } else {
                    cookieParams.put("vvc_oaid", "");
                }
                cookieParams.put("vvc_vaid", UrlConfig.urlEncode(info.getVaid()));
            } else {
                cookieParams.put("vvc_oaid", "");
                cookieParams.put("vvc_vaid", "");
            }
        }
        // IMEI is added only when the login flag in the default shared preferences is set and the
        // device runs below API 29.
        if (context != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.vivo.unionsdk.IS_LOGIN", false)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                cookieParams.put("vvc_imei", UrlConfig.urlEncode(Device.getImei(context)));
            }
        }
    }

    /**
     * Each pair is its own setCookie call with path=/, so it is visible on every path of the
     * domain. A null domain or an empty map writes nothing.
     */
    private static void setCookies(String url, Map<String, String> cookies) {
        if (url == null || cookies == null || cookies.size() <= 0) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            cookieManager.setCookie(url, key + "=" + value + ";path=/;");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void clearAllCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // From API 21 removal runs asynchronously with no callback, and flush writes the cleared
        // store to disk; older releases use the deprecated synchronous call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
        }
    }

    /**
     * Never returns null: no cookies give an empty map. A name seen twice keeps its last value,
     * and pairs that "=" does not split into exactly two parts are dropped.
     */
    private static Map<String, String> parseCookies(String url) {
        String cookiesString = CookieManager.getInstance().getCookie(url);
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(cookiesString)) {
            return map;
        }
        String[] cookiePairs = cookiesString.split(";");
        for (String s : cookiePairs) {
            String[] kv;
            if (!TextUtils.isEmpty(s) && (kv = s.split("=")).length == 2) {
                map.put(kv[0].trim(), kv[1]);
            }
        }
        return map;
    }

    /**
     * Absent cookies leave the matching UserSession fields null.
     */
    public static UserSession getAccountInfo(String url) {
        Map<String, String> map = parseCookies(url);
        String openId = map.get("vivo_account_cookie_iqoo_openid");
        String subOpenId = map.get("vvf_subopenid");
        String vivoToken = map.get("vivo_account_cookie_iqoo_vivotoken");
        return new UserSession(openId, subOpenId, vivoToken);
    }

    public static AccountInfo2 getLoginInfo(String url) {
        Map<String, String> map = parseCookies(url);
        String vivoToken = map.get("vivo_account_cookie_iqoo_vivotoken");
        String openToken = map.get("vvf_opentoken");
        String subOpenId = map.get("vvf_subopenid");
        String phone = map.get("vvf_phone");
        String openId = map.get("vivo_account_cookie_iqoo_openid");
        // Logs the sub openid and the phone, but for the two tokens only whether each is present.
        LOG.d("CookieHelpers", "openid:" + subOpenId + "  hasOpenToken:" + !TextUtils.isEmpty(openToken) + "  phone:" + phone + "  hasVivoToken:" + !TextUtils.isEmpty(vivoToken));
        AccountInfo2 accountInfo = new AccountInfo2();
        accountInfo.setPhone(phone);
        accountInfo.setSubOpenId(subOpenId);
        accountInfo.setOpenToken(openToken);
        accountInfo.setVivoToken(vivoToken);
        // The main openid is set only when it differs from the sub openid, which includes exactly
        // one of them being null. When both are null or equal it stays unset.
        if (!TextUtils.equals(openId, subOpenId)) {
            accountInfo.setOpenId(openId);
        }
        return accountInfo;
    }

    /**
     * Raw cookie string for the URL, or null when the store has none for it.
     */
    public static String getCookies(String url) {
        return CookieManager.getInstance().getCookie(url);
    }
}
