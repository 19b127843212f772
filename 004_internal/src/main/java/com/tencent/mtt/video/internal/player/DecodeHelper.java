package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.os.Build;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.DecoderPluginManager;
import com.tencent.mtt.video.internal.utils.DeviceUtils;

/**
 * Whether the device and the decoder plug-in allow hardware decoding, and whether a play mode
 * must decode in software when the video draws into the page's surface.
 */
class DecodeHelper {

	/** The plug-in player plays the stream itself, falling back to the platform player on errors. */
	static final int PLAY_MODE_NORMAL = 1;
	/** The video plays in the floating window, which draws through a surface of its own. */
	static final int PLAY_MODE_WINDOW = 2;

	boolean isHardwareDecodeSupported() {
		Context context = VideoManager.getInstance().getApplicationContext();
		if (DeviceUtils.getSdkInt() < Build.VERSION_CODES.JELLY_BEAN || context == null)
			return false;
		IMediaPlayer.DecodeType dt = DecoderPluginManager.getInstance(context).getDecodeType(0);
		return dt != IMediaPlayer.DecodeType.SOFTWARE && dt != IMediaPlayer.DecodeType.UNKNOW;
	}

	boolean shouldUseSoftware(int playMode) {
		return !isHardwareDecodeSupported() || playMode == PLAY_MODE_WINDOW;
	}
}
