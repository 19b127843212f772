package com.tencent.mtt.video.internal.utils;

public class UrlChecker {

	/** A page whose videos may not be downloaded or cached. */
	public static boolean isBlockedUrl(String url) {
		return UrlUtils2.inList(UrlUtils2.LIST_BLOCKED, url);
	}

	/** A page whose videos must play in the page (no floating window). */
	public static boolean isPlayInPageUrl(String url) {
		return UrlUtils2.inList(UrlUtils2.LIST_PLAY_IN_PAGE, url);
	}
}
