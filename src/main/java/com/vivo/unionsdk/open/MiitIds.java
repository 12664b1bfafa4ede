package com.vivo.unionsdk.open;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.unionsdk.cache.ConfigStore;
import com.vivo.unionsdk.cache.OpenIdInfo;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

/**
 * The device ids of the MIIT standard (OAID, VAID), read from the system id provider once per
 * process and cached. A device without the provider answers with empty ids.
 */
public class MiitIds {
    private static final String TAG = "MiitIds";
    private static final String ID_PROVIDER_URI = "content://com.vivo.vms.IdProvider/IdentifierId/";
    private static final String ID_COLUMN = "value";

    private static volatile OpenIdInfo cachedIds;

    /**
     * The ids as an OpenIdInfo whose openId is the OAID. The first call queries the provider on
     * the calling thread; a VAID found there is also kept in the config store under "vaid".
     */
    public static IdInfo getDeviceAvalidIds(Context context) {
        OpenIdInfo ids = cachedIds;
        if (ids != null) {
            return ids;
        }
        synchronized (MiitIds.class) {
            if (cachedIds == null) {
                cachedIds = readIds(context.getApplicationContext());
            }
            return cachedIds;
        }
    }

    /**
     * Reads the ids on a worker thread and then calls updater once from that thread, with empty
     * ids when the device has none.
     */
    public static void getDeviceIdsWithCallback(final Context context, final AppIdsUpdater updater) {
        ThreadUtils.runOnWorkerThread(new SafetyTask() {
            @Override
            public void doTask() {
                IdInfo ids = getDeviceAvalidIds(context);
                if (updater != null) {
                    updater.OnIdsAvalid(ids);
                }
            }
        });
    }

    private static OpenIdInfo readIds(Context context) {
        String oaid = queryId(context, "OAID");
        String vaid = queryId(context, "VAID_" + context.getPackageName());
        OpenIdInfo info = new OpenIdInfo();
        info.setOaid(oaid);
        info.setOpenId(oaid);
        info.setVaid(vaid);
        if (!TextUtils.isEmpty(vaid)) {
            new ConfigStore(context).putValue("vaid", vaid);
        }
        LOG.d(TAG, "readIds, hasOaid = " + !TextUtils.isEmpty(oaid) + ", hasVaid = " + !TextUtils.isEmpty(vaid));
        return info;
    }

    /**
     * One id from the provider, "" when the provider is absent or has no value.
     */
    private static String queryId(Context context, String path) {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(ID_PROVIDER_URI + path),
                null, null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                int index = cursor.getColumnIndex(ID_COLUMN);
                if (index >= 0) {
                    String value = cursor.getString(index);
                    return value == null ? "" : value;
                }
            }
        } catch (Exception e) {
            LOG.w(TAG, "queryId " + path + " failed: " + e);
        }
        return "";
    }
}
