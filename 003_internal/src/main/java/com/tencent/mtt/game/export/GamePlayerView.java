package com.tencent.mtt.game.export;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.mtt.game.export.utils.info.GameInfo;

import org.json.JSONObject;

/**
 * The view a host shows a game in: it fetches the game's description, loads its engine, shows the
 * loading screen and then the game with its floating menu. Screen mode 1 is full, 2 minimized.
 */
public abstract class GamePlayerView extends FrameLayout {

    public GamePlayerView(Context context) {
        super(context);
    }

    /** Starts the game the start info names, after asking the server for its description. */
    public abstract void run(GameStartInfo startInfo);

    /** Starts the game a run JSON describes, without asking the server. */
    public abstract void run(JSONObject runJson);

    public abstract void pause();

    public abstract void resume();

    public abstract void exit();

    public abstract void swichScreenMode(int screenMode);

    public abstract GameInfo getGameInfo();

    /** Hands a result the host got for the game (e.g. from a page it opened) to the game. */
    public abstract void sendResultToGame(int code, JSONObject data);

    public abstract void setGamePlayerViewClient(IGamePlayerViewClient client);

    public abstract IGamePlayerViewClient getGamePlayerViewClient();

    public abstract void setGamePlayerService(IGamePlayerDefaultService service);

    public abstract void setGamePlayerClientExtension(IGamePlayerClientExtension extension);

    public abstract void setMinButtonClickListener(IGamePlayerMinButtonClickListener listener);

    public abstract void setScreenChangedListener(IGamePlayerScreenChangeListener listener);

    public abstract Object invokeMiscMethod(String cmd, Bundle customInfo);
}
