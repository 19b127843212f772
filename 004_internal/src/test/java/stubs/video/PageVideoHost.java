// Stands in for the video host of the web engine core (VideoHost): the cache folder, user agent
// and cookies, the default full-screen mode, toasts, opening URLs, the host's own player and proxy
// switch, and page sniffing, which answers from the page's own video sources (the src of its
// <video> and <source> elements, fetched over HTTP).
package stubs.video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.player.ISnifferObserver;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.mtt.video.internal.engine.VideoHost;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageVideoHost implements VideoHost {
    static final String UA = "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";
    static final Pattern SOURCE = Pattern.compile(
            "<(?:video|source)\\b[^>]*?\\ssrc\\s*=\\s*(?:\"([^\"]+)\"|'([^']+)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);

    private final Context context;
    private final File cacheDir;
    private final CookieStore cookies = new CookieStore();
    private final BrowserContext browserContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> events = new ArrayList<String>();
    private final Set<String> blackList = new HashSet<String>();
    private int defaultFullscreenMode = 102;
    private boolean nightMode;
    private int sniffCount;
    private PlayerEnv hostEnv;
    private FeatureSupport hostFeatures;

    public PageVideoHost(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.cacheDir = new File(this.context.getCacheDir(), "video_cache");
        this.browserContext = new BrowserContext(cookies, cacheDir);
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    synchronized void event(String e) {
        events.add(e);
    }

    public CookieStore getCookieStore() {
        return cookies;
    }

    /** The host's HTTP stack for the cache tasks. */
    public BrowserContext getBrowserContext() {
        return browserContext;
    }

    public void setDefaultFullscreenMode(int mode) {
        this.defaultFullscreenMode = mode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /** Pages (or video URLs) the host lets no player cache or download. */
    public void addToBlackList(String url) {
        blackList.add(url);
    }

    /** The environment and features of the host's own player (play and proxy switches). */
    public void setHostPlayerEnv(PlayerEnv env, FeatureSupport features) {
        this.hostEnv = env;
        this.hostFeatures = features;
    }

    @Override
    public String getVideoCacheDir() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }

    @Override
    public String getUa() {
        return UA;
    }

    @Override
    public String getCookie(String url, boolean privateBrowsing) {
        return cookies.get(url, privateBrowsing);
    }

    @Override
    public int getDefaultFullscreenMode() {
        return defaultFullscreenMode;
    }

    @Override
    public String getLocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {
        } catch (NullPointerException ignored) {
        }
        return "127.0.0.1";
    }

    @Override
    public boolean checkCanSwitchScreen() {
        return true;
    }

    /** A page's element or a page's video may show in the page; the host's own player may not. */
    @Override
    public boolean isCanAttachVideoToWebView(IH5VideoProxy proxy) {
        return proxy != null && proxy.getProxyType() != 3;
    }

    @Override
    public boolean isEnableLoadImage() {
        return true;
    }

    @Override
    public boolean isNightMode() {
        return nightMode;
    }

    /** The host has no "my videos" screen. */
    @Override
    public boolean isPlayerInMyVideo(Object hostObject) {
        return false;
    }

    @Override
    public boolean isUrlInBackList(String pageUrl, String videoUrl) {
        return (pageUrl != null && blackList.contains(pageUrl)) || (videoUrl != null && blackList.contains(videoUrl));
    }

    /** The host knows no dramas of pages: the video keeps the episode data the engine finds. */
    @Override
    public void matchEpisodeInfo(H5VideoInfo videoInfo) {
        event("matchEpisode " + (videoInfo != null ? videoInfo.mWebUrl : null));
    }

    @Override
    public void onPlayerFullScreen() {
        event("fullScreen");
    }

    @Override
    public void onVideoCanNotSupport(String videoUrl) {
        event("canNotSupport " + videoUrl);
    }

    @Override
    public void openUrl(String url, boolean newWindow) {
        event("openUrl " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            event("openUrl failed " + url);
        }
    }

    /**
     * The host plays the video in a player of its own (proxy type 3): a live one as live, in the
     * host's default full-screen mode when the info has none.
     */
    @Override
    public void play(H5VideoInfo videoInfo) {
        event("play " + (videoInfo != null ? videoInfo.mVideoUrl : null));
        if (videoInfo == null || hostEnv == null) {
            return;
        }
        Context ctx = hostEnv.getContext();
        VideoElementProxy proxy = new VideoElementProxy(ctx, new FrameLayout(ctx), 3, videoInfo.mWebUrl);
        H5VideoPlayer player = VideoManager.getInstance().createVideoPlayer(ctx, proxy, hostEnv, hostFeatures);
        proxy.setVideoPlayer(player);
        proxy.setVideoInfo(videoInfo);
        if (videoInfo.mScreenMode == 0) {
            videoInfo.mScreenMode = defaultFullscreenMode;
        }
        if (videoInfo.mLivePlay) {
            player.playLive(videoInfo);
        } else {
            player.play(videoInfo, 1);
        }
    }

    /** The host takes the player over into a proxy of its own (type 3). */
    @Override
    public void reqSwitchProxy(H5VideoPlayer player, H5VideoInfo videoInfo) {
        event("switchProxy " + (videoInfo != null ? videoInfo.mVideoUrl : null));
        if (player == null) {
            return;
        }
        Context ctx = hostEnv != null ? hostEnv.getContext() : context;
        VideoElementProxy proxy = new VideoElementProxy(ctx, new FrameLayout(ctx), 3,
                videoInfo != null ? videoInfo.mWebUrl : null);
        player.setVideoProxy(proxy);
        proxy.setVideoPlayer(player);
        proxy.setVideoInfo(videoInfo);
    }

    @Override
    public void showToast(final String text, final int duration) {
        event("toast " + text);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    /**
     * Fetches the page and answers with the sources of its video elements, in page order; the
     * definition picks among several (0 the first). A page that cannot be read, or has no source,
     * answers an empty list and index -1.
     */
    @Override
    public void sniffHtml5Video(final String url, final int definition, final ISnifferObserver observer) {
        final int sniffId;
        synchronized (this) {
            sniffId = ++sniffCount;
        }
        event("sniff " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> urls = sniff(url);
                final int index = urls.isEmpty() ? -1 : Math.max(0, Math.min(definition, urls.size() - 1));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onSniffCompleted(urls, index, sniffId, url, UA);
                    }
                });
            }
        }, "video_sniffer").start();
    }

    List<String> sniff(String pageUrl) {
        List<String> urls = new ArrayList<String>();
        if (pageUrl == null) {
            return urls;
        }
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(pageUrl).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("User-Agent", UA);
            String cookie = cookies.get(pageUrl, false);
            if (cookie.length() > 0) {
                c.setRequestProperty("Cookie", cookie);
            }
            if (c.getResponseCode() != 200) {
                return urls;
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            Matcher m = SOURCE.matcher(out.toString("UTF-8"));
            URL base = new URL(pageUrl);
            while (m.find()) {
                String value = m.group(1) != null ? m.group(1) : (m.group(2) != null ? m.group(2) : m.group(3));
                String src = new URL(base, value.replace("&amp;", "&")).toString();
                if (!urls.contains(src)) {
                    urls.add(src);
                }
            }
        } catch (IOException e) {
            event("sniff failed " + pageUrl);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        return urls;
    }

    /** The full browser app is not installed: there is no proxy of its to switch to. */
    @Override
    public void switchMttProxy(H5VideoEpisodeInfo episode) {
        event("switchMttProxy " + (episode != null ? episode.mWebUrl : null) + " (not installed)");
    }
}
