/*
 * Relays a signed-payment result code and message to a wrapped SignPayResultCallback, calling
 * LOG.d first and forwarding only when the callback is not null.
 */
package com.vivo.unionsdk.open.wrapper;

import com.vivo.unionsdk.open.SignPayResultCallback;
import com.vivo.unionsdk.utils.LOG;

public class SignPayResultCallbackWrapper implements SignPayResultCallback {
    private final SignPayResultCallback mCallback;
    private static final String TAG = "SignPayResultCallbackWr";
    public SignPayResultCallbackWrapper(SignPayResultCallback callback){
        mCallback = callback;
    }


    @Override
    public void onSignPayResult(int errorCode, String msg) {
        LOG.d(TAG, "onSignPayResult..");
        if (null != mCallback) {
            // A null msg is passed on as is.
            mCallback.onSignPayResult(errorCode, msg);
        }
    }
}
