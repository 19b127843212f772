package com.tencent.mtt.game;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's web view, keeping every address it was asked to load (scripts included), oldest
 * first, since the player answers a page and sends it messages by loading "javascript:" addresses
 * one after another. Tests that read the page's answers use it with
 * {@code @Config(shadows = GameWebViewShadow.class)}.
 */
@Implements(WebView.class)
public class GameWebViewShadow extends ShadowWebView {

    @RealObject
    private WebView mRealWebView;

    private final List<String> mLoaded = new ArrayList<String>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        synchronized (mLoaded) {
            mLoaded.add(url);
        }
        super.loadUrl(url);
    }

    /** Every address loaded so far, oldest first. */
    public List<String> loaded() {
        synchronized (mLoaded) {
            return new ArrayList<String>(mLoaded);
        }
    }
}
