/*
 * Forwards a community result, a success flag with clientId and data, to a wrapped
 * VivoCommunityCallback; LOG.d is called first, and nothing else happens if the callback is null.
 */
package com.vivo.unionsdk.open.wrapper;

import com.vivo.unionsdk.open.VivoCommunityCallback;
import com.vivo.unionsdk.utils.LOG;

public class VivoCommunityCallbackWrapper implements VivoCommunityCallback {
    private final VivoCommunityCallback mInnerCallback;
    private static final String TAG = "VivoCommunityCallbackWr";
    public VivoCommunityCallbackWrapper(VivoCommunityCallback callback){
        mInnerCallback = callback;
    }


    @Override
    public void onCommunityResult(boolean success, String clientId, String data) {
        LOG.d(TAG, "onCommunityResult..");
        if (null != mInnerCallback) {
            // clientId and data are not checked for null.
            mInnerCallback.onCommunityResult(success, clientId, data);
        }
    }
}
