package com.vivo.sdkplugin.callback;

import com.vivo.unionsdk.open.VivoPayInfo;

/**
 * Answer to the paid-game order query. payInfo is null when no order could be had.
 */
public interface PayInfoCallback {
    void onPayInfo(VivoPayInfo payInfo);
}
