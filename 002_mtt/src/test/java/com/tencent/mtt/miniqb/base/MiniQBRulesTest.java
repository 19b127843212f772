/*
 * Drives the mini browser module through its public MidPage entry points under Robolectric and
 * checks the rules a host can observe, from address bar, windows, menus and long-press actions to
 * closing, progress, file reader, tips and picture saving. Each test starts from the freshly
 * booted module and host Activity made in setUp. The Android web view loads nothing and reports
 * nothing itself, so tests feed page events through BrowserPages helpers. They advance the main
 * looper or draw frames wherever behaviour depends on time or on animations that move in
 * computeScroll.
 */
package com.tencent.mtt.miniqb.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tencent.mtt.filereader.ReaderTopBarWeChat;
import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.mtt.miniqb.base.ui.AppPollingManager;
import com.tencent.mtt.miniqb.base.ui.addressbar.MidPageEditText;
import com.tencent.mtt.miniqb.base.ui.addressbar.ProcessBarView;
import com.tencent.mtt.miniqb.base.ui.addressbar.ProcessCalculator;
import com.tencent.mtt.miniqb.base.ui.multiwindow.MultiWindowView;
import com.tencent.mtt.miniqb.base.ui.push.TBSTipsProcessor;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.tencent.mtt.miniqb.base.BrowserPages.androidWebView;
import static com.tencent.mtt.miniqb.base.BrowserPages.click;
import static com.tencent.mtt.miniqb.base.BrowserPages.current;
import static com.tencent.mtt.miniqb.base.BrowserPages.find;
import static com.tencent.mtt.miniqb.base.BrowserPages.findText;
import static com.tencent.mtt.miniqb.base.BrowserPages.frames;
import static com.tencent.mtt.miniqb.base.BrowserPages.idle;
import static com.tencent.mtt.miniqb.base.BrowserPages.lastLoaded;
import static com.tencent.mtt.miniqb.base.BrowserPages.loaded;
import static com.tencent.mtt.miniqb.base.BrowserPages.longPress;
import static com.tencent.mtt.miniqb.base.BrowserPages.open;
import static com.tencent.mtt.miniqb.base.BrowserPages.page;
import static com.tencent.mtt.miniqb.base.BrowserPages.pageReports;
import static com.tencent.mtt.miniqb.base.BrowserPages.screen;
import static com.tencent.mtt.miniqb.base.BrowserPages.tap;
import static com.tencent.mtt.miniqb.base.BrowserPages.texts;
import static com.tencent.mtt.miniqb.base.BrowserPages.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths under the mini browser's jobs. */
@RunWith(RobolectricTestRunner.class)
public class MiniQBRulesTest {

    /**
     * Host Activity with its own web view, rebuilt before every test and passed as the launching
     * context to each MidPage call.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Booting before each test closes any mid page left open and clears the module's and
        // host's static singletons. Without this, windows, dialogs, settings and statistics from
        // an earlier test would leak into this one under the new Application.
        host = BrowserPages.boot();
    }

    @Test
    public void addressBarSuggestsLocalSitesAndServerWordsAndSearchesTheWords() throws Exception {
        String news = page("news.html");
        MidPage.startMiniQB(host, news, "test", null);
        loaded(current(), news, "新闻");
        // The address field is the first visible MidPageEditText in the mid page's dialog.
        EditText field = find(screen(), MidPageEditText.class);
        // Real down and up touch events focus the field before any text is typed, as a finger
        // would.
        tap(field);
        // Setting the text fires the field's text listeners, which is what triggers the suggestion
        // lookups.
        field.setText("w");
        // Suggestions arrive asynchronously, so waitFor pumps the main looper in 20 ms steps until
        // the awaited entry appears, failing after 10 s of wall time.
        MiniQbHost.waitFor("suggestions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(screen()).contains("weather radar");
            }
        });
        // The visible texts are read once after the wait, and the assertions print them all on
        // failure.
        String shown = texts(screen());
        // Local-site entries must be listed next to the awaited one.
        assertTrue(shown, shown.contains("Example 网络"));
        assertTrue(shown, shown.contains("wiki"));
        // The 搜索 button searches the typed words instead of treating them as an address.
        findText(screen(), "搜索").performClick();
        // The loaded URL is MIDPAGE_SEARCH_ENGINE followed by the raw text, e.g. typing w loads
        // that prefix plus w.
        assertEquals(MidPageUtils.MIDPAGE_SEARCH_ENGINE + "w", lastLoaded(current()));
    }

    @Test
    public void addressBarGoesToATypedAddressWithoutItsProtocol() throws Exception {
        open(host, page("news.html"), "新闻");
        EditText field = find(screen(), MidPageEditText.class);
        tap(field);
        String weather = page("weather.html");
        field.setText(weather.substring("http://".length()));
        findText(screen(), "进入").performClick();
        assertEquals(weather, lastLoaded(current()));
    }

    @Test
    public void toolbarHomeLoadsTheHomePageInTheWindow() throws Exception {
        open(host, page("news.html"), "新闻");
        assertFalse(MidPageController.mMidPage.isHomePage());
        toolbar(102).performClick();
        assertEquals("miniqb://home", shadowOf(androidWebView(current())).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(MidPageController.mMidPage.isHomePage());
    }

    @Test
    public void emptyAndHomeUrlsOpenTheHomePageAndAUrlWithoutProtocolIsRefused() throws Exception {
        // An empty URL is accepted (result 0) and shows the home page.
        assertEquals(0, MidPage.startMiniQB(host, "", "test", null));
        assertTrue(MidPageController.mMidPage.isHomePage());
        assertEquals(0, MidPage.startMiniQB(host, "qb://home", "test", null));
        assertTrue(MidPageController.mMidPage.isHomePage());
        // Closing first means the refused start below is judged with no browser open.
        MidPage.closeMiniQB();
        // An address with no scheme is refused with -1, and no mid page is created.
        assertEquals(-1, MidPage.startMiniQB(host, "news.example/today", "test", null));
        assertFalse(MidPageController.getInstance().isMidPageExist());
    }

    @Test
    public void nightFullScreenModeOpensTheBrowserDarkAndFullScreen() throws Exception {
        // Success returns 0. The browser must then be in night mode (not day), in full screen, and
        // show the toast announcing it.
        assertEquals(0, MidPage.startQBWebWithNightFullscreenMode(host, page("news.html"), 0));
        assertFalse(MidPageController.mMidPage.isDayMode());
        assertTrue(MidPageController.mMidPage.isFullScreen());
        assertEquals("已进入夜间全屏阅读", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksOpenInNewWindowsUpToFiveAndTheSixthShowsTheUpgradeDialog() throws Exception {
        open(host, page("news.html"), "新闻");
        WindowManager windows = MidPageController.getInstance().getWindowManager();
        // The count starts at 2 because open leaves one window. Each 新窗口打开 from a link long-press
        // adds one, so the loop ends with five windows.
        for (int i = 2; i <= 5; i++) {
            click(longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, page("weather.html")).getWindow().getDecorView(), "新窗口打开");
            assertEquals(i, windows.getAllWindows().size());
        }
        // The last window opened in front became current and loaded the link's URL.
        MidPageWebView fifth = current();
        assertEquals(page("weather.html"), lastLoaded(fifth));
        // A sixth window via 后台打开 is refused: the count stays 5 and the fifth window stays
        // current.
        click(longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, page("weather.html")).getWindow().getDecorView(), "后台打开");
        assertEquals(5, windows.getAllWindows().size());
        assertEquals(fifth, current());
        // The refusal writes exactly one AATQB71 record under userBehaviorStatistics and shows a
        // dialog offering 立即升级.
        assertEquals(1, TBSStatManager.getInstance().getRecords("userBehaviorStatistics", "AATQB71").size());
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        assertTrue(texts(upgrade.getWindow().getDecorView()).contains("立即升级"));
    }

    @Test
    public void windowListSwitchesAndClosesWindows() throws Exception {
        open(host, page("news.html"), "新闻");
        MidPageWebView first = current();
        // 后台打开 adds the window behind, so the first window stays current.
        click(longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, page("weather.html")).getWindow().getDecorView(), "后台打开");
        assertEquals(first, current());
        WindowManager windows = MidPageController.getInstance().getWindowManager();
        // Index 1 is the window just added, since windows are listed in opening order.
        MidPageWebView second = windows.getAllWindows().get(1);
        // Id 103 opens the window list, and idle(1000) lets its animation settle before its rows
        // are searched.
        toolbar(103).performClick();
        idle(1000);
        View list = find(screen(), MultiWindowView.class);
        // Rows show each window's URL. Clicking the second window's row makes it current and
        // visible, while the first is hidden as INVISIBLE rather than GONE.
        click(list, page("weather.html"));
        assertEquals(second, current());
        assertEquals(View.VISIBLE, second.getView().getVisibility());
        assertEquals(View.INVISIBLE, first.getView().getVisibility());

        toolbar(103).performClick();
        idle(1000);
        list = find(screen(), MultiWindowView.class);
        // The row is the parent of the URL text, and its child at index 2 is clicked to close that
        // window.
        ViewGroup row = (ViewGroup) findText(list, page("weather.html")).getParent();
        // Closing the current window leaves one window and makes the first one current again.
        row.getChildAt(2).performClick();
        idle(1000);
        assertEquals(1, windows.getAllWindows().size());
        assertEquals(first, current());
    }

    @Test
    public void longPressCopiesALinkAndSelectsAndCopiesText() throws Exception {
        open(host, page("news.html"), "新闻");
        // With SRC_ANCHOR_TYPE the hit's extra is the link URL. 复制链接地址 puts it on the module's
        // ClipboardManager for the host context.
        click(longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, page("weather.html")).getWindow().getDecorView(), "复制链接地址");
        assertEquals(page("weather.html"), ClipboardManager.getInstance().getText(host));

        // A hit of UNKNOWN_TYPE with no extra gets the page menu, whose 选择复制 starts text selection
        // by evaluating script in the page.
        click(longPress(WebView.HitTestResult.UNKNOWN_TYPE, null).getWindow().getDecorView(), "选择复制");
        WebView web = androidWebView(current());
        // Only the opening of the injected script is checked, as it is the part that identifies
        // it.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("(function(all,x,y)"));
        // The page's answer arrives through the x5hostbridge onSelection method with the selected
        // text and eight float values, invoked the way the page script calls it.
        pageReports("onSelection", "今日新闻", 10f, 100f, 20f, 120f, 60f, 100f, 70f, 120f);
        // The 复制 control sits inside the web view's own hierarchy, so it is searched from the
        // window's view. Copying puts the reported text on the clipboard and shows a toast.
        click(current().getView(), "复制");
        assertEquals("今日新闻", ClipboardManager.getInstance().getText(host));
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressInAFieldPastesAndSelectsAll() throws Exception {
        open(host, page("news.html"), "新闻");
        ClipboardManager.getInstance().setText(host, "剪贴板的字");
        // An EDIT_TEXT_TYPE hit offers 粘贴, which pastes by evaluating script that carries the
        // clipboard text.
        click(longPress(WebView.HitTestResult.EDIT_TEXT_TYPE, null).getWindow().getDecorView(), "粘贴");
        WebView web = androidWebView(current());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript().contains("剪贴板的字"));
        // onFocus reports a focused field that already holds text. Only then does the next
        // long-press offer 全选.
        pageReports("onFocus", true, false, "已有的字");
        click(longPress(WebView.HitTestResult.EDIT_TEXT_TYPE, null).getWindow().getDecorView(), "全选");
        // Select-all is checked by the evaluated script containing the argument text (true, .
        assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript().contains("(true,"));
    }

    @Test
    public void menuSharesThePageAndOpensTheDownloads() throws Exception {
        open(host, page("news.html"), "新闻");
        // Id 104 opens the menu. 分享 starts an ACTION_SEND whose text is the 分享： prefix followed by
        // the page URL.
        toolbar(104).performClick();
        idle(1000);
        click(screen(), "分享");
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("分享：" + page("news.html"), share.getStringExtra(Intent.EXTRA_TEXT));

        // The menu is opened again for the second item. 文件下载 shows a dialog whose texts include
        // 最近下载.
        toolbar(104).performClick();
        idle(1000);
        click(screen(), "文件下载");
        Dialog downloads = ShadowDialog.getLatestDialog();
        assertTrue(downloads.isShowing());
        assertTrue(texts(downloads.getWindow().getDecorView()).contains("最近下载"));
    }

    @Test
    public void theMenusExitAndTheAddressBarsBackCloseTheBrowserAndTellTheHost() throws Exception {
        // The host's main web view is taken before the browser opens, so its getMiniQbStatus can
        // be read as the browser opens and closes.
        X5WebViewAdapter hostPage = (X5WebViewAdapter) WebViewList.getCurrentMainWebviewJustForQQandWechat();
        open(host, page("news.html"), "新闻");
        toolbar(104).performClick();
        idle(1000);
        // The menu's 退出 removes the mid page and the host page's status becomes closeMiniQb.
        click(screen(), "退出");
        assertFalse(MidPageController.getInstance().isMidPageExist());
        assertEquals("closeMiniQb", hostPage.getMiniQbStatus());

        // Reopening sets the status to openMiniQb, and the address bar's 返回 closes the browser and
        // reports closeMiniQb again.
        open(host, page("news.html"), "新闻");
        assertEquals("openMiniQb", hostPage.getMiniQbStatus());
        click(screen(), "返回");
        assertFalse(MidPageController.getInstance().isMidPageExist());
        assertEquals("closeMiniQb", hostPage.getMiniQbStatus());
    }

    @Test
    public void backKeyOnTheFirstPageGoesHomeUnlessTheHostSaysClose() throws Exception {
        open(host, page("news.html"), "新闻");
        Dialog browser = (Dialog) MidPageController.mMidPage.getMyDialog();
        // Back on the first page does not close the browser. After frames run the animation, the
        // window is expected to load the home entry, fed here by loaded, and to sit at history
        // index 0.
        browser.onBackPressed();
        frames(1000);
        loaded(current(), "miniqb://home", null);
        assertEquals(0, current().getCurrentHistoryItemIndex());
        assertTrue(MidPageController.getInstance().isMidPageExist());

        // With the host preference ANDROID_MIDPAGE_EXIT_HOMEPAGE set to [0:0], the same back press
        // closes the mid page at once, with no frames drawn.
        MiniQbHost.hostService().setPreference("ANDROID_MIDPAGE_EXIT_HOMEPAGE", "[0:0]");
        open(host, page("news.html"), "新闻");
        ((Dialog) MidPageController.mMidPage.getMyDialog()).onBackPressed();
        assertFalse(MidPageController.getInstance().isMidPageExist());
    }

    @Test
    public void progressBarRunsWhileThePageLoadsAndFinishesWithIt() throws Exception {
        // The page's events are fed one by one instead of through loaded, so the bar can be
        // checked mid-load at 30 percent.
        MidPage.startMiniQB(host, page("news.html"), "test", null);
        loaded(current(), "miniqb://home", null);
        WebView web = androidWebView(current());
        ProcessCalculator progress = MidPageController.mMidPage.getProgressCalulator();
        web.getWebViewClient().onPageStarted(web, page("news.html"), null);
        web.getWebViewClient().doUpdateVisitedHistory(web, page("news.html"), false);
        web.getWebChromeClient().onProgressChanged(web, 30);
        // Drawing frames drives the bar. At 30 percent it is visible, and its calculator is
        // neither in STATUS_NORMAL nor in LOADING_STATE_FINISH.
        frames(300);
        assertEquals(View.VISIBLE, find(screen(), ProcessBarView.class).getVisibility());
        assertTrue(progress.getCurStatus() != ProcessCalculator.STATUS_NORMAL);
        assertTrue(progress.getLoadingState() != ProcessCalculator.LOADING_STATE_FINISH);
        web.getWebChromeClient().onProgressChanged(web, 100);
        web.getWebViewClient().onPageFinished(web, page("news.html"));
        // The finishing animation needs an unknown number of frames, so they are drawn 100 ms at a
        // time until FINISH, for at most 100 rounds (10 s simulated).
        for (int ms = 0; ms < 10000 && progress.getLoadingState() != ProcessCalculator.LOADING_STATE_FINISH; ms += 100) {
            frames(100);
        }
        assertEquals(ProcessCalculator.LOADING_STATE_FINISH, progress.getLoadingState());
    }

    @Test
    public void goingToTheLauncherClosesTheBrowserASecondLater() throws Exception {
        // A home activity resolvable for ACTION_MAIN with CATEGORY_HOME lets a launcher package be
        // found from the package manager.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Home";
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(home, launcher);
        // AppPollingManager keeps a singleton in mInstance. A new one is built through its private
        // constructor and stored there, so no polling state from earlier tests carries over.
        Constructor<AppPollingManager> fresh =
                AppPollingManager.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        Field instance = AppPollingManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, fresh.newInstance());
        // The host's package is foreground before the browser opens.
        foreground(host.getPackageName());

        open(host, page("news.html"), "新闻");
        // Three seconds with the host in front leave the browser open.
        idle(3000);
        assertTrue(MidPageController.getInstance().isMidPageExist());
        // Once the launcher is foreground, the browser survives 1 s and is gone by 2.1 s, so the
        // close falls between those two moments.
        foreground("com.example.launcher");
        idle(1000);
        assertTrue(MidPageController.getInstance().isMidPageExist());
        idle(1100);
        assertFalse(MidPageController.getInstance().isMidPageExist());
    }

    /**
     * Makes the shadow ActivityManager report exactly one running process for the package, with
     * foreground importance, replacing the previous list.
     */
    private static void foreground(String packageName) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                packageName, 1, new String[] {packageName});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void theFileReaderRefusesBadArgumentsUnsupportedTypesAndADisabledReader() throws Exception {
        // The local=true extra makes startMiniQB treat the URL as a file path for the reader.
        Map<String, String> local = new HashMap<String, String>();
        local.put("local", "true");
        File text = new File(host.getFilesDir(), "a.txt");
        // Both files are created empty, so the outcomes differ only by their extensions.
        new FileOutputStream(text).close();
        File other = new File(host.getFilesDir(), "a.xyz");
        new FileOutputStream(other).close();
        // An empty path returns -4 and an unsupported extension returns -5, and canOpenFile agrees
        // by rejecting .xyz and accepting .txt.
        assertEquals(-4, MidPage.startMiniQB(host, "", null, local));
        assertEquals(-5, MidPage.startMiniQB(host, other.getAbsolutePath(), null, local));
        assertFalse(MidPage.canOpenFile(host, other.getAbsolutePath()));
        assertTrue(MidPage.canOpenFile(host, text.getAbsolutePath()));
        // With the host preference ANDROID_MIDPAGE_CAN_OPEN_FILE_READER set to 0 even .txt is
        // refused. canOpenFile turns false, startMiniQB returns -7 and no reader dialog is kept.
        MiniQbHost.hostService().setPreferenceInt("ANDROID_MIDPAGE_CAN_OPEN_FILE_READER", 0);
        assertFalse(MidPage.canOpenFile(host, text.getAbsolutePath()));
        assertEquals(-7, MidPage.startMiniQB(host, text.getAbsolutePath(), null, local));
        assertNull(MidPageController.getInstance().mReaderView);
    }

    @Test
    public void onWifiThePromotionDownloadsWithoutAsking() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is made a connected Wi-Fi one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        MidPage.startMiniQB(host, page("news.html"), "test", null);
        // The latest dialog is kept before the call. If the download asked first, a new dialog
        // would become latest, so equality shows none appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        MidPage.startDownloadFromWebPage(host, 1, "qb://home", "AATQB65", "AATQB66", null);
        idle(100);
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void menuSwitchesNightNoImageAndFullScreenAndRefreshes() throws Exception {
        open(host, page("news.html"), "新闻");
        WebView web = androidWebView(current());
        // Each item is chosen from a freshly opened menu, with a second of idle before and after
        // so the menu and the switch settle.
        String[] items = {"夜间模式", "无图模式", "全屏模式", "刷新"};
        for (String item : items) {
            toolbar(104).performClick();
            idle(1000);
            click(screen(), item);
            idle(1000);
        }
        assertFalse(MidPageController.mMidPage.isDayMode());
        assertFalse(web.getSettings().getLoadsImagesAutomatically());
        assertTrue(MidPageController.mMidPage.isFullScreen());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void longPressSetsTheFontSizeOfThePages() throws Exception {
        open(host, page("news.html"), "新闻");
        // 字体大小 opens a size dialog, and its 超大号 choice must raise the window's text zoom above
        // 100.
        click(longPress(WebView.HitTestResult.UNKNOWN_TYPE, null).getWindow().getDecorView(), "字体大小");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "超大号");
        int zoom = androidWebView(current()).getSettings().getTextZoom();
        assertTrue("text zoom " + zoom, zoom > 100);
        // A window opened afterward gets the same zoom, so the size applies to new windows as
        // well.
        click(longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, page("weather.html")).getWindow().getDecorView(), "新窗口打开");
        assertEquals(zoom, androidWebView(current()).getSettings().getTextZoom());
    }

    @Test
    public void aBrowserLinkInAPageOpensTheAddressItCarries() throws Exception {
        open(host, page("news.html"), "新闻");
        WebView web = androidWebView(current());
        String weather = page("weather.html");
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "qb://url=" + weather.substring("http://".length())));
        assertTrue(MidPageController.getInstance().isMidPageExist());
        assertEquals(weather, lastLoaded(current()));
    }

    @Test
    public void readerTopBarFollowsTheStyleAndItsMenuOpensTheFileWithAnotherAppRememberedPerExtension() throws Exception {
        // One app is registered that handles VIEW of text/plain in the default category, so it can
        // be offered for the .txt file.
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(viewer, filter);
        File file = new File(host.getFilesDir(), "note.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("second line".getBytes("UTF-8"));
        out.close();

        Map<String, String> plain = new HashMap<String, String>();
        plain.put("local", "true");
        // Without a style extra the reader has no ReaderTopBarWeChat.
        assertEquals(0, MidPage.startMiniQB(host, file.getAbsolutePath(), null, plain));
        View reader = MidPageController.getInstance().mReaderView.getWindow().getDecorView();
        assertNull(find(reader, ReaderTopBarWeChat.class));
        MidPage.closeFileReader();

        Map<String, String> wechat = new HashMap<String, String>();
        wechat.put("local", "true");
        // style 1 with topBarBgColor #FF336699 gives a ReaderTopBarWeChat whose getBbColor equals
        // 0xFF336699, the parsed string.
        wechat.put("style", "1");
        wechat.put("topBarBgColor", "#FF336699");
        assertEquals(0, MidPage.startMiniQB(host, file.getAbsolutePath(), null, wechat));
        reader = MidPageController.getInstance().mReaderView.getWindow().getDecorView();
        ReaderTopBarWeChat bar = find(reader, ReaderTopBarWeChat.class);
        assertEquals(0xFF336699, bar.getBbColor());

        // The bar's right button opens a menu, and 用其他应用打开 shows a picker with a checkbox.
        reader.findViewById(ReaderTopBarWeChat.READER_MENU_TITLEBAR_RIGHT).performClick();
        idle(300);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "用其他应用打开");
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(picker, CheckBox.class).setChecked(true);
        click(picker, "com.example.viewer.View");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(viewer, opened.getComponent());
        assertEquals(Uri.fromFile(file), opened.getData());

        // The second time the remembered choice is used: no new dialog appears and the intent goes
        // straight to the viewer's package.
        reader.findViewById(ReaderTopBarWeChat.READER_MENU_TITLEBAR_RIGHT).performClick();
        idle(300);
        Dialog before = ShadowDialog.getLatestDialog();
        click(before.getWindow().getDecorView(), "用其他应用打开");
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals("com.example.viewer", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
    }

    @Test
    public void readerBackKeySlidesTheReaderAwayAndClosesIt() throws Exception {
        File file = new File(host.getFilesDir(), "note.txt");
        new FileOutputStream(file).close();
        Map<String, String> local = new HashMap<String, String>();
        local.put("local", "true");
        MidPage.startMiniQB(host, file.getAbsolutePath(), null, local);
        Dialog reader = MidPageController.getInstance().mReaderView;
        // Back on key-up starts the slide rather than dismissing, so the reader is still showing
        // right after.
        reader.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_BACK));
        assertTrue(reader.isShowing());
        // Drawing 1.5 s of frames on the reader's own decor view runs the slide. The dialog is
        // then dismissed and the controller's mReaderView cleared.
        frames(reader.getWindow().getDecorView(), 1500);
        assertFalse(reader.isShowing());
        assertNull(MidPageController.getInstance().mReaderView);
    }

    @Test
    public void swipingAHeadsUpAwayDismissesIt() throws Exception {
        // A tbs_tips intent carrying URL, content, title and a dismiss time of -1 is handed to the
        // tips processor as the host would deliver it.
        Intent tips = new Intent().putExtra("extra_action_type", "tbs_tips").putExtra("extra_url", page("news.html"))
                .putExtra("extra_content", "今日新闻").putExtra("extra_title", "新闻提示").putExtra("extra_dismiss_time", -1);
        TBSTipsProcessor.getInstance(host).processTBSTips(tips);
        idle(500);
                // The tip is added to the WindowManager directly, so its root is the last view the
                // shadow WindowManager holds, with one child.
                List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(host.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ViewGroup root = (ViewGroup) windows.get(windows.size() - 1);
        assertEquals(1, root.getChildCount());
        long t = SystemClock.uptimeMillis();
        // Horizontal swipe at y 20: DOWN at x 100, MOVEs at 160, 300 and 500, UP at 700, with
        // events 10 ms apart.
        float[] xs = {100, 160, 300, 500, 700};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 20, 0));
        }
        // Frames run the slide-out. The root then has no children and is detached, and the swipe
        // opened no mid page.
        frames(root, 1500);
        assertEquals(0, root.getChildCount());
        assertFalse(root.isAttachedToWindow());
        assertFalse(MidPageController.getInstance().isMidPageExist());
    }

    @Test
    public void longPressSavesAPagesPictureIntoThePictureFolderWhenThereIsStorage() throws Exception {
        // An 8x6 solid red PNG is added to the server under /pages/red.png, so page("red.png")
        // serves it.
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        MiniQbHost.server().addFile("/pages/red.png", "image/png", png.toByteArray());
        open(host, page("news.html"), "新闻");
        // With external storage removed, saving only shows the 请插入SD卡 toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(longPress(WebView.HitTestResult.IMAGE_TYPE, page("red.png")).getWindow().getDecorView(), "保存图片");
        assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, the toast is 图片保存在 followed by the folder path.
        click(longPress(WebView.HitTestResult.IMAGE_TYPE, page("red.png")).getWindow().getDecorView(), "保存图片");
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("图片保存在"));
        // The folder must hold exactly one file, and it must decode to an 8-pixel-wide picture
        // that is red at (3, 3).
        File[] saved = new File(toast.substring("图片保存在".length())).listFiles();
        assertEquals(1, saved.length);
        Bitmap copy = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        assertEquals(8, copy.getWidth());
        assertEquals(Color.RED, copy.getPixel(3, 3));
    }
}
