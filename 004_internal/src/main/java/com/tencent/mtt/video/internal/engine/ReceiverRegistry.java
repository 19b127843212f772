package com.tencent.mtt.video.internal.engine;

/**
 * The engine's one broadcast service under the name the ad presenter uses.
 */
public class ReceiverRegistry {

	public static BroadcastReceiverManager getInstance() {
		return VideoManager.getInstance().getBroadcastReceiverManager();
	}
}
