/*
 * Signals the end of SDK initialization to a wrapped SdkInitCallback, skipping the call when none
 * was given; no LOG call is made.
 */
package com.vivo.unionsdk.open.wrapper;

import com.vivo.unionsdk.open.SdkInitCallback;

public class SdkInitCallbackWrapper implements SdkInitCallback {
    private final SdkInitCallback mCallback;
    public SdkInitCallbackWrapper(SdkInitCallback callback){
        mCallback = callback;
    }

    @Override
    public void onInitFinished() {
        if (null != mCallback) {
            mCallback.onInitFinished();
        }
    }
}
