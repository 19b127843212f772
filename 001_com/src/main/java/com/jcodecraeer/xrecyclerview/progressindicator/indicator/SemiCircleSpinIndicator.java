/*
 * Loading indicator that draws a 120-degree arc and spins the target view continuously, one full
 * turn every 600 milliseconds.
 */
package com.jcodecraeer.xrecyclerview.progressindicator.indicator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class SemiCircleSpinIndicator extends BaseIndicatorController{
    @Override
    public void draw(Canvas canvas, Paint paint) {
        RectF arcRectF = new RectF(0, 0, getWidth(), getHeight());
        // The sweep starts at -60 degrees, with 0 at three o'clock, and runs 120 degrees, so the
        // arc is centred on the right side.
        canvas.drawArc(arcRectF, -60, 120, false, paint);
    }

    @Override
    public List<Animator> createAnimation() {
        List<Animator> animators=new ArrayList<>();
        ObjectAnimator animator=ObjectAnimator.ofFloat(getTarget(), "rotation", 0f, 180f, 360f);
        animator.setDuration(600);
        // -1 equals ValueAnimator.INFINITE, and the animator is already running when the list is
        // returned.
        animator.setRepeatCount(-1);
        animator.start();
        animators.add(animator);
        return animators;
    }
}
