/*
 * Callback contract through which mid-page web views report events to a window manager: touches,
 * titles, progress, URL overrides, history changes, page start and finish, configuration changes
 * and miscellaneous calls. Each method also passes the MidPageWebView that raised the event,
 * beside the raw X5 view or item, so the implementer can tell which window it came from.
 */
package com.tencent.mtt.miniqb.base;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

public interface IWindowManagerProxy {
	public void onTouchDown(MidPageWebView webView);
	public void onMidPageReceivedTitle(IX5WebViewBase view, String title, MidPageWebView webView);
	public void onMidPageProgressChanged(IX5WebViewBase view, int newProgress, MidPageWebView webView);
	/**
	 * The boolean return is the implementer's decision on whether to take over loading this URL.
	 */
	public boolean midPageShouldOverrideUrlLoading(IX5WebViewBase webView, String url, MidPageWebView mpw);
	public void onMidPageNewHistoryItem(IX5WebHistoryItem item, MidPageWebView webView);
	public void onMidPageRemoveHistoryItem(IX5WebHistoryItem item, MidPageWebView webView);
	public void onMidPageIndexChanged(IX5WebHistoryItem item, int index, MidPageWebView webView);
	public void onMidPagePageFinished(IX5WebViewBase view, String url, MidPageWebView webView);
	public void onMidPagePageStarted(IX5WebViewBase view, String url, Bitmap favicon, MidPageWebView webView);
	public void onConfigurationChanged(Configuration newConfig, MidPageWebView webView);
	/**
	 * Open-ended hook keyed by a URL string with a Bundle of extras; the returned Object's type is
	 * left to the implementer.
	 */
	public Object onMiscCallBack(String url, Bundle bundle, MidPageWebView webView);
}
