package com.tencent.mtt.video.internal.player;

import android.net.Uri;
import android.text.TextUtils;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * Finds the address of each page's host once its video shows (on a thread of its own) and gives
 * it, with the host, as the content provider's info for the CP controller.
 */
class UrlIpResolver {

	final H5VideoPlayer player;
	private final HashMap<String, String> ips = new HashMap<String, String>();

	UrlIpResolver(H5VideoPlayer player) {
		this.player = player;
	}

	static String hostOf(String pageUrl) {
		if (TextUtils.isEmpty(pageUrl))
			return null;
		return Uri.parse(pageUrl).getHost();
	}

	void record(String pageUrl) {
		final String host = hostOf(pageUrl);
		if (TextUtils.isEmpty(host))
			return;
		synchronized (this) {
			if (ips.containsKey(host))
				return;
			ips.put(host, "");
		}
		new Thread("video-cp-ip") {
			@Override
			public void run() {
				String ip = "";
				try {
					ip = InetAddress.getByName(host).getHostAddress();
				} catch (Exception e) {
				}
				synchronized (UrlIpResolver.this) {
					ips.put(host, ip);
				}
			}
		}.start();
	}

	/** "host=...;ip=..." for the page, the ip empty while not yet known. */
	synchronized String getCpInfo(String pageUrl) {
		String host = hostOf(pageUrl);
		if (TextUtils.isEmpty(host))
			return "";
		String ip = ips.get(host);
		return "host=" + host + ";ip=" + (ip == null ? "" : ip);
	}
}
