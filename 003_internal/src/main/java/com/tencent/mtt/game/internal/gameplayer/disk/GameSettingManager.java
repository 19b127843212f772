/*
 * Stores a few game-player settings in one private SharedPreferences file: a screen orientation
 * for each game id, the floating menu's x/y position, and a splash-tips timestamp. The file is
 * opened by a singleton that is created lazily through GamePlayerManager.mAppContext, so that
 * context must be set before the first getInstance call. Each setter writes synchronously with
 * commit.
 */
package com.tencent.mtt.game.internal.gameplayer.disk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.TextUtils;

import com.tencent.mtt.game.internal.gameplayer.GamePlayerManager;

/**
 * 游戏简易的配置文件读取，写入
 * 
 */
public class GameSettingManager {

    private static GameSettingManager sInstance = null;

    private final static String GAME_PLAYER_FILE = "gameplayer_config";

    private SharedPreferences mPreferences = null;

    private GameSettingManager() {
        mPreferences = GamePlayerManager.mAppContext.getSharedPreferences(GAME_PLAYER_FILE,
                Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static GameSettingManager getInstance() {
        if (sInstance == null) {
            sInstance = new GameSettingManager();
        }
        return sInstance;
    }

    public int getGameOrientation(String gameId) {
        // -1 means "no stored orientation", both for a null or empty id and for an id that was
        // never saved.
        int res = -1;
        if (gameId != null && !TextUtils.isEmpty(gameId)) {
            res = mPreferences.getInt("rotate_gameid_" + gameId, -1);
        }
        return res;
    }

    public Point getHoverPosition() {
        // Each coordinate falls back to -1 on its own when it has no stored value.
        int x = mPreferences.getInt("menu_pos_x", -1);
        int y = mPreferences.getInt("menu_pos_y", -1);
        return new Point(x, y);
    }

    public long getSplashTipsTimeStamp() {
        return mPreferences.getLong("splash_tips_time_stamp", 1);
    }

    public void saveGameOrientation(String gameId, int orientation) {
        mPreferences.edit().putInt("rotate_gameid_" + gameId, orientation)
                .commit();
    }

    public void saveHoverPosition(int x, int y) {
        // x and y are committed as two separate edits, each written synchronously.
        mPreferences.edit().putInt("menu_pos_x", x).commit();
        mPreferences.edit().putInt("menu_pos_y", y).commit();
    }

    public void setSplashTipsTimeStamp(long timeStamp) {
        mPreferences.edit().putLong("splash_tips_time_stamp", timeStamp).commit();
    }
}
