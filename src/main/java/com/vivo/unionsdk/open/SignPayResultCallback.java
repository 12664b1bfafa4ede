package com.vivo.unionsdk.open;

/**
 * Result of paySign.
 */
public interface SignPayResultCallback {
    void onSignPayResult(int errorCode, String msg);
}
