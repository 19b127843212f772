package com.tencent.mtt.game.export;

import android.content.Context;

import com.tencent.mtt.game.internal.gameplayer.GamePlayerManager;
import com.tencent.mtt.miniqb.basemodule.baseinfo.TempShell;

/**
 * The game player's entry for a host. The first getGamePlayerManager after the host has started
 * the base module starts the player up: it gives the manager the host's application context
 * (which GameStaticUtils hands out too) and gives the built-in H5 engine its web views.
 */
public class GamePlayerEngine {

    private static GamePlayerEngine sInstance = null;

    public static synchronized GamePlayerEngine getInstance() {
        if (sInstance == null) {
            sInstance = new GamePlayerEngine();
        }
        return sInstance;
    }

    private GamePlayerEngine() {
    }

    public synchronized IGamePlayerManager getGamePlayerManager() {
        GamePlayerManager manager = GamePlayerManager.getInstance();
        if (GamePlayerManager.mAppContext == null) {
            Context context = TempShell.getCallerContext();
            if (context != null) {
                manager.setContext(context);
            }
        }
        if (manager.getGamePlayerPrivateResolver() == null) {
            manager.setGamePlayerPrivateResolver(new GamePlayerWebViewResolver());
        }
        return manager;
    }
}
