package com.vivo.unionsdk.open;

/**
 * Told once the device ids are known, or known to be unavailable.
 */
public interface AppIdsUpdater {
    void OnIdsAvalid(IdInfo idInfo);
}
