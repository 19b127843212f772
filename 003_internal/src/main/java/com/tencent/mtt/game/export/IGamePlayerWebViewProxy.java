package com.tencent.mtt.game.export;

import android.view.View;

import org.json.JSONObject;

/**
 * The web view an H5 game plays in.
 */
public interface IGamePlayerWebViewProxy {

    View getView();

    /** Loads the game a run JSON describes (its gameUrl, else its runUrl). */
    void loadGame(JSONObject runJson);

    void loadUrl(String url);

    /** Readies the web engine; false when there is none to play in. */
    boolean loadWebEngine();

    void onPause();

    void onResume();

    void onStop();

    void reload();
}
