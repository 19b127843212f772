// Stands in for the host browser's HTTP downloader (IHttpDownloader) that the video cache tasks
// use: one GET over java.net from a start offset (a Range request), redirects followed by hand so
// the jump URL is known, data handed to the listener on the downloader's own thread.
package stubs.video;

import com.tencent.mtt.video.browser.export.wc.IHttpDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance serves one download: startDownload runs download() once on its own thread, which
 * opens requests through open(), records the final answer, keeps its cookies and streams the body
 * to the listener, while stop() may come from any other thread and only flips the state and closes
 * the current connection.
 */
public class HttpDownloader implements IHttpDownloader {
    /**
     * The redirect loop makes at most MAX_REDIRECTS + 1 requests, six in all, and jumpUrl ends as
     * the last Location followed.
     */
    static final int MAX_REDIRECTS = 5;

    private final String url;
    private final long from;
    private final long to;
    private final CookieStore cookies;
    private final Map<String, String> headers = new HashMap<String, String>();
    private String ua;
    private String cookie;
    private boolean privateBrowsing;
    private IHttpDownloaderListener listener;

    /**
     * These two fields are volatile because stop() writes them from another thread than the one
     * running download().
     */
    private volatile DownloaderState state = DownloaderState.IDLE;
    private volatile HttpURLConnection connection;
    private Thread thread;
    /**
     * httpCode and contentLength stay -1 until an answer arrives, and getContentLengthLong also
     * gives -1 when the server sends no length.
     */
    private int httpCode = -1;
    private long contentLength = -1L;
    /**
     * Stays null when the server answers without a redirect.
     */
    private String jumpUrl;
    private Map<String, List<String>> responseHeaders;

    /** Bytes from..to of url (to = -1: to the end); answers with cookies are kept in cookies. */
    public HttpDownloader(String url, long from, long to, CookieStore cookies) {
        this.url = url;
        this.from = from;
        this.to = to;
        this.cookies = cookies;
    }

    @Override
    public long getConentLength() {
        return contentLength;
    }

    @Override
    public DownloaderState getDownloadState() {
        return state;
    }

    @Override
    public int getHttpCode() {
        return httpCode;
    }

    /**
     * The names are compared ignoring case and only the first value is returned; the status line's
     * null key is skipped.
     */
    @Override
    public synchronized String getHttpHeader(String name) {
        if (responseHeaders == null || name == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> e : responseHeaders.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    @Override
    public String getJumpUrl() {
        return jumpUrl;
    }

    @Override
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    @Override
    public void setHttpHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    @Override
    public void setListener(IHttpDownloaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPrivateBrowsing(boolean privateBrowsing) {
        this.privateBrowsing = privateBrowsing;
    }

    @Override
    public void setUa(String ua) {
        this.ua = ua;
    }

    /**
     * A second call does nothing because the thread is made once, and the state turns CONNECTING
     * before the thread starts so a caller sees it at once.
     */
    @Override
    public synchronized void startDownload() {
        if (thread != null) {
            return;
        }
        state = DownloaderState.CONNECTING;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "video_http_downloader");
        thread.start();
    }

    /**
     * STOPPED is set before the disconnect, so the IOException the closed connection then raises
     * in download() is not reported as an error.
     */
    @Override
    public void stop() {
        state = DownloaderState.STOPPED;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    private boolean stopped() {
        return state == DownloaderState.STOPPED;
    }

    /**
     * The start time makes onConnected's delay cover every redirect request as well.
     */
    void download() {
        long start = System.currentTimeMillis();
        InputStream in = null;
        try {
            String address = url;
            HttpURLConnection c = null;
            for (int i = 0; i <= MAX_REDIRECTS; i++) {
                c = open(address);
                connection = c;
                int code = c.getResponseCode();
                if (code >= 300 && code < 400 && c.getHeaderField("Location") != null) {
                    address = new URL(new URL(address), c.getHeaderField("Location")).toString();
                    jumpUrl = address;
                    c.disconnect();
                    continue;
                }
                break;
            }
            // A stop before the answer is recorded returns without any listener call.
            if (stopped()) {
                return;
            }
            // This block shares the lock with getHttpHeader, so a reader never sees the code
            // without its headers.
            synchronized (this) {
                httpCode = c.getResponseCode();
                responseHeaders = c.getHeaderFields();
                contentLength = c.getContentLengthLong();
            }
            // Cookies are kept under the final address, even when the answer is an error.
            keepCookies(address, c);
            if (httpCode >= 400) {
                state = DownloaderState.FAILED;
                if (listener != null) {
                    listener.onError(this, httpCode, c.getResponseMessage());
                }
                return;
            }
            state = DownloaderState.CONNECTED;
            if (listener != null) {
                listener.onConnected(this, System.currentTimeMillis() - start);
            }
            in = c.getInputStream();
            byte[] buf = new byte[16 * 1024];
            int n;
            // The loop ends at the end of the stream, where read gives -1, and also on a read of
            // 0.
            while (!stopped() && (n = in.read(buf)) > 0) {
                // The listener may take fewer bytes than offered (its buffer is full): the rest is
                // offered again until it is taken, or the listener (-1) or stop() ends the download.
                int off = 0;
                while (off < n && !stopped()) {
                    // With no listener the whole chunk counts as taken. For example, with n =
                    // 16384 and 10000 bytes taken, off becomes 10000 and the remaining 6384 bytes
                    // are offered next.
                    int taken = listener != null ? listener.onDownloadProgress(this, buf, off, n - off, contentLength) : n - off;
                    if (taken < 0) {
                        stop();
                        return;
                    }
                    if (taken == 0) {
                        // When nothing is taken, the 20 ms wait keeps the retry from spinning.
                        Thread.sleep(20L);
                    }
                    off += taken;
                }
            }
            // A stop in the middle of the stream ends it without onDownloadCompleted.
            if (stopped()) {
                return;
            }
            state = DownloaderState.COMPLETED;
            if (listener != null) {
                listener.onDownloadCompleted(this);
            }
        } catch (IOException e) {
            if (!stopped()) {
                state = DownloaderState.FAILED;
                if (listener != null) {
                    listener.onError(this, -1, String.valueOf(e));
                }
            }
        } catch (InterruptedException e) {
            // An interruption during the wait is treated as a stop, with no error reported.
            stop();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            // The last connection opened is closed on every path out, including failures.
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    /**
     * Every request of a redirect chain gets the same headers, and ua replaces any User-Agent
     * given through setHttpHeaders because it is set afterwards.
     */
    private HttpURLConnection open(String address) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            c.setRequestProperty(e.getKey(), e.getValue());
        }
        if (ua != null) {
            c.setRequestProperty("User-Agent", ua);
        }
        // A cookie set through setCookie wins; otherwise the store is asked per address, so each
        // host in a redirect chain gets its own cookies.
        String cookieValue = cookie;
        if ((cookieValue == null || cookieValue.length() == 0) && cookies != null) {
            cookieValue = cookies.get(address, privateBrowsing);
        }
        if (cookieValue != null && cookieValue.length() > 0) {
            c.setRequestProperty("Cookie", cookieValue);
        }
        // For example, from = 1000 and to = -1 sends "bytes=1000-", from = 0 and to = 499 sends
        // "bytes=0-499", and from = 0 with to = -1 sends no Range at all.
        if (from > 0 || to >= 0) {
            c.setRequestProperty("Range", "bytes=" + Math.max(from, 0L) + "-" + (to >= 0 ? String.valueOf(to) : ""));
        }
        return c;
    }

    /**
     * Every Set-Cookie value goes to the jar chosen by privateBrowsing, under the host of address.
     */
    private void keepCookies(String address, HttpURLConnection c) {
        if (cookies == null) {
            return;
        }
        for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase("Set-Cookie")) {
                for (String value : e.getValue()) {
                    cookies.set(address, value, privateBrowsing);
                }
            }
        }
    }
}
