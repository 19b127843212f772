package com.tencent.mtt.miniqb.basemodule.utils;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.tencent.mtt.miniqb.utils.QBUrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

public class UrlUtils {

    private static final String[] LOCAL_PREFIXES = { "file:", "content:", "about:", "resource:" };

    /**
     * The browser's own pages, which it serves itself and which need no security check.
     */
    private static final String[] OWN_PAGE_PREFIXES = { "qb://", "miniqb://", "mttbrowser://" };

    public static boolean hasValidProtocal(String url) {
        return QBUrlUtils.hasValidProtocal(url);
    }

    /**
     * The page address inside a link of the browser's own schemes ("mttbrowser://url=..." or
     * "qb://...?url=..."); any other url is returned as it is.
     */
    public static String deleteCustomPrefix(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String trimmed = url.trim();
        if (QBUrlUtils.isWxUrl(trimmed)) {
            String inner = QBUrlUtils.getWxUrl(trimmed);
            if (!TextUtils.isEmpty(inner)) {
                return inner;
            }
        }
        return trimmed;
    }

    /**
     * A link to a place in the current page ("#name").
     */
    public static boolean isAnchorUrl(String url) {
        return url != null && url.trim().startsWith("#");
    }

    public static boolean isDataBase64Url(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        return lower.startsWith("data:") && lower.indexOf(";base64,") > 0;
    }

    /**
     * Addresses of this device: files, content providers, about: and resource: pages.
     */
    public static boolean isLocalUrl(String url) {
        return startsWithOne(url, LOCAL_PREFIXES);
    }

    public static boolean isSecurityCacheUrl(String url) {
        return startsWithOne(url, OWN_PAGE_PREFIXES);
    }

    private static boolean startsWithOne(String url, String[] prefixes) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        for (String prefix : prefixes) {
            if (lower.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The url ready to be requested: trimmed, spaces escaped and "http://" put in front when it
     * names no protocol. Null for an empty url.
     */
    public static String prepareUrl(String url) {
        if (url == null) {
            return null;
        }
        String result = url.trim();
        if (result.length() == 0) {
            return null;
        }
        result = result.replace(" ", "%20");
        if (!hasValidProtocal(result) && result.indexOf("://") < 0) {
            result = "http://" + result;
        }
        return result;
    }

    /**
     * The url up to its path: "http://a.b.c:8080/d?e" gives "http://a.b.c:8080" and "a.b.c/d"
     * gives "a.b.c".
     */
    public static String stripPath(String url) {
        if (url == null) {
            return null;
        }
        String text = url.trim();
        int start = text.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = text.length();
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                end = i;
                break;
            }
        }
        return text.substring(0, end);
    }

    /**
     * The host name of the url (without user, port and path), lower case; null when there is
     * none. A url without a protocol is read as a web address.
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String authority = stripPath(url);
        int scheme = authority.indexOf("://");
        if (scheme >= 0) {
            authority = authority.substring(scheme + 3);
        }
        int at = authority.lastIndexOf('@');
        if (at >= 0) {
            authority = authority.substring(at + 1);
        }
        if (authority.startsWith("[")) {
            int close = authority.indexOf(']');
            authority = close > 0 ? authority.substring(1, close) : authority.substring(1);
        } else {
            int colon = authority.indexOf(':');
            if (colon >= 0) {
                authority = authority.substring(0, colon);
            }
        }
        if (authority.length() == 0) {
            return null;
        }
        return authority.toLowerCase(Locale.US);
    }

    /**
     * The scheme with its "://" ("http://" for "http://a.b/c", "mttvideo://" for
     * "mttvideo://video/x"), lower case; null when the url has none.
     */
    public static String getSchema(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String text = url.trim();
        int scheme = text.indexOf("://");
        if (scheme <= 0) {
            return null;
        }
        return text.substring(0, scheme + 3).toLowerCase(Locale.US);
    }

    /**
     * The path after the host, without its first "/" and without query and anchor:
     * "mttvideo://video/precoReady?x=1" gives "precoReady"; "" when there is none.
     */
    public static String getPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String text = url.trim();
        String rest = text.substring(stripPath(text).length());
        int end = rest.length();
        for (int i = 0; i < rest.length(); i++) {
            char c = rest.charAt(i);
            if (c == '?' || c == '#') {
                end = i;
                break;
            }
        }
        rest = rest.substring(0, end);
        return rest.startsWith("/") ? rest.substring(1) : rest;
    }

    public static boolean isHttpUrl(String url) {
        return startsWithOne(url, new String[] { "http://" });
    }

    public static boolean isHttpsUrl(String url) {
        return startsWithOne(url, new String[] { "https://" });
    }

    /**
     * The address the url's host resolves to ("" when it does not resolve); looks it up on the
     * network, so not on the main thread.
     */
    public static String getDomainIp(String url) {
        String host = getHost(url);
        if (host == null) {
            return "";
        }
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /** The text %-encoded as UTF-8 for a query value; "" for null. */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** A %-encoded UTF-8 query value decoded; null for null. */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * The url without its "#..." part.
     */
    public static String stripAnhcor(String url) throws MalformedURLException {
        if (url == null) {
            throw new MalformedURLException("null url");
        }
        int anchor = url.indexOf('#');
        if (anchor < 0) {
            return url;
        }
        // the part before the anchor must still be a url
        new URL(url.substring(0, anchor));
        return url.substring(0, anchor);
    }

    /**
     * A file name for what the url gives, from the Content-Disposition header, the url's path
     * or the mime type.
     */
    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public static boolean isWebUrl(String url) {
        return QBUrlUtils.isRemoteUrl(url);
    }

    /**
     * An IPv4 address, with or without protocol, port and path: "192.168.1.1" or
     * "http://10.0.0.2:8080/x".
     */
    public static boolean isIpUrl(String url) {
        String host = getHost(url);
        if (host == null) {
            return false;
        }
        String[] parts = host.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.length() == 0 || part.length() > 3 || !StringUtils.isNumeric(part)) {
                return false;
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    public static boolean isTelUrl(String url) {
        return startsWithOne(url, new String[] { "tel:" });
    }

    public static boolean isWtaiUrl(String url) {
        return startsWithOne(url, new String[] { "wtai://" });
    }

    public static boolean isMailUrl(String url) {
        return startsWithOne(url, new String[] { "mailto:" });
    }

    public static boolean isSmsUrl(String url) {
        return startsWithOne(url, new String[] { "sms:", "smsto:" });
    }

    /**
     * The "mailto:" url of a mail link with its address and any "?subject=..." part; null when it
     * names no address.
     */
    public static String getMailUrl(String url) {
        if (!isMailUrl(url)) {
            return null;
        }
        String rest = url.trim().substring("mailto:".length());
        int query = rest.indexOf('?');
        String address = query >= 0 ? rest.substring(0, query) : rest;
        if (address.trim().length() == 0) {
            return null;
        }
        return "mailto:" + rest;
    }
}
