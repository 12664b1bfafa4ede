package com.vivo.unionsdk.dynamic.stability;

import android.content.Context;
import android.util.Log;

import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.dynamic.client.internal.AppContextHolder;
import com.vivo.unionsdk.report.PayReporter;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.version.VersionCache;
import com.vivo.unionsdk.version.VersionInfo;

/**
 * Logs every failure handed to it and reports it as event EVENT_FAILURE. Crashes of a plug-in
 * version are counted, and a version that reaches MAX_CRASH_COUNT is revoked, so the next start
 * loads the local client.
 */
public class StabilityMonitor {
    /**
     * Event key of a failure report. custom1 kind (report, crash, error, exception), custom2 "1"
     * or "0" for the caller's fatal flag, custom3 the Throwable's toString, custom4 its stack
     * trace, custom5 the running plug-in version name (empty for the local client).
     */
    public static final String EVENT_FAILURE = "9070";
    /**
     * Crashes after which the running plug-in version is revoked.
     */
    public static final int MAX_CRASH_COUNT = 3;

    private volatile Context context;

    private StabilityMonitor() {
    }

    private static class InstanceHolder {
        private static final StabilityMonitor instance = new StabilityMonitor();
    }

    public static StabilityMonitor getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void report(Throwable t, boolean fatal) {
        send("report", t, fatal);
    }

    /**
     * Besides the report, counts the crash against the running plug-in version.
     */
    public void reportCrash(Throwable t, boolean fatal) {
        send("crash", t, fatal);
        try {
            countCrash();
        } catch (Throwable e) {
            LOG.e("StabilityMonitor", "count crash failed", e);
        }
    }

    public void reportError(Throwable t, boolean fatal) {
        send("error", t, fatal);
    }

    public void reportException(Throwable t, boolean fatal) {
        send("exception", t, fatal);
    }

    /**
     * A plug-in's own copy of this class is never given init, so it takes the context that
     * SdkHooker stored. With no context the event is dropped by PayReporter; the log remains.
     */
    private Context getContext() {
        return context != null ? context : AppContextHolder.getContext();
    }

    /**
     * The running plug-in version is the latest cached one, which ClientLoader loaded. Null
     * outside the dynamic environment.
     */
    private VersionInfo getRunningVersion(Context ctx) {
        if (ctx == null || !Helpers.isDynamicEnv()) {
            return null;
        }
        return VersionCache.getInstance(ctx).getLatest();
    }

    /**
     * Callers report from inside their catch blocks, so a failure of the report itself is only
     * logged.
     */
    private void send(String kind, Throwable t, boolean fatal) {
        LOG.e("StabilityMonitor", kind + ", fatal=" + fatal, t);
        try {
            Context ctx = getContext();
            VersionInfo running = getRunningVersion(ctx);
            PayReporter.reportEventWithParams(ctx, EVENT_FAILURE, kind, fatal ? "1" : "0", t.toString(),
                    Log.getStackTraceString(t), running == null ? "" : running.versionName);
        } catch (Throwable e) {
            LOG.e("StabilityMonitor", "report failed", e);
        }
    }

    /**
     * The count is stored as "versionName,count", so a different version starts again from 0.
     */
    private void countCrash() {
        Context ctx = getContext();
        VersionInfo running = getRunningVersion(ctx);
        if (running == null) {
            return;
        }
        SdkPreferences prefs = SdkPreferences.getInstance(ctx);
        String stored = prefs.getCrashCount();
        int count = 1;
        int sep = stored.lastIndexOf(',');
        if (sep > 0 && stored.substring(0, sep).equals(running.versionName)) {
            count += Helpers.stringToInt(stored.substring(sep + 1), 0);
        }
        LOG.e("StabilityMonitor", "plugin " + running.versionName + " crash count=" + count);
        if (count >= MAX_CRASH_COUNT) {
            LOG.e("StabilityMonitor", "revoke plugin " + running.versionName);
            VersionCache.getInstance(ctx).revoke(running.versionName);
            prefs.setCrashCount("");
        } else {
            prefs.setCrashCount(running.versionName + "," + count);
        }
    }
}
