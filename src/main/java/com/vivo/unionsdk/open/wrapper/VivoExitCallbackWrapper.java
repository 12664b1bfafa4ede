/*
 * Forwards exit cancel and exit confirm events to a wrapped VivoExitCallback, each guarded by a
 * null check so a null callback ignores both; no LOG call is made.
 */
package com.vivo.unionsdk.open.wrapper;

import com.vivo.unionsdk.open.VivoExitCallback;

public class VivoExitCallbackWrapper implements VivoExitCallback {
    private final VivoExitCallback mCallback;
    public VivoExitCallbackWrapper(VivoExitCallback callback){
        mCallback = callback;
    }

    @Override
    public void onExitCancel() {
        if (null != mCallback) {
            mCallback.onExitCancel();
        }
    }

    @Override
    public void onExitConfirm() {
        if (null != mCallback) {
            mCallback.onExitConfirm();
        }
    }
}
