package com.vivo.unionsdk.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.AccountInfo2;
import com.vivo.sdkplugin.account.UnionAccountManager;
import com.vivo.unionsdk.UrlConfig;
import com.vivo.unionsdk.network.BaseResponseParser;
import com.vivo.unionsdk.network.DataEntity;
import com.vivo.unionsdk.network.DataLoadError;
import com.vivo.unionsdk.network.DataLoadListener;
import com.vivo.unionsdk.network.DataRequest;
import com.vivo.unionsdk.open.IdInfo;
import com.vivo.unionsdk.open.MiitIds;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.JsonParser;
import com.vivo.unionsdk.utils.LOG;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends report events to UrlConfig.eventReportUrl and fills the fields every report carries. It
 * also owns the background thread that report timers run their handlers on.
 */
public class HandlerFactory {
    private static final String TAG = "HandlerFactory";

    @SuppressLint("StaticFieldLeak")
    private static HandlerFactory instance;

    private final Context appContext;
    private HandlerThread reportThread;

    public static synchronized HandlerFactory getInstance(Context context) {
        if (instance == null) {
            instance = new HandlerFactory(context.getApplicationContext());
        }
        return instance;
    }

    private HandlerFactory(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Creates the factory for the application and starts its report thread.
     */
    public static void init(Context context) {
        getInstance(context).startThread();
    }

    /**
     * A new Handler on the report thread, which is started first if need be.
     */
    public Handler newHandler() {
        return new Handler(startThread().getLooper());
    }

    /**
     * The VAID of this device, "" when the device has none.
     */
    public String getVaid() {
        IdInfo ids = MiitIds.getDeviceAvalidIds(appContext);
        return ids == null ? "" : ids.getVaid();
    }

    /**
     * Sends one event. With withCommonParams set, the common fields go in first and the caller's
     * map may replace them. versionCode (PayReporter passes the app's version code or a report
     * type), packageName, and openId and authToken when given, go as "versionCode",
     * "packageName", "openid" and "authtoken". The outcome is only logged.
     */
    public static void reportWithCodeTagFlag(Map<String, String> map, Context context, int versionCode, String packageName,
                                             String openId, String authToken, boolean withCommonParams) {
        if (context == null) {
            LOG.e(TAG, "reportWithCodeTagFlag, context is null");
            return;
        }
        final HashMap<String, String> params = new HashMap<>();
        if (withCommonParams) {
            addCommonParams(params, context);
        }
        if (map != null) {
            params.putAll(map);
        }
        params.put("versionCode", String.valueOf(versionCode));
        if (!TextUtils.isEmpty(packageName)) {
            params.put("packageName", packageName);
        }
        if (!TextUtils.isEmpty(openId)) {
            params.put("openid", openId);
        }
        if (!TextUtils.isEmpty(authToken)) {
            params.put("authtoken", authToken);
        }
        final String key = params.get("key");
        DataRequest.request(UrlConfig.eventReportUrl, params, new DataLoadListener() {
            @Override
            public void onDataLoadSucceeded(DataEntity entity) {
                LOG.d(TAG, "report " + key + " done, code = " + (entity == null ? -1 : entity.getCode()));
            }

            @Override
            public void onDataLoadFailed(DataLoadError error) {
                LOG.d(TAG, "report " + key + " failed: " + error);
            }
        }, new BaseResponseParser() {
            @Override
            protected DataEntity parseData(JSONObject json) {
                DataEntity entity = new DataEntity();
                entity.setCode(JsonParser.getInt(json, "code"));
                entity.setMessage(JsonParser.getString(json, "msg"));
                return entity;
            }
        });
    }

    /**
     * Puts the fields every report carries into map: packageName, sdkVersion, appVersion, model,
     * imei (below API 29, where it may be read), vaid (API 28 and up) and the openid of the
     * account logged in for this package, when there is one.
     */
    public static void addCommonParams(Map<String, String> map, Context context) {
        if (map == null || context == null) {
            return;
        }
        String packageName = context.getPackageName();
        map.put("packageName", packageName);
        map.put("sdkVersion", Helpers.formatPackageVersion(context));
        map.put("appVersion", Helpers.getAppVersionName(context, packageName));
        map.put("model", Device.getModel());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            map.put("imei", Device.getImei(context));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            map.put("vaid", getInstance(context).getVaid());
        }
        AccountInfo2 account = UnionAccountManager.getInstance().getAccountByPkg(packageName);
        if (account != null && !TextUtils.isEmpty(account.getOpenId())) {
            map.put("openid", account.getOpenId());
        }
    }

    private synchronized HandlerThread startThread() {
        if (reportThread == null) {
            reportThread = new HandlerThread("vust-report");
            reportThread.start();
        }
        return reportThread;
    }
}
