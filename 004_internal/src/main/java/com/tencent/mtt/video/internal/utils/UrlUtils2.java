/*
 * Each list is one comma-separated string, stored under the list's name in the "video_url_lists"
 * preferences of VideoManager's application context. setList overwrites it, and inList rereads it
 * on every lookup. The named wrappers call inList with their own list key. Without an application
 * context, writes are dropped and every lookup answers false.
 */
package com.tencent.mtt.video.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.video.internal.engine.VideoManager;

import java.util.Locale;

/**
 * The site lists that decide where ads and buttons appear. Each list is a set of hosts (a host
 * also matches its subdomains) kept in the engine's preferences; the host or the server's config
 * sets them with setList.
 */
public class UrlUtils2 {

	public static final String LIST_ADV_BLOCKED = "adv_blocked";
	public static final String LIST_BANNER_ADV = "banner_adv";
	public static final String LIST_BOTTOM_BAR_ADV = "bottom_bar_adv";
	public static final String LIST_FULLSCREEN_BLOCKED = "fullscreen_blocked";
	public static final String LIST_SWITCH_WINDOW_BLOCKED = "switch_window_blocked";
	public static final String LIST_BLOCKED = "blocked";
	public static final String LIST_PLAY_IN_PAGE = "play_in_page";
	public static final String LIST_DOWNLOAD_BLACK = "download_black";

	static final String PREFS = "video_url_lists";

	static SharedPreferences prefs() {
		Context ctx = VideoManager.getInstance().getApplicationContext();
		return ctx == null ? null : ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** hosts: comma-separated host names. */
	public static void setList(String list, String hosts) {
		SharedPreferences sp = prefs();
		if (sp != null)
			sp.edit().putString(list, hosts).apply();
	}

	/**
	 * Answers false for an empty url, a missing or empty list, or a url that has no host.
	 */
	public static boolean inList(String list, String url) {
		if (TextUtils.isEmpty(url))
			return false;
		SharedPreferences sp = prefs();
		String hosts = sp == null ? null : sp.getString(list, null);
		if (TextUtils.isEmpty(hosts))
			return false;
		String host = Uri.parse(url).getHost();
		if (TextUtils.isEmpty(host))
			return false;
		// Both the page host and each entry are lowercased with Locale.US, so case and the device
		// locale do not affect matching.
		host = host.toLowerCase(Locale.US);
		for (String h : hosts.split(",")) {
			h = h.trim().toLowerCase(Locale.US);
			// With the list "example.com, Video.org", the host "m.video.org" matches through the
			// ".video.org" suffix. "notexample.com" does not match, because a dot is required
			// before the entry. Empty entries, such as those from ",,", are skipped.
			if (h.length() > 0 && (host.equals(h) || host.endsWith("." + h)))
				return true;
		}
		return false;
	}

	public static boolean isAdvBlocked(String url) {
		return inList(LIST_ADV_BLOCKED, url);
	}

	public static boolean isBannerAdvUrl(String url) {
		return inList(LIST_BANNER_ADV, url);
	}

	public static boolean isBottomBarAdvUrl(String url) {
		return inList(LIST_BOTTOM_BAR_ADV, url);
	}

	public static boolean isFullscreenBlocked(String url) {
		return inList(LIST_FULLSCREEN_BLOCKED, url);
	}

	public static boolean isSwitchWindowBlocked(String url) {
		return inList(LIST_SWITCH_WINDOW_BLOCKED, url);
	}
}
