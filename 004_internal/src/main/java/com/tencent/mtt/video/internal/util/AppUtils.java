package com.tencent.mtt.video.internal.util;

import com.tencent.mtt.video.internal.engine.VideoManager;

public class AppUtils {

	/** An SDK host (video host type 3) takes download ids as decimal strings, the others as longs. */
	public static boolean useStringDownloadId() {
		return VideoManager.getInstance().getVideoHostType() == 3;
	}
}
