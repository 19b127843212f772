package com.tencent.mtt.miniqb.uifw2.base.ui.animation.view;

import android.view.View;

/**
 * Variant for systems before API 11. The support libraries the module runs with need API 14, so
 * none of those systems runs it; it behaves as the JB variant.
 */
public class ViewPropertyAnimatorPreHC extends ViewPropertyAnimatorJB {

	ViewPropertyAnimatorPreHC(View view) {
		super(view);
	}
}
