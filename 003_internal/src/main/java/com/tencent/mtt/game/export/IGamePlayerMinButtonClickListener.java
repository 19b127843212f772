/*
 * Callback for a click on the min button, given the screen mode.
 */
package com.tencent.mtt.game.export;

public interface IGamePlayerMinButtonClickListener {
    void onMinButtonClick(int screenMode);
}
