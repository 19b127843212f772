package com.tencent.mtt.video.internal.player.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

/**
 * An icon button of the player's controls. Subclasses switch icons by state (setViewState); a
 * dark overlay (setOverlayAlpha) dims it while pressed or disabled.
 */
public class VideoBaseView extends ImageView {

	protected int currentState = -1;
	protected Drawable currentDrawable;
	private int overlayAlpha;
	private String iconName;

	public VideoBaseView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	/** Records the state; false when it was the state already. */
	public boolean setViewState(int state) {
		if (state == currentState)
			return false;
		currentState = state;
		invalidate();
		return true;
	}

	public int getViewState() {
		return currentState;
	}

	/** Shows the drawable of that resource name. */
	public void setIconName(String name) {
		if (name == null || name.equals(iconName))
			return;
		iconName = name;
		Drawable d = DrawableUtils.getStateDrawable(name, name + "_press");
		if (d == null)
			d = TESResources.getDrawable(name);
		currentDrawable = d;
		setImageDrawable(d);
	}

	/** The icon's edge in pixels (its drawable's width, or the standard 48dp button). */
	public int getIconSize() {
		if (currentDrawable != null && currentDrawable.getIntrinsicWidth() > 0)
			return currentDrawable.getIntrinsicWidth();
		return TESResources.getDimensionPixelSize("video_dp_48");
	}

	public void setIconPadding(int horizontal, int vertical) {
		setPadding(horizontal, vertical, horizontal, vertical);
	}

	public void setOverlayAlpha(int alpha) {
		if (overlayAlpha != alpha) {
			overlayAlpha = alpha;
			invalidate();
		}
	}

	public void setViewVisibility(int visibility) {
		if (getVisibility() != visibility)
			setVisibility(visibility);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (overlayAlpha > 0)
			canvas.drawColor(Color.argb(overlayAlpha, 0, 0, 0));
	}
}
