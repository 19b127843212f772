/*
 * Draws a red circle on top of an ImageView's content and can put a count in white text at its
 * center. setNeedRedSpot creates the paints when the spot is turned on and drops them when it is
 * turned off. dispatchDraw draws nothing unless the spot is on and onSizeChanged has recorded a
 * positive size. The align type sets the position: either the view's center shifted by the
 * margins, or the top-right corner using resource-defined insets plus the margins. The radius,
 * margin and align setters do not invalidate, so their changes appear on the next redraw.
 */
package com.tencent.mtt.miniqb.basemodule.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.utils.UIUtils;

/**
 * 带小红点的imageview
 * 需要设置setNeedRedSpot，才可以看到小红点
 *
 */
public class RedSpotImageView extends ImageView {
    public static final int ALIGN_TYPE_CENTER = 1 ; //居中
    public static final int ALIGN_TYPE_TOP_RIGHT = 2; //右上角
    private int mRedSpotAlignType = ALIGN_TYPE_TOP_RIGHT;
    private int mRedSpotRadius;
    private int mWidth;
    private int mHeight;
    private int mRedSpotHorizontalMargin;
    private int mRedSpotVerticalMargin;
    private Paint mPaint;
    private boolean mNeedRedSpot;
    private int mNum;
    private Paint mTextPaint;
    private int mTextHeight;
    private int mTextSize;
    private int mTextColor;

    /**
     * A standalone red-circle drawable whose intrinsic width and height both equal the diameter.
     */
    class RedSpotDrawable extends Drawable{
        private Paint mPaint;
        private int mRadius;

        public RedSpotDrawable(int radius) {
            this.mRadius = radius;
            mPaint = new Paint();
            mPaint.setColor(Color.RED);
            mPaint.setAntiAlias(true); //设置抗锯齿
        }

        public int getRadius() {
            return mRadius;
        }

        @Override
        public int getIntrinsicWidth() {
            // Shifting left by one doubles the radius, so a radius of 8 gives a width of 16.
            return mRadius<<1;
        }

        @Override
        public int getIntrinsicHeight() {
            return mRadius<<1;
        }

        @Override
        public void draw(Canvas canvas) {
            if(mRadius<=0) {
                return;
            }
            // The center is placed at (radius, radius), so the circle fills the diameter-sized
            // square at the top-left of the canvas; a non-positive radius draws nothing.
            canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    public RedSpotImageView(Context context) {
        super(context);
        // The default radius is 8dp, the text size comes from a dimension resource, and the count
        // text is white.
        mRedSpotRadius = UIUtils.dp2px(8,context);
        mTextSize = TESResources.getDimensionPixelSize("x5_x5_midpage_menu_redspot_text_size");
        mTextColor = Color.WHITE;
    }

    /**
     * 设置小红点半径
     * @param radius
     */
    public void setRedSpotRadius(int radius){
        this.mRedSpotRadius = radius;
    }

    /**
     * 设置小红点水平margin
     * @param margin
     */
    public void setRedSpotHorizontalMargin(int margin){
        this.mRedSpotHorizontalMargin = margin;
    }

    /**
     * 设置小红点垂直margin
     * @param margin
     */
    public void setRedSpotVerticalMargin(int margin){
        this.mRedSpotVerticalMargin = margin;
    }

    /**
     * 设置小红点对齐方式 {@see ALIGN_TYPE_CENTER,ALIGN_TYPE_TOP_RIGHT}
     * @param type
     */
    public void setRedSpotAlignType(int type){
        this.mRedSpotAlignType=type;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored, so the last positive size stays in use.
        if(w>0&&h>0){
            mWidth = w;
            mHeight = h;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(!mNeedRedSpot||mWidth<=0||mHeight<=0){
            return;
        }
        if(mRedSpotAlignType == ALIGN_TYPE_CENTER) {
            // 居中显示
            int r = mRedSpotRadius;
            //圆心坐标
            int x = (mWidth>>1)+mRedSpotHorizontalMargin;
            // The horizontal margin moves the center right and the vertical margin moves it up;
            // for example, a 100x60 view with both margins at 4 gives a center of (54, 26).
            int y = (mHeight>>1)-mRedSpotVerticalMargin;
            canvas.drawCircle(x, y,r, mPaint);

            if(mNum > 0){
                float xStart = mTextPaint.measureText("" + mNum);
                // The text is centered horizontally by subtracting half its measured width, and
                // its baseline is moved down by half of mTextHeight.
                canvas.drawText("" + mNum, x - xStart/2, y + mTextHeight/2, mTextPaint);
            }
        }else if(mRedSpotAlignType == ALIGN_TYPE_TOP_RIGHT) {
            //右上角显示
            int center_horizontal_tool;
            int center_vertical_tool;

            center_horizontal_tool = TESResources.getDimensionPixelSize("x5_midpage_menu_redspot_horizon_margin");
            center_vertical_tool = TESResources.getDimensionPixelSize("x5_midpage_menu_redspot_veritical_margin");

            // The horizontal inset is measured from the right edge; for example, width 100,
            // resource inset 20 and margin 4 give x = 76.
            int x = mWidth - (center_horizontal_tool + mRedSpotHorizontalMargin);
            int y = center_vertical_tool + mRedSpotVerticalMargin;
            canvas.drawCircle(x, y, mRedSpotRadius, mPaint);
            // A count of zero or less shows the spot without a number.
            if (mNum > 0) {
                float xStart = mTextPaint.measureText("" + mNum);
                canvas.drawText("" + mNum, x - xStart / 2, y + mTextHeight / 2, mTextPaint);
            }
        }
    }

    /**
     * 设置是否需要显示小红点
     * @param needRedSpot
     */
    public void setNeedRedSpot(boolean needRedSpot) {
        this.mNeedRedSpot = needRedSpot;
        if(mNeedRedSpot){
            // The paints are built once and then reused until the spot is turned off.
            if(mPaint == null){
                mPaint = new Paint();
                mPaint.setColor(Color.RED);
                mPaint.setAntiAlias(true); //设置抗锯齿
                mTextPaint = new Paint();
                mTextPaint.setAntiAlias(true);
                mTextPaint.setTextSize(mTextSize);
                mTextPaint.setColor(mTextColor);
                // mTextHeight is the measured width of the digit 1, and it serves as the vertical
                // offset for the count text.
                mTextHeight = (int) mTextPaint.measureText("" + 1);
            }
        }else{
            // While mNeedRedSpot is false, dispatchDraw returns before it would touch these
            // paints.
            mPaint = null;
            mTextPaint = null;
        }
        invalidate();
    }

    public void setNum(int num){
        this.mNum = num;
        // This redraws at once, but the number appears only while the spot is turned on.
        invalidate();
    }

}
