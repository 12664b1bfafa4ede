package com.vivo.unionsdk.client.impl.call;

import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;

/**
 * Runs one SdkCall on the client and answers through the call's callback.
 */
public interface CallHandler {
    void handle(ISdkClient sdkClient, SdkCall call);
}
