/*
 * A bottom-anchored sheet dialog whose full-screen, transparent and dimmed window holds a scroll
 * view wrapping a vertical linear layout: first a tap-to-dismiss spacer, then the single content
 * view passed to addContent. On each measure pass the spacer is resized so the content sits at the
 * bottom and shows at most mContentMaxHeight, with taller content reachable by scrolling. Night
 * mode paints a translucent black mask over everything after the children draw, and a touch-down
 * outside the decor view dismisses the dialog.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;
import com.tencent.mtt.miniqb.basemodule.utils.GdiMeasureImpl;

public class QBBottomSheet extends DialogBase {

    QBBottomSheetContentView mContentView;
    int mContentMaxHeight = 0;
    private boolean isNightMode = false;

    public QBBottomSheet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContentView = new QBBottomSheetContentView(context);
        FrameLayout.LayoutParams contentparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mContentView.setLayoutParams(contentparams);
        setContentView(mContentView);

        Window window = getWindow();
        // A transparent window background leaves only the 0.5 dim behind visible around the sheet.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.5f;
        window.setAttributes(params);

        // content高度默认不超过280dp
        mContentMaxHeight = dip2px(context, 280);
    }

    /**
     * Rounds to the nearest pixel, e.g. 280dp at density 3.0 gives 840.5, truncated to 840.
     */
    public static int dip2px(Context context, float dpValue) {
        float mDensity = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * mDensity + 0.5f);
    }

    public void setContentMaxHeight(int contentMaxHeight) {
        mContentMaxHeight = contentMaxHeight;
    }

    public void setNightMode(boolean isNightMode) {
        this.isNightMode = isNightMode;
    }

    @Override
    public void show() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Using the smaller screen side keeps the sheet at portrait width in landscape, e.g.
        // 1920x1080 gives 1080.
        lp.width = Math.min(GdiMeasureImpl.getScreenWidth(getContext().getApplicationContext()), GdiMeasureImpl.getScreenHeight(getContext().getApplicationContext()));
        getWindow().setAttributes(lp);
        // A BadTokenException from super.show() is caught, so the dialog simply stays hidden.
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {

        }
    }

    class QBBottomSheetContentView extends ScrollView {
        boolean mStopAtTop = true;
        LinearLayout mLinearLayout;
        View mSpaceView;
        View mContent;
        Drawable mMask;

        public QBBottomSheetContentView(Context context) {
            super(context);
            mLinearLayout = new LinearLayout(context);
            mLinearLayout.setOrientation(LinearLayout.VERTICAL);
            mLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(mLinearLayout);

            mSpaceView = new View(context);
            mSpaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Placeholder height only; onMeasure replaces it on every pass.
            mSpaceView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            mLinearLayout.addView(mSpaceView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // onMeasure reads mContent, so addContent must have been called before the sheet is
            // first measured.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // the space view fills the area above the content, which shows at most mContentMaxHeight
            if (mContent.getMeasuredHeight() > mContentMaxHeight) {
                // Example: a 2000px container, 840px limit and 1200px content give a 1160px
                // spacer, so 840px of content shows and the rest scrolls.
                mSpaceView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight() - mContentMaxHeight, MeasureSpec.EXACTLY));
            } else {
                // Example: 500px content in a 2000px container gives a 1500px spacer, filling the
                // screen exactly with nothing to scroll.
                mSpaceView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight() - mContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }

            // Writing the measured height into the layout params makes the linear layout's own
            // pass at the next line keep this spacer height.
            mSpaceView.getLayoutParams().height = mSpaceView.getMeasuredHeight();
            // Forcing the layout to spacer plus content makes the scroll range equal the content's
            // overflow past the limit.
            mLinearLayout.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mSpaceView.getMeasuredHeight() + mContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }

        public void addContent(ViewGroup view) {
            // The spacer is always child one, so a second call, which would make three children,
            // throws.
            if (mLinearLayout.getChildCount() > 1) {
                throw new RuntimeException("only one content can be added to bottomsheet.");
            }
            mContent = view;
            mLinearLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);

            if (isNightMode) {
                if (mMask == null) {
                    mMask = new ColorDrawable(0x80000000);
                }

                // The mask spans the whole view, so it also darkens the spacer area above the
                // content.
                mMask.setBounds(0, 0, getWidth(), getHeight());
                mMask.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        boolean dismiss = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only ACTION_DOWN is checked, so dismissal happens on touch-down rather than
                // release, and other actions return false.
                if (pointOutOfBounds(event)) {
                    dismiss();
                    dismiss = true;
                }
        }
        return dismiss;
    }

    public boolean pointOutOfBounds(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final View view = getWindow().getDecorView();

        // Coordinates are window-relative, so negative values or values beyond the decor view size
        // lie outside the sheet's window.
        return x < 0 || y < 0 || x > view.getWidth() || y > view.getHeight();
    }

    public void addContent(ViewGroup view) {
        mContentView.addContent(view);
    }
}
