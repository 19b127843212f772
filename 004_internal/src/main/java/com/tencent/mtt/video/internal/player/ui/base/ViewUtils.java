/*
 * Passes scale factors straight to View.setScaleX and setScaleY.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.view.View;

public class ViewUtils {

	public static void setScaleX(View view, float scale) {
		view.setScaleX(scale);
	}

	public static void setScaleY(View view, float scale) {
		view.setScaleY(scale);
	}
}
