// Stands in for the host browser's cookie jar: cookies by host name, a separate jar for private
// browsing that is never written to the normal one.
package stubs.video;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class CookieStore {
    private final Map<String, Map<String, String>> normal = new LinkedHashMap<String, Map<String, String>>();
    private final Map<String, Map<String, String>> incognito = new LinkedHashMap<String, Map<String, String>>();

    /** Keeps a Set-Cookie value (or "name=value") answered by url. */
    public synchronized void set(String url, String setCookie, boolean privateBrowsing) {
        String host = hostOf(url);
        if (host == null || setCookie == null) {
            return;
        }
        String pair = setCookie.split(";", 2)[0].trim();
        int eq = pair.indexOf('=');
        if (eq <= 0) {
            return;
        }
        Map<String, Map<String, String>> jar = privateBrowsing ? incognito : normal;
        Map<String, String> cookies = jar.get(host);
        if (cookies == null) {
            cookies = new LinkedHashMap<String, String>();
            jar.put(host, cookies);
        }
        cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
    }

    /** The Cookie header for url, "" when there is none. */
    public synchronized String get(String url, boolean privateBrowsing) {
        String host = hostOf(url);
        Map<String, String> cookies = host == null ? null : (privateBrowsing ? incognito : normal).get(host);
        if (cookies == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : cookies.entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    static String hostOf(String url) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url).getHost();
    }
}
