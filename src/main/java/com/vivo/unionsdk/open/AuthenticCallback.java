package com.vivo.unionsdk.open;

/**
 * Result of the game authentication.
 */
public interface AuthenticCallback {
    void verifyOk();

    void verifyFailed(int errorCode);
}
