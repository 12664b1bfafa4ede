/*
 * URL helpers that parse a query string into a map, append encoded parameters, attach a signature
 * for GET or POST requests, strip a URL's query, and fill common device fields into a parameter
 * map.
 */
package com.vivo.unionsdk.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.unionsdk.Wave;
import com.vivo.unionsdk.open.IdInfo;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UrlHelpers {
    private static final String PROTOCOL_CHARSET = "utf-8";

    public static HashMap<String, String> getUriQueryMap(String query) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(query)) {
            return map;
        }

        // Only the part after the first "?" is used, or the whole string if there is none. For
        // "a?x=1&y=%20&z" this gives x="1", y=" ", z="". A value holding "=" is cut at it, so
        // "k=a=b" gives "a"; a later duplicate key overwrites an earlier one.
        String[] segments = query.split("[?]");
        String queryPart = (segments.length > 1) ? segments[1] : segments[0];
        String[] pairs = queryPart.split("[&]");
        for (String pair : pairs) {
            String[] keyValue = pair.split("[=]");
            if (keyValue.length > 1) {
                String value = keyValue[1];
                if (!TextUtils.isEmpty(value)) {
                    try {
                        // If decoding fails, the raw value is kept.
                        value = URLDecoder.decode(value, UrlHelpers.PROTOCOL_CHARSET);
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    }
                }
                map.put(keyValue[0], value);
            } else {
                map.put(keyValue[0], "");
            }
        }

        return map;
    }

    public static String appendParams(String url, Map<String, String> items) {
        if (url == null || items == null) {
            return url;
        }
        for (Map.Entry<String, String> item : items.entrySet()) {
            String key = item.getKey();
            String value = item.getValue();
            if (key != null) {
                url = appendParam(url, key, value);
            }
        }
        if (url.contains("?")) {
            return url;
        } else {
            return url.replaceFirst("&", "?");
        }
    }

    private static String appendParam(String url, String key, String value) {
        if (key == null) {
            return url;
        }

        try {
            key = URLEncoder.encode(key, UrlHelpers.PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (value != null) {
            try {
                value = URLEncoder.encode(value, UrlHelpers.PROTOCOL_CHARSET);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // A null value is sent as an empty value, so the key still appears in the URL.
            value = "";
        }

        url += "&" + key + "=" + value;
        return url;
    }

    public static String appendSignParamForGetRequest(String url) {
        String signKey = "s";
        // The signature covers the URL as it stands at this call, so parameters appended
        // afterwards are not included in it.
        String signValue = Wave.signUrl(url);
        if (!TextUtils.isEmpty(signKey) && !TextUtils.isEmpty(signValue)) {
            url += "&" + signKey + "=" + signValue;

        }
        return url;
    }

    /**
     * Only the values are signed, not the keys, in the map's iteration order, with nulls passed as
     * "". The result is URL-decoded and returned as {"s", signature}.
     */
    public static String[] getSignParamForPostRequest(HashMap<String, String> params) {
        String signKey = "s";

        ArrayList<String> paramsList = new ArrayList<String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue();
                if (value == null) {
                    paramsList.add("");
                } else {
                    paramsList.add(value);
                }
            }
        }
        String signValue;
        signValue = Wave.signParams(paramsList);
        try {
            signValue = URLDecoder.decode(signValue, UrlHelpers.PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new String[]{signKey, signValue};
    }

    public static String getPureUrl(String url) throws URISyntaxException {
        URI uri = new URI(url);
        return new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment()).toString();
    }

    public static void appendAccountGeneralParams(Context context, HashMap<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        // The IMEI is read only below Android Q (API 29); model and SDK level are always added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            map.put("imei", Device.getImei(context));
        }
        map.put("model", Device.getModel());
        map.put("androidVer", String.valueOf(Build.VERSION.SDK_INT));
    }

    /**
     * A null map is ignored. vaid is added only from Android P (API 28) on, and is set to "" when
     * ids are unavailable, so on those versions the key is always present.
     */
    public static void appendDeviceParams(Context context, HashMap<String, String> map) {
        if (map == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            map.put("imei", Device.getImei(context));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            IdInfo ids = Device.getDeviceAvalidIds(context);
            if (ids != null) {
                map.put("vaid",ids.getVaid());
            } else {
                map.put("vaid", "");
            }
        }
    }
}
