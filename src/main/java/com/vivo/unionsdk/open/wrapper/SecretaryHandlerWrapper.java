/*
 * Forwards two kinds of events to a wrapped SecretaryHandler: an enable state together with a
 * cache state, and a change in message count. Each method calls LOG.d before checking that the
 * handler is not null.
 */
package com.vivo.unionsdk.open.wrapper;

import com.vivo.unionsdk.open.SecretaryHandler;
import com.vivo.unionsdk.utils.LOG;

public class SecretaryHandlerWrapper implements SecretaryHandler {
    private final SecretaryHandler mCallback;
    private static final String TAG = "SecretaryHandlerWrapper";
    public SecretaryHandlerWrapper(SecretaryHandler callback){
        mCallback = callback;
    }


    @Override
    public void onSecretaryEnable(boolean isOpen, int cacheState) {
        LOG.d(TAG, "onSecretaryEnable..");
        if (null != mCallback) {
            mCallback.onSecretaryEnable(isOpen, cacheState);
        }
    }

    @Override
    public void onMessageCountChanged(int messageCount) {
        LOG.d(TAG, "onMessageCountChanged..");
        // messageCount is forwarded with no bound check.
        if (null != mCallback) {
            mCallback.onMessageCountChanged(messageCount);
        }
    }
}
