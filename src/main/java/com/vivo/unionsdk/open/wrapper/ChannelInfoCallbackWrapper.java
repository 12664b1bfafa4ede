/*
 * Passes a channel-info read result to a wrapped ChannelInfoCallback, calling LOG.d first and
 * forwarding only when the callback given at construction is not null.
 */
package com.vivo.unionsdk.open.wrapper;

import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.utils.LOG;

public class ChannelInfoCallbackWrapper implements ChannelInfoCallback {
    private final ChannelInfoCallback mCallback;
    private static final String TAG = "ChannelInfoCallbackWrap";
    public ChannelInfoCallbackWrapper(ChannelInfoCallback callback){
        mCallback = callback;
    }


    @Override
    public void onReadResult(String data) {
        LOG.d(TAG, "onReadResult..");
        // A null data string is forwarded as is.
        if (null != mCallback) {
            mCallback.onReadResult(data);
        }
    }
}
