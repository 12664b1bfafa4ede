/*
 * Builds analytics events and hands them to HandlerFactory, and posts payment channel details to a
 * server, then records how that post went as an event. reportEventWithParams turns a key and
 * positional values into a map, and reportCommon fills in the version code, package name, open id
 * and auth token from the caller's package. Every report overload ends in reportWithCodeTagFlag,
 * which forwards to HandlerFactory. reportPayInfo sends a DataRequest whose parser reads respCode
 * and respMsg, and its listener feeds the outcome back through reportEventWithParams as event
 * "9043".
 */
package com.vivo.unionsdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.UnionAccountManager;
import com.vivo.sdkplugin.account.AccountInfo2;
import com.vivo.unionsdk.UrlConfig;
import com.vivo.unionsdk.channel.ChannelManager;
import com.vivo.unionsdk.manager.PackageInfos;
import com.vivo.unionsdk.network.BaseResponseParser;
import com.vivo.unionsdk.network.DataEntity;
import com.vivo.unionsdk.network.DataLoadError;
import com.vivo.unionsdk.network.DataLoadListener;
import com.vivo.unionsdk.network.DataRequest;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.NetworkUnit;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayReporter {
    public static void init(Context context) {
        HandlerFactory.init(context);
    }

    public static void reportEvent(Context context, String key) {
    }

    /**
     * An empty key or a null context drops the event without any report; otherwise the map holds
     * "key" plus one entry per value, so key "9043" with four values yields custom1 through
     * custom4.
     */
    public static void reportEventWithParams(Context context, String key, String... params) {
        if (!TextUtils.isEmpty(key) && context != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("key", key);
            // The counter starts at 1 so the names run custom1..customN while the array is read
            // from index 0.
            for (int i = 1; i <= params.length; i++) {
                map.put("custom" + i, params[i - 1]);
            }
            reportCommon(map, context);
        }
    }

    /**
     * With no account stored for the package, openId and authToken stay null and the report is
     * still sent; common params are always requested here.
     */
    public static void reportCommon(Map<String, String> map, Context context) {
        String packageName = context.getPackageName();
        AccountInfo2 accountByPkg = UnionAccountManager.getInstance().getAccountByPkg(packageName);
        String accountOpenId = null;
        String authToken = null;
        if (accountByPkg != null) {
            accountOpenId = accountByPkg.getOpenId();
            authToken = accountByPkg.getAuthToken();
        }
        reportWithCodeTagFlag(map, context, PackageInfos.getVersionCode(context, packageName), packageName, accountOpenId, authToken, true);
    }

    /**
     * Keeps common params on and passes no auth token, through reportWithCodeFlag.
     */
    public static void reportWithCode(Map<String, String> map, Context context, int versionCode, String packageName, String openId) {
        reportWithCodeFlag(map, context, versionCode, packageName, openId, true);
    }

    public static void reportWithCodeAndTag(HashMap<String, String> map, Context context, int versionCode, String packageName, String openId, String authToken) {
        reportWithCodeTagFlag(map, context, versionCode, packageName, openId, authToken, true);
    }

    public static void reportWithCodeFlag(Map<String, String> map, Context context, int versionCode, String packageName, String openId, boolean withCommonParams) {
        reportWithCodeTagFlag(map, context, versionCode, packageName, openId, null, withCommonParams);
    }

    /**
     * Every overload ends here: those without an auth token pass null, those without
     * withCommonParams pass true.
     */
    public static void reportWithCodeTagFlag(Map<String, String> map, Context context, int versionCode, String packageName, String openId, String authToken, boolean withCommonParams) {
        HandlerFactory.reportWithCodeTagFlag(map, context, versionCode, packageName, openId, authToken, withCommonParams);
    }

    public static void reportPayInfo(final Context context, VivoPayInfo vivoPayInfo) {
        final HashMap<String, String> params = new HashMap<>();
        // Common params go in first, so any same-named key put below (model, version, appid and so
        // on) overwrites them.
        HandlerFactory.addCommonParams(params, context);
        params.put("model", Device.getModel());
        params.put("version", "1.0.0");
        params.put("appid", vivoPayInfo.getAppId());
        // Order numbers are added only when non-empty, so a missing value leaves the key out
        // instead of sending an empty string.
        if (!TextUtils.isEmpty(vivoPayInfo.getTransNo())) {
            params.put("orderNumber", vivoPayInfo.getTransNo());
        }
        if (!TextUtils.isEmpty(vivoPayInfo.getCpOrderNo())) {
            params.put("cpOrderNumber", vivoPayInfo.getCpOrderNo());
        }
        params.put("channelInfo", ChannelManager.getInstance().getChannelInfo());
        params.put("sdkversion", "4.7.7.1");
        DataRequest.request(UrlConfig.reportChannelInfoUrl, params, new DataLoadListener() {
            @Override
            public void onDataLoadSucceeded(DataEntity dataEntity) {
                // Only a parsed code of 200 counts as success; a null entity (the parser returns
                // null for a null JSON body) or any other code reports failure with the server
                // message, or "" when there is no entity.
                if (dataEntity == null || dataEntity.getCode() != 200) {
                    String message = "";
                    if (dataEntity != null) {
                        message = dataEntity.getMessage();
                    }
                    reportPayInfoResult(context, false, message);
                    return;
                }
                // On success the message slot carries the channel info, read again from
                // ChannelManager.
                reportPayInfoResult(context, true, ChannelManager.getInstance().getChannelInfo());
            }

            @Override
            public void onDataLoadFailed(DataLoadError dataLoadError) {
                // Transport or load failures reach here and report failure with the error's
                // message.
                reportPayInfoResult(context, false, dataLoadError.getMessage());
            }
        }, new BaseResponseParser() {
            @Override
            protected DataEntity parseData(JSONObject json) throws JSONException {
                if (json == null) {
                    return null;
                }
                DataEntity dataEntity = new DataEntity();
                if (json.has("respMsg")) {
                    dataEntity.setMessage(json.getString("respMsg"));
                }
                if (json.has("respCode")) {
                    dataEntity.setCode(json.getInt("respCode"));
                }
                return dataEntity;
            }
        });
    }

    /**
     * The four values become custom1..custom4: app version name, "1" or "0" for the outcome, the
     * message, and the connection type. An exception from any of these lookups drops the event
     * instead of propagating into the request listener.
     */
    private static void reportPayInfoResult(Context context, boolean success, String message) {
        String eventKey = "9043";
        try {
            String[] params = new String[4];
            params[0] = Helpers.getAppVersionName(context, context.getPackageName());
            params[1] = success ? "1" : "0";
            params[2] = message;
            params[3] = NetworkUnit.getConnectionType(context);
            reportEventWithParams(context, eventKey, params);
        } catch (Exception unused) {
        }
    }
}
