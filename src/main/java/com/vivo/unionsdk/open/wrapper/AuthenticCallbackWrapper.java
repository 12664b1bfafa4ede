/*
 * Forwards verification results to a wrapped AuthenticCallback, which may be null; each method
 * calls LOG.d first, then passes the call on unchanged only if a callback is held.
 */
package com.vivo.unionsdk.open.wrapper;

import com.vivo.unionsdk.open.AuthenticCallback;
import com.vivo.unionsdk.utils.LOG;

public class AuthenticCallbackWrapper implements AuthenticCallback {
    private final AuthenticCallback mCallback;
    private static final String TAG = "AuthenticCallbackWrappe";
    public AuthenticCallbackWrapper(AuthenticCallback callback){
        mCallback = callback;
    }

    @Override
    public void verifyOk() {
        LOG.d(TAG, "verifyOk..");
        if (null != mCallback) {
            mCallback.verifyOk();
        }
    }

    @Override
    public void verifyFailed(int errorCode) {
        LOG.d(TAG, "verifyFailed..");
        // errorCode is handed over as given, with no range check.
        if (null != mCallback) {
            mCallback.verifyFailed(errorCode);
        }
    }
}
