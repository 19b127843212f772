package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

import android.animation.IntEvaluator;

/**
 * Linear interpolation between two int values.
 */
public class QBIntEvaluator extends IntEvaluator {
}
