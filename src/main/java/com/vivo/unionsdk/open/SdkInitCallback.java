package com.vivo.unionsdk.open;

/**
 * Told once when the SDK client has finished initSdk.
 */
public interface SdkInitCallback {
    void onInitFinished();
}
