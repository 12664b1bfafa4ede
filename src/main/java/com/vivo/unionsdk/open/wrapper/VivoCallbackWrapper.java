/*
 * Passes a generic result made of code, message and data strings to a wrapped VivoCallback,
 * calling LOG.d first and forwarding only when a callback was given.
 */
package com.vivo.unionsdk.open.wrapper;

import com.vivo.unionsdk.open.VivoCallback;
import com.vivo.unionsdk.utils.LOG;

public class VivoCallbackWrapper implements VivoCallback {
    private final VivoCallback mCallback;
    private static final String TAG = "VivoCallbackWrapper";
    public VivoCallbackWrapper(VivoCallback callback){
        mCallback = callback;
    }

    @Override
    public void onCallbackResult(String code, String message, String data) {
        LOG.d(TAG, "onCallbackResult..");
        if (null != mCallback) {
            mCallback.onCallbackResult(code, message, data);
        }
    }
}
