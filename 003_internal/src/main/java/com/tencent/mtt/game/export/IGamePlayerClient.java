package com.tencent.mtt.game.export;

import android.view.View;

import org.json.JSONObject;

/**
 * Receives what a game player does: loading progress, the game's view, closing and pages to open.
 */
public interface IGamePlayerClient {

    /**
     * Lets the client retry or pause the engine download a progress report is about.
     */
    interface GameEngineLoaderDelegate {
        void retry();

        void pauseDownload();
    }

    void onGamePrepareProgress(int state, int detail, String name,
            GameEngineLoaderDelegate delegate, JSONObject runningGame);

    void doAttachGameView(View gameView, JSONObject runningGame);

    void doDetachGameView(View gameView, JSONObject runningGame);

    void doCloseGamePlayer(JSONObject runningGame);

    boolean doOpenUrl(String url, JSONObject runningGame);

    IGamePlayerService getGamePlayerService();

    void onHoverMenuStateChanged(boolean shown);
}
