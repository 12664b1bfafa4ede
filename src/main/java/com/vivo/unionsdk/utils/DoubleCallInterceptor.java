package com.vivo.unionsdk.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops repeated calls: the same key again within one second of the call that went through is
 * intercepted.
 */
public class DoubleCallInterceptor {
    private static final long INTERVAL_MS = 1000;
    private static final Map<String, Long> lastCallTimes = new HashMap<>();

    /**
     * Returns true when the key went through less than 1000 ms ago. Only calls that go through
     * restart the window, so intercepted repeats do not extend it.
     */
    public static synchronized boolean intercept(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastCallTimes.get(key);
        if (last != null && now - last < INTERVAL_MS) {
            return true;
        }
        lastCallTimes.put(key, now);
        return false;
    }
}
