package com.vivo.unionsdk.network;

import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts requests: each runs as a NetworkTask on ThreadUtils' worker pool, and the listener is
 * called on that worker thread.
 */
public class DataRequest {
    private static final int METHOD_POST = 0;

    /**
     * POSTs params form-encoded (with the signature added) to url.
     */
    public static void request(String url, Map<String, String> params, DataLoadListener listener,
                               BaseResponseParser parser) {
        request(url, METHOD_POST, params, listener, parser);
    }

    /**
     * method 1 is GET, which carries the params (with the signature added) in its query; anything
     * else POSTs them. A null params map sends none. The params are copied, so the caller's map is
     * left as it was.
     */
    public static void request(String url, int method, Map<String, String> params, DataLoadListener listener,
                               BaseResponseParser parser) {
        HashMap<String, String> copy = params == null ? null : new HashMap<>(params);
        ThreadUtils.runOnWorkerThread(new NetworkTask(copy, method, url, listener, parser));
    }
}
