package com.tencent.mtt.video.export;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;

import java.util.Map;

/**
 * A page's video element in the web engine core, as its player sees it. The player reports the
 * media events of the element to it, hands it the view to put in the page, and sends the user's
 * play, pause and seek back through it, so that the page hears of them and asks the player to play,
 * pause or seek. Proxy types: 1 an element shown in the page, 2 a video played for a page (sniffed),
 * 3 a player of the host itself.
 */
public interface IH5VideoProxy {

    enum NetworkState {
        Idle, Loading, Loaded
    }

    Context getContext();

    int getProxyType();

    /** The element's player (set when it is made, null when it is released). */
    void setVideoPlayer(IX5VideoPlayer player);

    void setVideoInfo(H5VideoInfo videoInfo);

    void setScreenMode(int screenMode);

    /** Puts view into the page (state = the new screen mode, oldState the old one). */
    void onAttachVideoView(View view, int state, int oldState);

    /** Asks the core for a SurfaceTexture; the answer is IX5VideoPlayer.onSurfaceTextureCreated. */
    void createSurfaceTexture();

    void releaseSurfaceTexture();

    boolean isVisible();

    boolean canPagePlay();

    boolean isInPrefetchPage();

    int videoCountOnThePage();

    int getSniffVideoID();

    String getSniffVideoRefer();

    Object getActualQProxy();

    /** A new small web view for the player's ad and recommendation pages. */
    IVideoWebViewProxy getH5VideoWebViewProxy();

    void loadUrl(String url, Map<String, String> headers);

    Object invokeWebViewClientMiscCallBackMethod(String method, Bundle data);

    void dispatchTouchEvent(MotionEvent event);

    void dispatchPlay(int reason);

    void dispatchPause(int reason);

    void dispatchSeek(int position, int duration);

    void onPrepared(int duration, int width, int height);

    void onPlayed();

    void onPaused();

    void onSeekComplete(int position);

    void onCompletion();

    void onError();

    void onBufferingUpdate(int percent);

    void onNetworkStateChanged(NetworkState state);

    void onVideoSizeChanged(int width, int height);
}
