/*
 * Base for response parsers. NetworkTask passes each parsed JSON body to parseData, and subclasses
 * may override the hooks for error text and result-code checking.
 */
package com.vivo.unionsdk.network;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponseParser {
    protected Context mContext;

    public final static String BASE_RET_CODE = "retcode";
    public final static String BASE_RESP_MSG = "respMsg";
    public final static String BASE_RESP_CODE = "respCode";
    public final static String BASE_MSG = "msg";
    public final static String BASE_STAT = "stat";

    /**
     * By default returns msg unchanged.
     */
    protected String resetErrorMsg(int respCode, String msg) {
        return msg;
    }

    /*
     * @brief 详述 是否忽略基础类中检查resultCode的操作
     */
    protected boolean ignoreResultCodeCheck() {
        return false;
    }

    public BaseResponseParser() {
    }

    public BaseResponseParser(final Context context) {
        // Keeps the application context; the no-argument constructor leaves mContext null.
        mContext = context.getApplicationContext();
    }

    protected abstract DataEntity parseData(JSONObject resultJson) throws JSONException;
}
