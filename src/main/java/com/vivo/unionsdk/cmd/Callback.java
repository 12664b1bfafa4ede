package com.vivo.unionsdk.cmd;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the companion app's reply for one key. CommandClient hands it the reply's params, then
 * calls doExec on the main thread. One instance serves every reply of its key.
 */
public abstract class Callback {
    private final int commandKey;
    private Map<String, String> params = new HashMap<String, String>();

    public Callback(int commandKey) {
        this.commandKey = commandKey;
    }

    public int getCommandKey() {
        return commandKey;
    }

    void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Null when the reply has no such param.
     */
    public String getParam(String key) {
        return params.get(key);
    }

    /**
     * success is the reply's "success" flag.
     */
    protected abstract void doExec(Context context, boolean success);
}
