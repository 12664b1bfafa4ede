/*
 * Decides whether a URL's host belongs to a fixed list of domains. isTrustedDomain builds the list
 * and calls isHostInDomains, which escapes characters that java.net.URI rejects, parses the URL
 * and matches the host by whole labels. Any parse failure counts as untrusted.
 */
package com.vivo.unionsdk.cookie;

import android.text.TextUtils;

import com.vivo.unionsdk.utils.LOG;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Decides whether a URL belongs to the hosts of the SDK's own pages.
 */
public final class DomainChecker {
    /**
     * Characters that java.net.URI would throw on, mapped to their percent-encoded forms before
     * parsing.
     */
    private static final HashMap<Character, String> escapeMap = new HashMap<>();

    static {
        escapeMap.put('|', "%7C");
        escapeMap.put('>', "%3E");
        escapeMap.put('<', "%3C");
        escapeMap.put('%', "%25");
        escapeMap.put('{', "%7B");
        escapeMap.put('}', "%7D");
        escapeMap.put('^', "%5E");
        escapeMap.put('`', "%60");
        escapeMap.put(' ', "%20");
        escapeMap.put('"', "%22");
    }

    private static String escapeUrl(String url) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < url.length(); i++ ){
            char c = url.charAt(i);
            if (escapeMap.containsKey(c)) {
                stringBuilder.append(escapeMap.get(c));
            } else {
                stringBuilder.append(c);
            }
        }
        return stringBuilder.toString();
    }

    public static boolean isHostInDomains(String originUrl, ArrayList<String> trustedDomains) throws URISyntaxException {
        // Only https URLs can match. isTrustedDomain lets http through its own check, but such
        // URLs return false here.
        if (!originUrl.startsWith("https://")) {
            return false;
        }
        String url = escapeUrl(originUrl);
        URI uri = new URI(url);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        // Both sides get a leading dot so only whole labels match: "a.web.example" matches
        // "web.example", but "xweb.example" does not.
        String dottedHost = "." + host;
        for (String domain : trustedDomains) {
            if (!domain.startsWith(".")) {
                domain = "." + domain;
            }
            // The length check stops an empty list entry, which becomes ".", from matching every
            // host.
            if (dottedHost.endsWith(domain) && domain.length() >= 2) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTrustedDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false;
        }
        ArrayList<String> trustedDomains = new ArrayList<>();
        // The hosts of the pages the SDK opens itself: login, anti-addiction real name, cashier.
        trustedDomains.add("web.example");
        trustedDomains.add("account.example");
        trustedDomains.add("pay.vivo.com.cn");
        try {
            return isHostInDomains(url, trustedDomains);
        } catch (Exception e) {
            LOG.e("DomainChecker", "isTrustedDomain", e);
            return false;
        }
    }
}
