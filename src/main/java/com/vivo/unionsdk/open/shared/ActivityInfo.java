package com.vivo.unionsdk.open.shared;

import android.app.Activity;

/**
 * An activity and the last lifecycle state recorded for it: 1 created, 2 started, 3 resumed, 4
 * paused, 5 stopped.
 */
public class ActivityInfo {
    public Activity mActivity;
    public int mState;

    public ActivityInfo(Activity activity, int state) {
        mActivity = activity;
        mState = state;
    }
}
