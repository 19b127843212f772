/*
 * Receives a menu-button click with the button's resting translation coordinates.
 */
package com.tencent.mtt.game.internal.gameplayer.view.menu;

public interface IMenuHoverButtonListener {
	void OnButtonClick(int x, int y);
}
