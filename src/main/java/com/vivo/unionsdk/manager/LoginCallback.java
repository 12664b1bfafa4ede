package com.vivo.unionsdk.manager;

/**
 * Called when the login can go ahead.
 */
public interface LoginCallback {
    void onLogin();
}
