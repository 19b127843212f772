package com.tencent.mtt.game.export;

import com.tencent.mtt.game.export.utils.info.GameUserInfo;

/**
 * The player's own implementation of the game services over a host client, with what the player
 * view asks it besides.
 */
public interface IGamePlayerDefaultService extends IGamePlayerService {

    boolean canCreateShortcut();

    boolean isGameShortcutExist(String gameName);

    GameUserInfo getGameAuthInfo(String gameKey);

    void onGameStart(GameStartInfo startInfo);
}
