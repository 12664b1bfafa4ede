/*
 * Tracks activities like its base class, adds which one last resumed, and turns lifecycle events
 * into GameLifecycleManager states. restorePrevActivities seeds the map from an earlier record and
 * subscribes to the manager; when the manager reaches state 2, this recorder unsubscribes and
 * replays. recordState notes the resumed key, updates the map through the base class, and then may
 * call setState several times for one event unless the manager is at state 1.
 */
package com.vivo.unionsdk.activity.lifecycle;

import android.app.Activity;
import android.util.SparseArray;

import com.vivo.unionsdk.ActivityWhitelist;
import com.vivo.unionsdk.manager.lifecycle.ActivityStateListener;
import com.vivo.unionsdk.manager.lifecycle.GameLifecycleManager;
import com.vivo.unionsdk.open.shared.ActivityInfo;
import com.vivo.unionsdk.utils.LOG;

/**
 * Activity生命周期记录
 */
public class ActivityStateRecorder extends ActivityRecorder implements ActivityStateListener {
    /**
     * Both keys start at 0 and are only ever overwritten, so after a destroy they can name a key
     * that is no longer mapped, and lookups then return null.
     */
    private int resumedKey;
    private int pausedKey;

    public void restorePrevActivities(SparseArray<ActivityInfo> prevActivities) {
        for (int i = 0; i < prevActivities.size(); ++i) {
            int key = prevActivities.keyAt(i);
            LOG.d("ActivityStateRecorder", "record prev activity " + key);
            // Entries already recorded here win. Only new keys are copied, and each copied one in
            // state 3 moves resumedKey, so the last such one in array order wins.
            if (activityInfos.get(key) == null) {
                activityInfos.put(key, prevActivities.valueAt(i));
                if (prevActivities.valueAt(i).mState == 3) {
                    resumedKey = key;
                }
            }
        }
        GameLifecycleManager.getInstance().addListener(this);
    }

    @Override
    protected void recordState(Activity activity, int state) {
        int key = activity.hashCode();
        // Read before the map is updated, so it is true only when the map was empty, for example
        // on the first onActivityCreated.
        boolean noPrev = activityInfos.size() == 0;
        boolean pausePredicted = false;
        boolean stopPredicted = false;
        // The ActivityWhitelist.isUntrustedActivity check decides which key a resume sets, and the
        // same check later decides whether setState(4) is called.
        if (state == 3) {
            if(ActivityWhitelist.isUntrustedActivity(activity.getClass().getCanonicalName())) {
                LOG.d("ActivityStateRecorder", "ensure resumed");
                resumedKey = key;
            } else {
                LOG.d("ActivityStateRecorder", "ensure paused");
                pausedKey = key;
            }
        } else
        if (resumedKey == key && state == 5) {
            LOG.d("ActivityStateRecorder", "predict stop");
            stopPredicted = true;
        } else if (resumedKey == key && state == 4) {
            //需要预测PAUSE事件
            LOG.d("ActivityStateRecorder", "predict pause");
            pausePredicted = true;
        }
        LOG.i("ActivityStateRecorder", "record, key = " + key + ", life = " + state);
        super.recordState(activity, state);
        //状态为1时不再通知
        if (GameLifecycleManager.getInstance().getState() == 1) {
            return;
        }
        if (noPrev) {
            GameLifecycleManager.getInstance().setState(3);
        }
        if (stopPredicted) {
            GameLifecycleManager.getInstance().setState(7);
        }
        if (pausePredicted) {
            GameLifecycleManager.getInstance().setState(5);
        } else {
            if (state == 3 && ActivityWhitelist.isUntrustedActivity(activity.getClass().getCanonicalName())) {
                GameLifecycleManager.getInstance().setState(4);
            }
        }
        // Reached after destroying the last entry; with one activity left, neither a prediction
        // nor noPrev applies, so 6 is the only call.
        if(activityInfos.size() == 0) {
            GameLifecycleManager.getInstance().setState(6);
        }
    }

    /**
     * Falls back to the paused key, then to null, when the resumed entry is gone.
     */
    public Activity getCurrentActivity() {
        ActivityInfo resumedInfo = activityInfos.get(resumedKey);
        LOG.d("ActivityStateRecorder", "key=" + resumedKey + ", activity=" + resumedInfo);
        if (resumedInfo != null) {
            return resumedInfo.mActivity;
        }

        ActivityInfo pausedInfo = activityInfos.get(pausedKey);
        if (pausedInfo != null) {
            return pausedInfo.mActivity;
        }

        return null;
    }

    @Override
    public void onStateChanged(int state) {
        if (state == 2) {
            // Unsubscribing first makes this a one-shot replay.
            GameLifecycleManager.getInstance().removeListener(this);
            if (activityInfos.size() > 0) {
                GameLifecycleManager.getInstance().setState(3);
            }
            if (activityInfos.get(resumedKey) != null) {
                GameLifecycleManager.getInstance().setState(4);
            }
        }
    }
}
