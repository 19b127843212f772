package com.tencent.mtt.miniqb.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.utils.NetworkUtils;
import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;
import com.tencent.tbs.x5core.SmttServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import dalvik.system.DexClassLoader;
import stubs.server.WupServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example for part 002: plays the web engine core that hosts the mini browser. The
 * WUP server stand-in serves the pages; the host's Activity shows its own web view, boots the
 * module with MidPage.init (a class loader over the app's, so the host classes come from stubs/),
 * opens a page with startMiniQB, and routes its shortcut's link back into startMiniQB as the host
 * does. Prints what the screens show and saves screenshots under target/screens/.
 * Not a test: run it with -Dtest=StartMiniQB.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMiniQB {

    /** The host app's screen: its own web view; a shortcut's mttbrowser://miniqb link opens the mini browser. */
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            X5WebViewAdapter page = new X5WebViewAdapter(this);
            setContentView(page);
            page.active();
            Uri link = getIntent().getData();
            if (link != null && "mttbrowser".equals(link.getScheme()) && link.toString().contains("ch=icon")) {
                MidPage.startMiniQB(this, link.getQueryParameter("url"), "shorticon", null);
            }
        }
    }

    @Test
    public void start() throws Exception {
        WupServer server = WupServer.start();
        SmttServiceImpl.WUP_SERVER = server.url() + "/";
        NetworkUtils.setWupAddressByForce(server.url());
        System.out.println("WUP server stand-in: " + server.url());

        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        File install = host.getDir("tes", 0);
        MidPage.init(host, new DexClassLoader("", host.getCacheDir().getAbsolutePath(), null,
                host.getClassLoader()), install.getAbsolutePath());
        System.out.println("MidPage.init: version " + MidPage.getMiniQBVC());

        String url = server.url() + "/pages/news.html";
        System.out.println("startMiniQB(" + url + ") = " + MidPage.startMiniQB(host, url, "example", null));
        showPage(url, "新闻");
        System.out.println("UA: " + MidPage.getMiniQBUA());
        System.out.println("---- the mini browser shows:\n" + BrowserPages.texts(BrowserPages.screen()) + "\n----");
        System.out.println("screenshot: " + screenshot(BrowserPages.screen(), "miniqb"));

        String weather = server.url() + "/pages/weather.html";
        MidPage.createMiniQBShortCut(host, weather, "天气预报", null);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent icon = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        System.out.println("shortcut on the launcher: " + icon.getDataString());
        MidPage.closeMiniQB("example");

        Robolectric.buildActivity(HostActivity.class, icon).setup();
        showPage(weather, "天气预报");
        System.out.println("---- the shortcut opens:\n" + BrowserPages.texts(BrowserPages.screen()) + "\n----");
        System.out.println("screenshot: " + screenshot(BrowserPages.screen(), "miniqb-shortcut"));
        MidPage.closeMiniQB("example");
        server.stop();
    }

    /** What the engine core reports while the current window loads the page (Robolectric's web view reports nothing). */
    private static void showPage(String url, String title) {
        BrowserPages.loaded(BrowserPages.current(), "miniqb://home", null);
        BrowserPages.loaded(BrowserPages.current(), url, title);
        BrowserPages.frames(1000);
    }

    /** Draws the screen into a bitmap and saves it as target/screens/NAME.png. */
    private static File screenshot(View root, String name) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
