package com.vivo.unionsdk.manager.lifecycle;

/**
 * Told of each game state (1 to 7) that GameLifecycleManager sets.
 */
public interface ActivityStateListener {
    void onStateChanged(int state);
}
