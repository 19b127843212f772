/*
 * Receives the canvas at two points of a draw pass: before and after.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.graphics.Canvas;

/**
 * 绘图监听器，在绘制前后回调
 */
public interface QBOnDrawListener
{

    void onPreDraw( Canvas canvas);

    void onPostDraw(Canvas canvas);
}
