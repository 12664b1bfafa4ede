/*
 * Turns the config response into a string map. The "value" field under "data" holds a JSON string,
 * which is parsed again, and each top-level key becomes a map entry. Missing fields throw
 * JSONException.
 */
package com.vivo.unionsdk.cache;

import android.content.Context;

import com.vivo.unionsdk.network.BaseResponseParser;
import com.vivo.unionsdk.network.DataEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigParser extends BaseResponseParser {
    public ConfigParser(Context context) {

    }

    @Override protected DataEntity parseData(JSONObject data) throws JSONException {
        JSONObject resp = data.getJSONObject("data");
        String valueStr = resp.getString("value");
        resp = new JSONObject(valueStr);
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> it = resp.keys();
        String key = null;
        String value = null;
        while (it.hasNext()) {
            key = it.next();
            // getString turns non-string values into text. Example: value {"interval":30} yields
            // the entry interval="30".
            value = resp.getString(key);
            map.put(key, value);
        }
        DataEntity entity = new DataEntity();
        entity.setData(map);
        return entity;
    }
}
