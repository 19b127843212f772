/*
 * Lazily creates a single shared GameHanderThreadBase subclass; the private constructor and
 * synchronized getInstance make every caller get the same instance.
 */
package com.tencent.mtt.game.internal.gameplayer.stat;

import com.tencent.mtt.game.export.threadpool.GameHanderThreadBase;

/**
 * 游戏启动相关异步统计处理的handler线程
 */
public class GamePlayerStatAsyncWorkThread extends GameHanderThreadBase {

    private static GamePlayerStatAsyncWorkThread instance = null;

    /**
     * 单例
     */
    public synchronized static GamePlayerStatAsyncWorkThread getInstance() {
        if (instance == null) {
            instance = new GamePlayerStatAsyncWorkThread();
        }

        return instance;
    }

    private GamePlayerStatAsyncWorkThread() {

    }
}
