package com.tencent.mtt.video.internal.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Map;

public class MediaPlayerCompat {

	/** Gives the platform player the URI with its request headers (cookie, user agent, referer). */
	public static void setDataSource(MediaPlayer player, Context context, Uri uri, Map<String, String> headers)
			throws IOException {
		if (headers == null || headers.isEmpty())
			player.setDataSource(context, uri);
		else
			player.setDataSource(context, uri, headers);
	}
}
