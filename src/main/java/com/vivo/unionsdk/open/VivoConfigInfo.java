package com.vivo.unionsdk.open;

import java.util.Map;

/**
 * Game settings for the SDK. appendToMap writes them into the info map, which reaches initSdk as
 * its params, and fromMap reads them back from there under the same keys.
 */
public class VivoConfigInfo {
    public static final String KEY_PASS_PRIVACY = "passPrivacy";
    private static final String KEY_APP_TYPE = "appType";
    private static final String KEY_PROCESS_NAME = "processName";

    private boolean passPrivacy;
    // -1 means unset; BaseClient.initSdk replaces it with 1.
    private int appType = -1;
    private String processName;
    private InitCallback initCallback;

    public boolean isPassPrivacy() {
        return passPrivacy;
    }

    public void setPassPrivacy(boolean passPrivacy) {
        this.passPrivacy = passPrivacy;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    /**
     * The process the SDK initialises in; null means the process named after the package.
     */
    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public InitCallback getInitCallback() {
        return initCallback;
    }

    public void setInitCallback(InitCallback initCallback) {
        this.initCallback = initCallback;
    }

    /**
     * Keys that are absent leave the current value alone.
     */
    public void fromMap(Map<String, String> map) {
        if (map == null) {
            return;
        }
        if (map.containsKey(KEY_PASS_PRIVACY)) {
            passPrivacy = Boolean.parseBoolean(map.get(KEY_PASS_PRIVACY));
        }
        if (map.containsKey(KEY_APP_TYPE)) {
            appType = Integer.parseInt(map.get(KEY_APP_TYPE));
        }
        if (map.containsKey(KEY_PROCESS_NAME)) {
            processName = map.get(KEY_PROCESS_NAME);
        }
    }

    /**
     * The init callback is not a string and stays out of the map. A null process name is not
     * written.
     */
    public void appendToMap(Map<String, String> map) {
        map.put(KEY_PASS_PRIVACY, String.valueOf(passPrivacy));
        map.put(KEY_APP_TYPE, String.valueOf(appType));
        if (processName != null) {
            map.put(KEY_PROCESS_NAME, processName);
        }
    }
}
