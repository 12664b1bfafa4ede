/*
 * Relays a real-name status to a wrapped FillRealNameCallback; with a null callback the call ends
 * after LOG.d and has no other effect.
 */
package com.vivo.unionsdk.open.wrapper;

import com.vivo.unionsdk.open.FillRealNameCallback;
import com.vivo.unionsdk.utils.LOG;

public class FillRealNameCallbackWrapper implements FillRealNameCallback {
    private final FillRealNameCallback mCallback;
    private static final String TAG = "FillRealNameCallbackWra";
    public FillRealNameCallbackWrapper(FillRealNameCallback callback){
        mCallback = callback;
    }

    @Override
    public void onRealNameStatus(int status) {
        LOG.d(TAG, "onRealNameStatus..");
        // status reaches the callback unchanged.
        if (null != mCallback) {
            mCallback.onRealNameStatus(status);
        }
    }
}
