/*
 * Masks an account string for display, with separate rules for email addresses, for phone numbers
 * as judged by AccountValidator, and for anything else; null or empty input gives an empty string.
 */
package com.vivo.sdkplugin.account;

import android.text.TextUtils;

import com.vivo.sdkplugin.account.util.AccountValidator;

public class AccountMasker {
    public static String maskAccount(String account) {
        String maskedAccount = "";
        if (TextUtils.isEmpty(account)) {
            return maskedAccount;
        }
        if (AccountValidator.isEmail(account)) {
            String emailPrefix = account.split("@")[0];
            if (emailPrefix.length() > 3) {
                // Keeps the first min(4, length − 3) characters, two asterisks and the last
                // character, so the prefix "abcdefg" gives "abcd**g" and "abcde" gives "ab**e";
                // the domain is appended unchanged.
                int startIndex = 4;
                if (emailPrefix.length() - 3 < 4) {
                    startIndex = emailPrefix.length() - 3;
                }
                maskedAccount = emailPrefix.substring(0, startIndex) + "**"
                        + emailPrefix.substring(emailPrefix.length() - 1)
                        + "@" + account.split("@")[1];
            } else {
                maskedAccount = account;
            }
        } else if (AccountValidator.isPhone(account)) {
            // Keeps the first three characters and everything from index 7, so "12345678901"
            // becomes "123****8901".
            maskedAccount = account.substring(0, 3) + "****" + account.substring(7);
        } else {
            if (account.length() > 3) {
                int startIndex = 4;
                if (account.length() - 3 < 4) {
                    startIndex = account.length() - 3;
                }
                maskedAccount = account.substring(0, startIndex) + "**"
                        + account.substring(account.length() - 1);
            } else if (account.length() == 3) {
                maskedAccount = account.substring(0, 1) + "*" + account.substring(account.length() - 1);
            } else if (account.length() == 2) {
                maskedAccount = account.substring(0, 1) + "*";
            } else {
                maskedAccount = account;
            }
        }
        return maskedAccount;
    }
}
