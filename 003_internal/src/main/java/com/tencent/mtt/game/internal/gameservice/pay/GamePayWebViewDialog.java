/*
 * Full-screen dialog that hosts a web view for an H5 pay page and turns its navigation into pay
 * results. The caller configures it with setUrl, setPf, setUinAndToken and setMidasPayListener,
 * then calls prepair to load the page. When a page finishes while the dialog is hidden, the web
 * view client calls onPayPrepair, and the caller can then show the dialog. Loading the result
 * sentinel URL reports 0 and closes the dialog. The back sentinel or the Back key closes it as a
 * cancel (-1). A load error reports -2 and blocks later show calls. Other URLs are handed to
 * Android as intents.
 */
package com.tencent.mtt.game.internal.gameservice.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.utils.StringUtils;
import com.tencent.mtt.game.export.utils.GameStaticUtils;
import com.tencent.mtt.game.internal.gameservice.resource.R;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.tbs.modulebridge.TBSModuleBridgeFactory;
import com.tencent.tbs.modulebridge.webview.IBrigeWebViewClientProxy;
import com.tencent.tbs.modulebridge.webview.IBrigeWebViewProxy;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamePayWebViewDialog extends Dialog {

    /**
     * Created by the bridge factory in initUI. It is null if the factory returns none, and in that
     * case no web view is added.
     */
    private IBrigeWebViewProxy webViewProxy;
    private FrameLayout containerLayout;

    public interface OnMidasPayListener {
        void onPayPrepair();
        void onPayFinish(int resultCode, String payResult);
    }

    private Context context;
    /**
     * Receives onPayPrepair and onPayFinish. Every callback site checks it for null, so leaving it
     * unset means no results are reported.
     */
    private OnMidasPayListener payListener = null;
    /**
     * Only setPf fills this map. Each entry is appended to the pay URL as an encoded query
     * parameter.
     */
    private Map<String,String> extraParams = new HashMap<String,String>();
    private String url = "";
    private String openId = "";
    private String openKey = "";
    private byte resultCode = -1;
    private View webViewView;


    /**
     * Tries to open a URL as an Android intent and returns true only when an activity start ran
     * without throwing. It returns false for empty URLs and for the wyciwyg and alipay prefixes.
     * It also returns false when the URL fails to parse, which leaves intent null, and when the
     * context is not an Activity.
     */
    public boolean doUnknownScheme(String url) {
        boolean handled = false;
        if(!StringUtils.isEmpty(url) && !url.startsWith("wyciwyg://") && !url.startsWith("alipay://")) {
            boolean result = false;

            try {
                Intent intent = null;

                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Clearing the component and, from API 15, the selector stops the URI from
                    // naming a specific target, so resolution is left to intent filters.
                    intent.setComponent(null);
                    if(DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                } catch (URISyntaxException ignored) {
                    ;
                }
                if(this.context != null && this.context instanceof Activity) {
                    Activity activity = (Activity)this.context;
                    // No app handles the intent: fall back to a market search for its package
                    if(intent != null && activity.getPackageManager().resolveActivity(intent, 0) == null) {
                        String pkg = intent.getPackage();
                        if(pkg != null) {
                            Uri pkgUri = Uri.parse("market://search?q=pname:" + pkg);
                            intent = new Intent("android.intent.action.VIEW", pkgUri);
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(null);
                            if(DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                        }
                    }
                    if(intent != null) {
                        intent.addCategory("android.intent.category.BROWSABLE");
                        // Before API 16 the intent is started directly. From API 16 onward,
                        // startActivityIfNeeded is used with request code -1.
                        if(DeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
                            activity.startActivity(intent);
                        } else {
                            activity.startActivityIfNeeded(intent, -1);
                        }
                        result = true;
                    }
                }
            } catch (Exception ignored) {
                 ;
            }
            handled = result;
        } else {
            handled = false;
        }

        return handled;
    }


    /**
     * Maps web view events to pay outcomes using the dialog's listener and flags. Setting
     * payFailed or paySuccess before calling dismiss decides what dismiss reports.
     */
    public class H5MidasWebViewClient implements IBrigeWebViewClientProxy {


        @Override
        public void onReceivedError(IBrigeWebViewProxy view, int errorCode,String description, String failingUrl) {
            if (payListener != null) {
                payListener.onPayFinish(-2,"Fail.");
            }
            // Set after the -2 callback and before dismiss, so that dismiss does not also report a
            // cancel and a later show returns early.
            payFailed = true;
            dismiss();
            return;
        }

        public H5MidasWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(IBrigeWebViewProxy webView, String url) {
            // Sentinel URLs are compared exactly, including the trailing slash. Any other URL goes
            // to doUnknownScheme, whose return value becomes the override result.
            if (url.equals("http://back.qq.com/")) {
                dismiss();
            } else if (url.equals("http://result.qq.com/")) {
                // Set before the callback and dismiss, so dismiss sees success and skips the
                // cancel report.
                paySuccess = true;
                if (payListener != null) {
                    payListener.onPayFinish(0,"Success.");
                }
                dismiss();

            }else{
                return doUnknownScheme(url);
            }

            return true;
        }

        @Override
        public void onPageFinished(IBrigeWebViewProxy webView, int resultCode, int progress, String url) {
            // Fires on each page finish while the dialog is hidden, so several page loads before
            // show each report onPayPrepair.
            if (!isShowing()) {
                if (payListener != null) {
                    payListener.onPayPrepair();
                }
            }
        }

        @Override
        public void onPageStarted(IBrigeWebViewProxy webView, int resultCode, int progress, String url, Bitmap bitmap) {

        }
    };

    /**
     * Builds a full-size container. When the bridge supplies a web view, it goes inside with focus
     * enabled and the pay client attached. The container is set as content either way.
     */
    public void initUI() {
        containerLayout = new FrameLayout(this.context);

        this.webViewProxy = TBSModuleBridgeFactory.getInstance().createWebView(this.context);
        if(this.webViewProxy != null) {
            FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            this.webViewView = this.webViewProxy.getView();
            this.webViewView.setFocusable(true);
            this.webViewView.setFocusableInTouchMode(true);
            this.webViewView.requestFocusFromTouch();
            this.containerLayout.addView(this.webViewView, webViewLayoutParams);
            H5MidasWebViewClient webViewClient = new H5MidasWebViewClient();
            this.webViewProxy.setWebViewClient(webViewClient);
        }
        setContentView(containerLayout);
    }

    /**
     * All window setup runs before initUI sets the content. requestFeature must come before
     * setContentView or Android throws, so initUI has to stay last.
     */
    public GamePayWebViewDialog(Context context) {
        super(context);
        this.context = context;
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(TESResources.getDrawable(R.drawable.video_transparent));
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        window.getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
        this.setCanceledOnTouchOutside(false);
        if(DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        initUI();
    }

    /**
     * Clears a previous failure so that show works again, then loads the built URL. setUrl and any
     * setPf calls must come first, since the URL is built here, and a web view must exist from
     * initUI.
     */
    public void prepair() {
        payFailed = false;
        webViewProxy.loadUrl(buildPayUrl());
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Only osVersion 1 sets cookies: a uin cookie holding aUin prefixed by o, and an skey cookie
     * holding the token. Any other value does nothing, and setCookie failures are ignored.
     */
    public void setUinAndToken(String aUin, String token, int osVersion) {
        if(osVersion == 1){
            try {
                String uinCookie = String.format("uin=o%s;domain=qq.com", new Object[]{aUin});
                String skey = String.format("skey=%s;domain=qq.com", new Object[]{token});
                List cookies = new ArrayList();
                cookies.add(uinCookie);
                cookies.add(skey);
                this.webViewProxy.setCookie("http://qq.com/", cookies);
            } catch (Exception ignored) {
                ;
            }
        }
    }

    /**
     * 构建支付URL
     */
    private String buildPayUrl() {
        // Appends every parameter with &, so url must already contain a query part. Example: url
        // P?a=1 with pf x gives P?a=1&ru=<encoded result URL>&pu=<encoded back URL>&pf=x, plus
        // &sandbox=1 when getGameEnv() returns 2. The order of extra parameters follows HashMap
        // iteration.
        StringBuilder builder = new StringBuilder();
        builder.append(this.url);
        builder.append("&").append("ru").append("=").append(encodeUrl("http://result.qq.com/"));
        builder.append("&").append("pu").append("=").append(encodeUrl("http://back.qq.com/"));
        for (Map.Entry<String,String> entry : extraParams.entrySet()) {
            builder.append("&").append(entry.getKey()).append("=").append(encodeUrl(entry.getValue()));
        }
        if (GameStaticUtils.getGameEnv() == 2) {
            builder.append("&").append("sandbox").append("=").append("1");
        }
        return builder.toString();
    }

    public void setPf(String pf) {
        extraParams.put("pf", pf);
    }

    /** 编码URL */
    private String encodeUrl(String url) {
        // A null input or any encoding error makes this return null.
        String ret = null;
        try {
            ret = URLEncoder.encode(url, "UTF-8");
        } catch (Exception ignore) {
        }
        return ret;
    }

    public void setMidasPayListener(OnMidasPayListener l) {
        this.payListener = l;
    }

    public static final String TAG = GamePayWebViewDialog.class.getSimpleName();

    /**
     * Both flags start true and are read only in show, which uses them to apply the immersive
     * flags and to toggle focusability.
     */
    private boolean fullScreen = true;
    private boolean notFocusable = true;
    /**
     * Outcome flags read by dismiss: if either one is true, the cancel callback is suppressed.
     */
    private boolean paySuccess = false;
    private boolean payFailed = false;


    @Override
    public void show() {
        // After a load error the dialog will not appear until prepair resets the flag.
        if (payFailed) {
            return;
        }
        try {
            // The window is made not focusable while it is being shown and focusable again right
            // after, with the immersive UI flags applied beforehand on API 19 and later. Focus
            // then moves to the web view.
            if (fullScreen) {
                if (notFocusable) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
                if(DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT){
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            // hide nav bar
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            // hide status bar
                    );
                }
            }
            super.show();
            if (fullScreen) {
                if (notFocusable) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }
            // Throws if no web view was created. The catch below swallows that, and any other
            // error from showing.
            webViewView.requestFocus();
        } catch (Throwable t) {
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://系统返回
                // Back closes the dialog, and dismiss turns that into a cancel unless the pay
                // already succeeded or failed.
                dismiss();
                return true;
        }
        return super.onKeyUp(keyCode,event);
    }

    public boolean isSuccess() {
        return paySuccess;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Reports -1 with user cancel for any close that follows neither a success nor a load
        // error.
        if(!isSuccess() && !payFailed && payListener != null){
            payListener.onPayFinish(-1,"user cancel");
        }
    }

}
