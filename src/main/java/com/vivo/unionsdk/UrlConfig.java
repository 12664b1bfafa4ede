/*
 * Holds the service endpoint URLs, each built by appending a path to one of three hosts, plus
 * UTF-8 URL encode and decode helpers.
 */
package com.vivo.unionsdk;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlConfig {

    /**
     * Not final, but the URLs below copy it once at class initialization, so changing it later
     * does not alter them.
     */
    public static String jointHost = "https://joint.vendor.example";
    private static String payHost = "https://pay.vendor.example";
    private static String jointAccountHost = "https://joint-account.vendor.example";

    public final static String reportChannelInfoUrl = payHost + "/vcoin/reportchannelinfo";

    public static final String commonConfigUrl = jointHost + "/base/commonConfig";
    public static final String queryNotReportUrl = payHost + "/prop/queryNotReport";
    public static final String reportUrl = payHost + "/prop/report";
    public static final String gameLoginUrl = jointAccountHost + "/account-event/union/game-login";
    public static final String gameEchoUrl = jointAccountHost + "/account-event/union/game-echo";
    public static final String eventReportUrl = jointHost + "/event/report";


    /**
     * Malformed escapes make URLDecoder throw; that is caught and "" is returned, as for null or
     * empty input.
     */
    public static String urlDecode(String encodeValue) {
        String result = "";
        if (TextUtils.isEmpty(encodeValue)) {
            return result;
        }

        try {
            result = URLDecoder.decode(encodeValue, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Returns "" for null or empty input or when encoding fails. Spaces become "+", so "a b&c"
     * gives "a+b%26c".
     */
    public static String urlEncode(String value) {
        String result = "";
        if(TextUtils.isEmpty(value)){
            return result;
        }
        try {
            result = URLEncoder.encode(value,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
