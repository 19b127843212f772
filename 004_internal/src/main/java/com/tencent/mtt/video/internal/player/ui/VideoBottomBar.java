/*
 * Builds a horizontal bar with a web page on the left and one fixed-width control on the right.
 * The constructor stores the listener, proxy and url before init, because init reads them. init
 * sets the background, adds the web view, then the control, and only then loads the url. A click
 * on the control whose id is 1 asks the listener to hide the bar.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.internal.player.ui.base.VideoBaseView;
import com.tencent.mtt.video.internal.player.ui.base.VideoBaseViewFactory;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

public class VideoBottomBar extends LinearLayout implements View.OnClickListener {
    
    private VideoFloatAdvProvider listener;
    private IVideoWebViewProxy webViewProxy;
    private VideoBaseView controlView;
    private String url;
    private View webView;

    public VideoBottomBar(VideoFloatAdvProvider listener, Context context, IVideoWebViewProxy webViewProxy,
            String url) {
        super(context);
        this.listener = listener;
        this.webViewProxy = webViewProxy;
        this.url = url;
        // Must run after the field assignments, since initWebView and the final loadUrl both go
        // through webViewProxy.
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundDrawable(TESResources.getDrawable("video_bar_bg"));
        initWebView();
        initControls();
        // Loading happens after both children are attached, so the page renders into a view
        // already in the layout.
        webViewProxy.loadUrl(url);
    }

    private void initWebView() {
        webView = webViewProxy.getView();
        LayoutParams webParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        addView(webView, webParams);
        // Changes the same params object that was handed to addView, so the weight still applies.
        // Weight 1 lets the web view take all width left over by the weight-0 control container.
        webParams.weight = 1;
        // A transparent background lets the bar's own drawable show through the page.
        webView.setBackgroundColor(0);
    }

    private void initControls() {
        controlView = VideoBaseViewFactory.createView(getContext(), this, 1);
        // The cast assumes the factory returns a view carrying FrameLayout.LayoutParams. Any other
        // type would throw a ClassCastException here.
        FrameLayout.LayoutParams closeParams = (FrameLayout.LayoutParams) controlView.getLayoutParams();
        closeParams.gravity = Gravity.CENTER;
        FrameLayout controlsContainer = new FrameLayout(getContext());
        // The container's width comes from the "video_dp_56" dimension resource, so the control
        // column stays the same width however wide the bar is.
        int width = TESResources.getDimensionPixelSize("video_dp_56");
        LayoutParams containerParams = new LayoutParams(width, LayoutParams.FILL_PARENT);
        containerParams.weight = 0;
        controlsContainer.setLayoutParams(containerParams);
        controlsContainer.addView(controlView);
        addView(controlsContainer);
    }

    @Override
    public void onClick(View v) {
        // Compares against 1, the same value passed to the factory in initControls. Clicks from
        // any other view are ignored.
        if (v.getId() == 1) {
            listener.hideBar(true);
        }
    }

}
