package com.vivo.unionsdk.open;

/**
 * Account events of the logged-in user.
 */
public interface VivoAccountCallback {
    void onVivoAccountLogin(String openId, String nickName, String authToken);

    void onVivoAccountLogout(int switchId);

    void onVivoAccountLoginCancel();
}
