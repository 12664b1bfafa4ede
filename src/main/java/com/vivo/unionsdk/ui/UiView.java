package com.vivo.unionsdk.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Window;

import com.vivo.unionsdk.utils.LOG;

import java.util.Map;

/**
 * One SDK screen, shown inside the host UnionActivity, which forwards its lifecycle here. params
 * are the query parameters and String extras of the intent that opened the host.
 */
public abstract class UiView {
    protected Activity activity;
    protected Map<String, String> params;
    protected String packageName;

    public UiView(Activity activity, Map<String, String> params) {
        this.activity = activity;
        this.params = params;
        this.packageName = activity.getPackageName();
    }

    protected void onCreate() {
    }

    protected void onRestart() {
    }

    protected void onDestroy() {
    }

    /**
     * True when the view consumed the key. False lets the host finish as usual.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * An ActivityInfo.SCREEN_ORIENTATION_* value for the host. SCREEN_ORIENTATION_PORTRAIT (1)
     * makes the host call lockPortraitOrientation; the default leaves the orientation alone.
     */
    protected int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Translucent activities may refuse a fixed orientation (Android 8.0), so a failure is only
     * logged.
     */
    protected void lockPortraitOrientation() {
        try {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            LOG.e("UiView", "lockPortraitOrientation exception:" + e.getMessage());
        }
    }

    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public Window getWindow() {
        return activity.getWindow();
    }

    /**
     * Finishes the host activity, which then calls onDestroy.
     */
    public void finish() {
        activity.finish();
    }
}
