/*
 * Hosts one floating advertisement bar, supplied by an IFloatAdvProvider, inside a transparent
 * FrameLayout added to the player through addFloatView. reqShowFloatAdv records the provider,
 * attaches the container if needed, positions it and swaps in the provider's view. reqHideAdv only
 * hides the container, and only for the provider that last asked to show. The container's top
 * margin comes from the provider's position type and bar height and from the video bounds reported
 * through onBoundsChanged, and it is recomputed when those bounds change while a provider is set.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.video.browser.export.player.ui.IFloatAdvController;
import com.tencent.mtt.video.browser.export.player.ui.IFloatAdvProvider;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

public class FloatAdvContainer implements IFloatAdvController, PlayerContainer.LayoutListener,
        PlayerStateListener {

    private FrameLayout container;
    /**
     * Top margin last computed for the container; it stays -1 until a provider of position type 1
     * or 2 has been measured.
     */
    int barTopMargin = -1;
    VideoMediaController activity;
    private IFloatAdvProvider provider;
    /**
     * Bottom of the video view from onBoundsChanged; it is -1 until the first report.
     */
    private int viewBottom = -1;
    private int viewTop;

    public FloatAdvContainer(Context context, VideoMediaController activity) {
        this.activity = activity;
    }

    private void ensureContainer() {
        if (container == null) {
            container = new FrameLayout(activity.getApplicationContext());
            container.setId(61);
            container.setBackgroundColor(Color.TRANSPARENT);
        }
        // A container that already has a parent is left in place; otherwise it is added again,
        // reusing earlier layout params so a computed margin survives.
        if (container.getParent() != null) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        activity.addFloatView(container, lp);
    }

    private void attachBarView(View barView, IFloatAdvProvider provider) {
        if (barView == null || container == null) {
            return;
        }
        // A plain view gets the bar background drawable behind it, while a ViewGroup gets a
        // transparent background instead.
        if (!(barView instanceof ViewGroup)) {
            Drawable bg = TESResources.getDrawable("video_bar_bg");
            container.setBackgroundDrawable(bg);
        } else {
            container.setBackgroundColor(Color.TRANSPARENT);
        }
        // Only one bar is hosted: earlier content is removed, and the new view takes full width
        // and the provider's bar height.
        container.removeAllViews();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, provider
                .getFloatBarHeight());
        container.addView(barView, lp);
    }

    private void showContainer() {
        ensureContainer();
        container.setVisibility(View.VISIBLE);
        // Layout is updated after the container is attached, so it has layout params to adjust.
        updateLayout();
    }

    private void hideContainer() {
        if (container != null && container.getParent() != null) {
            container.setVisibility(View.GONE);
        }
    }

    private void updateLayout() {
        if (container == null) {
            return;
        }
        computeBarTop();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        // setLayoutParams triggers a new layout, so it is called only when the margin actually
        // changed.
        if (lp != null && lp.topMargin != barTopMargin) {
            lp.topMargin = barTopMargin;
            container.setLayoutParams(lp);
        }
    }

    // Position type 1 pins the bar to the bottom of the screen, type 2 to the bottom of the video view.
    private void computeBarTop() {
        if (provider != null) {
            int barHeight = provider.getFloatBarHeight();
            if (provider.getBarShowPosType() == 1) {
                barTopMargin = VideoManager.getInstance().getHeight()
                        - barHeight;
            } else if (provider.getBarShowPosType() == 2) {
                int maxHeight = activity.getHeight();
                // Example with maxHeight 1000 and a 150 bar: a video spanning 0–1000 fills the
                // height, so the bar overlaps its bottom at 850; a video spanning 200–600 puts the
                // bar just below it at 600; a video spanning 100–900 gives 900, which is clamped
                // to 850 to keep the bar on screen.
                if (viewBottom - viewTop >= maxHeight) {
                    barTopMargin = viewBottom - barHeight;
                } else {
                    barTopMargin = viewBottom;
                }
                if (maxHeight - barTopMargin < barHeight) {
                    barTopMargin = maxHeight - barHeight;
                }
            }
        }
    }

    public void onBoundsChanged(int left, int top, int right, int bottom) {
        // Bounds are stored even when no provider is set, so a later show is positioned correctly.
        viewBottom = bottom;
        viewTop = top;
        if (provider != null) {
            updateLayout();
        }
    }

    public void onPauseChanged(boolean isPause) {

    }

    public void reqHideAdv(IFloatAdvProvider provider) {
        // A hide from any provider other than the current one is ignored, so it cannot hide
        // another provider's bar.
        if (this.provider == provider) {
            hideContainer();
        }
    }

    public void reqShowFloatAdv(IFloatAdvProvider provider) {
        if (provider == null) {
            return;
        }
        this.provider = provider;
        View barView = provider.getFloatAdvView();
        // A provider without a view is still recorded as current, but nothing is shown.
        if (barView == null) {
            return;
        }
        showContainer();
        attachBarView(barView, provider);
    }

}
