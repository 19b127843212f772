package com.tencent.mtt.video.internal.engine;

import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.utils.DeviceUtils;

/**
 * Gives the native player, once its libraries are loaded, the facts about the device it asks for.
 */
public class EngineLoader {

	private static boolean sLoaded;

	public static synchronized void ensureLoaded() {
		if (sLoaded)
			return;
		if (WonderPlayer.getVersion() < 0)
			return;
		WonderPlayer.setAndroidSDKVersion(DeviceUtils.getSdkInt());
		WonderPlayer.setMachineModel(DeviceUtils.getModel());
		sLoaded = true;
	}
}
