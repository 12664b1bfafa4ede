/*
 * Holds the openid, extuid and token that PayManager copies into cashier URL parameters; values
 * are stored exactly as given, nulls included.
 */
package com.vivo.unionsdk.pay;

public class UserSession {

    private String openId;
    private String extUid;
    private String token;

    public UserSession(String openId, String extUid, String token) {
        this.openId = openId;
        this.extUid = extUid;
        this.token = token;
    }

    public String getOpenId() {
        return openId;
    }

    public String getExtUid() {
        return extUid;
    }

    public String getToken() {
        return token;
    }

}
