/*
 * Tests of X5WebViewActivity reached two ways. From the login screen's guide link before login,
 * the page loads with no uid and no toolbar. From the personal tab's second menu item after login,
 * the URL carries showToolbar, uid and version, and the toolbar shows. The second test drives the
 * WebView's clients through ShadowWebView: link override, progress bar, toolbar buttons, file
 * chooser and back key. HomeTest.home and HomeTest.web supply the logged-in home screen and the
 * page's WebView.
 */
package com.cyrofen.ruifu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.activity.LoginActivity;
import com.cyrofen.ruifu.view.activity.MainActivity;
import com.cyrofen.ruifu.view.activity.X5WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Before
    public void setUp() throws Exception {
        AppRun.backend();
    }

    @Test
    public void pageBeforeLoginGetsNoUidAndNoToolbar() throws Exception {
        LoginActivity login = AppRun.loginScreen();
        AppRun.idle(600);
        login.findViewById(R.id.tv_new_guide).performClick();
        X5WebViewActivity page = AppRun.next(login, X5WebViewActivity.class);
        assertEquals("新手向导", title(page));
        // Before login the page is the help URL with no query string at all, so no uid reaches the
        // server.
        assertEquals(HttpUtil.SERVER + "/modules/help/default.html", shadowOf(HomeTest.web(page)).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.ll_web_setting).getVisibility());
    }

    @Test
    public void pageWithToolbarNavigatesChoosesFilesAndReturnsOk() throws Exception {
        MainActivity main = HomeTest.home();
        main.findViewById(R.id.rb_personal_main).performClick();
        AppRun.idle(600);
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.ll_user_item_add);
        // Child 1 of the added menu items is the entry that opens the page titled as checked next.
        menu.getChildAt(1).findViewById(R.id.rl_user_item).performClick();
        X5WebViewActivity page = AppRun.next(main, X5WebViewActivity.class);
        WebView web = HomeTest.web(page);
        ShadowWebView engine = shadowOf(web);
        assertEquals("通讯录", title(page));
        // After login the activity appends showToolbar=1, the account's uid and the app version to
        // the page URL.
        assertEquals(HttpUtil.SERVER + "/modules/web/contacts.html?showToolbar=1&uid=u1001&version=v1.0.7", engine.getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_web_setting).getVisibility());

        // a link followed in the page loads there; the engine keeps both pages in its history,
        // the progress bar shows while loading, and once loaded the bar's back arrow is enabled
        String first = engine.getLastLoadedUrl();
        String link = HttpUtil.SERVER + "/modules/web/handbook.html";
        // Returning true means the activity handles the link itself by loading it in the same
        // WebView, as the next assertion checks.
        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, engine.getLastLoadedUrl());
        // With two history entries and the current one last, going back is possible and going
        // forward is not, which the arrow images checked below must reflect.
        engine.pushEntryToHistory(first);
        engine.pushEntryToHistory(link);
        // The bar shows while progress is below 100 and hides at 100.
        engine.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, page.findViewById(R.id.pb).getVisibility());
        engine.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, page.findViewById(R.id.pb).getVisibility());
        assertEquals(R.drawable.webview_return_enable, drawable(page, R.id.img_back));
        assertEquals(R.drawable.webview_foward_disable, drawable(page, R.id.img_go));
        // Each button is clicked once, the forward one included while its image shows disabled,
        // and each WebView call is counted exactly once.
        for (int button : new int[]{R.id.img_back, R.id.img_go, R.id.img_refresh}) {
            page.findViewById(button).performClick();
            AppRun.idle(100);
        }
        assertEquals(1, engine.getGoBackInvocations());
        assertEquals(1, engine.getGoForwardInvocations());
        assertEquals(1, engine.getReloadInvocations());

        // <input type=file>: the chooser's picked image reaches the page; a cancelled one gives none
        Uri picked = Uri.parse("content://media/external/images/media/7");
        assertArrayEquals(new Uri[]{picked}, chooseFile(page, Activity.RESULT_OK, new Intent().setData(picked)));
        // A cancelled chooser hands the page an empty array, not null.
        assertArrayEquals(new Uri[]{}, chooseFile(page, Activity.RESULT_CANCELED, null));

        // the back key closes the page with RESULT_OK
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /** The page asks for a file as the engine does; the chooser app answers with the result given. */
    private static Uri[] chooseFile(X5WebViewActivity page, int result, Intent data) {
        WebView web = HomeTest.web(page);
        final List<Uri[]> received = new ArrayList<>();
        // onShowFileChooser must return true to claim the request; fileChooserParams is passed as
        // null.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received.add(value);
            }
        }, null));
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps an ACTION_GET_CONTENT Intent limited to images.
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // receiveResult delivers the chosen result through onActivityResult; the callback must
        // then run exactly once.
        shadowOf(page).receiveResult(chooser.intent, result, data);
        assertEquals(1, received.size());
        return received.get(0);
    }

    private static int drawable(Activity page, int id) {
        // getCreatedFromResId tells which drawable resource the image view was last given.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.tv_title_head)).getText().toString();
    }
}
