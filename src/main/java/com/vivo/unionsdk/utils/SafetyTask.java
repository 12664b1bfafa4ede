package com.vivo.unionsdk.utils;

import com.vivo.unionsdk.dynamic.stability.StabilityMonitor;

/**
 * A Runnable that never lets a failure escape: anything doTask throws is logged and handed to
 * StabilityMonitor as a non-fatal exception.
 */
public abstract class SafetyTask implements Runnable {

    public abstract void doTask();

    @Override
    public void run() {
        try {
            doTask();
        } catch (Throwable t) {
            LOG.e("SafetyTask", "task failed", t);
            StabilityMonitor.getInstance().reportException(t, false);
        }
    }
}
