package com.tencent.mtt.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;
import com.tencent.tbs.x5core.SmttServiceImpl;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.GameServants;
import stubs.server.WupServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the web engine core for the game player's tests and the example: the WUP server stand-in
 * with its game servants on 127.0.0.1, the base module started as the host starts it
 * (MidPage.init), the host's preferences the game reads (allow list, the launcher's helper pages),
 * and an Activity whose content is the host's web view (over android.webkit.WebView). The player's
 * process-wide objects are dropped first, since Robolectric makes a new Application for each test.
 */
public final class GameRun {

    /** The game the stand-in describes with an H5 page and a resource package. */
    public static final String GAME = "10001";
    /** A second H5 game (landscape, no package). */
    public static final String GAME2 = "10002";

    private GameRun() {
    }

    /** The WUP server of the run, with its game servants. */
    public static WupServer server() throws Exception {
        WupServer server = MiniQbHost.server();
        GameServants.of(server);
        return server;
    }

    /** The stand-in's address of a path ("/games/…"). */
    public static String url(String path) throws Exception {
        return GameServants.of(server()).url(path);
    }

    /**
     * Drops the player's singletons, boots the base module as the host does, sets the host's
     * game preferences (every game allowed, the helper pages on the stand-in) and returns the
     * host's Activity showing its web view.
     */
    public static Activity boot() throws Exception {
        reset();
        server();
        MiniQbHost.boot();
        SmttServiceImpl host = MiniQbHost.hostService();
        host.setPreference("game_allow_start_list", "*");
        host.setPreference("tbs_game_fw_login_url", url("/html5game/qbapi/login.html"));
        host.setPreference("tbs_game_fw_pay_url", url("/html5game/qbapi/midasPay.html"));
        host.setPreference("tbs_game_fw_share_url", url("/html5game/qbapi/shareMiddle.html"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        X5WebViewAdapter page = new X5WebViewAdapter(activity);
        activity.setContentView(page);
        page.active();
        page.loadUrl(url("/games/portal.html"));
        idle(100);
        return activity;
    }

    /** The host's web view in the Activity boot() made. */
    public static X5WebViewAdapter hostWebView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (X5WebViewAdapter) content.getChildAt(0);
    }

    /** The URL the host's web view was last asked to load. */
    public static String hostLoaded(Activity activity) {
        return shadowOf(hostWebView(activity).getAndroidWebView()).getLastLoadedUrl();
    }

    /** Drops the game player's process-wide objects (singletons, caches). */
    public static void reset() throws Exception {
        String[] names = {
                "com.tencent.mtt.game.export.GamePlayerEngine",
                "com.tencent.mtt.game.export.stat.GamePlayerStatistics",
                "com.tencent.mtt.game.export.threadpool.GamePlayerAsyncWorkThread",
                "com.tencent.mtt.game.internal.gameplayer.stat.GamePlayerStatAsyncWorkThread",
                "com.tencent.mtt.game.internal.gameservice.network.GameNetAsyncWorkThread",
                "com.tencent.mtt.game.internal.gameplayer.GamePlayerManager",
                "com.tencent.mtt.game.internal.gameplayer.GameEngineInfo",
                "com.tencent.mtt.game.internal.gameplayer.disk.GameSettingManager",
                "com.tencent.mtt.game.internal.gameplayer.splash.GameSplashTipsManager",
                "com.tencent.mtt.game.internal.gameplayer.gameengine.GamePlayerEngineManager",
                "com.tencent.mtt.game.internal.gameplayer.gameengine.GamePlayerEngineInstaller",
                "com.tencent.mtt.game.internal.gameplayer.view.menu.GameMenuDataManager",
                "com.tencent.mtt.game.internal.gameplayer.view.menu.GameTopicCircle",
                "com.tencent.mtt.game.internal.gameplayer.view.menu.GamePlayerMenu",
                "com.tencent.mtt.game.internal.gameplayer.view.menu.GamePlayerMenu$MenuRedDotManager",
                "com.tencent.mtt.game.internal.gameservice.pay.GamePayController",
                "com.tencent.mtt.game.internal.gameservice.account.GameAccountManager",
                "com.tencent.mtt.game.internal.gameservice.account.GameAccountFriendManager",
                "com.tencent.mtt.game.internal.gameservice.account.GameAccountTokenRefreshManager",
                "com.tencent.mtt.game.internal.h5game.cache.H5GameCacheManager",
                "com.tencent.mtt.game.internal.h5game.cache.H5GameResPackageTask",
                "com.tencent.tbs.common.baseinfo.TbsUserInfo"};
        for (String name : names) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || f.getType().isPrimitive() || f.getType() == String.class) {
                    continue;
                }
                f.setAccessible(true);
                if (Map.class.isAssignableFrom(f.getType())) {
                    Map<?, ?> map = (Map<?, ?>) f.get(null);
                    if (map != null) {
                        map.clear();
                    }
                } else if (!Modifier.isFinal(m) && !f.getType().isArray()) {
                    f.set(null, null);
                }
            }
        }
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the main looper run until the condition holds (10 s at most). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        MiniQbHost.waitFor(what, condition);
    }

    /** The views of the given class under root, in drawing order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }

    /** The texts of the shown text views under root, one a line. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView view : find(root, TextView.class)) {
            if (view.isShown() && view.getText().length() > 0) {
                sb.append(view.getText()).append('\n');
            }
        }
        return sb.toString();
    }

    /** The shown text view under root with the text, or null. */
    public static TextView findText(View root, String text) {
        for (TextView view : find(root, TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    /** The web view the H5 engine made for the game (an Android web view that is not the host's). */
    public static WebView gameWebView(Activity activity) {
        WebView host = hostWebView(activity).getAndroidWebView();
        for (WebView view : find(activity.getWindow().getDecorView(), WebView.class)) {
            if (view != host) {
                return view;
            }
        }
        return null;
    }

    /**
     * What the page tells the game's web view client while it loads (Robolectric's web view loads
     * nothing itself): started, then finished.
     */
    public static void pageLoads(WebView web, String url) {
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        idle(50);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    /**
     * A call of the game page's script object x5GamePlayer (login, pay, share ...), made as the page
     * makes it: the parameter JSON text and the name of the page function that takes the answer.
     */
    public static void pageCalls(WebView web, String method, String param, String callbackName)
            throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("x5GamePlayer");
        java.lang.reflect.Method call = bridge.getClass().getMethod(method, String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, param, callbackName);
        idle(50);
    }

    /**
     * The answer the player gave the page function (the JSON the script calls it with), waiting
     * for it; needs {@code @Config(shadows = GameWebViewShadow.class)}.
     */
    public static JSONObject pageAnswer(final WebView web, final String callbackName) throws Exception {
        final String call = "window['" + callbackName + "'](";
        final String[] found = new String[1];
        waitFor("the answer to " + callbackName, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GameWebViewShadow shadow = org.robolectric.shadow.api.Shadow.extract(web);
                for (String url : shadow.loaded()) {
                    if (url != null && url.startsWith("javascript:") && url.contains(call)) {
                        found[0] = url;
                    }
                }
                return found[0] != null;
            }
        });
        String url = found[0];
        return new JSONObject(url.substring(url.indexOf(call) + call.length(), url.lastIndexOf(");}}catch")));
    }

    /** A finger's tap on the view: down and up at one point, as the floating buttons take it. */
    public static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now,
                android.view.MotionEvent.ACTION_DOWN, 10, 10, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50,
                android.view.MotionEvent.ACTION_UP, 10, 10, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle(500);
    }

    /**
     * Waits for the game the embedded launcher started over the host's page until it is shown:
     * its page in the H5 engine's web view, loaded, the loading screen gone. Returns that web view.
     */
    public static WebView gameShown(final Activity activity) throws Exception {
        waitFor("the game's web view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WebView web = gameWebView(activity);
                return web != null && shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        final WebView web = gameWebView(activity);
        pageLoads(web, shadowOf(web).getLastLoadedUrl());
        waitFor("the loading screen to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(activity.getWindow().getDecorView()).contains("%");
            }
        });
        return web;
    }

    /** Draws the window into a bitmap and saves it as target/screens/NAME.png. */
    public static File screenshot(View root, String name) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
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
