package com.vivo.unionsdk.open;

/**
 * Real-name status after fillRealNameInfo.
 */
public interface FillRealNameCallback {
    void onRealNameStatus(int status);
}
