package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;

/**
 * Plays several QB animators together on a platform AnimatorSet; duration and interpolator set
 * here apply to each of them.
 */
public class QBAnimatorSet extends QBAnimator {

    public QBAnimatorSet() {
        super(new AnimatorSet());
    }

    private QBAnimator[] mItems;

    public void playTogether(QBAnimator... items) {
        mItems = items;
        Animator[] natives = new Animator[items.length];
        for (int i = 0; i < items.length; i++) {
            natives[i] = items[i].mNative;
        }
        ((AnimatorSet) mNative).playTogether(natives);
    }

    @Override
    void prepareStart() {
        if (mItems != null) {
            for (int i = 0; i < mItems.length; i++) {
                mItems[i].prepareStart();
            }
        }
    }
}
