/*
 * Forwards platform info events to the owner's IMediaPlayer info listener, passing the owner in
 * place of the platform player, and returns false when no listener is set.
 */
package com.tencent.mtt.video.internal.media;

import android.media.MediaPlayer;

class InfoForwarder implements MediaPlayer.OnInfoListener {
    final SystemMediaPlayer owner;

    InfoForwarder(SystemMediaPlayer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (this.owner.infoListener != null) {
            return this.owner.infoListener.onInfo(this.owner, what, extra);
        }
        return false;
    }
}
