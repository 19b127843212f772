/*
 * Handles the platform prepared event for SystemMediaPlayer. It marks the owner ready, calls its
 * prepared and video-start-showing listeners with the owner, and only then sets prepared.
 */
package com.tencent.mtt.video.internal.media;

import android.media.MediaPlayer;

class PreparedForwarder
        implements MediaPlayer.OnPreparedListener {
    final SystemMediaPlayer owner;

    PreparedForwarder(SystemMediaPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.owner.ready = true;
        if (this.owner.preparedListener != null) {
            this.owner.preparedListener.onPrepared(this.owner);
        }
        if (this.owner.videoStartShowingListener != null) {
            this.owner.videoStartShowingListener.onVideoStartShowing(this.owner);
        }
        // Setting prepared last means a start call made inside the prepared listener does not fire
        // video-start-showing a second time, because this forwarder fires it right after.
        this.owner.prepared = true;
    }
}
