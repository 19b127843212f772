/*
 * Shows the UI thread's frame rate, counted per second, as red text on a translucent strip.
 * Attaching to a window starts a Choreographer frame callback and detaching removes it. Each
 * doFrame counts one frame, and after at least one second of frame time it stores the rate, starts
 * a new period and invalidates so that onDraw shows it.
 */
package com.tencent.mtt.miniqb.uifw2.support.v4.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Choreographer;
import android.view.View;

/**
 * A strip that shows the frame rate of the UI thread, counted each second, while it is attached
 * to a window.
 */
public class FpsView extends View implements Choreographer.FrameCallback {
    private static final long PERIOD_NANOS = 1000000000L;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long mPeriodStart = 0;
    private int mFrames = 0;
    private int mFps = 0;
    private boolean mAttached = false;

    public FpsView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.RED);
        mPaint.setTextSize(14 * density);
        setBackgroundColor(0x80000000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        // Zero means no period has begun, so the first frame after a reattach starts a fresh
        // count.
        mPeriodStart = 0;
        mFrames = 0;
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        Choreographer.getInstance().removeFrameCallback(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // Stops counting if a frame already queued still arrives after detaching.
        if (!mAttached) {
            return;
        }
        if (mPeriodStart == 0) {
            mPeriodStart = frameTimeNanos;
        }
        mFrames++;
        if (frameTimeNanos - mPeriodStart >= PERIOD_NANOS) {
            // For example, 61 frames in 1,016,000,000 ns gives 61,000,000,000 / 1,016,000,000 =
            // 60. The long constant keeps the product out of int overflow.
            mFps = (int) (mFrames * PERIOD_NANOS / (frameTimeNanos - mPeriodStart));
            mFrames = 0;
            mPeriodStart = frameTimeNanos;
            invalidate();
        }
        // A Choreographer callback runs once, so it must be posted again for each frame.
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
        // One line of text from its top to its bottom metric, plus vertical padding.
        int height = fm.bottom - fm.top + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
        // fm.top is negative, so this baseline puts the text's top at the top padding.
        canvas.drawText("fps: " + mFps, getPaddingLeft(), getPaddingTop() - fm.top, mPaint);
    }
}
