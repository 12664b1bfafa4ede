package com.vivo.sdkplugin.account;

import android.text.TextUtils;

/**
 * Account of a login. A web login (CookieHelpers.getLoginInfo) sets only phone, subOpenId,
 * openToken, vivoToken and an openId that differs from subOpenId, so the getters fall back to
 * those values when the AccountInfo field is empty.
 */
public class AccountInfo2 extends AccountInfo {
    private String subOpenId;
    private String vivoToken;

    public void setPhone(String phone) {
        setPhoneNum(phone);
    }

    public void setSubOpenId(String subOpenId) {
        this.subOpenId = subOpenId;
    }

    public void setVivoToken(String vivoToken) {
        this.vivoToken = vivoToken;
    }

    /**
     * The vivotoken of the login.
     */
    public String getToken() {
        return vivoToken;
    }

    /**
     * openId, or subOpenId when openId is empty (a web login leaves openId unset when both are
     * equal).
     */
    @Override
    public String getOpenId() {
        return !TextUtils.isEmpty(openId) ? openId : subOpenId;
    }

    /**
     * userId, else the game account's subOpenId, else getOpenId().
     */
    public String getUserId() {
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        return !TextUtils.isEmpty(subOpenId) ? subOpenId : getOpenId();
    }

    /**
     * nickName, else the masked phone number ("138****5678"), else "".
     */
    public String getNickname() {
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        return AccountMasker.maskAccount(phoneNum);
    }

    /**
     * authToken, or openToken when authToken is empty.
     */
    @Override
    public String getAuthToken() {
        return !TextUtils.isEmpty(authToken) ? authToken : openToken;
    }
}
