/*
 * Stores a WebView login cookie string encrypted per openId and later replays it into the WebView
 * CookieManager for a fixed account domain. updateShareCookie encrypts the string under the
 * account's openId and records that openId as the last account. syncShareCookie takes the openId
 * from the domain's login info, falling back to that last account, then decrypts the string,
 * writes each pair back and flushes. The application context is held statically and replaced on
 * every getInstance call.
 */
package com.vivo.unionsdk.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.vivo.sdkplugin.account.AccountInfo2;
import com.vivo.unionsdk.cookie.CookieHelpers;
import com.vivo.unionsdk.utils.CookieEncryptUtil;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

public class CookieShareManager {
    private static Context appContext;

    private static final class CookieShareManagerHolder {
        private static final CookieShareManager instance = new CookieShareManager();
    }

    public static CookieShareManager getInstance(Context context) {
        appContext = context.getApplicationContext();
        return CookieShareManagerHolder.instance;
    }

    private CookieShareManager() {
    }

    /**
     * Only segments with exactly one "=" survive: "a=1; b=2=3; c" yields {a=1}, since "b=2=3"
     * splits into three parts and "c" into one. Keys are trimmed, values are not.
     */
    private static Map<String, String> parseCookieString(String cookieStr) {
        Map<String, String> cookieMap = new HashMap<>();
        if (TextUtils.isEmpty(cookieStr)) {
            return cookieMap;
        }
        String[] cookies = cookieStr.split(";");
        for (String cookiePair : cookies) {
            if (TextUtils.isEmpty(cookiePair)) {
                continue;
            }

            final String[] keyValue = cookiePair.split("=");
            if (keyValue.length == 2) {
                cookieMap.put(keyValue[0].trim(), keyValue[1]);
            }
        }
        return cookieMap;
    }

    public boolean updateShareCookie(AccountInfo2 accountInfo, String cookieStr) {
        String openId = null;
        if (accountInfo != null) {
            openId = accountInfo.getOpenId();
        }
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(cookieStr)) {
            return false;
        }
        boolean success = false;
        try {
            // The last account is recorded even when encrypt returns false; only an exception
            // skips it.
            success = CookieEncryptUtil.encrypt(appContext, openId, cookieStr);
            CookieEncryptUtil.updateLastAccount(appContext, openId);
        } catch (Exception e) {
            success = false;
            LOG.i("CookieShareManager", "updateShareCookie failed error = " + e.toString());
        }
        return success;
    }

    public void syncShareCookie(ShareCookieCallback cb) {
        if (cb == null) {
            return;
        }
        String openId = null;
        AccountInfo2 accountInfo = CookieHelpers.getLoginInfo(".union-account.example");
        // Missing login info leaves openId null and ends below; only an account with an empty
        // openId falls back to the last stored account and reports its token state.
        if (accountInfo != null) {
            openId = accountInfo.getOpenId();
            if (TextUtils.isEmpty(openId)) {
                openId = CookieEncryptUtil.getLastAccount(appContext);
                LOG.i("CookieShareManager", "syncShareCookie other mainOpenId = " + openId);
                WebManager.getInstance().reportTokenState(openId);
            }
        }
        if (TextUtils.isEmpty(openId)) {
            LOG.i("CookieShareManager", "syncShareCookie mainOpenId is empty !");
            cb.onFinish();
            return;
        }

        // The finally block calls onFinish on every path from here, including the early return for
        // an empty decrypted cookie and any exception.
        try {
            String cookie = CookieEncryptUtil.decrypt(appContext, openId);
            if (TextUtils.isEmpty(cookie)) {
                return;
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            Map<String, String> cookieMap = parseCookieString(cookie);
            for (Map.Entry<String, String> entry : cookieMap.entrySet()) {

                cookieManager.setCookie(".union-account.example", entry.getKey() + "=" + entry.getValue());
            }
            // flush is only available from API 21, so older releases skip the explicit write.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().flush();
            }
        } catch (Exception e) {
            LOG.e("CookieShareManager", "set cookie error = " + e.toString());
        } finally {
            cb.onFinish();
        }
    }

    public String getLastAccount() {
        return CookieEncryptUtil.getLastAccount(appContext);
    }
}
