package com.tencent.mtt.video.export;

import android.app.Activity;

/**
 * What a PlayerEnv tells the player registered with it: its activity's life, the app going to and
 * coming from the background, the back key, the system's rotation setting and network changes.
 */
public interface IPlayerEnvListener {
    void onPause(Activity activity);

    void onResume(Activity activity);

    void onDestroy(Activity activity);

    void onEnterBackground();

    void onAppForeground();

    void onBackPressed();

    void onRotateModeChanged(int mode);

    void onNetworkChanged();
}
