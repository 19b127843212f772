package com.tencent.mtt.miniqb.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * URL tests and resolving for the address bar, the page client and the HTTP layer.
 */
public class QBUrlUtils {

    private static final String[] VALID_PROTOCALS = { "http://", "https://", "ftp://", "file://", "content://",
            "rtsp://", "mms://", "about:", "javascript:", "data:", "qb://", "miniqb://", "mttbrowser://",
            "tel:", "wtai://", "mailto:", "sms:", "smsto:" };

    /**
     * Texts the address bar opens as they are, without asking whether they look like a site.
     */
    private static final String[] SPECIAL_PREFIXES = { "about:", "javascript:", "data:", "file://", "content://",
            "qb://", "miniqb://", "mttbrowser://", "tel:", "wtai://", "mailto:", "sms:", "smsto:" };

    /**
     * A host name (labels of letters, digits and '-', the last one a top-level name of letters or
     * Chinese characters, at least two long), an IPv4 address or "localhost", with an optional
     * port and path.
     */
    private static final Pattern CANDIDATE_URL = Pattern.compile(
            "^(([a-z0-9\\u4e00-\\u9fa5]([a-z0-9\\-\\u4e00-\\u9fa5]*[a-z0-9\\u4e00-\\u9fa5])?\\.)+[a-z\\u4e00-\\u9fa5]{2,}"
                    + "|\\d{1,3}(\\.\\d{1,3}){3}|localhost)(:\\d{1,5})?([/?#].*)?$",
            Pattern.CASE_INSENSITIVE);

    private static final String[] QQ_DOMAINS = { "qq.com" };

    public static boolean hasValidProtocal(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        for (String protocal : VALID_PROTOCALS) {
            if (lower.startsWith(protocal)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSpecialUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        for (String prefix : SPECIAL_PREFIXES) {
            if (lower.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for text that can be opened as a site once "http://" is put in front: no spaces, a host
     * name with a top-level part, an IP address or localhost, then an optional port and path.
     */
    public static boolean isCandidateUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String text = url.trim();
        if (text.indexOf(' ') >= 0) {
            return false;
        }
        if (hasValidProtocal(text)) {
            return true;
        }
        return CANDIDATE_URL.matcher(text).matches();
    }

    /**
     * The URL to open for typed text, or null when the text is no URL (and so is a search).
     * "www.example.org" gives "http://www.example.org"; a text with a known protocol is returned
     * trimmed.
     */
    public static String resolvValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String text = url.trim();
        if (text.length() == 0 || text.indexOf(' ') >= 0 && !isSpecialUrl(text)) {
            return null;
        }
        if (hasValidProtocal(text)) {
            if (isSpecialUrl(text)) {
                return text;
            }
            int schemeEnd = text.indexOf("://");
            // "http://" alone names no host yet.
            return schemeEnd >= 0 && schemeEnd + 3 < text.length() ? text : null;
        }
        if (CANDIDATE_URL.matcher(text).matches()) {
            return "http://" + text;
        }
        return null;
    }

    /**
     * rel resolved against base, as a browser resolves a link or a Location header; an absolute
     * rel is returned as it is. Null when neither gives a URL.
     */
    public static String resolveBase(String base, String rel) {
        if (TextUtils.isEmpty(rel)) {
            return base;
        }
        if (TextUtils.isEmpty(base)) {
            return rel;
        }
        try {
            return new URL(new URL(base), rel.trim()).toString();
        } catch (Exception e) {
        }
        try {
            return URI.create(base).resolve(rel.trim()).toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isRemoteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * True when the URL's host is qq.com or below it, or the host of the WUP server in use: the
     * hosts that get the GUID.
     */
    public static boolean isQQDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = null;
        try {
            host = Uri.parse(url.trim()).getHost();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        for (String domain : QQ_DOMAINS) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        // The WUP server in use is the maker's own server too, wherever it stands.
        String wupHost = null;
        try {
            wupHost = Uri.parse(NetworkUtils.getWupProxyAddress()).getHost();
        } catch (Exception e) {
        }
        return host.equalsIgnoreCase(wupHost);
    }

    /**
     * Links of the full browser's own schemes that carry a page address: "mttbrowser://url=..."
     * or "qb://...?url=...".
     */
    public static boolean isWxUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        return (lower.startsWith("qb://") || lower.startsWith("mttbrowser://"))
                && getWxParamFormUrl(url).containsKey("url");
    }

    /**
     * The page address such a link carries, decoded; null when it has none.
     */
    public static String getWxUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return getWxParamFormUrl(url).get("url");
    }

    /**
     * The link's parameters: the part after '?' (or after "://" when there is no '?') split at
     * '&', each "name=value" with the value URL-decoded. Never null.
     */
    public static Map<String, String> getWxParamFormUrl(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        String query;
        int q = url.indexOf('?');
        if (q >= 0) {
            query = url.substring(q + 1);
        } else {
            int s = url.indexOf("://");
            if (s < 0) {
                return params;
            }
            query = url.substring(s + 3);
        }
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        } catch (IllegalArgumentException e) {
            return value;
        }
    }
}
