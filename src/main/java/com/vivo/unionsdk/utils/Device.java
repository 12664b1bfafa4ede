package com.vivo.unionsdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.vivo.unionsdk.open.IdInfo;
import com.vivo.unionsdk.open.MiitIds;

/**
 * Device facts sent with requests and reports.
 */
public class Device {

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The device id from TelephonyManager, or "" when there is none or the app may not read it
     * (no READ_PHONE_STATE, or API 29 and up for ordinary apps).
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            LOG.d("Device", "getImei not allowed: " + e);
            return "";
        }
    }

    public static IdInfo getDeviceAvalidIds(Context context) {
        return MiitIds.getDeviceAvalidIds(context);
    }
}
