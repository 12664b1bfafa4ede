/*
 * Checks a TLS peer's leaf certificate against the requested host using only its subject
 * alternative names. verify takes the first peer certificate and calls verifyHost, which picks a
 * path by the host's shape. Hosts that look like IP addresses are compared case-insensitively with
 * iPAddress entries. Other hosts are lowercased and matched against each dNSName entry under
 * single-label wildcard rules, with strictWildcards tightening which wildcard patterns are
 * accepted.
 */
package com.vivo.unionsdk.ssl;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public final class StrictHostnameVerifier implements HostnameVerifier {
    private static final Pattern ipAddressPattern = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");
    /**
     * When true, wildcard patterns whose remainder after "*." has no further dot are refused, e.g.
     * "*.com".
     */
    private final boolean strictWildcards;

    public StrictHostnameVerifier(boolean strictWildcards) {
        this.strictWildcards = strictWildcards;
    }

    static boolean isIpAddress(String host) {
        return ipAddressPattern.matcher(host).matches();
    }

    /**
     * Comparison is on text, so the host must be written as in the certificate entry apart from
     * letter case.
     */
    private boolean matchesIpSan(String ip, X509Certificate x509Certificate) {
        // 7 = iPAddress entry of the subject alternative names
        List<String> subjectAltNames = getSubjectAltNames(x509Certificate, 7);
        int size = subjectAltNames.size();
        for (int i = 0; i < size; i++) {
            if (ip.equalsIgnoreCase(subjectAltNames.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A host with a space, control or non-ASCII character fails before any certificate entry is
     * read.
     */
    private boolean matchesDnsSan(String hostname, X509Certificate x509Certificate) {
        if (!isPrintableAscii(hostname)) {
            return false;
        }
        String lowerHost = hostname.toLowerCase(Locale.US);
        // 2 = dNSName entry of the subject alternative names
        List<String> subjectAltNames = getSubjectAltNames(x509Certificate, 2);
        int size = subjectAltNames.size();
        for (int i = 0; i < size; i++) {
            if (matchesWildcardHost(lowerHost, subjectAltNames.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each entry is a list of an Integer type tag and its value; values of the requested type are
     * collected. A certificate without the extension, or one that fails to parse, gives an empty
     * list, so no match is possible.
     */
    private static List<String> getSubjectAltNames(X509Certificate x509Certificate, int type) {
        List<String> names = new ArrayList<>();
        try {
            Collection<List<?>> subjectAlternativeNames = x509Certificate.getSubjectAlternativeNames();
            if (subjectAlternativeNames == null) {
                return Collections.emptyList();
            }
            for (List<?> list : subjectAlternativeNames) {
                if (list != null && list.size() >= 2) {
                    Integer entryType = (Integer) list.get(0);
                    if (entryType == null) {
                        continue;
                    } else if (entryType.intValue() == type) {
                        String name = (String) list.get(1);
                        if (name != null) {
                            names.add(name);
                        }
                    }
                }
            }
            return names;
        } catch (CertificateParsingException unused) {
            return Collections.emptyList();
        }
    }

    private boolean matchesWildcardHost(String hostname, String pattern) {
        if (hostname == null || hostname.length() == 0 || hostname.startsWith(".") || hostname.endsWith("..")) {
            return false;
        }
        if (pattern == null || pattern.length() == 0 || pattern.startsWith(".") || pattern.endsWith("..")) {
            return false;
        }
        // Appending a trailing dot to both makes "example.com" and "example.com." compare equal
        // and gives the wildcard suffix a closing dot.
        if (!hostname.endsWith(".")) {
            hostname = hostname + '.';
        }
        if (!pattern.endsWith(".")) {
            pattern = pattern + '.';
        }
        if (!isPrintableAscii(pattern)) {
            return false;
        }
        String lowerPattern = pattern.toLowerCase(Locale.US);
        // The host arrives already lowercased, so a pattern without "*" needs exact equality.
        if (!lowerPattern.contains("*")) {
            return hostname.equals(lowerPattern);
        }
        // Only a single wildcard as the whole leftmost label is accepted
        if (lowerPattern.startsWith("*.") && lowerPattern.indexOf('*', 1) == -1) {
            if (hostname.length() < lowerPattern.length()) {
                return false;
            }
            // A bare "*." would otherwise match any host.
            if ("*.".equals(lowerPattern)) {
                return false;
            }
            // E.g. "*.com." leaves "com" between "*." and the final dot; it has no dot, so it is
            // refused, while "*.example.com." leaves "example.com" and passes.
            if (this.strictWildcards && lowerPattern.substring(2, lowerPattern.length() - 1).indexOf('.') < 0) {
                return false;
            }
            String suffix = lowerPattern.substring(1);
            if (!hostname.endsWith(suffix)) {
                return false;
            }
            int prefixLength = hostname.length() - suffix.length();
            if (prefixLength <= 0 || hostname.lastIndexOf('.', prefixLength - 1) == -1) {
                return true;
            }
            return false;
        }
        return false;
    }

    static boolean isPrintableAscii(String value) {
        if (value == null) {
            return false;
        }
        for (char c : value.toCharArray()) {
            // Rejects space and control characters (32 and below) and everything from 127 up.
            if (c <= ' ' || c >= 127) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // getPeerCertificates throws SSLPeerUnverifiedException, a subclass of SSLException, when
        // the peer is unverified, which yields false.
        try {
            return verifyHost(hostname, (X509Certificate) session.getPeerCertificates()[0]);
        } catch (SSLException unused) {
            return false;
        }
    }

    public boolean verifyHost(String host, X509Certificate x509Certificate) {
        return isIpAddress(host) ? matchesIpSan(host, x509Certificate) : matchesDnsSan(host, x509Certificate);
    }
}
