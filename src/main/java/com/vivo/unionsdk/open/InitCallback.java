package com.vivo.unionsdk.open;

/**
 * The game's init callback as passed to initSdk. The SDK stores it on VivoConfigInfo and hands it
 * on; it declares no events.
 */
public interface InitCallback {
}
