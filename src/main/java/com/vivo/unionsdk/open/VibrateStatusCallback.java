package com.vivo.unionsdk.open;

/**
 * Vibrate status of the device.
 */
public interface VibrateStatusCallback {
    void onReceivedVibrateStatus(int vibrateStatus);
}
