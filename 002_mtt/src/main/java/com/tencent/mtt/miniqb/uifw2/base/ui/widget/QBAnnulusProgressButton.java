/*
 * Draws a task's progress as a ring around the image of an ImageView. setProgress clamps the
 * percentage and setState picks the colour of the done part; each one redraws only when its value
 * actually changes. onDraw first draws the full track circle, then the progress arc over it, and
 * only then lets ImageView draw the image, so the image sits on top of the ring.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDefine;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;

/**
 * A round button that shows a task's progress as a ring around its image: the skin's track colour
 * all round and, over the done part from the top clockwise, the skin's colour for a running or
 * a paused task.
 */
public class QBAnnulusProgressButton extends ImageView {

    public enum State {
        STATE_ONGING, STATE_PAUSED
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Used as the stroke width, and also to shrink the radius, so the whole stroke stays inside
     * the content box.
     */
    private final int mRingWidth = UIResourceDimen.dip2px(2);
    private final int mTrackColor;
    private final int mOngoingColor;
    private final int mPausedColor;
    /**
     * A new button shows no progress and counts as paused.
     */
    private int mProgress = 0;
    private State mState = State.STATE_PAUSED;

    public QBAnnulusProgressButton(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);
        mTrackColor = TESResources.getColor(UIResourceDefine.color.uifw_annulus_progress_button_bg);
        mOngoingColor = TESResources.getColor(UIResourceDefine.color.uifw_annulus_progress_button_ongong_fg);
        mPausedColor = TESResources.getColor(UIResourceDefine.color.uifw_annulus_progress_button_paused_fg);
    }

    /** The done part in percent; kept within 0-100. */
    public void setProgress(int progress) {
        // Out-of-range values are clamped rather than rejected, so 150 becomes 100 and -5 becomes
        // 0.
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        if (mProgress != progress) {
            mProgress = progress;
            invalidate();
        }
    }

    public void setState(State state) {
        if (mState != state) {
            mState = state;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The ring is fitted to the shorter side of the padded content area.
        float size = Math.min(contentWidth, contentHeight);
        // When the content is no wider than the stroke, no ring is drawn, but the image still is.
        if (size > mRingWidth) {
            float cx = getPaddingLeft() + contentWidth / 2f;
            float cy = getPaddingTop() + contentHeight / 2f;
            // The stroke is centred on the radius. For example, with a 40×48 px content area and a
            // 6 px stroke, the radius is 17, so the stroke spans 14 to 20 px from the centre and
            // just touches the 40 px edge.
            float radius = (size - mRingWidth) / 2f;
            mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            mPaint.setColor(mTrackColor);
            canvas.drawArc(mOval, 0, 360, false, mPaint);
            if (mProgress > 0) {
                mPaint.setColor(mState == State.STATE_ONGING ? mOngoingColor : mPausedColor);
                // A start angle of -90 is the top of the circle, and the sweep runs clockwise. At
                // 25 the sweep is 90°, so the arc ends at the right-hand side.
                canvas.drawArc(mOval, -90, 360f * mProgress / 100f, false, mPaint);
            }
        }
        super.onDraw(canvas);
    }
}
