package com.vivo.sdkplugin.pay;

import com.vivo.unionsdk.cmd.BaseCommand;

import java.util.Map;

/**
 * Paid-game order query sent to the companion app (command 50103). Its answer comes back as
 * reply 50203, read by GameOrderInfoCallback.
 */
public class PayInfoParams extends BaseCommand {
    public static final int COMMAND_KEY = 50103;

    public PayInfoParams() {
        super(COMMAND_KEY);
    }

    /**
     * Adds the authentication session (appId, openId, token) to the command's arguments.
     */
    public void setSessionParams(Map<String, String> sessionParams) {
        for (Map.Entry<String, String> entry : sessionParams.entrySet()) {
            addParam(entry.getKey(), entry.getValue());
        }
    }
}
