/*
 * Asks the update server whether a newer SDK package exists and passes an acceptable answer to the
 * caller. check sends device details plus the versionCode of the cached latest version, or 0 when
 * none is cached. The inline parser turns the JSON response into an UpgradeEntity. The listener
 * then drops answers that are not newer than the local version, that name a revoked version, or
 * that report no update. The callback runs at most once, and only when all three filters pass.
 * Network failures are only logged.
 */
package com.vivo.unionsdk.version.request;

import android.content.Context;
import android.os.Build;

import com.vivo.unionsdk.report.HandlerFactory;
import com.vivo.unionsdk.network.BaseResponseParser;
import com.vivo.unionsdk.network.DataEntity;
import com.vivo.unionsdk.network.DataLoadError;
import com.vivo.unionsdk.network.DataLoadListener;
import com.vivo.unionsdk.network.DataRequest;
import com.vivo.unionsdk.version.VersionCache;
import com.vivo.unionsdk.version.VersionInfo;
import com.vivo.unionsdk.version.entity.UpgradeEntity;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.JsonParser;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.NetworkUnit;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @hide 检测是否需要升级
 */
public class CheckUpgradeRequest {

    /**
     * The callback is not called on failure or when an answer is filtered out, so callers cannot
     * tell those cases from a slow reply.
     */
    public static void check(final Context context, final Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("vaid", HandlerFactory.getInstance(context).getVaid());
        params.put("model", Device.getModel());
        params.put("deviceType", "phone");
        params.put("an", Build.VERSION.RELEASE);
        params.put("av", String.valueOf(Build.VERSION.SDK_INT));
        params.put("nt", NetworkUnit.getConnectionType(context));
        params.put("sdkVersion", String.valueOf(4771));
        // latest is read once here and reused in the listener, so a version saved while the
        // request is in flight is not taken into account.
        final VersionInfo latest = VersionCache.getInstance(context).getLatest();
        params.put("version", String.valueOf(latest == null ? 0 : latest.versionCode));
        DataRequest.request("https://sdk-update.example/base/sdkUpdateCheck", params,
                new DataLoadListener() {
                    @Override
                    public void onDataLoadFailed(DataLoadError error) {
                        LOG.e("CheckUpgradeRequest", "check upgrade failed");
                    }

                    @Override
                    public void onDataLoadSucceeded(DataEntity data) {
                        UpgradeEntity entity = (UpgradeEntity) data;
                        // For example, with a local code of 120, a server code of 120 is dropped
                        // and 121 continues. With no local version, any server code continues.
                        if (latest != null && latest.versionCode >= entity.versionCode) {
                            LOG.d("CheckUpgradeRequest", "request, now version bigger than server!");
                            return;
                        }
                        // The revocation check matches on versionName, the same key VersionCache
                        // uses for its sets.
                        if (VersionCache.getInstance(context).isRevoked(entity.versionName)) {
                            LOG.d("CheckUpgradeRequest", "request, now version is revoked! version = " + entity.versionName);
                            return;
                        }
                        if (entity.needUpdate) {
                            callback.onResult(entity);
                        } else {
                            LOG.d("CheckUpgradeRequest", "request, no update version!");
                        }
                    }
                },
                new BaseResponseParser() {
                    @Override
                    protected DataEntity parseData(JSONObject response) {
                        UpgradeEntity entity = new UpgradeEntity();
                        // A null response sets needUpdate to false, so the listener logs "no
                        // update" instead of calling back.
                        if (response == null) {
                            entity.needUpdate = false;
                            return entity;
                        }
                        entity.needUpdate = JsonParser.getBoolean(response, "needUpdate");
                        entity.versionName = JsonParser.getString(response, "versionName");
                        // The server's "version" key fills versionCode, which the listener
                        // compares against the local latest.
                        entity.versionCode = JsonParser.getInt(response, "version");
                        entity.downloadUrl = JsonParser.getString(response, "downloadUrl");
                        JsonParser.getLong(response, "fileSize");// unuse
                        entity.fileMd5 = JsonParser.getString(response, "fileMd5");
                        return entity;
                    }
                });
    }

    public interface Callback {
        void onResult(UpgradeEntity entity);
    }
}
