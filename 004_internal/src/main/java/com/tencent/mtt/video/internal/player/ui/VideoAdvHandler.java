/*
 * Runs VideoAdvBase's deferred work on the main looper and drops every message once the owner is
 * destroyed. Message 1 runs the next scheduleCheck poll. Message 2 unpacks the page and video urls
 * that onVideoStarted put in a Bundle and requests the panel. Message 3 asks advHost to update
 * panel visibility.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class VideoAdvHandler extends Handler {
    final VideoAdvBase owner;

    VideoAdvHandler(VideoAdvBase videoadvbase, Looper mainlooper) {
        super(mainlooper);
        owner = videoadvbase;
    }

    public void handleMessage(Message msg) {
        if (!owner.destroyed) {
            switch (msg.what) {
                case 1:
                    owner.scheduleCheck();
                    break;
                case 2:
                    String pageUrl, videoUrl;
                    Bundle args = (Bundle) msg.obj;
                    pageUrl = args.getString("web_url");
                    videoUrl = args.getString("video_url");
                    owner.onVideoUrlReady(pageUrl, videoUrl);
                    break;
                case 3:
                    owner.advHost.updatePanelVisibility();
                    break;
                default:
                    break;
            }
        }
    }
}
