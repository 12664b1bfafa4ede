/*
 * Parses an authentication reply into an AuthenticInfo, reading the fields of the nested data
 * object through JsonParser. When data is absent an empty AuthenticInfo is returned instead of
 * null, so callers always get an object, holding 0 and null defaults in that case.
 */
package com.vivo.sdkplugin.parser;

import com.vivo.sdkplugin.data.AuthenticInfo;
import com.vivo.unionsdk.network.BaseResponseParser;
import com.vivo.unionsdk.network.DataEntity;
import com.vivo.unionsdk.utils.JsonParser;

import org.json.JSONObject;

public class AuthenticInfoParser extends BaseResponseParser {
    @Override
    protected DataEntity parseData(JSONObject dataObject) {
        AuthenticInfo authenticInfo = new AuthenticInfo();
        JSONObject data = JsonParser.getJSONObject(dataObject, "data");
        if (data != null) {

            authenticInfo.setAccountType(JsonParser.getInt(data, "accountType"));
            // timeUpPrompt, and gameType below, are read, but AuthenticInfo's setters for them
            // store nothing.
            authenticInfo.setTimeUpPrompt(JsonParser.getString(data, "timeUpPrompt"));
            authenticInfo.setTimeAvailable(JsonParser.getInt(data, "timeAvailable"));
            authenticInfo.setQuitWarnPrompt(JsonParser.getString(data, "quitWarnPrompt"));
            authenticInfo.setUuid(JsonParser.getString(data, "uuid"));
            authenticInfo.setGameType(JsonParser.getInt(data, "gameType"));
            authenticInfo.setInterval(JsonParser.getInt(data, "interval"));
        }
        return authenticInfo;
    }
}
