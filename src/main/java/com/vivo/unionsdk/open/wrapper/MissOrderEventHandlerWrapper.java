/*
 * Hands a list of OrderResultInfo to a wrapped MissOrderEventHandler, doing nothing when the
 * handler is null, and makes no LOG call.
 */
package com.vivo.unionsdk.open.wrapper;

import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;

import java.util.List;

public class MissOrderEventHandlerWrapper implements MissOrderEventHandler {
    private final MissOrderEventHandler mHandler;
    public MissOrderEventHandlerWrapper(MissOrderEventHandler  handler){
        mHandler = handler;
    }

    @Override
    public void process(List<OrderResultInfo> list) {
        // The same list reference goes through, empty or null, without a copy.
        if (null != mHandler) {
            mHandler.process(list);
        }
    }
}
