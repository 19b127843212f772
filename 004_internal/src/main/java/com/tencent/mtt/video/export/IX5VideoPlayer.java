package com.tencent.mtt.video.export;

import android.view.MotionEvent;

/**
 * A video player as the web engine core drives it for a page's video element: the element's media
 * calls, the screen mode, the surface the core makes for it, and its life.
 */
public interface IX5VideoPlayer {
    /** type 1 an explicit play (a click, a call of the page), 3 a repeated call of the page. */
    void play(H5VideoInfo videoInfo, int type);

    void pause(int reason);

    void seek(int msec);

    void preload(H5VideoInfo videoInfo);

    void setVolume(float left, float right);

    int getCurrentPosition();

    int getDuration();

    int getVideoWidth();

    int getVideoHeight();

    boolean isVideoPlaying();

    String getVideoUrl();

    String getWebUrl();

    int getScreenMode();

    void switchScreen(int screenMode);

    void setVideoProxy(IH5VideoProxy videoProxy);

    void unmountProxy();

    void activate();

    void deactive();

    void hidePlayer();

    void showPlayer();

    void onSurfaceTextureCreated(Object surfaceTexture);

    boolean enterThroughMode(int throughMode, int startTime);

    boolean startThroughMode(int throughMode, int startTime, boolean showSurface);

    void updateThroughMode(boolean showSurface, int throughMode, int dragDuration);

    void endThroughMode(int throughMode, int dragDuration);

    void dispatchTouchEvent(MotionEvent event);

    void onCustomViewHidden();

    /** Writes the player's state (position, cache, window) into videoInfo for another player. */
    void fillVideoInfo(H5VideoInfo videoInfo);

    boolean renderRelease();

    void onAppExit();
}
