package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;

import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.internal.player.ui.PrecoController;
import com.tencent.mtt.video.internal.player.ui.VideoMediaController;

/**
 * The end-of-video page for a video that ends in the page: laid out like the full-screen end ad.
 */
public class PlayerStopFloatElement extends AdFloatElement {

	public PlayerStopFloatElement(VideoMediaController controller, PrecoController preco, Context context,
			IVideoWebViewProxy element, String pageUrl) {
		super(controller, preco, context, element, pageUrl);
	}
}
