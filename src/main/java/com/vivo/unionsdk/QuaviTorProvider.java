/*
 * Uses the content provider's onCreate, which Android runs at process start, to launch SDK setup
 * from manifest meta-data. onCreate checks an SDK marker value, reads the app id and app type
 * through the helper methods, then passes the application context and a config to SdkInitManager.
 */
package com.vivo.unionsdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.unionsdk.clientinit.SdkInitManager;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.utils.LOG;

public class QuaviTorProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Without a context nothing can be read, so setup is skipped but true is still returned.
        if (getContext() == null) {
            LOG.e("QuaviTorProvider", "onCreate, context is null!");
            return true;
        } else if (!TextUtils.equals("4.7.7.1", getMetaDataValue("vivo_union_sdk"))) {
            throw new IllegalArgumentException("Have you ever remove \"vivo_union_sdk\" meta-data in your AndroidManifest.xml?");
        } else {
            String appId = getMetaDataValue("quaviTorAppId");
            if (!TextUtils.isEmpty(appId)) {
                int appType = getAppTypeMetaData("quaviTorAppType");
                LOG.d("QuaviTorProvider", "onCreate, application = " + getContext().getApplicationContext());
                LOG.d("QuaviTorProvider", "onCreate, pkg = " + getContext().getApplicationContext().getPackageName());
                VivoConfigInfo vivoConfigInfo = new VivoConfigInfo();
                vivoConfigInfo.setPassPrivacy(false);
                vivoConfigInfo.setAppType(appType);
                SdkInitManager.getInstance().init(getContext().getApplicationContext(), appId, vivoConfigInfo);
                return true;
            }
            // Reached only when appId is null or empty.
            throw new IllegalArgumentException("Have you ever declared \"quaviTorAppId\" meta-data in your AndroidManifest.xml?");
        }
    }

    public String getMetaDataValue(String key) {
        Object value = null;
        try {
            if (getContext() == null) {
                LOG.d("QuaviTorProvider", "getMetaDataFromApp, context is null");
                return null;
            }
            // The metaData bundle is filled only when GET_META_DATA is requested; a lookup failure
            // is caught below and yields null.
            ApplicationInfo applicationInfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (!(applicationInfo == null || applicationInfo.metaData == null)) {
                value = applicationInfo.metaData.get(key);
            }
        } catch (Exception e) {
            LOG.d("QuaviTorProvider", "getMetaDataFromApp", e);
        }
        // Non-string values are turned into text, so an integer 0 in meta-data becomes "0" and can
        // be parsed by getAppTypeMetaData.
        return value == null ? null : String.valueOf(value);
    }

    public int getAppTypeMetaData(String appTypeKey) {
        String appTypeStr = getMetaDataValue(appTypeKey);
        // Default kept when the value is absent or not numeric: parseInt(null) throws
        // NumberFormatException, which is caught.
        int appType = 1;
        try {
            appType = Integer.parseInt(appTypeStr);
        } catch (Exception e) {
            LOG.d("QuaviTorProvider", "getAppTypeFromMetaData, e = " + e);
        }
        // Only 0 and 1 are accepted; a value of 5 parses but fails here and falls back to 1.
        if (appType == 0 || appType == 1) {
            return appType;
        }
        LOG.i("QuaviTorProvider", "getAppTypeFromMetaData, wrong type = " + appType);
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No data is served; the provider's only effect is its onCreate setup.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
