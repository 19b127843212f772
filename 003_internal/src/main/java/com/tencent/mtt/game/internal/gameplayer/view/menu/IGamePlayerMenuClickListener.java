/*
 * Callbacks for the game player's menu: it opens and closes, a handler for each menu action, and
 * two boolean shortcut queries.
 */
package com.tencent.mtt.game.internal.gameplayer.view.menu;

public interface IGamePlayerMenuClickListener {

	void OnMenuShow();

	void OnMenuClose();

	void OnOpenUsercenterOfMenuClick(String uid, String packageName);

	void OnOpenUrlOfMenuClick(String url);

	void OnCommunityOfMenuClick();

	void OnExitOfMenuClick();

	void OnCreatShortcutOfMenuClick();

	boolean OnQueryShortCutExistence();

	boolean OnQueryShortCutCapability();

	void OnShareOfMenuClick();
}
