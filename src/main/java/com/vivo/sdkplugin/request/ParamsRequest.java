package com.vivo.sdkplugin.request;

import com.vivo.unionsdk.cmd.BaseCommand;

import java.util.Map;

/**
 * Authentication query sent to the companion app (command 50102). Its answer comes back as
 * reply 50202, read by AuthenticStatusCallback.
 */
public class ParamsRequest extends BaseCommand {
    public static final int COMMAND_KEY = 50102;

    public ParamsRequest() {
        super(COMMAND_KEY);
    }

    /**
     * Adds every entry of params to the command's arguments.
     */
    public void setParams(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            addParam(entry.getKey(), entry.getValue());
        }
    }
}
