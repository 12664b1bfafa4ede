package com.vivo.unionsdk.open.template;

import android.content.Context;

import java.util.Map;

/**
 * A call made by name through ISdkClient.doCall. The result comes back to the callback as a string
 * map; which keys it holds depends on the call.
 */
public class SdkCall {
    private final Context context;
    private final String call;
    private final Callback callback;

    /**
     * Some calls need an Activity as the context (getRealNameInfo casts it).
     */
    public SdkCall(Context context, String call, Callback callback) {
        this.context = context;
        this.call = call;
        this.callback = callback;
    }

    public String getCall() {
        return call;
    }

    public Context getContext() {
        return context;
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * Receives the result of one SdkCall.
     */
    public interface Callback {
        void onSdkResult(Map<String, String> result);
    }
}
