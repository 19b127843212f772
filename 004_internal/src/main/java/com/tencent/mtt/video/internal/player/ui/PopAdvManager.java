/*
 * Chooses which provider holds the single floating ad panel. A request wins when no provider holds
 * it or when the new ad type's ordinal is equal or higher. The winner replaces the old provider,
 * dismisses any showing panel and, when an activity context exists, gets a new FloatingAdvPanel.
 * Dismissing and the showing check apply only to the provider that holds the panel.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;

import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.IPopAdvController;
import com.tencent.mtt.video.browser.export.player.ui.IPopAdvProvider;
import com.tencent.mtt.video.internal.player.ui.floatelement.FloatingAdvPanel;

public class PopAdvManager implements IPopAdvController {
	private IH5VideoMediaController mediaController;
	FloatingAdvPanel advPanel = null;
	private IPopAdvProvider advProvider;

	public PopAdvManager(IH5VideoMediaController controller, Context context) {
		mediaController = controller;
	}

	public void hideAdv() {
		// Unlike reqHideAdv, this hides the panel whichever provider holds it, and it calls hide
		// rather than dismiss.
		if (advPanel != null && advPanel.isShowing()) {
			advPanel.hide();
		}
	}

	public boolean isAdvShowing(IPopAdvProvider provider) {
		return advProvider == provider && advPanel != null && advPanel.isShowing();
	}

	public void reqHideAdv(IPopAdvProvider provider) {
		if (advPanel != null && advPanel.isShowing()) {
			if (advProvider == provider) {
				advPanel.dismiss();
			}
		}
	}

	public void reqShowAdv(IPopAdvProvider provider) {
		if (provider != null && provider.getAdvType() != null) {
			// For example, a provider with type ordinal 1 cannot displace one with ordinal 2, but
			// it can replace another with ordinal 1.
			if (advProvider == null || provider.getAdvType().ordinal() >= advProvider.getAdvType().ordinal()) {
				advProvider = provider;
				if (advPanel != null && advPanel.isShowing()) {
					advPanel.dismiss();
				}
				Context context = mediaController.getActivityContext();
				if (context != null) {
					advPanel = new FloatingAdvPanel(mediaController, context);
					advPanel.setProvider(advProvider);
				}
			}
		}
	}

	/** Gives the showing panel its provider's content again. */
	public void refresh() {
		if (advPanel != null && advPanel.isShowing() && advProvider != null) {
			advPanel.setProvider(advProvider);
		}
	}
}
