package com.tencent.mtt.video.browser.export.player.ui;

import android.content.Context;

/**
 * One ability of the player's controls (a menu, a panel, or a host feature such as caching,
 * collecting or sharing). request shows it for a parameter, cancel closes what it shows, destory
 * frees it when the controls go away.
 */
public abstract class VideoMediaAbilityControllerBase {
    protected Context mContext;
    protected IH5VideoMediaController mMediaController;

    public VideoMediaAbilityControllerBase(Context context, IH5VideoMediaController mediaController) {
        this.mContext = context;
        this.mMediaController = mediaController;
    }

    /**
     * Shows the ability for param (an anchor Rect, an episode, or null). The base has nothing to
     * show; subclasses call it first and then show their own view.
     */
    public void request(Object param) {
    }

    public abstract void cancel();

    public abstract void destory();
}
