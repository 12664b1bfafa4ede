package com.vivo.unionsdk.open;

/**
 * Generic result of sendCommand.
 */
public interface VivoCallback {
    void onCallbackResult(String code, String message, String data);
}
