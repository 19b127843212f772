/*
 * Callbacks for flip animations: progress ratio, start and end per direction, and touch-move
 * start.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

public interface ViewFlipperAnimationListener {
    
    void onAnimation(float ratio, int direction);

    void onAnimationStart(int direction);

    void onAnimationEnd(int direction, boolean auto);

    void isTouchMoveStart();
}
