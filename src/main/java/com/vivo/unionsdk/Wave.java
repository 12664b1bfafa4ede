package com.vivo.unionsdk;

import com.vivo.unionsdk.utils.LOG;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Request and cookie signatures.
 *
 * This class stands in for the maker's native signer, which no registry serves. It is a plain,
 * deterministic signature in Java: a SHA-256 over exactly the values the callers pass. It holds no
 * secret, so it proves only that the values arrived as sent. A server checks it the same way:
 * <ul>
 *   <li>signUrl: lower-case hex SHA-256 of the UTF-8 URL text, as it was before "&s=" was
 *   appended.</li>
 *   <li>signParams: the values (never the keys) sorted, each prefixed with ":" and joined, then
 *   lower-case hex SHA-256 of that UTF-8 text. Sorting makes the result independent of the
 *   order the map gave them in.</li>
 *   <li>waveStringNet: the first 8 bytes of the SHA-256 of the text as a big-endian long, with
 *   the sign bit cleared.</li>
 * </ul>
 */
public class Wave {
    private static final String TAG = "Wave";

    /**
     * The native signer was loaded here. The Java stand-in loads nothing: it only checks once
     * that the platform has SHA-256, which every signature needs.
     */
    public static void init() {
        try {
            MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            LOG.e(TAG, "init, SHA-256 unavailable, requests go out unsigned", e);
        }
    }

    /**
     * Signature of a GET URL, "" for null or when SHA-256 is missing.
     */
    public static String signUrl(String url) {
        if (url == null) {
            return "";
        }
        return toHex(sha256(url));
    }

    /**
     * Signature of the POST values. Callers URL-decode the result; hex has nothing to escape, so
     * the text is its own URL-encoded form. "" when SHA-256 is missing.
     */
    public static String signParams(List<String> values) {
        List<String> sorted = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                sorted.add(value == null ? "" : value);
            }
        }
        Collections.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (String value : sorted) {
            sb.append(':').append(value);
        }
        return toHex(sha256(sb.toString()));
    }

    /**
     * Signature of the cookie text as a non-negative long; 0 when SHA-256 is missing.
     */
    public static long waveStringNet(String text) {
        byte[] hash = sha256(text == null ? "" : text);
        if (hash == null) {
            return 0L;
        }
        long value = 0L;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (hash[i] & 0xFF);
        }
        return value & Long.MAX_VALUE;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            LOG.e(TAG, "SHA-256 unavailable", e);
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
