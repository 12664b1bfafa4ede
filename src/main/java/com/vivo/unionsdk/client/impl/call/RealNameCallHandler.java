/*
 * Adapts a generic SdkCall to the client's real-name query, turning either callback outcome into a
 * string map passed to the call's result callback.
 */
package com.vivo.unionsdk.client.impl.call;

import android.app.Activity;

import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;

import java.util.HashMap;

public class RealNameCallHandler implements CallHandler {

    @Override
    public void handle(ISdkClient sdkClient, SdkCall call) {
        // The call's context must be an Activity, or the cast throws before any request starts.
        sdkClient.getRealNameInfo((Activity) call.getContext(), new VivoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("success", String.valueOf(true));
                map.put("isRealName", String.valueOf(isRealName));
                map.put("age", String.valueOf(age));
                call.getCallback().onSdkResult(map);
            }

            @Override
            public void onGetRealNameInfoFailed() {
                // Failure sends only success=false, so consumers get no isRealName or age keys.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("success", String.valueOf(false));
                call.getCallback().onSdkResult(map);
            }
        });
    }

}
