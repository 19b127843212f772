/*
 * Exercises the mini browser through the calls its host makes on MidPage, under Robolectric, and
 * checks what reaches the screen, the broadcasts, the dialogs and the statistics records. setUp
 * boots a host Activity through BrowserPages before every test, and each test then starts, drives
 * or closes the mini browser from it. The tests report page loads themselves through loaded, so a
 * page's title only shows once loaded has been called for it after the home URL. The singletons
 * MidPageController, TBSStatManager and QBDownloadManager are read back to check the state each
 * call left.
 */
package com.tencent.mtt.miniqb.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.miniqb.base.ui.addressbar.MidPageAddressBar;
import com.tencent.mtt.miniqb.base.ui.push.HeadsUpHelper;
import com.tencent.mtt.miniqb.base.ui.push.TBSTipsProcessor;
import com.tencent.mtt.miniqb.base.ui.toolbar.ToolBar;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.smtt.webkit.WebViewList;
import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;
import com.tencent.tbs.common.stat.TBSStatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalvik.system.DexClassLoader;

import static com.tencent.mtt.miniqb.base.BrowserPages.click;
import static com.tencent.mtt.miniqb.base.BrowserPages.current;
import static com.tencent.mtt.miniqb.base.BrowserPages.find;
import static com.tencent.mtt.miniqb.base.BrowserPages.frames;
import static com.tencent.mtt.miniqb.base.BrowserPages.idle;
import static com.tencent.mtt.miniqb.base.BrowserPages.lastLoaded;
import static com.tencent.mtt.miniqb.base.BrowserPages.loaded;
import static com.tencent.mtt.miniqb.base.BrowserPages.open;
import static com.tencent.mtt.miniqb.base.BrowserPages.page;
import static com.tencent.mtt.miniqb.base.BrowserPages.screen;
import static com.tencent.mtt.miniqb.base.BrowserPages.texts;
import static com.tencent.mtt.miniqb.base.BrowserPages.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mini browser as its host calls it through MidPage. */
@RunWith(RobolectricTestRunner.class)
public class MiniQBTest {

    /**
     * The host Activity returned by BrowserPages.boot; every MidPage call that needs a host
     * Activity is given this one.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test works against a freshly booted host; the first test
        // checks what this boot leaves behind.
        host = BrowserPages.boot();
    }

    @Test
    public void bootFindsResourcesKeepsTheLoaderAndSendsPendingWup() {
        // A string resource looked up by name and type resolves to its text, which shows the
        // module's resources were found at boot.
        assertEquals("未知大小", TESResources.getString("x5_midpage_download_file_size_unknown_des", "string"));
        // A nonzero identifier means the style name resolved; zero would mean it was not found.
        assertTrue(TESResources.loadIdentifierResource("x5_dialogTheme", "style") != 0);
        DexClassLoader loader = MidPageController.getInstance().getMidPageWrapper().getDexLoader();
        // The class loader kept by the wrapper must delegate to the application's loader, so host
        // classes resolve through the app.
        assertEquals(RuntimeEnvironment.getApplication().getClassLoader(), loader.getParent());
        // Boot sends exactly one pending multi-WUP request, seen as one record for that method
        // when queried with a null key.
        assertEquals(1, TBSStatManager.getInstance().getRecords("doMultiWupRequest", null).size());
    }

    @Test
    public void startMiniQBShowsAddressBarPageAndToolbarWithThePageInTheHostWebView() throws Exception {
        String url = page("news.html");
        // A return of 0 is what a successful start gives here; the null map passes no extra
        // parameters.
        assertEquals(0, MidPage.startMiniQB(host, url, "test", null));
        assertTrue(MidPageController.getInstance().isMidPageExist());
        // The URL passed to startMiniQB is the last one loaded in the current window.
        assertEquals(url, lastLoaded(current()));
        // The page's title only appears after the home URL and then the page are reported as
        // loaded, in this order.
        loaded(current(), "miniqb://home", null);
        loaded(current(), url, "新闻");
        assertNotNull(find(screen(), MidPageAddressBar.class));
        assertNotNull(find(screen(), ToolBar.class));
        // The screen's texts are the failure message, so a missing title shows what was on screen
        // instead.
        assertTrue(texts(screen()), texts(screen()).contains("新闻"));
    }

    @Test
    public void toolbarBackAndForwardWalkTheHistory() throws Exception {
        String news = page("news.html");
        String weather = page("weather.html");
        open(host, news, "新闻");
        // Loads the second page in the same window, which gives it two history entries to walk
        // between.
        MidPage.useQBWebLoadUrl(weather);
        loaded(current(), weather, "天气预报");

        // The first toolbar click must lead back to the earlier page; frames(1000) lets the
        // click's work run before the load is reported.
        toolbar(100).performClick();
        frames(1000);
        loaded(current(), news, "新闻");
        // History item 0 follows the page being shown, so it is the first page after going back
        // and the second after going forward.
        assertEquals(news, current().getHistoryItem(0).getUrl());
        assertTrue(texts(screen()), texts(screen()).contains("新闻"));

        // The second click must move forward again to the page that was left.
        toolbar(101).performClick();
        frames(1000);
        loaded(current(), weather, "天气预报");
        assertEquals(weather, current().getHistoryItem(0).getUrl());
        assertTrue(texts(screen()), texts(screen()).contains("天气预报"));
    }

    @Test
    public void closeMiniQBTellsTheHostAndBroadcastsTheExit() throws Exception {
        MidPage.startMiniQB(host, page("news.html"), "test", null);
        // The string passed to closeMiniQB is handed on as the reason recorded on the host.
        MidPage.closeMiniQB("fromTest");
        assertFalse(MidPageController.getInstance().isMidPageExist());
        // The host's main web view is the one informed: it records the status and where the close
        // came from.
        X5WebViewAdapter hostPage = (X5WebViewAdapter) WebViewList.getCurrentMainWebviewJustForQQandWechat();
        assertEquals("closeMiniQb", hostPage.getMiniQbStatus());
        assertEquals("fromTest", hostPage.getMiniQbStatusFrom());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The exit broadcast must be the latest one sent, so it is read from the end of the list.
        assertEquals("qqpimsecure.action.miniqb.exit", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void createMiniQBShortCutAsksTheLauncherForTheMiniQBLink() throws Exception {
        String url = page("news.html");
        // A 96 by 96 bitmap serves as the icon; the launcher request goes out as a broadcast.
        MidPage.createMiniQBShortCut(host, url, "新闻", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("新闻", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent link = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The page URL is appended to the link as it is, not encoded.
        assertEquals("mttbrowser://miniqb/ch=icon?url=" + url, link.getDataString());
        // The link targets the host Activity's own class, so the launcher opens the host, which
        // has to pass the link on to startMiniQB itself.
        assertEquals(host.getClass().getName(), link.getComponent().getClassName());
    }

    @Test
    public void aPagesDirectDownloadLinkOffersTheFullAppWhichIsNotInstalled() throws Exception {
        open(host, page("news.html"), "新闻");
        WebView web = BrowserPages.androidWebView(current());
        String link = "http://download.browser.example/d/directdown.jsp?channel_id=23150&statkeyclick=K1"
                + "&statkeyinstalling=K2&statkeyinstalled=K3&from=1";
        // True means the module takes the link over instead of letting the web view load it, and
        // it shows an offer dialog.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, link));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(texts(offer.getWindow().getDecorView()).contains("升级专业版,查看更多精彩"));
        // K1, given as statkeyclick, is counted exactly once when the offer appears.
        assertEquals(1, TBSStatManager.getInstance().getRecords("userBehaviorStatistics", "K1").size());
        // Pressing the download button closes the dialog; the full app is still not downloaded and
        // the mini browser stays open.
        click(offer.getWindow().getDecorView(), "下载");
        assertFalse(offer.isShowing());
        assertFalse(QBDownloadManager.getInstance().isQBDownloaded());
        assertTrue(MidPageController.getInstance().isMidPageExist());
    }

    @Test
    public void startMiniQBWithALocalFileShowsTheReader() throws Exception {
        File file = new File(host.getFilesDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes two lines as UTF-8; the reader's text is checked for the second.
            out.write("第一行\nsecond line\n".getBytes("UTF-8"));
        }
        Map<String, String> params = new HashMap<String, String>();
        // With the local parameter the argument is a file path, and the reader opens instead of a
        // page; the channel is null here.
        params.put("local", "true");
        assertEquals(0, MidPage.startMiniQB(host, file.getAbsolutePath(), null, params));
        // idle(1000) runs pending work so the reader's window exists before its texts are read.
        idle(1000);
        String shown = texts(MidPageController.getInstance().mReaderView.getWindow().getDecorView());
        assertTrue(shown, shown.contains("note.txt"));
        assertFalse("the title is the file's name, not its path: " + shown, shown.contains(file.getParent()));
        assertTrue(shown, shown.contains("second line"));
        // After closeFileReader and another idle, the controller drops its reader, so mReaderView
        // reads null.
        MidPage.closeFileReader();
        idle(1000);
        assertNull(MidPageController.getInstance().mReaderView);
    }

    @Test
    public void versionAndUserAgentOfTheMiniBrowser() throws Exception {
        MidPage.startMiniQB(host, page("news.html"), "test", null);
        String ua = MidPage.getMiniQBUA();
        // The UA ends with MiniQB, a slash, the version code and one trailing space.
        assertTrue(ua, ua.endsWith("MiniQB/" + MidPage.getMiniQBVC() + " "));
        // The mini browser's web view carries this same UA in its settings, so pages receive it.
        assertEquals(ua, BrowserPages.androidWebView(current()).getSettings().getUserAgentString());
    }

    @Test
    public void tipsShowAHeadsUpWhoseClickOpensItsPage() throws Exception {
        // The intent carries the action type, the page URL, the content, the title and a dismiss
        // time; the title and content become the heads-up text.
        Intent tips = new Intent().putExtra("extra_action_type", "tbs_tips").putExtra("extra_url", page("news.html"))
                .putExtra("extra_content", "今日新闻").putExtra("extra_title", "新闻提示").putExtra("extra_dismiss_time", -1);
        TBSTipsProcessor.getInstance(host).processTBSTips(tips);
        idle(500);
        // The heads-up is added straight to the window manager, so it is the last view the shadow
        // window manager holds.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(host.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View headsUp = windows.get(windows.size() - 1);
        // Title and content show as two lines, title first.
        assertEquals("新闻提示\n今日新闻", texts(headsUp));
        // Clicking the main button opens the tip's page in the mini browser, as the last loaded
        // URL shows.
        headsUp.findViewById(HeadsUpHelper.ID_MAIN_BUTTON).performClick();
        idle(500);
        assertTrue(MidPageController.getInstance().isMidPageExist());
        assertEquals(page("news.html"), lastLoaded(current()));
    }
}
