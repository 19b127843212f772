package com.tencent.mtt.game.export.threadpool;

/**
 * The game player's worker thread for loading work (description requests, engine install,
 * menu data).
 */
public class GamePlayerAsyncWorkThread extends GameHanderThreadBase {

    private static GamePlayerAsyncWorkThread sInstance = null;

    public static synchronized GamePlayerAsyncWorkThread getInstance() {
        if (sInstance == null) {
            sInstance = new GamePlayerAsyncWorkThread();
        }
        return sInstance;
    }

    private GamePlayerAsyncWorkThread() {
    }
}
