/*
 * Each static method passes its View and value straight to the same-named method of the support
 * library's ViewCompat and returns that method's result unchanged. The class keeps no state, so
 * its methods can be called in any order.
 */
package com.tencent.mtt.game.internal.gameplayer.view.menu;

import android.view.View;

/**
 * 菜单和Loading动画用到的View属性操作，交给support库的ViewCompat
 */
public class ViewCompat
{
	public static void setAlpha(View view, float value)
	{
		// The fully qualified name is needed here because this class has the same simple name as
		// the support class.
		android.support.v4.view.ViewCompat.setAlpha(view, value);
	}

	public static void setTranslationX(View view, float value)
	{
		android.support.v4.view.ViewCompat.setTranslationX(view, value);
	}

	public static void setTranslationY(View view, float value)
	{
		android.support.v4.view.ViewCompat.setTranslationY(view, value);
	}

	public static float getTranslationX(View view)
	{
		return android.support.v4.view.ViewCompat.getTranslationX(view);
	}

	public static float getTranslationY(View view)
	{
		return android.support.v4.view.ViewCompat.getTranslationY(view);
	}

	public static void setRotation(View view, float value)
	{
		android.support.v4.view.ViewCompat.setRotation(view, value);
	}
}
