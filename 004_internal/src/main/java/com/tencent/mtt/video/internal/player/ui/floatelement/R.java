package com.tencent.mtt.video.internal.player.ui.floatelement;

/**
 * The ids of the ad frame views of this package: the banner frame is 63 and its close button 64,
 * the ids the banner's click handler tells them by (AdvBannerController).
 */
public final class R {

	public static final class id {
		public static final int video_adv_frame_view_id = 63;
		public static final int video_adv_close_btn_id = 64;
	}
}
