/*
 * Picks a handler by call name: getRealNameInfo gets RealNameCallHandler, and any other name falls
 * back to DefaultCallHandler.
 */
package com.vivo.unionsdk.client.impl.call;

import com.vivo.unionsdk.open.template.SdkCall;

public class CallHandlerFactory {

    public static CallHandler create(SdkCall call) {
        switch (call.getCall()) {
            case "getRealNameInfo":
                return new RealNameCallHandler();
            default:
                break;
        }
        return new DefaultCallHandler();

    }

}
