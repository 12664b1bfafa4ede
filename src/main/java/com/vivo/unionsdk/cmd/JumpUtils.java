package com.vivo.unionsdk.cmd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.Map;

/**
 * Opens screens through VIEW deep links.
 */
public class JumpUtils {
    private static final String TAG = "JumpUtils";

    /**
     * Opens the SDK's screen host (ui.UnionActivity) inside package pkg. The params go into the
     * uri's query, where the host reads them.
     */
    public static void jumpToClientActivity(Activity activity, String uri, String pkg, Map<String, String> params) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlHelpers.appendParams(uri, params)));
        intent.setPackage(pkg);
        activity.startActivity(intent);
    }

    /**
     * Opens the outside game-centre app for the uri with the params appended. pkg is the calling
     * game's package, which the params already carry, so the intent is not bound to it. Without
     * a game-centre app the jump is only logged.
     */
    public static void jumpToGameCenter(Activity activity, String uri, String pkg, Map<String, String> params) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlHelpers.appendParams(uri, params)));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LOG.e(TAG, "jumpToGameCenter failed, from " + pkg, e);
        }
    }
}
