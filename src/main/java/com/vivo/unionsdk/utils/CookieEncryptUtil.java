package com.vivo.unionsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the login cookies of the last account, encrypted, in a private SharedPreferences file.
 * Only one cookie string is kept: saving for another account replaces it. The AES-GCM key is the
 * SHA-256 of the package name and the openId, so only the same account of the same app can read
 * it back.
 */
public class CookieEncryptUtil {
    private static final String TAG = "CookieEncryptUtil";
    private static final String PREFS_NAME = "prefs_vivounionsdk_cookie";
    private static final String KEY_COOKIES = "cookies";
    private static final String KEY_LAST_ACCOUNT = "lastAccount";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    /**
     * Returns true once the encrypted cookies are written.
     */
    public static boolean encrypt(Context context, String openId, String cookies) {
        if (context == null || TextUtils.isEmpty(openId) || cookies == null) {
            return false;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey(context, openId), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(cookies.getBytes(StandardCharsets.UTF_8));
            byte[] stored = ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
            return prefs(context).edit()
                    .putString(KEY_COOKIES, Base64.encodeToString(stored, Base64.NO_WRAP))
                    .commit();
        } catch (Exception e) {
            LOG.e(TAG, "encrypt failed", e);
            return false;
        }
    }

    /**
     * The cookies saved for this openId, or null when none are stored or they were saved for
     * another account.
     */
    public static String decrypt(Context context, String openId) {
        if (context == null || TextUtils.isEmpty(openId)) {
            return null;
        }
        String text = prefs(context).getString(KEY_COOKIES, null);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            byte[] stored = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(context, openId),
                    new GCMParameterSpec(TAG_BITS, stored, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOG.i(TAG, "decrypt failed: " + e);
            return null;
        }
    }

    public static void updateLastAccount(Context context, String openId) {
        prefs(context).edit().putString(KEY_LAST_ACCOUNT, openId).apply();
    }

    /**
     * The openId last passed to updateLastAccount, or null.
     */
    public static String getLastAccount(Context context) {
        return prefs(context).getString(KEY_LAST_ACCOUNT, null);
    }

    private static SecretKeySpec deriveKey(Context context, String openId) throws Exception {
        String seed = context.getPackageName() + ":" + openId;
        byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
