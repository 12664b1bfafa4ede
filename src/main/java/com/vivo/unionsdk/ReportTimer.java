/*
 * Measures how long a session runs and reports it through PayReporter, keeping the running total
 * in AccountStore. Nothing happens until initHandler obtains a Handler. That call also runs start,
 * which first reports any usage left stored, then sends a start event and begins a five-minute
 * tick chain. Each tick adds the time since lastStartTime to the store and opens a new interval.
 * stop adds the last slice and reports whatever total is stored.
 */
package com.vivo.unionsdk;

import android.content.Context;
import android.os.Handler;

import com.vivo.unionsdk.report.HandlerFactory;
import com.vivo.unionsdk.report.PayReporter;

import java.util.HashMap;
import java.util.Map;

public class ReportTimer {

    private Context context;

    /**
     * Chooses the report key codes: 0 uses "024" and "025", any other value uses "108" and "109".
     */
    private int type;

    private Handler handler;

    private boolean stopped = true;

    private boolean paused = false;

    /**
     * Wall-clock start of the interval not yet added to the store; 0 means no interval is open.
     */
    private long lastStartTime = 0L;

    private Runnable tickRunnable;

    public ReportTimer(Context context, int type) {
        this.context = context;
        this.type = type;
        // One tick stores the elapsed slice, opens a new interval at the current time and posts
        // itself again, so the chain runs until cancelTick removes it.
        this.tickRunnable = new Runnable() {
            @Override
            public void run() {
                ReportTimer.this.accumulateUsage();
                ReportTimer.this.lastStartTime = System.currentTimeMillis();
                ReportTimer.this.scheduleTick();
            }
        };
    }

    private void flushStoredUsage() {
        // A stored total of 0 (also the default when absent) or less sends no report and leaves
        // the store untouched.
        long usage = AccountStore.getInstance(this.context).getStoredUsage(0L);
        if (usage > 0L) {
            String userId = AccountStore.getInstance(this.context).getUserId();
            if (this.type == 0) {
                Map<String, String> map = new HashMap<>();
                map.put("startTime", String.valueOf(System.currentTimeMillis()));
                map.put("key", "025");
                map.put("value", String.valueOf(usage));
                PayReporter.reportWithCode(map, this.context, this.type, this.context.getPackageName(), userId);
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("startTime", String.valueOf(System.currentTimeMillis()));
                map.put("key", "109");
                map.put("value", String.valueOf(usage));
                PayReporter.reportWithCode(map, this.context, this.type, this.context.getPackageName(), userId);
            }
            AccountStore.getInstance(this.context).clearStoredUsage();
            AccountStore.getInstance(this.context).resetUsage();
        }
    }

    private void accumulateUsage() {
        // Example: lastStartTime 1000 and now 301000 give 300000 ms added. Requiring lastStartTime
        // > 0 avoids a huge delta measured from 0, and a delta of 0 or less is ignored.
        long delta = System.currentTimeMillis() - this.lastStartTime;
        if (delta > 0L && this.lastStartTime > 0L) {
            AccountStore.getInstance(this.context).addUsage(delta);
        }
    }

    // Ticks every five minutes to store the usage time gathered so far
    private void scheduleTick() {
        if (this.handler == null) {
            return;
        } else {
            this.handler.postDelayed(this.tickRunnable, 300000L);
        }
    }

    private void cancelTick() {
        if (this.handler == null) {
            return;
        } else {
            this.handler.removeCallbacks(this.tickRunnable);
        }
    }

    /**
     * Only the first call creates the Handler and starts timing; later calls see the handler set
     * and do nothing.
     */
    public void initHandler() {
        if (this.handler == null) {
            this.handler = HandlerFactory.getInstance(this.context).newHandler();
            start();
        }
    }

    public void start() {
        if (this.handler == null) {
            return;
        } else {
            this.stopped = false;
            // Runs before lastStartTime is reset, so usage left from an earlier session is
            // reported ahead of the start event.
            flushStoredUsage();
            this.lastStartTime = System.currentTimeMillis();
            if (this.type == 0) {
                Map<String, String> map = new HashMap<>();
                map.put("startTime", String.valueOf(System.currentTimeMillis()));
                map.put("key", "024");
                map.put("value", "--");
                PayReporter.reportWithCode(map, this.context, this.type, this.context.getPackageName(), null);
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("startTime", String.valueOf(System.currentTimeMillis()));
                map.put("key", "108");
                map.put("value", "--");
                PayReporter.reportWithCode(map, this.context, this.type, this.context.getPackageName(), null);
            }
            scheduleTick();
        }
    }

    public void pause() {
        if (this.handler == null) {
            return;
        }
        if (this.paused) {
            return;
        } else {
            this.paused = true;
            // Keeps the time since start and replaces its tick chain rather than adding one.
            accumulateUsage();
            this.lastStartTime = System.currentTimeMillis();
            cancelTick();
            scheduleTick();
        }
    }

    public void resume() {
        if (this.handler == null) {
            return;
        }
        if (!this.paused) {
            return;
        } else {
            this.paused = false;
            cancelTick();
            accumulateUsage();
            // With lastStartTime at 0, later accumulateUsage calls add nothing until start or
            // pause opens a new interval.
            this.lastStartTime = 0L;
        }
    }

    public void stop() {
        if (this.handler == null) {
            return;
        }
        // Cancelled first so no tick adds a slice after the last one. Zeroing lastStartTime makes
        // a repeated stop add nothing twice.
        cancelTick();
        this.stopped = true;
        accumulateUsage();
        this.lastStartTime = 0L;
        flushStoredUsage();
    }

    public boolean isStopped() {
        return this.stopped;
    }
}
