package com.vivo.unionsdk.client.impl.call;

import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;

/**
 * Answers every call name without a handler of its own: success "false" and msg "not supported".
 */
public class DefaultCallHandler implements CallHandler {

    @Override
    public void handle(ISdkClient sdkClient, SdkCall call) {
        LOG.d("DefaultCallHandler", "call not supported: " + call.getCall());
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("success", String.valueOf(false));
        map.put("msg", "not supported");
        call.getCallback().onSdkResult(map);
    }

}
