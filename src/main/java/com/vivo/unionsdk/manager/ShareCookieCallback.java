package com.vivo.unionsdk.manager;

/**
 * Called once when CookieShareManager.syncShareCookie is done, whether or not any cookie was set.
 */
public interface ShareCookieCallback {
    void onFinish();
}
