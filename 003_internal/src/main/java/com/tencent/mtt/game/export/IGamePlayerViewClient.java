package com.tencent.mtt.game.export;

import android.content.Intent;
import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * The host of a player view: opens pages, closes the player, makes shortcuts and restarts the
 * game's activity.
 */
public interface IGamePlayerViewClient {
    void doRebootGameActivity(Intent intent, boolean finishCurrent);

    boolean doOpenUrl(String url);

    void doCloseGamePlayer(JSONObject runningGame, boolean noLoadingShown);

    void doCreateGameShortcut(String gameId, Bitmap icon, String gameName);
}
