package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper for the QB screens: it shows one child at a time and moves to the previous or
 * next child on request. Subclasses drive the moves with their own gestures and animations.
 */
public class QBViewFlipper extends ViewFlipper {

    public QBViewFlipper(Context context) {
        super(context);
    }
}
