/*
 * Tracks every activity of the app by its hashCode and keeps the last lifecycle step seen for
 * each. The Application callbacks map created, started, resumed, paused and stopped to states 1 to
 * 5, and a destroy removes the entry, so the array holds only activities not yet destroyed.
 * registerCallbacks must run before anything is recorded, and subclasses override recordState to
 * react to each step.
 */
package com.vivo.unionsdk.activity.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.vivo.unionsdk.open.shared.ActivityInfo;
import com.vivo.unionsdk.utils.LOG;

/**
 * Activity记录
 */
public class ActivityRecorder {
    /**
     * Keyed by Activity.hashCode(); once an entry exists, its mState is updated in place rather
     * than the entry being replaced.
     */
    protected SparseArray<ActivityInfo> activityInfos = new SparseArray<>();
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            recordState(activity, 1);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            recordState(activity, 2);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            recordState(activity, 3);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            recordState(activity, 4);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            recordState(activity, 5);
        }

        // Saving instance state is not recorded, so the activity keeps the state from the step
        // before.
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            recordState(activity, 6);
        }
    };

    /**
     * The cast requires getApplicationContext() to return the Application, so any context of the
     * app can be passed here.
     */
    public void registerCallbacks(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void unregisterCallbacks(Context context) {
        ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    protected void recordState(Activity activity, int state) {
        int key = activity.hashCode();
        LOG.d("ActivityBaseRecorder", "record activity " + key + ", " + state);
        // 6: 已销毁
        if (state == 6) {
            activityInfos.remove(key);
        } else {
            if (activityInfos.get(key) != null) {
                activityInfos.get(key).mState = state;
            } else {
                activityInfos.put(key, new ActivityInfo(activity, state));
            }
        }
    }

    /**
     * Returns the live array itself, so callers see later updates and any change they make affects
     * recording.
     */
    public SparseArray<ActivityInfo> getActivityInfos() {
        return activityInfos;
    }
}
