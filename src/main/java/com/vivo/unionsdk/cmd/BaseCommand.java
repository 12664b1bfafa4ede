package com.vivo.unionsdk.cmd;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A command for the companion app: its key and its arguments, sent as the text of one JSON
 * object of strings.
 */
public class BaseCommand {
    private final int commandKey;
    private final Map<String, String> params = new HashMap<String, String>();

    public BaseCommand(int commandKey) {
        this.commandKey = commandKey;
    }

    public int getCommandKey() {
        return commandKey;
    }

    /**
     * A later value for the same key replaces the earlier one. A null value removes the key, so
     * the JSON text never holds null.
     */
    public void addParam(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    /**
     * For example {"openId":"a1","token":"t1"}.
     */
    public String getJsonArg() {
        return new JSONObject(params).toString();
    }
}
