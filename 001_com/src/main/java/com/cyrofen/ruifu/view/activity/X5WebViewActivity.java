/*
 * Shows a web page in a Tencent X5 WebView, with a header title, a progress bar and an optional
 * bottom toolbar for back, forward and refresh. init() builds the URL from the intent extras by
 * adding the uid and app version, configures the WebView and loads the page. Header and toolbar
 * clicks go to WebViewPresenter, and the IWebView callbacks gotoBack, gotoGo, gotoRefresh and
 * gotofinish act on the WebView. When a page asks for a file, the page's callback is stored in a
 * field, an image picker is started, and onActivityResult answers and clears the callback that
 * matches the request code.
 */
package com.cyrofen.ruifu.view.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.presenter.WebViewPresenter;
import com.cyrofen.ruifu.view.IWebView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import qiu.niorgai.StatusBarCompat;

public class X5WebViewActivity extends BaseActivity implements IWebView {
    @Bind(R.id.owv)
    WebView mProgressWebView;
    @Bind(R.id.pb)
    ProgressBar mProgressBar;
    @Bind(R.id.tv_title_head)
    TextView mtvTitleHead;
    @Bind(R.id.img_back)
    ImageButton mImgBack;
    @Bind(R.id.img_go)
    ImageButton mImgGo;
    @Bind(R.id.ll_web_setting)
    LinearLayout mllSetting;
    @Bind(R.id.rl_right_head)
    RelativeLayout mrlRightHead;
    /**
     * Final URL that gets loaded. It is the "linkUrl" extra, possibly with uid and version query
     * parameters added by init().
     */
    private String mWebUrl;
    private Animation mAnimation;

    private WebViewPresenter mWebViewPresenter;

    /**
     * These request codes tell onActivityResult which pending callback to answer: 1 for the
     * single-Uri callback, 2 for the Uri-array callback.
     */
    private final int FILECHOOSER_RESULTCODE = 1;

    private final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    /**
     * Pending upload callbacks from the page. Each is non-null only while a picker it started is
     * open, and is set back to null once answered.
     */
    private ValueCallback<Uri> mUploadMessage;

    private ValueCallback<Uri[]> mUploadMessageForAndroid5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#2D5097"));
        // Binding must come before init(), because init() uses mtvTitleHead, mrlRightHead,
        // mllSetting and the WebView at once.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Reads the "title" and "linkUrl" extras, so the starting intent must carry an extras
        // bundle.
        mtvTitleHead.setText(getIntent().getExtras().getString("title"));
        mWebUrl = getIntent().getExtras().getString("linkUrl");
        // With uid "42" and version "2.0", "page?a=1" becomes "page?a=1&uid=42&version=2.0". If
        // the URL already contains "uid=42", only "&version=2.0" is added. "?" is used instead of
        // "&" when the URL has no query yet. With no uid, the URL is left unchanged.
        if (!TextUtils.isEmpty(MyApplication.getInstance().uid)) {
            if (mWebUrl.contains("uid=" + MyApplication.getInstance().uid)) {
                mWebUrl = mWebUrl + (mWebUrl.contains("?") ? "&" : "?") + "version=" + MyApplication.getInstance().versionName;
            } else {
                mWebUrl = mWebUrl + (mWebUrl.contains("?") ? "&" : "?") + "uid=" + MyApplication.getInstance().uid + "&version=" + MyApplication.getInstance().versionName;
            }
        }
        // INVISIBLE rather than GONE keeps the right header's space in the layout.
        mrlRightHead.setVisibility(View.INVISIBLE);
        mWebViewPresenter = new WebViewPresenter(this);
        initWebViewSetting();
        // Any occurrence of "showToolbar" in the URL, including inside its query, shows the bottom
        // toolbar and logs an analytics event.
        if (mWebUrl.contains("showToolbar")) {
            showBottomAnimation();
            MobclickAgent.onEvent(this, "showToolbar");
        }
    }

    /**
     * Makes the toolbar visible and plays the slide-in animation on it. hiddenBottomAnimation is
     * the matching hide with the slide-out animation.
     */
    private void showBottomAnimation() {
        mllSetting.setVisibility(View.VISIBLE);
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.layout_web_bottom_in_anim);
        mllSetting.setAnimation(mAnimation);
    }

    private void hiddenBottomAnimation() {
        mllSetting.setVisibility(View.GONE);
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.layout_web_bottom_out_anim);
        mllSetting.setAnimation(mAnimation);
    }

    private void initWebViewSetting() {
        mProgressWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        mProgressWebView.requestFocus();
        mProgressWebView.getSettings().setJavaScriptEnabled(true);
        //WebSettings 是对 WebView进行配置
        mProgressWebView.getSettings().setAllowFileAccess(true);
        mProgressWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mProgressWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mProgressWebView.getSettings().setUseWideViewPort(true);
        mProgressWebView.getSettings().setSupportZoom(true);
        mProgressWebView.getSettings().setGeolocationEnabled(true);
        mProgressWebView.getSettings().setAppCacheEnabled(true);
        mProgressWebView.getSettings().setSupportMultipleWindows(false);
        mProgressWebView.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
        // LOAD_NO_CACHE loads every page from the network, even though the app cache and its paths
        // are set up on the lines around this one.
        mProgressWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Cache, database and geolocation storage each get their own private app directory.
        mProgressWebView.getSettings().setAppCachePath(this.getDir("appcache", MODE_PRIVATE).getPath());
        mProgressWebView.getSettings().setDatabasePath(this.getDir("databases", MODE_PRIVATE).getPath());
        mProgressWebView.getSettings().setGeolocationDatabasePath(this.getDir("geolocation", MODE_PRIVATE).getPath());
        mProgressWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        mProgressWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mProgressWebView.getSettings().setLoadWithOverviewMode(true);

        mProgressWebView.getSettings().setDatabaseEnabled(true);

        mProgressWebView.getSettings().setDomStorageEnabled(true);
        mProgressWebView.loadUrl(mWebUrl);
        // Loads every link in this same WebView and returns true, so navigation never leaves the
        // activity.
        mProgressWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        mProgressWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {

                // Below 100 the bar is shown. At 100 the page is done: the back and forward icons
                // are set to enabled or disabled from the WebView's history, and the bar is
                // hidden. For example, after following one link, canGoBack is true, so the back
                // icon shows enabled.
                mProgressBar.setProgress(newProgress);
                if (mProgressBar != null && newProgress != 100) {
                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    if (mProgressBar != null) {
                        if (mProgressWebView.canGoBack()) {
                            mImgBack.setImageResource(R.drawable.webview_return_enable);
                        } else {
                            mImgBack.setImageResource(R.drawable.webview_return_disable);
                        }
                        if (mProgressWebView.canGoForward()) {
                            mImgGo.setImageResource(R.drawable.webview_foward_enable);
                        } else {
                            mImgGo.setImageResource(R.drawable.webview_foward_disable);
                        }
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }

            // These three openFileChooser variants accept the different argument lists a page may
            // use. All of them ignore acceptType and capture and open the same image picker.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooserImpl(uploadMsg);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooserImpl(uploadMsg);
            }

            // Returning true tells the WebView the app will answer filePathCallback, which
            // onActivityResult does under request code 2.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                openFileChooserImplForAndroid5(filePathCallback);
                return true;
            }

        });
    }

    //----------------图片上传 Start-------------#
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        // The callback is stored before the picker starts, so onActivityResult can answer it once
        // the picker returns.
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Wraps the image GET_CONTENT intent in an explicit ACTION_CHOOSER with a title, and returns
     * under request code 2.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }
    //----------------图片上传 End ---------#

    @OnClick({R.id.mr_img_left_head, R.id.img_back, R.id.img_go, R.id.img_refresh})
    void OnClick(View v) {
        mWebViewPresenter.OnClickListener(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // A cancelled pick or a missing intent gives a null result, which is passed on as null. If
        // no callback is pending, the result is ignored.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();

            if (result != null) {
                // A URI whose text contains ".jpg" or ".png" is passed on unchanged. Any other URI
                // is turned into a file URI through the MediaStore "_data" column.
                if (result.toString().contains(".jpg") || result.toString().contains(".png")) {
                    mUploadMessage.onReceiveValue(result);
                } else {
                    // Resolve a content URI to a file path
                    try {
                        ContentResolver contentResolver = getContentResolver();
                        String[] projection = {"_data"};
                        Cursor cursor = contentResolver.query(result, projection, null, null, null);
                        if (null != cursor) {
                            String path;
                            try {
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(projection[0]);
                                path = cursor.getString(columnIndex);
                            } finally {
                                cursor.close();
                            }
                            // A row without a path answers null and returns early, after clearing
                            // the callback itself.
                            if (path == null) {
                                mUploadMessage.onReceiveValue(null);
                                mUploadMessage = null;
                                return;
                            }
                            File file = new File(path);
                            result = Uri.fromFile(file);
                            mUploadMessage.onReceiveValue(result);
                        } else {
                            // No cursor, or any exception while querying, shows a toast asking for
                            // an image file and answers null.
                            showToast("请选择图片文件");
                            mUploadMessage.onReceiveValue(null);
                        }
                    } catch (Exception e) {
                        showToast("请选择图片文件");
                        mUploadMessage.onReceiveValue(null);
                    }
                }
            } else {
                mUploadMessage.onReceiveValue(null);
            }
            // Clearing after every answer means a later result cannot reach a callback that has
            // already been used.
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) return;
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            // The array callback always gets an array: one element on success, and an empty array
            // on cancel.
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
    }

    @Override
    public void gotofinish() {
        // The list screens that open pages for a result reload or mark read only on RESULT_OK.
        setResult(RESULT_OK);
        super.gotofinish();
    }

    /**
     * These callbacks move the WebView back, forward or reload it. Back and forward do nothing
     * when there is no history in that direction.
     */
    @Override
    public void gotoBack() {
        mProgressWebView.goBack();
    }

    @Override
    public void gotoGo() {
        mProgressWebView.goForward();
    }

    @Override
    public void gotoRefresh() {
        mProgressWebView.reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its parent before destroy(), so the view tree no longer
        // holds it once its resources are freed.
        if (mProgressWebView != null) {
            ((ViewGroup) mProgressWebView.getParent()).removeView(mProgressWebView);
            mProgressWebView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's pause and resume on to the WebView, so it stops and restarts its
        // work while the screen is hidden.
        if (mProgressWebView != null) {
            mProgressWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mProgressWebView != null) {
            mProgressWebView.onPause();
        }
    }
}
