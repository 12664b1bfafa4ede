/*
 * Reads and writes config entries through an in-memory map backed by SdkPreferences. Each instance
 * has its own map.
 */
package com.vivo.unionsdk.cache;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.SdkPreferences;

import java.util.HashMap;
import java.util.Map;

public class ConfigStore {
    private Context context;
    private Map<String, String> values = new HashMap<>();

    public ConfigStore(Context ctx) {
        this.context = ctx;
    }

    /**
     * Empty keys are ignored. A value equal to the cached one causes no preferences write.
     */
    public void putValue(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.equals(value, values.get(key))) {
            values.put(key, value);
            SdkPreferences.getInstance(context).setCommonConfig(key, value);
        }
    }

    public void saveAll(Map<String, String> items) {
        if (items != null) {
            // The batch calls wrap every write of one saveAll.
            SdkPreferences.getInstance(context).beginBatch();
            for (Map.Entry<String, String> entry : items.entrySet()) {
                putValue(entry.getKey(), entry.getValue());
            }
            SdkPreferences.getInstance(context).endBatch();
        }
    }

    /**
     * An empty key returns "" rather than defaultValue. A null or empty cached value falls through
     * to preferences, which applies defaultValue.
     */
    public String getValue(String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        String value = values.get(key);
        if (TextUtils.isEmpty(value)) {
            value = SdkPreferences.getInstance(context).getCommonConfig(key, defaultValue);
        }
        return value;
    }
}
