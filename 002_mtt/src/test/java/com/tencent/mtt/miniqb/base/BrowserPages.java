package com.tencent.mtt.miniqb.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.mtt.miniqb.base.ui.toolbar.ToolBar;
import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host and page side of the web engine core for the browser's tests: the module booted with
 * MiniQbHost and a host Activity; since the Android web view under Robolectric loads nothing and
 * tells its clients nothing, a test hands the host web view's clients what the page would
 * (started, history entry, progress, title, finished, hit, the page script's reports), and draws
 * frames so that scrolled animations move on. Finding and clicking views on the screens.
 */
final class BrowserPages {

    private BrowserPages() {
    }

    /** The module booted as the host does, and the host's Activity (with its own web view, as the host app has). */
    static Activity boot() throws Exception {
        if (MidPageController.mMidPage != null) {
            MidPageController.getInstance().closeMiddlePage(false);
            MidPageController.getInstance().releaseMemory();
        }
        MiniQbHost.boot();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        X5WebViewAdapter hostPage = new X5WebViewAdapter(host);
        host.setContentView(hostPage);
        hostPage.active();
        return host;
    }

    /**
     * startMiniQB on a page, then what the engine reports: the home entry the window loads first,
     * then the page.
     */
    static void open(Activity host, String url, String title) throws Exception {
        assertEquals(0, MidPage.startMiniQB(host, url, "test", null));
        loaded(current(), "miniqb://home", null);
        loaded(current(), url, title);
    }

    /** A long press on the page where the engine finds the given hit (a link, a picture, a field). */
    static Dialog longPress(int type, String extra) {
        WebView web = androidWebView(current());
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        current().getView().performLongClick();
        idle(300);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A call of the page script's bridge in the host web view (what the page reports: focus,
     * pressed link, selection), made as the page makes it.
     */
    static void pageReports(String method, Object... args) throws Exception {
        Object bridge = shadowOf(androidWebView(current())).getJavascriptInterface("x5hostbridge");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        idle(100);
    }

    /** Clicks the visible text view under root that shows the text. */
    static void click(View root, String text) {
        TextView view = findText(root, text);
        assertNotNull("no \"" + text + "\" in:\n" + texts(root), view);
        assertTrue(clickUp(view));
        idle(300);
    }

    /** Clicks the view or the first clickable view it sits in. */
    private static boolean clickUp(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                return v.performClick();
            }
        }
        return false;
    }

    static String page(String name) throws Exception {
        return MiniQbHost.server().url() + "/pages/" + name;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static MidPageWebView current() {
        return MidPageController.getInstance().getWindowManager().getCurrentWebView();
    }

    static WebView androidWebView(MidPageWebView window) {
        return ((X5WebViewAdapter) window.getWebView()).getAndroidWebView();
    }

    /** What the page tells the host web view's clients while it loads. */
    static void loaded(MidPageWebView window, String url, String title) {
        WebView web = androidWebView(window);
        web.getWebViewClient().onPageStarted(web, url, null);
        web.getWebViewClient().doUpdateVisitedHistory(web, url, false);
        web.getWebChromeClient().onProgressChanged(web, 60);
        if (title != null) {
            web.getWebChromeClient().onReceivedTitle(web, title);
        }
        web.getWebChromeClient().onProgressChanged(web, 100);
        web.getWebViewClient().onPageFinished(web, url);
        idle(300);
    }

    /**
     * Frames as the screen draws them while time passes (scrolled animations such as the page
     * slide move on in computeScroll, which drawing calls; Robolectric draws nothing itself).
     */
    static void frames(long ms) {
        frames(screen(), ms);
    }

    static void frames(View root, long ms) {
        Bitmap bitmap = Bitmap.createBitmap(720, 1280,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (long t = 0; t < ms; t += 16) {
            idle(16);
            root.draw(canvas);
        }
    }

    /** The URL the Android web view was last asked to load. */
    static String lastLoaded(MidPageWebView window) {
        return shadowOf(androidWebView(window)).getLastLoadedUrl();
    }

    /** The toolbar's button by its id (back 100, forward 101, home 102, windows 103, menu 104). */
    static View toolbar(int id) {
        return ToolBar.getInstance().findViewById(id);
    }

    /** The mid page's root view. */
    static View screen() {
        return ((Dialog) MidPageController.mMidPage.getMyDialog()).getWindow().getDecorView();
    }

    /** The first visible view under root of the class, or null. */
    static <T extends View> T find(View root, Class<T> cls) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible text view under root that shows the text, or null. */
    static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's tap on the view: down, then up. */
    static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        idle(100);
    }

    /** The texts of the visible views under root, one a line. */
    static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                sb.append(t).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
