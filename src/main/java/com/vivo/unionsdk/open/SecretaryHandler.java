package com.vivo.unionsdk.open;

/**
 * Secretary (message) feature state and unread message count.
 */
public interface SecretaryHandler {
    void onSecretaryEnable(boolean isOpen, int cacheState);

    void onMessageCountChanged(int messageCount);
}
