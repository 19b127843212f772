package com.tencent.mtt.miniqb.uifw2.base.ui.animation.view;

import android.view.View;

/**
 * API 11-15 variant. The support libraries the module runs with need API 14, so it runs the
 * platform animator as the JB variant does, without withLayer, which comes with API 16.
 */
public class ViewPropertyAnimatorHC extends ViewPropertyAnimatorJB {

	ViewPropertyAnimatorHC(View view) {
		super(view);
	}
}
