/*
 * Reports real-name lookup results to a wrapped VivoRealNameInfoCallback: success carries an
 * isRealName flag and an age, and failure carries nothing. Both methods call LOG.d and then
 * forward only when the callback is not null.
 */
package com.vivo.unionsdk.open.wrapper;

import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.utils.LOG;

public class VivoRealNameInfoCallbackWrapper implements VivoRealNameInfoCallback {
    private final VivoRealNameInfoCallback mCallback;
    private static final String TAG = "VivoRealNameInfoCallback";
    public VivoRealNameInfoCallbackWrapper(VivoRealNameInfoCallback callback){
        mCallback = callback;
    }

    @Override
    public void onGetRealNameInfoSucc(boolean isRealName, int age) {
        LOG.d(TAG, "onGetRealNameInfoSucc..");
        if (null != mCallback) {
            // isRealName and age pass through unchanged, without checks.
            mCallback.onGetRealNameInfoSucc(isRealName, age);
        }
    }

    @Override
    public void onGetRealNameInfoFailed() {
        LOG.d(TAG, "onGetRealNameInfoFailed..");
        if (null != mCallback) {
            // With a null callback a failure leaves no trace beyond the LOG.d call above.
            mCallback.onGetRealNameInfoFailed();
        }
    }
}
