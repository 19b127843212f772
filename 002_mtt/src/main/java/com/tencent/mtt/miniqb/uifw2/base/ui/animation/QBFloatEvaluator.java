package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

import android.animation.FloatEvaluator;

/**
 * Linear interpolation between two float values.
 */
public class QBFloatEvaluator extends FloatEvaluator {
}
