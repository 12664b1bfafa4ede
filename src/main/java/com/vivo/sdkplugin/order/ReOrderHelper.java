/*
 * Queries the server for orders not yet reported, turns the reply into OrderResultInfo objects for
 * a MissOrderEventHandler, and reports finished orders back either as a command or as an HTTP
 * post. queryOrders hands the reply's data array to handleOrderJson, which stores the batch's
 * transaction numbers in currentOrderList; hasOverlap later compares other lists against that
 * store. reportCompletedOrders and postOrders both send the output of buildOrderNumbers and skip
 * sending when it is empty. The listeners of both network calls only log success or failure.
 */
package com.vivo.sdkplugin.order;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.AccountInfo2;
import com.vivo.unionsdk.UrlConfig;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.QueryOrderCommand;
import com.vivo.unionsdk.cmd.SendCompleteOrderCommand;
import com.vivo.unionsdk.cookie.CookieHelpers;
import com.vivo.unionsdk.manager.WebManager;
import com.vivo.unionsdk.network.BaseResponseParser;
import com.vivo.unionsdk.network.DataEntity;
import com.vivo.unionsdk.network.DataLoadError;
import com.vivo.unionsdk.network.DataLoadListener;
import com.vivo.unionsdk.network.DataRequest;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.report.HandlerFactory;
import com.vivo.unionsdk.report.PayReporter;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReOrderHelper {
    private final static String TAG = "ReOrderHelper";
    private Context context;
    /**
     * Transaction numbers of the last batch given to the handler; each setCurrentOrderList call
     * replaces the whole content.
     */
    private final List<String> currentOrderList = new ArrayList<>();
    private MissOrderEventHandler handler;

    public ReOrderHelper(Context context, MissOrderEventHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Joins the non-empty entries among the first 100 with "|", e.g. ["a", "", "b"] gives "a|b". A
     * null or empty list returns null, and a list whose first 100 entries are all empty returns
     * "". Entries after index 99 are never sent.
     */
    private String buildOrderNumbers(List<String> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        int size = list.size();
        if (size > 100) {
            size = 100;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < size; i++) {
            if (!TextUtils.isEmpty(list.get(i))) {
                if (stringBuffer.length() > 0) {
                    stringBuffer.append("|");
                }
                stringBuffer.append(list.get(i));
            }
        }
        return stringBuffer.toString();
    }

    /**
     * A null list leaves the previous contents in place.
     */
    public void setCurrentOrderList(List<String> list) {
        if (list != null) {
            try {
                this.currentOrderList.clear();
                this.currentOrderList.addAll(list);
            } catch (Exception e) {
                LOG.e(TAG, "setCurrentOrderList", e);
            }
        }
    }

    /**
     * True when the two lists share at least one element. Returns false when either list is null
     * or empty, or when the comparison throws.
     */
    public boolean hasOverlap(List<String> list) {
        if (this.currentOrderList.size() == 0 || list == null || list.size() == 0) {
            return false;
        }
        try {
            return !Collections.disjoint(list, this.currentOrderList);
        } catch (Exception e) {
            LOG.e(TAG, "hasMixedElements", e);
            return false;
        }
    }

    /**
     * Sends the joined numbers to the client with SendCompleteOrderCommand, addressed by this
     * app's package name.
     */
    public void reportCompletedOrders(List<String> list) {
        String orderNumbers = buildOrderNumbers(list);
        if (!TextUtils.isEmpty(orderNumbers)) {
            SendCompleteOrderCommand sendCompleteOrderCommand = new SendCompleteOrderCommand();
            sendCompleteOrderCommand.setParams(orderNumbers);
            CommandClient.getInstance().sendCommandToServer(this.context.getPackageName(), sendCompleteOrderCommand);
        }
    }

    /**
     * Posts the same joined numbers to reportUrl together with the common, version and device
     * parameters and the given appId.
     */
    public void postOrders(List<String> list, String appId) {
        String orderNumbers = buildOrderNumbers(list);
        if (!TextUtils.isEmpty(orderNumbers)) {
            HashMap<String, String> params = new HashMap<>();
            HandlerFactory.addCommonParams(params, this.context);
            params.put("sdkVersion", Helpers.formatPackageVersion(this.context));
            params.put("apkVersion", "apk_default");
            params.put("packageName", this.context.getPackageName());
            // imei is only added below Android Q (API 29).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                params.put("imei", Device.getImei(this.context));
            }
            params.put("model", Device.getModel());
            params.put("orderNumber", orderNumbers);
            // postOrders takes login info from the cookie for jointHost, while queryOrders uses
            // WebManager. Without login info, openid is left out of the request.
            AccountInfo2 loginInfo = CookieHelpers.getLoginInfo(UrlConfig.jointHost);
            if (loginInfo != null) {
                params.put("openid", loginInfo.getOpenId());
            }
            params.put("appId", appId);
            DataRequest.request(UrlConfig.reportUrl, params, new DataLoadListener() {
                @Override
                public void onDataLoadSucceeded(DataEntity dataEntity) {
                    LOG.d(ReOrderHelper.TAG, "post order success");
                }

                @Override
                public void onDataLoadFailed(DataLoadError dataLoadError) {
                    LOG.d(ReOrderHelper.TAG, "post order fail");
                }
            }, new BaseResponseParser() {
                @Override
                protected DataEntity parseData(JSONObject jsonObject) {
                    return new DataEntity();
                }
            });
        }
    }

    public void sendQueryOrderCommand() {
        CommandClient.getInstance().sendCommandToServer(this.context.getPackageName(), new QueryOrderCommand());
    }

    /**
     * Sends no order numbers. The reply is processed inside the parser, which forwards the data
     * array to handleOrderJson, so any missed orders reach the handler from there and the listener
     * only logs.
     */
    public void queryOrders(String extra, String appId) {
        HashMap<String, String> params = new HashMap<>();
        HandlerFactory.addCommonParams(params, this.context);
        params.put("sdkVersion", Helpers.formatPackageVersion(this.context));
        params.put("apkVersion", "apk_default");
        params.put("packageName", this.context.getPackageName());
        // Same API 29 cut-off for imei as in postOrders.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            params.put("imei", Device.getImei(this.context));
        }
        params.put("model", Device.getModel());
        AccountInfo2 loginInfo = WebManager.getInstance().getLoginInfo();
        if (loginInfo != null) {
            params.put("openid", loginInfo.getOpenId());
        }
        params.put("appId", appId);
        DataRequest.request(UrlConfig.queryNotReportUrl, params, new DataLoadListener() {
            @Override
            public void onDataLoadSucceeded(DataEntity dataEntity) {
                LOG.d(ReOrderHelper.TAG, "query order success");
            }

            @Override
            public void onDataLoadFailed(DataLoadError dataLoadError) {
                LOG.d(ReOrderHelper.TAG, "query order fail");
            }
        }, new BaseResponseParser() {
            @Override
            protected DataEntity parseData(JSONObject jsonObject) throws JSONException {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray == null) {
                    LOG.e(ReOrderHelper.TAG, "no data response.");
                    return null;
                }
                ReOrderHelper.this.handleOrderJson(jsonArray.toString());
                return null;
            }
        });
    }

    /**
     * Does nothing when json is empty or no handler is set. Each element needs cpOrderNumber and
     * orderNumber strings; a missing key throws JSONException, which is logged, and the whole
     * batch is dropped before the handler sees any order.
     */
    public void handleOrderJson(String json) {
        if (!TextUtils.isEmpty(json) && this.handler != null) {
            try {
                ArrayList<OrderResultInfo> orders = new ArrayList<>();
                ArrayList<String> transNos = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(json);
                // Collects the order numbers separated by commas for the 9029 report, e.g. orders
                // A1 and B2 give "A1,B2"; transNos holds the same numbers as a list.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    OrderResultInfo info = new OrderResultInfo.Builder().cpOrderNumber(jsonObject.getString("cpOrderNumber")).transNo(jsonObject.getString("orderNumber")).build();
                    orders.add(info);
                    transNos.add(info.getTransNo());
                    sb.append(jsonObject.getString("orderNumber"));
                    if (i < jsonArray.length() - 1) {
                        sb.append(",");
                    }
                }
                // currentOrderList is updated before handler.process, so a hasOverlap call made
                // while the handler runs already sees this batch.
                if (!orders.isEmpty()) {
                    PayReporter.reportEventWithParams(this.context, "9029", sb.toString());
                    setCurrentOrderList(transNos);
                    this.handler.process(orders);
                }
            } catch (JSONException e) {
                LOG.e(TAG, e.getMessage());
            }
        }
    }
}
