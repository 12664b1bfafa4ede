/*
 * Delivers a vibrate status to a wrapped VibrateStatusCallback; LOG.d is called on every delivery,
 * while the forwarding happens only when a callback was supplied.
 */
package com.vivo.unionsdk.open.wrapper;

import com.vivo.unionsdk.open.VibrateStatusCallback;
import com.vivo.unionsdk.utils.LOG;

public class VibrateStatusCallbackWrapper implements VibrateStatusCallback {
    private final VibrateStatusCallback mCallback;
    private static final String TAG = "VibrateStatusCallbackWr";
    public VibrateStatusCallbackWrapper(VibrateStatusCallback callback){
        mCallback = callback;
    }


    @Override
    public void onReceivedVibrateStatus(int vibrateStatus) {
        LOG.d(TAG, "onReceivedVibrateStatus..");
        if (null != mCallback) {
            // vibrateStatus is forwarded without range checks.
            mCallback.onReceivedVibrateStatus(vibrateStatus);
        }
    }
}
