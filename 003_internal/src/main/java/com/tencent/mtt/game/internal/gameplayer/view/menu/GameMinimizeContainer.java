/*
 * Hosts the minimize button in a floating frame added to the activity's decor view, and while
 * minimized widens the frame to show a text tip beside the button. Minimizing chains three steps:
 * the container enters ANIM_MIN and flips the button, the button's end callback shows the tip, and
 * the end of the tip's show animation moves the container to NORMAL_MIN. Maximizing runs the
 * reverse: the tip fades, then the button flips back, and when the button's flip ends the
 * container reaches NORMAL_MAX, saves its position, removes itself and tells mListener it is
 * hidden, unless a minimize is queued. A request made during the opposite animation waits in
 * pendingStatus until that animation ends. Position is held as view translation and stored through
 * GameMenuDataManager.
 */
package com.tencent.mtt.game.internal.gameplayer.view.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;

public class GameMinimizeContainer extends HoverButton
                                  implements GameMinimizeButton.IGameMinimizeButtonListener,
                                  GameMinimizeTips.IGameMinimizeTipsListener{
    static public interface IGameMinmizeBtnListener {
        void onClick(View view);
        void onMinimizeBtnShow();
        void onMinimizeBtnHide();
    }

    public static final int STATUS_NONE = -1;
    public static final int STATUS_NORMAL_MAX = 1;
    public static final int STATUS_ANIM_MAX = 2;
    public static final int STATUS_NORMAL_MIN = 3;
    public static final int STATUS_ANIM_MIN = 4;
    public static int FIRST_BUTTON_POSITION = 100;

    private int contentWidth = 0;
    private int contentHeight = 0;
    private int savedX = -10000;
    private int savedY = -10000;
    private int mStatus = STATUS_NORMAL_MAX;
    /**
     * Holds a request that arrived during the opposite animation, or STATUS_NONE when nothing is
     * queued. Only one request is kept, and a later one replaces or clears it.
     */
    private int pendingStatus = STATUS_NONE;
    private GameMinimizeTips mTips = null;
    private GameMinimizeButton mButton = null;
    public IGameMinmizeBtnListener mListener = null;

    public GameMinimizeContainer(Context context, float firstBtnPosRadio, IGameMinmizeBtnListener listener) {
        super(context, firstBtnPosRadio);
        // The area that moveTo and restorePosition clamp against is the whole screen size reported
        // by DeviceUtils.
        setArea(0, 0, DeviceUtils.getWidth(context), DeviceUtils.getHeight(context));

        mListener = listener;
        mButton = new GameMinimizeButton(context);
        mButton.setListener(this);
        mButton.setId(10000);
        // Not clickable, so touches on the button are left to the container instead of being
        // consumed by the child.
        mButton.setClickable(false);

        contentWidth = mButton.getContentWidth();
        contentHeight = mButton.getContentWidth();
        // The frame starts at the size of the button alone; showTips widens it and onTipsFadeEnd
        // narrows it back.
        addView(mButton, new FrameLayout.LayoutParams(contentWidth, contentHeight));

        setBackgroundDrawable(null);
        // Attaching here makes the container appear as soon as it is built, provided its context
        // is an Activity.
        doAttachView();
    }

    /**
     * Reads the stored hover position, where -1 on an axis means nothing is stored. A missing x
     * defaults to the area's right edge less the current width, and a missing y defaults to
     * FIRST_BUTTON_POSITION. Example: with right edge 1080, width 60 and nothing stored, the
     * result is (1020, 100).
     */
    private Point updateRedDotPosition() {
        Point pointXY = new Point(-1, -1);
        Point point = GameMenuDataManager.getInstance().getHoverPosition();
        int x = point.x;
        int y = point.y;

        if (x == -1) {
            x = mArea.right - getLayoutParams().width;
        }
        if (y == -1) {
            y = FIRST_BUTTON_POSITION;
        }

        pointXY.x = x;
        pointXY.y = y;
        return pointXY;
    }

    private void storeHoverPosition(int x, int y) {
        GameMenuDataManager.getInstance().saveHoverPosition(x, y);
    }

    /**
     * Order matters here: the anchor height must be set before the direction, because setDirection
     * pads the text by that height and setAnchorHeight computes the width the tip reveals.
     */
    private void showTips() {
        if (mTips == null) {
            mTips = new GameMinimizeTips(getContext());
            mTips.setId(10001);
            mTips.setClickable(false);
        }
        mTips.setAnchorHeight(mButton.getHeight());
        mTips.setListener(this);
        int direct = calcTipsDirection();
        mTips.setDirection(direct);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mTips.getContentWidth(),
                mTips.getContentHeight());

        if (direct == GameMinimizeTips.DIRECT_LEFT) {
            // A leftward tip grows out of the button toward the screen center, so the frame moves
            // left by the tip's extra width and the button is pinned to its right edge. Example: a
            // 300-wide tip and a 60-wide button give an offset of 240; a frame at x 800 moves to
            // 560 and, now 300 wide, keeps the button at 800.
            int offset = mTips.getContentWidth() - mButton.getContentWidth();
            moveTo((int) ViewCompat.getTranslationX(this) - offset,(int) ViewCompat.getTranslationY(this));

            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mButton.getLayoutParams();
            lp2.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            mButton.setLayoutParams(lp2);
            mTips.setAnchorPos(offset, mButton.getTop());
        } else if (direct == GameMinimizeTips.DIRECT_RIGHT) {
            // A rightward tip grows to the right, so the frame stays in place and the button is
            // pinned to its left edge.
            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mButton.getLayoutParams();
            lp2.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            mButton.setLayoutParams(lp2);
            mTips.setAnchorPos(mButton.getLeft(), mButton.getTop());
        }

        ViewGroup.LayoutParams lp3 = getLayoutParams();
        if (lp3 != null) {
            lp3.width = mTips.getContentWidth();
        }

        addView(mTips, lp);
        mTips.startShowAnim();
        // Keeps the button drawn over the tip, since the tip's pill starts underneath it.
        mButton.bringToFront();
    }

    private void fadeTips() {
        if (mTips != null) {
            mTips.startFadeAnim();
        }
    }

    private ViewGroup getDecorView() {
        ViewGroup vp = null;
        if (getContext() instanceof Activity) {
            Window window = ((Activity)getContext()).getWindow();
            View v = window.getDecorView();
            if (v instanceof ViewGroup) {
                vp = (ViewGroup) v;
            }
        }
        return vp;
    }

    /**
     * Sends the tip toward the side with more room: a left edge in the right half of the screen
     * gives DIRECT_LEFT. Example: on a 1080-wide screen, x 600 gives DIRECT_LEFT and x 400 gives
     * DIRECT_RIGHT.
     */
    private int calcTipsDirection() {
        int screenW = DeviceUtils.getWidth(getContext());
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        return (location[0] >= screenW/2) ? GameMinimizeTips.DIRECT_LEFT : GameMinimizeTips.DIRECT_RIGHT;
    }

    /**
     * Attaches only when the context is an Activity whose decor view is a ViewGroup; otherwise the
     * container stays detached.
     */
    protected void doAttachView() {
        ViewGroup decor = getDecorView();
        if (decor != null) {
            decor.addView(this, new ViewGroup.LayoutParams(contentWidth, contentHeight));
            bringToFront();
        }
    }

    protected void doDettach() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * End of maximizing. A minimize queued in the meantime starts at once. Otherwise the position
     * is saved before the frame is removed, and the listener is told the button is hidden. The
     * queue is cleared in either case.
     */
    protected void doEndMaXAnim() {
        if (pendingStatus == STATUS_ANIM_MIN) {
            minmize();
        } else {
            savePosition();
            doDettach();
            if (mListener != null) {
                mListener.onMinimizeBtnHide();
            }
        }
        pendingStatus = STATUS_NONE;
    }

    /**
     * End of minimizing: a queued maximize starts at once, and the queue is then cleared.
     */
    protected void doEndMinAnim() {
        if (pendingStatus == STATUS_ANIM_MAX) {
            maxmize();
        }
        pendingStatus = STATUS_NONE;
    }

    /**
     * Maximizing starts by fading the tip; the button flips back only after the fade ends, in
     * onTipsFadeEnd.
     */
    protected void doStartMaxAnim() {
        fadeTips();
    }

    /**
     * Tells the listener the button is showing, then flips the button; showTips follows from
     * onButtonMinEnd.
     */
    protected void doStartMinAnim() {
        if (mListener != null) {
            mListener.onMinimizeBtnShow();
        }

        mButton.revertStatus();
    }

    /**
     * Follows the same cycle as the button, with one difference: a request made against the
     * opposite animation is queued in pendingStatus instead of being dropped, and a request from
     * any other state clears the queue. Example: a maximize during ANIM_MIN sets pendingStatus to
     * ANIM_MAX, and doEndMinAnim starts it once NORMAL_MIN is reached.
     */
    public void enterStatus(int newStatus) {
        if (newStatus == STATUS_ANIM_MIN) {
            if (mStatus == STATUS_NORMAL_MAX) {
                mStatus = newStatus;
                doStartMinAnim();
            } else if (mStatus ==  STATUS_ANIM_MAX) {
                pendingStatus = STATUS_ANIM_MIN;
            } else {
                pendingStatus = STATUS_NONE;
            }
        } else if (newStatus == STATUS_NORMAL_MIN) {
            if (mStatus == STATUS_ANIM_MIN) {
                mStatus = newStatus;
                doEndMinAnim();
            }
        } else if (newStatus == STATUS_ANIM_MAX) {
            if (mStatus == STATUS_NORMAL_MIN) {
                mStatus = newStatus;
                doStartMaxAnim();
            } else if (mStatus == STATUS_ANIM_MIN) {
                pendingStatus = STATUS_ANIM_MAX;
            } else {
                pendingStatus = STATUS_NONE;
            }
        } else if (newStatus == STATUS_NORMAL_MAX) {
            if (mStatus == STATUS_ANIM_MAX) {
                mStatus = newStatus;
                doEndMaXAnim();
            }
        }
    }

    @Override
    protected void hideAtEdge() {
        return;
    }
        
    public void maxmize() {
        enterStatus(STATUS_ANIM_MAX);
    }

    public void minmize() {
        enterStatus(STATUS_ANIM_MIN);
    }

    /**
     * Clamps with the current layout size: x may pass the left or right edge by half the width,
     * while y keeps the whole view inside the area. Example: with an area from 0 to 1080 and width
     * 60, x can run from -30 to 1050. The view moves by translation, not by layout.
     */
    @Override
    protected void moveTo(int newX, int newY) {
        int w = getLayoutParams() != null ? getLayoutParams().width : 0;
        int h = getLayoutParams() != null ? getLayoutParams().height : 0;
        if (newX < mArea.left - w / 2) {
            newX = mArea.left - w / 2;
        } else if (newX + w > mArea.right + w / 2) {
            newX = mArea.right - w / 2;
        }
        if (newY < mArea.top) {
            newY = mArea.top;
        } else if (newY + h > mArea.bottom) {
            newY = mArea.bottom - h;
        }
        ViewCompat.setTranslationX(this, newX);
        ViewCompat.setTranslationY(this, newY);
    }

    /**
     * The button finishing its flip to the front face completes maximizing.
     */
    public void onButtonMaxEnd() {
        if (mStatus == STATUS_ANIM_MAX) {
            enterStatus(STATUS_NORMAL_MAX);
        }
    }

    @Override
    public void onButtonMaxStart() {
        return;
    }

    /**
     * The button reaching its back face is the cue to show the tip; the container stays in
     * ANIM_MIN until the tip has finished showing.
     */
    public void onButtonMinEnd() {
        if (mStatus == STATUS_ANIM_MIN) {
            showTips();
        }
    }

    @Override
    public void onButtonMinStart() {
        return;
    }

    @Override
    protected void onClick(int x, int y) {
        // Clicks during either animation are ignored.
        if ((mStatus ==  STATUS_NORMAL_MAX) || (mStatus == STATUS_NORMAL_MIN)) {
            if (mListener != null) {
                mListener.onClick(this);
            }
        }
    }

    /**
     * Acts only while maximizing. It flips the button back and shrinks the frame to the button's
     * width. For a leftward tip it also moves the frame right by the same offset showTips used, so
     * the button keeps its place on screen, and then it drops the tip.
     */
    public void onTipsFadeEnd() {
        if (mStatus == STATUS_ANIM_MAX) {
            mButton.revertStatus();
            if (mTips != null) {
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp != null) {
                    lp.width = mButton.getContentWidth();
                }
                if (mTips.getDirection() == GameMinimizeTips.DIRECT_LEFT) {
                    int offset = mTips.getContentWidth() - mButton.getContentWidth();
                    moveTo(offset + (int) ViewCompat.getTranslationX(this), (int) ViewCompat.getTranslationY(this));
                    FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mButton.getLayoutParams();
                    lp2.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    mButton.setLayoutParams(lp2);
                }
                removeView(mTips);
                mTips = null;
            }
        }
    }

    @Override
    public void onTipsFadeStart() {
        return;
    }

    /**
     * The tip being fully shown completes minimizing.
     */
    public void onTipsShowEnd() {
        if (mStatus == STATUS_ANIM_MIN) {
            enterStatus(STATUS_NORMAL_MIN);
        }
    }

    @Override
    public void onTipsShowStart() {
        return;
    }

    @Override
    protected void restorePosition() {
        // Clamps the stored or default position so the whole button lies inside the area, and
        // moveTo then applies its own limits. Example: a stored y of 2000 in a 1920-high area with
        // 60-pixel content becomes 1860.
        Point pointXY = updateRedDotPosition();
        savedX = pointXY.x;
        savedY = pointXY.y;

        if (savedX < 0) {
            savedX = 0;
        } else if (savedX > mArea.right - contentWidth) {
            savedX = mArea.right - contentWidth;
        }

        if (savedY < 0) {
            savedY = 0;
        } else if (savedY > mArea.bottom - contentHeight) {
            savedY = mArea.bottom - contentHeight;
        }

        moveTo(savedX, savedY);
    }

    public void savePosition() {
        // Uses the frame's current translation as its position.
        savePosition((int) ViewCompat.getTranslationX(this), (int) ViewCompat.getTranslationY(this));
    }

    @Override
    protected void savePosition(int x, int y) {
        savedX = x;
        savedY = y;
        // With leftward tips attached and the container at least as wide as them, the stored x is
        // increased by the tips' extra width. savedX keeps the unadjusted value.
        if ((mTips != null) && (mTips.getDirection() == GameMinimizeTips.DIRECT_LEFT)
                && (getWidth() >= mTips.getWidth())) {
            x += (mTips.getContentWidth() - mButton.getContentWidth());
        }
        // Example: a 300-wide leftward tip beside a 60-wide button, with the frame at x 560,
        // stores 800, the button's own screen x.
        storeHoverPosition(x, y);
    }
}
