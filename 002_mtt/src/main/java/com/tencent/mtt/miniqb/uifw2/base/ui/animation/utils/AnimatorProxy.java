package com.tencent.mtt.miniqb.uifw2.base.ui.animation.utils;

import android.view.animation.Animation;

/**
 * The kind of Animation that stands for a view's property animation on systems before API 11,
 * where views have no alpha or translation of their own. The views' resource managers recognise
 * it (by type) to keep it off hidden views; on API 11 and later property animations run on the
 * platform and none is made.
 */
public class AnimatorProxy extends Animation {
}
