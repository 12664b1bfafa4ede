/*
 * Holds the authentication data that AuthenticInfoParser fills in: account type, quit warning
 * prompt, uuid, check interval and available time. setGameType and setTimeUpPrompt accept values
 * but store nothing, so those response fields are not kept.
 */
package com.vivo.sdkplugin.data;

import com.vivo.unionsdk.network.DataEntity;

public class AuthenticInfo extends DataEntity {
    /**
     * Each field keeps its default of 0 or null until set, which happens only when the response
     * contains a data object.
     */
    private int accountType;
    private String quitWarnPrompt;
    private String uuid;
    private int interval;
    private int timeAvailable;

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setGameType(int gameType) {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getTimeAvailable() {
        return timeAvailable;
    }

    public void setTimeAvailable(int timeAvailable) {
        this.timeAvailable = timeAvailable;
    }

    public void setTimeUpPrompt(String timeUpPrompt) {
    }

    public String getQuitWarnPrompt() {
        return quitWarnPrompt;
    }

    public void setQuitWarnPrompt(String quitWarnPrompt) {
        this.quitWarnPrompt = quitWarnPrompt;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getInterval() {
        return interval;
    }
}
