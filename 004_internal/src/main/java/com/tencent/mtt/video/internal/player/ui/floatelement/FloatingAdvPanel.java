/*
 * Keeps at most one pop-ad view on the controller's absolute layer. setProvider swaps any earlier
 * view for the new one, hide only makes the view gone while keeping it attached, and dismiss takes
 * it off and forgets it.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.video.browser.export.player.ui.IFloatAdvProvider;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.IPopAdvProvider;

/**
 * The pop ad of a provider (pause or loading ad) over the video: the provider's view, centred,
 * while it is shown.
 */
public class FloatingAdvPanel {

	static final int ID_POP_ADV = 66;

	final IH5VideoMediaController controller;
	final Context context;
	private IPopAdvProvider provider;
	private View view;
	private boolean showing;

	public FloatingAdvPanel(IH5VideoMediaController controller, Context context) {
		this.controller = controller;
		this.context = context;
	}

	/** Shows the provider's view (a provider that has one, an IFloatAdvProvider). */
	public void setProvider(IPopAdvProvider provider) {
		this.provider = provider;
		// A provider that is not an IFloatAdvProvider, or that gives no view, still becomes the
		// provider but changes nothing on screen, so a view already shown stays.
		View v = provider instanceof IFloatAdvProvider ? ((IFloatAdvProvider) provider).getFloatAdvView() : null;
		if (v == null)
			return;
		// The old view comes off only when the new one differs; the same view is shown again with
		// fresh centred layout params.
		if (view != null && view != v)
			controller.dismissAbsoluteView(view);
		view = v;
		controller.showAbsoluteView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER), ID_POP_ADV);
		showing = true;
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * The view stays attached and remembered, so isShowing turns false while a later dismiss can
	 * still remove it.
	 */
	public void hide() {
		if (view != null)
			view.setVisibility(View.GONE);
		showing = false;
	}

	public void dismiss() {
		if (view != null)
			controller.dismissAbsoluteView(view);
		view = null;
		showing = false;
	}
}
