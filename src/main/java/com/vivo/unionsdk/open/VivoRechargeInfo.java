/*
 * A mutable holder of six strings that ISdkClient.recharge takes as its request. Each setter
 * stores its argument as is and each getter returns it, with no checks. Every field stays null
 * until its setter runs.
 */
package com.vivo.unionsdk.open;

/**
 * A recharge request for recharge, as the game fills it in. The SDK passes it on unchanged.
 */
public class VivoRechargeInfo {
    private String appId;
    private String cpOrderNo;
    /**
     * Kept as text. Nothing here parses or range-checks the amount, so its format is whatever the
     * game sets.
     */
    private String orderAmount;
    /**
     * Stored as given. Nothing in this class computes or verifies it against the other fields.
     */
    private String signature;
    private String notifyUrl;
    private String extInfo;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public void setCpOrderNo(String cpOrderNo) {
        this.cpOrderNo = cpOrderNo;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
