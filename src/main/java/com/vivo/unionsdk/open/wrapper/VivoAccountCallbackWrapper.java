/*
 * Forwards account events from the SDK to a wrapped VivoAccountCallback: login with openId,
 * nickName and authToken, logout with a switchId, and login cancel. Each method calls LOG.d and
 * then forwards only when the inner callback is not null, so a null callback makes every event a
 * no-op apart from that call.
 */
package com.vivo.unionsdk.open.wrapper;

import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.utils.LOG;

public class VivoAccountCallbackWrapper implements VivoAccountCallback {
    private final VivoAccountCallback mInnerCallback;
    private static final String TAG = "VivoAccountCallbackWrap";
    public VivoAccountCallbackWrapper(VivoAccountCallback callback){
        mInnerCallback = callback;
    }


    @Override
    public void onVivoAccountLogin(String openId, String nickName, String authToken) {
        LOG.d(TAG, "onVivoAccountLogin..");
        if (null != mInnerCallback) {
            // openId, nickName and authToken go through unchanged, nulls included.
            mInnerCallback.onVivoAccountLogin(openId, nickName, authToken);
        }
    }

    @Override
    public void onVivoAccountLogout(int switchId) {
        LOG.d(TAG, "onVivoAccountLogout..");
        if (null != mInnerCallback) {
            // switchId is handed over unchanged.
            mInnerCallback.onVivoAccountLogout(switchId);
        }
    }

    @Override
    public void onVivoAccountLoginCancel() {
        LOG.d(TAG, "onVivoAccountLoginCancel..");
        if (null != mInnerCallback) {
            mInnerCallback.onVivoAccountLoginCancel();
        }
    }
}
