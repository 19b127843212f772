package com.tencent.mtt.video.browser.export.player.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The player's control view as its panels, menus and the host's ability controllers reach it.
 */
public interface IH5VideoMediaController {
    /** The activity the player shows in, null when it has none. */
    Context getActivityContext();

    Context getApplicationContext();

    int getCurrentPosition();

    int getDuration();

    int getCurrentHDClarity();

    int getHDClarityCount();

    int getWidth();

    int getHeight();

    Boolean getIsCompletioned();

    Boolean isPlaying();

    String getVideoTitle();

    String getVideoUrl();

    String getWebUrl();

    boolean isFullscreen();

    boolean isLiveStreaming();

    boolean isLocalVideo();

    void showPanel();

    void hidePanel();

    void onPause();

    void onResume();

    void makeText(String text);

    void showAbsoluteView(View view, FrameLayout.LayoutParams layoutParams, int id);

    void dismissAbsoluteView(View view);

    void dispatchPlay(int playType);

    void doExitPlay(boolean normalExit);

    void doSwitchHDWithClarity(int clarity);

    /** Sets the state of a control button (e.g. 35 the "more" menu, 40 the clarity menu; 3 open, 0 closed). */
    void setControllerBtnStatus(int button, int status);
}
