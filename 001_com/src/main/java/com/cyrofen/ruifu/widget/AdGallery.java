package com.cyrofen.ruifu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 首页广告轮播：while attached to a window it moves to the next item every few seconds. A touch
 * holds the timer; it starts again when the finger is lifted.
 */
public class AdGallery extends Gallery {
    /**
     * Time each ad stays on screen (ms).
     */
    private static final int SWITCH_TIME = 4000;

    private Runnable mSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            if (getCount() > 1) {
                // a key press scrolls only to a neighbour already laid out, and full-width ads leave none
                setSelection(getSelectedItemPosition() + 1, true);
            }
            postDelayed(this, SWITCH_TIME);
        }
    };

    public AdGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startSwitch();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mSwitchRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mSwitchRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startSwitch();
                break;
        }
        return super.onTouchEvent(event);
    }

    private void startSwitch() {
        removeCallbacks(mSwitchRunnable);
        postDelayed(mSwitchRunnable, SWITCH_TIME);
    }
}
