package com.vivo.unionsdk.open;

/**
 * Receives the channel info read for the game, or null.
 */
public interface ChannelInfoCallback {
    void onReadResult(String data);
}
