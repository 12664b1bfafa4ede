/*
 * Delivers a payment result, an int code and an OrderResultInfo, to a wrapped VivoPayCallback;
 * LOG.d runs on each result, and the forward happens only when the inner callback is not null.
 */
package com.vivo.unionsdk.open.wrapper;

import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.utils.LOG;

public class VivoPayCallbackWrapper implements VivoPayCallback {
    private final VivoPayCallback mInnerCallback;
    private static final String TAG = "VivoPayCallbackWrapper";
    public VivoPayCallbackWrapper(VivoPayCallback callback){
        mInnerCallback = callback;
    }

    @Override
    public void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo) {
        LOG.d(TAG, "onVivoPayResult..");
        if (null != mInnerCallback) {
            mInnerCallback.onVivoPayResult(resultCode, orderResultInfo);
        }
    }
}
