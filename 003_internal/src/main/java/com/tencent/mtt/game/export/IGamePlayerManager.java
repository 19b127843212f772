/*
 * Declares the factory side of the game player: given a context and a private resolver, it makes
 * player views, players and a default service built over a host client, and sets or reads the
 * service that answers games.
 */
package com.tencent.mtt.game.export;

import android.content.Context;

import com.tencent.mtt.game.export.gameservice.IGamePlayerDefaultServiceClient;

/**
 * Makes players, player views and the default game services.
 */
public interface IGamePlayerManager {

    void setContext(Context context);

    IGamePlayerPrivateResolver getGamePlayerPrivateResolver();

    void setGamePlayerPrivateResolver(IGamePlayerPrivateResolver resolver);

    GamePlayerView createGamePlayerView(Context context);

    GamePlayerView createGamePlayerView(Context context, GameRuntimeEnv env);

    IGamePlayer createGamePlayer(Context context);

    /**
     * The returned service works over the host's client, which does the login, pay, share and
     * shortcut work for it.
     */
    IGamePlayerDefaultService createGamePlayerDefaultService(Context context,
            IGamePlayerDefaultServiceClient client);

    void setGamePlayerService(IGamePlayerService service);

    IGamePlayerService getGamePlayerService();

    int getVersion();
}
