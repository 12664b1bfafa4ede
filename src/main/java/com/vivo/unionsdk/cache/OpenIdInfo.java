/*
 * Adds an openId to IdInfo; the getter returns an empty string instead of null.
 */
package com.vivo.unionsdk.cache;

import com.vivo.unionsdk.open.IdInfo;

public class OpenIdInfo extends IdInfo {
    private String openId;

    public String getOpenId() {
        return openId == null ? "" : openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
