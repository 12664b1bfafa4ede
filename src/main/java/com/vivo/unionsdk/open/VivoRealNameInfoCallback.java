package com.vivo.unionsdk.open;

/**
 * Result of the real-name lookup.
 */
public interface VivoRealNameInfoCallback {
    void onGetRealNameInfoSucc(boolean isRealName, int age);

    void onGetRealNameInfoFailed();
}
