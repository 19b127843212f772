/*
 * Callback given the old and new screen modes when the mode changes.
 */
package com.tencent.mtt.game.export;

public interface IGamePlayerScreenChangeListener {
    void onScreenChanged(int oldMode, int newMode);
}
