package com.vivo.sdkplugin.callback;

/**
 * Answer to an authentication query: the companion app's result code, 0 when the game may run.
 */
public interface VerifyCallback {
    void onVerifyResult(int resultCode);
}
