/*
 * Stand-in for the list library's pull-to-refresh header (XRecyclerView is not served): row 0 of
 * every XRecyclerView. It is closed until the list is pulled down; pulled past the height of its
 * content it offers release-to-refresh, and it stays open while the refresh runs.
 */
package com.jcodecraeer.xrecyclerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class ArrowRefreshHeader extends LinearLayout implements BaseRefreshHeader {

    /** Closed, the header keeps 1 pixel, so that the list still lays it out at its top. */
    private static final int CLOSED_HEIGHT = 1;

    private final int mMeasuredHeight;
    private final ImageView mArrowImageView;
    private final ProgressBar mProgressBar;
    private final TextView mStatusTextView;
    private int mState = STATE_NORMAL;

    ArrowRefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        mMeasuredHeight = (int) (60 * getResources().getDisplayMetrics().density);
        int iconSize = mMeasuredHeight / 2;

        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        mArrowImageView = new ImageView(context);
        content.addView(mArrowImageView, new LayoutParams(iconSize, iconSize));
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(GONE);
        content.addView(mProgressBar, new LayoutParams(iconSize, iconSize));
        // This stub shows only a status line, while the library's header also shows when the list
        // was last refreshed.
        mStatusTextView = new TextView(context);
        mStatusTextView.setPadding(iconSize / 2, 0, 0, 0);
        mStatusTextView.setText("下拉刷新");
        content.addView(mStatusTextView);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, mMeasuredHeight));
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, CLOSED_HEIGHT));
    }

    void setArrowImageView(int resId) {
        mArrowImageView.setImageResource(resId);
    }

    int getState() {
        return mState;
    }

    int getVisibleHeight() {
        return getLayoutParams().height - CLOSED_HEIGHT;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = Math.max(height, 0) + CLOSED_HEIGHT;
        setLayoutParams(lp);
    }

    private void setState(int state) {
        if (state == mState) {
            return;
        }
        mArrowImageView.setVisibility(state == STATE_NORMAL || state == STATE_RELEASE_TO_REFRESH ? VISIBLE : GONE);
        mProgressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        switch (state) {
            case STATE_NORMAL:
                mArrowImageView.animate().rotation(0).setDuration(180);
                mStatusTextView.setText("下拉刷新");
                break;
            case STATE_RELEASE_TO_REFRESH:
                mArrowImageView.animate().rotation(180).setDuration(180);
                mStatusTextView.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                mStatusTextView.setText("正在刷新...");
                break;
            default:
                mStatusTextView.setText("刷新完成");
                break;
        }
        mState = state;
    }

    @Override
    public void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight(getVisibleHeight() + (int) delta);
            if (mState <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > mMeasuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /**
     * Called when the finger lifts: true when this starts a refresh.
     */
    @Override
    public boolean releaseAction() {
        boolean refresh = false;
        if (getVisibleHeight() > mMeasuredHeight && mState < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            refresh = true;
        }
        if (mState == STATE_REFRESHING) {
            smoothScrollTo(mMeasuredHeight, false);
        } else {
            smoothScrollTo(0, mState == STATE_RELEASE_TO_REFRESH);
        }
        return refresh;
    }

    /**
     * Ends a running refresh: shows "done" for a moment, then closes.
     */
    @Override
    public void refreshComplete() {
        if (mState != STATE_REFRESHING) {
            return;
        }
        setState(STATE_DONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, true);
            }
        }, 200);
    }

    private void smoothScrollTo(int height, final boolean reset) {
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), height);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (reset) {
                    setState(STATE_NORMAL);
                }
            }
        });
        animator.start();
    }
}
