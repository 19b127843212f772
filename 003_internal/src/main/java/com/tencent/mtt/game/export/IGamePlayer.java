package com.tencent.mtt.game.export;

import android.os.Bundle;

import com.tencent.mtt.game.export.utils.info.GameInfo;

import org.json.JSONObject;

/**
 * A game player without a view of its own: runs the game a run JSON describes in its engine.
 */
public interface IGamePlayer {

    void setGamePlayerClientExtension(IGamePlayerClientExtension extension);

    /** The client that gets the progress steps and the game's view. */
    void setGamePlayerClient(IGamePlayerClient client);

    void setGamePlayerService(IGamePlayerService service);

    IGamePlayerService getGamePlayerService();

    void run(JSONObject gameRunJson);

    void pause();

    void resume();

    void exit();

    void reset();

    GameInfo getGameInfo();

    JSONObject getRunningGame();

    void openGameTopicCircle();

    void useLocalEngine(String engineId, String path);

    Object invokeMiscMethod(String funcName, Bundle bundle);

    void onHoverMenuStateChanged(boolean hide);

    void doShare();
}
