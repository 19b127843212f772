package com.tencent.mtt.video.internal.live;

import java.util.HashMap;

/**
 * The live channels the host has told the engine about, by classify id and live id, with their
 * titles.
 */
public class LiveChannelManager {

	private static LiveChannelManager sInstance;
	private final HashMap<String, String> titles = new HashMap<String, String>();

	public static synchronized LiveChannelManager getInstance() {
		if (sInstance == null)
			sInstance = new LiveChannelManager();
		return sInstance;
	}

	static String key(int classifyId, Long liveId) {
		return classifyId + "/" + liveId;
	}

	public synchronized void registerChannel(int classifyId, Long liveId, String title) {
		titles.put(key(classifyId, liveId), title);
	}

	/** The channel's title, or null for a channel not known. */
	public synchronized String getChannelTitle(int classifyId, Long liveId) {
		return titles.get(key(classifyId, liveId));
	}
}
