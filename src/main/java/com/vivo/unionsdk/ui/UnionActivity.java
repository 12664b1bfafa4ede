/*
 * Builds a string parameter map from the launching intent, turns it into at most one UiView, sets
 * that view's screen orientation, and then passes the activity's restart, destroy, back and
 * permission callbacks on to it. The view is the only state kept. It stays null when no view could
 * be created, so each callback checks it before use.
 */
package com.vivo.unionsdk.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import com.vivo.sdkplugin.dialog.AntiAddictionActivity;
import com.vivo.sdkplugin.dialog.AuthenticActivity;
import com.vivo.unionsdk.cookie.WebActivity;
import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;
import com.vivo.unionsdk.module.ModuleManager;
import com.vivo.unionsdk.module.SdkModule;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * Host of the SDK's screens, reached by the deep links gameunion://, unionsdk:// and
 * unionapp://union.example/openjump inside the game's own package. The intent's query
 * parameters and String extras (extras win) become the params; j_type picks the view: 1001
 * WebActivity, 1002 AuthenticActivity, 1004 AntiAddictionActivity, any other the first view a
 * registered SdkModule creates. Without a view the host finishes at once.
 */
public class UnionActivity extends PluginActivity {
    private static final String TAG = "UnionActivity";

    /**
     * Assigned only in onCreate. It is null only in an instance that finishes straight away.
     */
    private UiView uiView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> params = readParams(getIntent());
        // A missing or non-numeric j_type becomes -1, which matches no case, so only the
        // registered modules are asked. For example, j_type "abc" gives -1.
        uiView = createView(Helpers.stringToInt(params.get("j_type"), -1), params);
        LOG.d(TAG, "onCreate, j_type = " + params.get("j_type") + ", view = " + uiView);
        // Finishing before any view call means the later callbacks, which still run while the
        // activity is torn down, find null and do nothing.
        if (uiView == null) {
            finish();
            return;
        }
        // The orientation is set before uiView.onCreate runs. Portrait goes through the view's own
        // lock. SCREEN_ORIENTATION_UNSPECIFIED (-1) leaves the activity as declared. Any other
        // value is requested directly.
        int orientation = uiView.getScreenOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            uiView.lockPortraitOrientation();
        } else if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(orientation);
        }
        uiView.onCreate();
    }

    private Map<String, String> readParams(Intent intent) {
        Map<String, String> params = new HashMap<String, String>();
        Uri data = intent.getData();
        // Uri.getQueryParameterNames throws on opaque URIs such as mailto:, so those are skipped
        // here. A name given twice keeps only its first value.
        if (data != null && data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) {
                params.put(name, data.getQueryParameter(name));
            }
        }
        Bundle extras = intent.getExtras();
        // Extras are read after the query, so an extra with the same key overwrites the query
        // value. Extras that are not Strings, such as an int j_type, are dropped and never reach
        // createView.
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    params.put(key, (String) value);
                }
            }
        }
        return params;
    }

    private UiView createView(int jType, Map<String, String> params) {
        switch (jType) {
            case 1001:
                return new WebActivity(this, params);
            case 1002:
                return new AuthenticActivity(this, params);
            case 1004:
                return new AntiAddictionActivity(this, params);
            default:
                // Modules are asked in the order getModules returns them, and the first non-null
                // view wins. If every module returns null, the activity finishes.
                for (SdkModule module : ModuleManager.getInstance().getModules()) {
                    UiView view = module.createDialog(jType, this, params);
                    if (view != null) {
                        return view;
                    }
                }
                return null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (uiView != null) {
            uiView.onRestart();
        }
    }

    @Override
    protected void onDestroy() {
        // The view is torn down before the activity's own teardown in super.onDestroy.
        if (uiView != null) {
            uiView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the view returns true, the press is consumed. Otherwise the super class handles it.
        if (uiView != null && uiView.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (uiView != null) {
            uiView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
