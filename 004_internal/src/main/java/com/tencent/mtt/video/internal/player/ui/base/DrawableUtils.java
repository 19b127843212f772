package com.tencent.mtt.video.internal.player.ui.base;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

public class DrawableUtils {

	/**
	 * A drawable that shows pressedName while pressed or focused and normalName otherwise; only
	 * the normal one when there is no pressed one; null when neither exists.
	 */
	public static Drawable getStateDrawable(String normalName, String pressedName) {
		Drawable normal = getDrawable(normalName);
		if (normal == null)
			return null;
		Drawable pressed = getDrawable(pressedName);
		if (pressed == null)
			return normal;
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, pressed);
		sld.addState(new int[] { android.R.attr.state_focused }, pressed);
		sld.addState(new int[0], normal);
		return sld;
	}

	static Drawable getDrawable(String name) {
		try {
			return TESResources.getDrawable(name);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
