package com.vivo.unionsdk.dynamic.stability;

import android.content.Context;

import com.vivo.unionsdk.report.PayReporter;
import com.vivo.unionsdk.utils.LOG;

/**
 * Reports the client load and the plug-in download as events; values go out as custom1, custom2,
 * ... in the order listed on each key.
 */
public class StabilityReporter {
    /**
     * Client delivered to init: result code (0 dynamic, 1 local, 2 dynamic failed, 3 timeout),
     * totalMs, loadClientMs, initTaskMs, initMs.
     */
    public static final String EVENT_LOAD_TIMING = "9071";
    /**
     * Dynamic client load from a cached version: result code, version name, type.
     */
    public static final String EVENT_DYNAMIC_LOAD = "9072";
    /**
     * Plug-in download received: version code.
     */
    public static final String EVENT_DOWNLOAD = "9073";
    /**
     * Plug-in install after download: result (0 success, 1 failure), install code, version code.
     */
    public static final String EVENT_INSTALL = "9074";

    /**
     * Times of one init, in milliseconds.
     */
    public static class LoadTimingRecord {
        public long totalMs;
        public long loadClientMs;
        public long initTaskMs;
        public long initMs;

        @Override
        public String toString() {
            return "LoadTimingRecord{totalMs=" + totalMs + ", loadClientMs=" + loadClientMs
                    + ", initTaskMs=" + initTaskMs + ", initMs=" + initMs + "}";
        }
    }

    /**
     * Sent when the client is delivered, so initTaskMs and initMs, measured later, go out as they
     * stand then.
     */
    public static void report(Context context, int code, LoadTimingRecord record) {
        LOG.d("StabilityReporter", "load client, code=" + code + ", " + record);
        PayReporter.reportEventWithParams(context, EVENT_LOAD_TIMING, String.valueOf(code),
                String.valueOf(record.totalMs), String.valueOf(record.loadClientMs),
                String.valueOf(record.initTaskMs), String.valueOf(record.initMs));
    }

    public static void report(Context context, int code, String versionName, int type) {
        LOG.d("StabilityReporter", "load dynamic client, code=" + code + ", version=" + versionName + ", type=" + type);
        PayReporter.reportEventWithParams(context, EVENT_DYNAMIC_LOAD, String.valueOf(code), versionName,
                String.valueOf(type));
    }

    public static void report(Context context, String versionCode) {
        LOG.d("StabilityReporter", "download plugin, version=" + versionCode);
        PayReporter.reportEventWithParams(context, EVENT_DOWNLOAD, versionCode);
    }

    public static void report(Context context, int result, int installCode, String versionCode) {
        LOG.d("StabilityReporter", "install plugin, result=" + result + ", installCode=" + installCode + ", version=" + versionCode);
        PayReporter.reportEventWithParams(context, EVENT_INSTALL, String.valueOf(result),
                String.valueOf(installCode), versionCode);
    }
}
