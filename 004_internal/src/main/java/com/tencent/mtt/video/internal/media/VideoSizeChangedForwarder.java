/*
 * Relays video size changes from the platform player to the owner's size listener, if one is set,
 * with width and height unchanged and the owner in place of the platform MediaPlayer.
 */
package com.tencent.mtt.video.internal.media;

import android.media.MediaPlayer;

class VideoSizeChangedForwarder implements MediaPlayer.OnVideoSizeChangedListener {
    final SystemMediaPlayer owner;

    VideoSizeChangedForwarder(SystemMediaPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (this.owner.videoSizeChangedListener != null) {
            this.owner.videoSizeChangedListener.onVideoSizeChanged(this.owner, width, height);
        }
    }
}
