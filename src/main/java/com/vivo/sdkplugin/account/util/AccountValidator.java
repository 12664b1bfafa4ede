package com.vivo.sdkplugin.account.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Tells what kind of account name a string is.
 */
public class AccountValidator {

    public static boolean isEmail(String account) {
        return !TextUtils.isEmpty(account) && Patterns.EMAIL_ADDRESS.matcher(account).matches();
    }

    /**
     * An 11-digit mobile number starting with 1, for example "13812345678".
     */
    public static boolean isPhone(String account) {
        return !TextUtils.isEmpty(account) && account.matches("1\\d{10}");
    }
}
