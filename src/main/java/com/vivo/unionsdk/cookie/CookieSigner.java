/*
 * Computes the vvc_s signature for a set of cookie values. Keys play no part: collectValues takes
 * each value, turning null into an empty string and URL-decoding it. signSortedValues sorts the
 * values, and computeSign joins them, drops four-byte UTF-8 characters and passes the string to
 * Wave.waveStringNet. Every failure path yields an empty string instead of an exception.
 */
package com.vivo.unionsdk.cookie;

import android.content.Context;

import com.vivo.unionsdk.Wave;
import com.vivo.unionsdk.utils.LOG;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CookieSigner {
    public static String signCookieParams(Context context, HashMap<String, String> cookiesParams) {
        String signStr = "";
        if (cookiesParams == null) {
            LOG.e("WaveForCookies", "cookiesParams is null", new Throwable());
            return signStr;
        }
        return signSortedValues(context, collectValues(cookiesParams, true));
    }

    private static ArrayList<String> collectValues(HashMap<String, String> paramsMap, boolean decode) {
        ArrayList<String> list = new ArrayList<>();
        if (paramsMap != null && !paramsMap.isEmpty()) {
            Set<Map.Entry<String, String>> entries = paramsMap.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String value = entry.getValue();
                if (value == null) {
                    value = "";
                }
                if (decode) {
                    try {
                        // A value that fails to decode is kept as it is.
                        value = URLDecoder.decode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                list.add(value);
            }
        }
        return list;
    }

    private static String signSortedValues(Context context, ArrayList<String> values) {
        String signStr = "";
        if (values != null && values.size() > 0) {
            // Sorting makes the result independent of HashMap iteration order. An empty value list
            // returns "" without calling computeSign.
            Collections.sort(values);
            Object[] param = new String[values.size()];
            for (int i = 0; i < values.size(); i++) {
                param[i] = values.get(i);
            }
            signStr = computeSign(context, param);
        }
        return signStr;
    }

    private static String computeSign(Context context, Object... objs) {
        if (context == null || objs == null) {
            LOG.e("WaveForCookies", "getSign  params contains null!");
            return "";
        }
        String result = "";
        try {
            StringBuffer sb = new StringBuffer();
            if (objs != null) {
                for (Object obj : objs) {
                    if (obj == null) {
                        obj = "";
                    }
                    // Each value gets a leading colon, so sorted values a and b give ":a:b", and
                    // an empty value still adds its colon.
                    sb.append(":").append(obj.toString());
                }
            }
            String sigStr = sb.toString();
            sigStr = removeSupplementaryChars(sigStr);
            long sig = Wave.waveStringNet(sigStr);
            // The long gets the prefix "2|" and is URL-encoded, so a result reads "2%7C" followed
            // by the number's digits.
            String signStr = "2|" + sig;
            result = URLEncoder.encode(signStr, "utf-8");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * Drops every character stored as four UTF-8 bytes (code points above U+FFFF, such as emoji)
     * by skipping a lead byte of the form 11110xxx together with its next three bytes. For
     * example, "a", one emoji and "b" shrink from six bytes to "ab". A lead byte with fewer than
     * four bytes left is kept. On failure it returns "", which is then signed as the input.
     */
    private static String removeSupplementaryChars(String text) {
        try {
            byte[] bytes = text.getBytes("utf-8");
            List<Byte> keptBytes = new ArrayList<>();
            for (int i = 0, size = bytes.length; i < size; i++) {
                byte b = bytes[i];
                boolean isSupplementaryBytes = ((b & 0xF8) == 0xF0) && ((size - i) >= 4);
                if (isSupplementaryBytes) {
                    i += 3;
                    continue;
                }
                keptBytes.add(b);
            }
            bytes = new byte[keptBytes.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = keptBytes.get(i);
            }
            return new String(bytes, "utf-8");
        } catch (Exception e) {
            LOG.e("WaveForCookies", e.getMessage(), e);
        }
        return "";
    }
}
