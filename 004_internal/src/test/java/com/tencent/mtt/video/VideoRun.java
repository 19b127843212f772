package com.tencent.mtt.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.internal.engine.DanmuManager;
import com.tencent.mtt.video.internal.engine.EngineSettings;
import com.tencent.mtt.video.internal.engine.LiteWndManager;
import com.tencent.mtt.video.internal.engine.NetworkStatus;
import com.tencent.mtt.video.internal.engine.RotateManager;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoSettings;
import com.tencent.mtt.video.internal.live.LiveChannelManager;
import com.tencent.mtt.video.internal.media.DecoderPluginManager;
import com.tencent.mtt.video.internal.media.FallbackMediaPlayer;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.floatelement.FloatElementManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.VideoServants;
import stubs.server.WupServer;
import stubs.video.AbilityHolder;
import stubs.video.ActivityPlayerEnv;
import stubs.video.PageVideoHost;
import stubs.video.VideoElementProxy;
import stubs.video.VideoWebView;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the web engine core for the video player's tests and the example: the WUP server
 * stand-in with its video servants (pages, videos, recommendation and ad data) on 127.0.0.1, the
 * base module started as the host starts it (MidPage.init), the video host set on VideoManager,
 * an Activity whose content is the page, and for each player a video element proxy and a
 * PlayerEnv of that Activity. The player's process-wide objects are dropped first, since
 * Robolectric makes a new Application for each test.
 */
public final class VideoRun {

    /**
     * Every feature but the mobile-network confirmation (1024: Robolectric's network counts as
     * mobile) and the host's standard full screen (2048: the player's own full screen, with its
     * ads, is wanted).
     */
    public static final long FEATURES = 0xFFFFL & ~1024L & ~2048L;
    /** The length the platform player (Robolectric's) gives the stand-in's videos, in ms. */
    public static final int DURATION = 120000;

    public final WupServer server;
    public final VideoServants servants;
    public final ActivityController<Activity> controller;
    public final Activity activity;
    /** The page's content: the element's place in the page. */
    public final FrameLayout page;
    public final PageVideoHost host;
    public ActivityPlayerEnv env;
    public VideoElementProxy proxy;
    public H5VideoPlayer player;
    /** The small web views the core lent the player for its ad and recommendation pages, oldest first. */
    public final List<VideoWebView> webViews = new ArrayList<VideoWebView>();

    private VideoRun(WupServer server, ActivityController<Activity> controller, FrameLayout page, PageVideoHost host)
            throws Exception {
        this.server = server;
        this.servants = VideoServants.of(server);
        this.controller = controller;
        this.activity = controller.get();
        this.page = page;
        this.host = host;
    }

    /** The WUP server of the run with its video servants. */
    public static WupServer server() throws Exception {
        WupServer server = MiniQbHost.server();
        VideoServants.of(server);
        return server;
    }

    /**
     * Drops the player's singletons, boots the base module as the host does, starts an Activity
     * showing the page and sets the video host (host type 1) on VideoManager.
     */
    public static VideoRun boot() throws Exception {
        reset();
        WupServer server = server();
        MiniQbHost.boot();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        PageVideoHost host = new PageVideoHost(activity);
        VideoManager.getInstance().init(activity, host, 1);
        return new VideoRun(server, controller, page, host);
    }

    /** Drops the process-wide objects of the player (and its media players' shared slots). */
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] {VideoManager.class, NetworkStatus.class, VideoSettings.class,
                EngineSettings.class, LiteWndManager.class, DanmuManager.class, RotateManager.class,
                LiveChannelManager.class, FloatElementManager.class, DecoderPluginManager.class,
                FallbackMediaPlayer.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive() && f.getType() != String.class) {
                    f.setAccessible(true);
                    // the players' shared lock objects stay
                    if (f.getType() != Object.class) {
                        f.set(null, null);
                    }
                } else if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && f.getType() == boolean.class) {
                    f.setAccessible(true);
                    f.setBoolean(null, false);
                }
            }
        }
        ShadowMediaPlayer.resetStaticState();
    }

    /** The stand-in's address of a path ("/video/…"). */
    public String url(String path) {
        return servants.url(path);
    }

    /**
     * What the platform player (Robolectric's) knows of a video: its length; preparing takes no
     * time.
     */
    public static void media(String url, int duration) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    /**
     * A player for a video element of the page at pageUrl (proxy type 1) in an environment of the
     * engine SDK (env type 2), made by VideoManager as the core makes it; the host's ability
     * holder is set and the player activated.
     */
    public H5VideoPlayer player(String pageUrl, long features) {
        return player(pageUrl, 1, 2, features);
    }

    public H5VideoPlayer player(String pageUrl, int proxyType, int envType, long features) {
        env = new ActivityPlayerEnv(activity, envType, false);
        proxy = new VideoElementProxy(activity, page, proxyType, pageUrl) {
            @Override
            public IVideoWebViewProxy getH5VideoWebViewProxy() {
                VideoWebView webView = (VideoWebView) super.getH5VideoWebViewProxy();
                webViews.add(webView);
                return webView;
            }
        };
        player = VideoManager.getInstance().createVideoPlayer(activity, proxy, env, new FeatureSupport(features));
        player.setQbAbilityHolder(new AbilityHolder(host));
        player.activate();
        return player;
    }

    /** The page's play request for a video: its address, the page's address and the screen mode. */
    public static H5VideoInfo info(String videoUrl, String pageUrl, int screenMode) {
        H5VideoInfo info = new H5VideoInfo();
        info.mVideoUrl = videoUrl;
        info.mWebUrl = pageUrl;
        info.mScreenMode = screenMode;
        return info;
    }

    /**
     * The page's element plays videoPath of the stand-in in page (101): the player is made, the
     * page calls play(info, 1), the surface is created; returns once the proxy heard "played".
     */
    public H5VideoPlayer playInPage(String videoPath, long features) throws Exception {
        String videoUrl = url(videoPath);
        media(videoUrl, DURATION);
        player(url("/video/page.html"), features);
        proxy.playVideo(info(videoUrl, url("/video/page.html"), 101), 1);
        surfaceCreated();
        waitForEvent("played");
        return player;
    }

    /**
     * Robolectric creates no surfaces: the surface callbacks of every SurfaceView on screen (the
     * page and the player's own windows) are fired by hand, as the system fires them.
     */
    public void surfaceCreated() {
        idle();
        for (SurfaceView view : surfaces()) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 0, 480, 320);
            }
        }
        idle();
    }

    /**
     * Robolectric's WebView runs no script: a lent web view showing the stand-in's recommendation
     * page goes where the page's script sends it (mttvideo://video/precoReady, or precoBarReady
     * for the bottom bar), as a page navigates. Returns whether the player took the address.
     */
    public static boolean pageScriptRuns(VideoWebView webView) {
        WebView view = (WebView) webView.getView();
        String url = shadowOf(view).getLastLoadedUrl();
        if (url == null || !url.contains("/video/recom.html")) {
            return false;
        }
        String ready = "mttvideo://video/" + (url.contains("PLAYER_BAR") ? "precoBarReady" : "precoReady");
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, ready);
    }

    /** The SurfaceViews in every window. */
    public static List<SurfaceView> surfaces() {
        List<SurfaceView> found = new ArrayList<SurfaceView>();
        for (View root : roots()) {
            collect(root, SurfaceView.class, found);
        }
        return found;
    }

    /** The root views of every window (the activity's, the full-screen and floating windows, dialogs). */
    public static List<View> roots() {
        List<View> roots = new ArrayList<View>();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            roots.addAll((List<View>) views.get(instance));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    /** The views of a kind under root, in drawing order. */
    public static <T> void collect(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, into);
            }
        }
    }

    /** The texts of the shown TextViews under root. */
    public static List<String> texts(View root) {
        List<TextView> views = new ArrayList<TextView>();
        collect(root, TextView.class, views);
        List<String> texts = new ArrayList<String>();
        for (TextView v : views) {
            if (v.isShown() && v.getText() != null && v.getText().length() > 0) {
                texts.add(v.getText().toString());
            }
        }
        return texts;
    }

    /** Runs the main looper and lets the player's threads work for a moment. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Moves the clock of the main looper on (what runs after a delay runs). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        MiniQbHost.waitFor(what, condition);
    }

    /** Waits until the element's proxy has heard the event (e.g. "played", "seekComplete 30000"). */
    public void waitForEvent(final String event) throws Exception {
        waitFor("proxy event " + event + " in " + proxy.getEvents(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return proxy.getEvents().contains(event);
            }
        });
    }

    /** The proxy's events after the first n. */
    public List<String> eventsFrom(int n) {
        List<String> events = proxy.getEvents();
        return new ArrayList<String>(events.subList(Math.min(n, events.size()), events.size()));
    }

    /** Draws the view into a bitmap and saves it as target/screens/NAME.png. */
    public static File screenshot(View root, String name, int width, int height) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsoluteFile();
    }
}
