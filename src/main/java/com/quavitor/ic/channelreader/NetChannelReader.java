/*
 * Fetches an app's channel string from a remote attribution endpoint and hands it to a
 * ChannelInfoCallback. getChannelInfo waits for the device-id callback and then calls
 * requestChannelInfo. That method builds a parameter map from the package name plus the device ids
 * and account openId added by appendParams. It posts the request, parses the JSON reply into a
 * ChannelEntity, and reports the channel. Success, network failure, a non-ChannelEntity result and
 * an empty package name all report a string, which is empty when no channel is known; a null
 * context returns without any callback.
 */
package com.quavitor.ic.channelreader;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.sdkplugin.account.UnionAccountManager;
import com.vivo.unionsdk.entity.ChannelEntity;
import com.vivo.unionsdk.open.AppIdsUpdater;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.IdInfo;
import com.vivo.unionsdk.open.MiitIds;
import com.vivo.unionsdk.network.DataLoadError;
import com.vivo.unionsdk.network.DataLoadListener;
import com.vivo.unionsdk.network.BaseResponseParser;
import com.vivo.unionsdk.network.DataRequest;
import com.vivo.unionsdk.network.DataEntity;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.JsonParser;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 从接口读取channel信息
 */
public class NetChannelReader {
    private static final String TAG = "NetChannelReader";
    private static final String APP_PACKAGE = "packageName";
    private static final String OPENID = "openId";
    private static final String CHANNEL_INFO = "data";
    private static final String CODE = "code";
    private static final String MSG = "msg";

    /**
     * The request starts only inside the id callback, so it runs after device ids have been
     * gathered; the IdInfo passed in is not used, because appendParams reads the ids again through
     * Device.getDeviceAvalidIds.
     */
    public static void getChannelInfo(final Context context, final String pkgName,final ChannelInfoCallback callback) {
        MiitIds.getDeviceIdsWithCallback(context, new AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(IdInfo idInfo) {
                // 获取oaid，vaid后 通过网络获取channel
                requestChannelInfo(context,pkgName,callback);
            }
        });
    }

    static void requestChannelInfo(Context context, String pkgName, final ChannelInfoCallback callback) {
        // An empty package name reports "" at once, but the null-context check below returns
        // without calling back, so a caller waiting on the callback gets no answer in that case.
        if (TextUtils.isEmpty(pkgName)) {
            if (callback != null) {
                callback.onReadResult("");
            }
            LOG.e(TAG, "requestChannelInfo, pkgName is null");
            return;
        }

        if (context == null) {
            LOG.e(TAG, "requestChannelInfo, context is null");
            return;
        }

        // packageName is always sent; appendParams adds the other keys only when their values are
        // non-empty, so a missing id is simply absent from the request.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put(APP_PACKAGE, pkgName);
        appendParams(context, pkgName, params);

        DataRequest.request("https://api.union.example/ops/getAttributionInfo", params, new DataLoadListener() {
            @Override
            public void onDataLoadSucceeded(DataEntity entity) {
                // Starts as "" so that a result that is not a ChannelEntity still reports an empty
                // channel; only whether a channel exists is logged, not its value.
                String channel = "";
                if (entity instanceof ChannelEntity) {
                    ChannelEntity response = (ChannelEntity) entity;
                    channel = response.getChannel();
                    boolean hasChannel = !TextUtils.isEmpty(channel);
                    LOG.i(TAG, "requestChannelInfo, msg = " + response.getMsg() + ", code = " + response.getCode()
                            + ", hasChannel = " + hasChannel);

                } else {
                    LOG.d(TAG, "requestChannelInfo, entity parse error!");
                }

                if (callback != null) {
                    callback.onReadResult(channel);
                }
            }

            @Override
            public void onDataLoadFailed(DataLoadError error) {
                if (error != null) {
                    LOG.e(TAG, "requestChannelInfo, error = " + error.getMessage() + ", error code = "
                            + error.getCode());
                }

                if (callback != null) {
                    callback.onReadResult("");
                }
            }
        }, new BaseResponseParser() {
            @Override
            protected DataEntity parseData(JSONObject data) {
                // Always returns a ChannelEntity, even for null data; if reading one field throws,
                // the fields set before it keep their values. For example, a failure on "msg"
                // leaves code set and the channel unset.
                ChannelEntity response = new ChannelEntity();
                if (data != null) {
                    try {
                        // The channel itself comes from the "data" field, read as a string.
                        response.setCode(JsonParser.getInt(data, CODE));
                        response.setMsg(JsonParser.getString(data, MSG));
                        response.setChannel(JsonParser.getString(data, CHANNEL_INFO));
                    } catch (Exception e) {
                        LOG.e(TAG, "parseData, data parse error!", e);
                    }
                }
                return response;
            }
        });
    }

    /**
     * pkgName is used here only as the account lookup key.
     */
    private static void appendParams(Context context, String pkgName, HashMap<String, String> params) {
        try {
            // From Android Q (API 29) on, the IMEI is not read; the empty string makes the check
            // below skip it.
            String imei = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)?"":Device.getImei(context);
            IdInfo deviceAvalidIds = Device.getDeviceAvalidIds(context);
            String openId = null;
            String vaid = null;
            if(deviceAvalidIds != null){
                vaid = deviceAvalidIds.getVaid();
                // The device openId is taken only from an OpenIdInfo and is sent under "oaid"; the
                // account's openId goes separately under "openId".
                if( deviceAvalidIds instanceof com.vivo.unionsdk.cache.OpenIdInfo){
                    openId = ((com.vivo.unionsdk.cache.OpenIdInfo) deviceAvalidIds).getOpenId();
                }
            }else {
                LOG.e(TAG, "requestChannelInfo, getDeviceAvalidIds is null");
            }

            // placeholder IMEI values are not sent
            if (!TextUtils.isEmpty(imei) && !TextUtils.equals(imei, "123456789012345")) {
                params.put("imei", imei);
            }

            if (!TextUtils.isEmpty(vaid)) {
                params.put("vaid", vaid);
            } else {
                LOG.d(TAG, "requestChannelInfo, vaid is null");
            }
            if (!TextUtils.isEmpty(openId)) {
                params.put("oaid", openId);
            } else {
                LOG.d(TAG, "requestChannelInfo, oaid is null");
            }
        } catch (Exception e) {
            // Ids already put into params before an exception stay there, and the account lookup
            // below still runs because it sits outside this try.
            LOG.e(TAG, "requestChannelInfo, get device param failed", e);
        }

        // The lookup is keyed by package name and is not wrapped in a try, so an exception here
        // propagates out of requestChannelInfo before the request is sent.
        AccountInfo gameAccountInfo = UnionAccountManager.getInstance().getAccountByPkg(pkgName);
        if (gameAccountInfo != null) {
            params.put(OPENID, gameAccountInfo.getOpenId());
        } else {
            LOG.d(TAG, "requestChannelInfo, user not login");
        }
    }

}
