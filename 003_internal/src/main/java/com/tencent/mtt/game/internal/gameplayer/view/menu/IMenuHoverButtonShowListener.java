/*
 * Told once the menu button has finished sliding into view.
 */
package com.tencent.mtt.game.internal.gameplayer.view.menu;

public interface IMenuHoverButtonShowListener {
	void onShow();
}
