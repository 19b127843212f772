package com.cyrofen.ruifu.widget.pulltozoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉放大的ScrollView：its content is a header container (a FrameLayout holding the zoom view
 * under the header view) followed by the scroll content view. Pulling down at the top makes the
 * header container taller, so the zoom view grows with it; releasing animates it back. With
 * parallax on, the zoom view moves at half speed while the content scrolls.
 */
public class PullToZoomScrollViewEx extends PullToZoomBase<ScrollView> {
    private static final long RETURN_DURATION = 200;

    private LinearLayout mRootContainer;
    private FrameLayout mHeaderContainer;
    private View mContentView;
    /**
     * Height of the header container when not pulled; measured at the first layout.
     */
    private int mHeaderHeight;

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRootContainer = new LinearLayout(context);
        mRootContainer.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Not pulled: the header view alone sets the height and the zoom view fills it.
                if (mHeaderView != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                    measureChildWithMargins(mHeaderView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeaderView.getMeasuredHeight(), MeasureSpec.EXACTLY);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        mRootContainer.addView(mHeaderContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRootView.addView(mRootContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ScrollView createRootView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (isParallax() && mZoomView != null) {
                    mZoomView.setTranslationY(Math.max(t, 0) / 2f);
                }
            }
        };
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return scrollView;
    }

    /**
     * No custom XML attributes: the views are given in code.
     */
    @Override
    public void handleStyledAttributes(TypedArray a) {
    }

    public void setZoomView(View zoomView) {
        mZoomView = zoomView;
        updateHeaderView();
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        updateHeaderView();
    }

    private void updateHeaderView() {
        mHeaderContainer.removeAllViews();
        if (mZoomView != null) {
            mHeaderContainer.addView(mZoomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mHeaderView != null) {
            mHeaderContainer.addView(mHeaderView);
        }
    }

    public void setScrollContentView(View contentView) {
        if (mContentView != null) {
            mRootContainer.removeView(mContentView);
        }
        mContentView = contentView;
        mRootContainer.addView(mContentView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderHeight == 0 && !isZooming()) {
            mHeaderHeight = mHeaderContainer.getHeight();
        }
    }

    @Override
    protected void pullHeaderToZoom(int newScrollValue) {
        if (mHeaderHeight == 0) {
            return;
        }
        setHeaderHeight(mHeaderHeight - newScrollValue);
    }

    @Override
    protected void smoothScrollToTop() {
        if (mHeaderHeight == 0) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(mHeaderContainer.getHeight(), mHeaderHeight);
        animator.setDuration(RETURN_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        lp.height = height;
        mHeaderContainer.setLayoutParams(lp);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRootView.getScrollY() == 0;
    }
}
