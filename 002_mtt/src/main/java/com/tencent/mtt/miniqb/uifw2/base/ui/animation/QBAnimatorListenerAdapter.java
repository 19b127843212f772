package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

/**
 * A listener that does nothing, for callers that override only the events they need.
 */
public abstract class QBAnimatorListenerAdapter implements QBAnimator.QBAnimatorListener {

    @Override
    public void onAnimationStart(QBAnimator animation) {
    }

    @Override
    public void onAnimationEnd(QBAnimator animation) {
    }

    @Override
    public void onAnimationCancel(QBAnimator animation) {
    }

    @Override
    public void onAnimationRepeat(QBAnimator animation) {
    }
}
