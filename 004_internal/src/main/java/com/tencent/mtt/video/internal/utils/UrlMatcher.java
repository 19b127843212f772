package com.tencent.mtt.video.internal.utils;

public class UrlMatcher {

	/** Whether the page is on the download black list. */
	public static boolean matches(String url) {
		return UrlUtils2.inList(UrlUtils2.LIST_DOWNLOAD_BLACK, url);
	}
}
