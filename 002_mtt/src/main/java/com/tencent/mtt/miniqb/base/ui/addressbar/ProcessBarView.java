/*
 * Draws a page-load progress bar whose width, alpha and highlight position come from an attached
 * ProcessCalculator. setProcessBarCalculator() links both sides and passes the view width, and
 * onLayout() updates that width. draw() asks the calculator for the current width, alpha and
 * highlight x, then paints a background drawable, the foreground drawable and an optional
 * highlight bitmap. Nothing is drawn without a calculator, or when it reports loading state 6.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.UIUtil;

public class ProcessBarView extends View {

    /**
     * Share of the highlight bitmap width over which it fades out before reaching its maximum
     * position.
     */
    private static final float HIGHTLIGHT_ALPHA_WIDTH_RATE = 0.6f;

    /**
     * Share of the highlight bitmap width by which the highlight may run past the foreground's
     * right edge.
     */
    private static final float HIGHTLIGHT_MAX_EXTRA_RATE = 0.6f;
    /**************************************************
     * log tag
     **************************************************/
    private final static String TAG = "ProgressBarView";

    private ProcessCalculator mProcessBarCalculator;

    private Drawable mProgressDrawable;
    private Drawable mProgressDrawableBg;

    private int mProgressHeight = 0;

    private int mProgressWidth = 0;

    private Paint mPaint;
    private boolean mEnableAlpha = true;

    private Bitmap mHightLight;

    public ProcessBarView(Context context) {
        super(context);
        initUI();
    }

    private void initUI() {
        this.mPaint = new Paint();
        // The height comes from a dimension resource and the width from the drawable's intrinsic
        // width, but only if the default foreground resource loads; otherwise both stay 0.
        mProgressDrawable = TESResources.getDrawable("x5_midpage_progress_blue_fg_normal");

        this.setBackgroundColor(0);
        if (mProgressDrawable != null) {
            mProgressHeight = TESResources.getDimensionPixelSize("x5_addressbar_process_bar_height");
            mProgressWidth = mProgressDrawable.getIntrinsicWidth();
        }
    }

    public void setProgressFg(Drawable d) {
        mProgressDrawable = d;
    }

    public void setProgressBg(Drawable d) {
        mProgressDrawableBg = d;
    }

    public void setProcessBarCalculator(ProcessCalculator processBarCalculator) {
        // Re-setting the same calculator does nothing. A swap detaches the old one
        // (setProcessBar(null)) before attaching the new one, so the old calculator stops
        // referring to this view.
        if (this.mProcessBarCalculator != processBarCalculator) {
            if (mProcessBarCalculator != null) {
                mProcessBarCalculator.setProcessBar(null);
            }
            this.mProcessBarCalculator = processBarCalculator;
            if (mProcessBarCalculator != null) {
                mProcessBarCalculator.setProcessBar(this);
                // getWidth() is 0 before the first layout; onLayout() later sends the real width.
                mProcessBarCalculator.setProcessBarWidth(getWidth());
            }
            this.invalidate();
        }
    }

    public void invalidate() {
        super.invalidate();
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mProcessBarCalculator != null) {
            mProcessBarCalculator.setProcessBarWidth(this.getWidth());
        }
    }

    public int getCurRate() {
        return ((mProcessBarCalculator == null) ? 0 : mProcessBarCalculator.getCurRate());
    }

    public int getProcessWidth() {
        return mProgressWidth;
    }

    public int getProcessHeight() {
        return mProgressHeight;
    }

    public void enableAlpha(boolean enable) {
        this.mEnableAlpha = enable;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        ProcessCalculator processBarCalculator = this.mProcessBarCalculator;

        if ((processBarCalculator != null) && (processBarCalculator.getLoadingState() != 6)) {

            if (mProgressDrawableBg != null) {
                mProgressDrawableBg.setBounds(0, 0, getWidth(), getHeight());
                mProgressDrawableBg.draw(canvas);
            }

            // A foreground narrower than its intrinsic width is drawn at full intrinsic width and
            // shifted left, so its right edge marks the progress. With progress 30 and intrinsic
            // 100, alphaTail becomes -70 then 30, and the bounds are -70..30. With progress 200
            // the bounds are 0..200.
            int currProgressWidth = (int) mProcessBarCalculator.getCurrWidth();
            int alpha = 255;
            int alphaTail = 0;
            if (mProgressDrawable != null) {
                // With alpha disabled the foreground stays fully opaque (255), whatever the
                // calculator says.
                if (mEnableAlpha) {
                    alpha = processBarCalculator.getAlpha();
                }
                mProgressDrawable.setAlpha(alpha);
                if (currProgressWidth < mProgressDrawable.getIntrinsicWidth()) {
                    alphaTail = currProgressWidth - mProgressDrawable.getIntrinsicWidth();
                    currProgressWidth = mProgressDrawable.getIntrinsicWidth();
                }
                alphaTail += currProgressWidth;
                mProgressDrawable.setBounds(alphaTail - currProgressWidth, 0,
                        alphaTail, getHeight());
                mProgressDrawable.draw(canvas);
            }

            if (mHightLight != null) {
                int highTail = processBarCalculator.getCurrtHightLightX();
                // The highlight's right edge is capped at alphaTail plus 0.6 of its width, and it
                // fades linearly over the last 0.6 width before that cap. With width 50 and
                // alphaTail 200, the cap is 230 and the fade starts at 200; at 215 the factor is
                // (230 - 215) / 30 = 0.5.
                int maxTail = (int) (alphaTail + mHightLight.getWidth() * HIGHTLIGHT_MAX_EXTRA_RATE);

                if (highTail > maxTail) {
                    highTail = maxTail;
                }

                float alphaHight = 1;
                float alphaHightWidth = mHightLight.getWidth() * HIGHTLIGHT_ALPHA_WIDTH_RATE;

                if (highTail > (maxTail - alphaHightWidth)) {
                    alphaHight = (maxTail - highTail) / alphaHightWidth;
                    if (alphaHight < 0) {
                        alphaHight = 0;
                    }
                }

                // highTail is the right edge, so the bitmap's left x is highTail minus its width.
                // The paint alpha is restored to 255 afterwards, because mPaint is reused.
                highTail -= mHightLight.getWidth();
                mPaint.setAlpha((int) (alpha * alphaHight));
                UIUtil.drawImage(canvas, mPaint, highTail, 0, mHightLight, false);
                mPaint.setAlpha(255);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
