package com.tencent.mtt.video.internal.player.ui;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {

    final PlayerContainer.VideoSurfaceView surfaceView;
    final PlayerContainer owner;

    SurfaceCallback(PlayerContainer.VideoSurfaceView surfaceView, PlayerContainer context) {
        this.surfaceView = surfaceView;
        this.owner = context;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Read by the container's pre-API-14 visibility handling.
        this.surfaceView.surfaceWidth = width;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Ignored while the surface is not attached to the container. Once attached, it clears the
        // black background if playback is running, rescales, then tells the player its surface is
        // ready.
        if (owner.surfaceView.getParent() != null) {
            if(this.owner.player.hasWonderPlayer()) {
                if(this.owner.player.isPlaying()) {
                    this.owner.clearBackground();
                }
            }

            this.owner.applyScaleMode(this.owner.scaleMode);
            owner.player.onPlayerReady();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(owner.surfaceView.getParent() != null) {
            // Resets to the 1x1 sentinel so onMeasure falls back to aspect fitting until
            // applyScaleMode runs again.
            owner.layoutWidth = 1;
            owner.layoutHeight = 1;
            if(owner.player.isSurfaceMode() == false) {
                owner.player.reloadSurface();
            }
        }
    }
}
