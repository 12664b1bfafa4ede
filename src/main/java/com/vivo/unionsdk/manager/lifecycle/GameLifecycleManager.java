/*
 * Holds a single integer lifecycle state and passes changes to registered listeners. setState
 * notifies listeners synchronously on the calling thread and skips repeated values. addListener
 * instead replays a fixed sequence of states on the UI thread so that a late listener catches up.
 * Activity tracking is delegated to an ActivityStateRecorder, which init wires up.
 */
package com.vivo.unionsdk.manager.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.vivo.unionsdk.activity.lifecycle.ActivityStateRecorder;
import com.vivo.unionsdk.open.shared.ActivityInfo;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class GameLifecycleManager {
    private static class GameInstanceHolder {
        private static final GameLifecycleManager instance = new GameLifecycleManager();
    }

    public static GameLifecycleManager getInstance() {
        return GameInstanceHolder.instance;
    }

    private int state = 1;
    private List<ActivityStateListener> listeners = new ArrayList<ActivityStateListener>();

    private ActivityStateRecorder lifecycleTracker;

    private GameLifecycleManager() {
        lifecycleTracker = new ActivityStateRecorder();
    }

    // Replays the states leading up to the current one to a newly added listener
    private void notifyCurrentState(ActivityStateListener listener) {
        // Captured now so the replay reflects the state at registration, even if the state changes
        // before the UI task runs. Example: state 4 replays 1, 2, 3, 4, while state 5 replays 1,
        // 2, 3 and state 6 replays 1, 2, without the current value itself.
        final int currentState = state;

        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                listener.onStateChanged(1);
                if (currentState == 2 || currentState == 6) {
                    listener.onStateChanged(2);
                }

                if (currentState == 3 || currentState == 5) {
                    listener.onStateChanged(2);
                    listener.onStateChanged(3);
                }

                if (currentState == 4) {
                    listener.onStateChanged(2);
                    listener.onStateChanged(3);
                    listener.onStateChanged(4);
                }
            }
        });
    }

    public int getState() {
        return state;
    }

    public void init(Context context, SparseArray<ActivityInfo> activities) {
        lifecycleTracker.registerCallbacks(context);
        lifecycleTracker.restorePrevActivities(activities);
    }

    /**
     * The replay runs even when the listener is already present, so a repeated add receives the
     * sequence again.
     */
    public void addListener(ActivityStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        notifyCurrentState(listener);
    }

    public void removeListener(ActivityStateListener listener) {
        listeners.remove(listener);
    }

    public void setState(int state) {
        if (this.state == state) {
            LOG.d("GameLifecycleManager", "emit lifecycle same event = " + state);
            return;
        }
        this.state = state;
        LOG.d("GameLifecycleManager", "emit lifecycle event = " + state);
        // Iterating a copy lets a listener add or remove listeners inside onStateChanged without a
        // ConcurrentModificationException.
        List<ActivityStateListener> listenersCopy = new ArrayList<ActivityStateListener>(listeners);
        for (ActivityStateListener listener : listenersCopy) {
            listener.onStateChanged(state);
        }
    }

    public Activity getCurrentActivity() {
        return lifecycleTracker.getCurrentActivity();
    }
}
