/*
 * Shows one line of text on a semi-transparent rounded pill that grows out of, or shrinks back
 * into, the button beside it. The state moves from NORMAL_FADE to ANIM_SHOW, NORMAL_SHOW,
 * ANIM_FADE and back, and each step is taken only from the state before it. In the animated states
 * revealSize sweeps between 0 and contentWidth over 600 ms, and onDraw draws the pill and clips
 * the text to that width from the side set by setDirection. When the sweep ends or is cancelled,
 * message 1 on a main-looper handler moves the state to its resting value and tells the listener.
 * setAnchorHeight must run before setDirection and startShowAnim, since both the padding and the
 * reveal width derive from it.
 */
package com.tencent.mtt.game.internal.gameplayer.view.menu;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;

public class GameMinimizeTips extends TextView implements Handler.Callback{
    public static final int STATUS_NORMAL_FADE = 1;
    public static final int STATUS_ANIM_FADE = 2;
    public static final int STATUS_NORMAL_SHOW = 3;
    public static final int STATUS_ANIM_SHOW = 4;

    public static final int DIRECT_LEFT = 1;
    public static final int DIRECT_RIGHT = 2;

    private int anchorX = 0;
    private int anchorY = 0;
    private int contentWidth = 0;
    private int anchorHeight = 0;
    /**
     * Width in pixels currently revealed, measured from the anchored side.
     */
    private int revealSize = 0;
    private boolean useAnimation = true;
    public int mStatus = STATUS_NORMAL_FADE;
    public int mDirect = DIRECT_LEFT;
    private Handler mHandler = null;
    /**
     * Semi-transparent black, in ARGB.
     */
    private int backgroundColor = 0x80000000;
    private Paint backgroundPaint = new Paint();
    private RectF revealRect = new RectF();
    private int textLeftPadding = 0;
    public IGameMinimizeTipsListener mListener = null;
    /**
     * The running reveal animation, kept so that onDraw can cancel a fade early; it is cleared
     * when an animation ends.
     */
    ValueAnimator animator = null;

    static public interface IGameMinimizeTipsListener {
        public void onTipsShowStart();
        public void onTipsShowEnd();
        public void onTipsFadeStart();
        public void onTipsFadeEnd();
    }

    public GameMinimizeTips(Context context) {
        super(context);
        textLeftPadding = TESResources.getDimensionPixelSize("game_player_min_tips_text_left_padding");
        // Below API 11 there is no ValueAnimator, so the reveal is skipped and the end is posted
        // at once.
        useAnimation = (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB);
        // The view's own background stays transparent because onDraw paints the pill itself.
        setBackgroundColor(0x00000000);
        mHandler = new Handler(Looper.getMainLooper(), this);
        backgroundPaint.setAntiAlias(true);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                TESResources.getDimensionPixelSize("game_player_min_tips_text_size"));
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setText(TESResources.getString("game_player_minimize_text"));
    }

    /**
     * Animates revealSize from start to end with a strong deceleration. Both end and cancel clear
     * any queued copy and then post message 1, so a cancelled fade still reaches its resting state
     * through handleMessage.
     */
    private void animateReveal(int start, int end) {
        if (!useAnimation) {
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessage(1);
            return;
        }

        ValueAnimator flipAnim = ValueAnimator.ofFloat(start, end);
        flipAnim.setDuration(600);
        flipAnim.setEvaluator(new FloatEvaluator());
        flipAnim.setInterpolator(new DecelerateInterpolator(2));
        flipAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessage(1);
            }
        });
        flipAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                // The value is truncated to whole pixels, and each frame asks for a redraw.
                revealSize = (int) ((Float) animation.getAnimatedValue()).floatValue();
                invalidate();
            }
        });
        animator = flipAnim;
        flipAnim.start();
    }

    protected void doEndFadeAnim() {
        animator = null;
        if (mListener != null) {
            mListener.onTipsFadeEnd();
        }
    }

    protected void doEndShowAnim() {
        animator = null;
        if (mListener != null) {
            mListener.onTipsShowEnd();
        }
        invalidate();
    }

    protected void doStartFadeAnim() {
        if (mListener != null) {
            mListener.onTipsFadeStart();
        }
        // Fading shrinks the revealed width from full to zero.
        animateReveal(contentWidth, 0);
    }

    protected void doStartShowAnim() {
        if (mListener != null) {
            mListener.onTipsShowStart();
        }
        // Showing grows the revealed width from zero to full.
        animateReveal(0, contentWidth);
    }

    /**
     * Moves one step along the cycle and ignores anything else, so a repeated start call during an
     * animation does nothing.
     */
    public void enterStatus(int newStatus) {
        if (newStatus == STATUS_ANIM_SHOW) {
            if (mStatus == STATUS_NORMAL_FADE) {
                mStatus = newStatus;
                doStartShowAnim();
            }
        } else if (newStatus == STATUS_NORMAL_SHOW) {
            if (mStatus == STATUS_ANIM_SHOW) {
                mStatus = newStatus;
                doEndShowAnim();
            }
        } else if (newStatus == STATUS_ANIM_FADE) {
            if (mStatus == STATUS_NORMAL_SHOW) {
                mStatus = newStatus;
                doStartFadeAnim();
            }
        } else if (newStatus == STATUS_NORMAL_FADE) {
            if (mStatus == STATUS_ANIM_FADE) {
                mStatus = newStatus;
                doEndFadeAnim();
            }
        }
    }

    public int getContentHeight() {
        // The tip is as tall as the button it sits beside.
        return anchorHeight;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getDirection() {
        return mDirect;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Moves an animating state to its resting one; returning false lets Handler's own
        // handleMessage run as well.
        if (msg.what == 1) {
            if (mStatus == STATUS_ANIM_FADE) {
                enterStatus(STATUS_NORMAL_FADE);
            } else if (mStatus == STATUS_ANIM_SHOW) {
                enterStatus(STATUS_NORMAL_SHOW);
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While animating, the pill, whose end radius is half its height, is drawn only when its
        // revealed width is at least its height. A fade that has shrunk below that width is
        // cancelled, which ends it early through message 1.
        if ((mStatus ==  STATUS_ANIM_FADE) || (mStatus == STATUS_ANIM_SHOW)) {

            if (revealSize >= anchorHeight) {
                backgroundPaint.setColor(backgroundColor);
                if (mDirect == DIRECT_LEFT) {
                    // A leftward tip is anchored at its right edge, so it grows leftward; a
                    // rightward tip grows from its left edge.
                    revealRect.set(getWidth() - revealSize, 0, getWidth(), getHeight());
                } else if (mDirect == DIRECT_RIGHT) {
                    revealRect.set(0, 0, revealSize, getHeight());
                }
                canvas.drawRoundRect(revealRect, anchorHeight / 2, anchorHeight / 2, backgroundPaint);
            } else if ((mStatus == STATUS_ANIM_FADE) && (animator != null)) {
                animator.cancel();
            }
            canvas.save();
            // The text is clipped to revealRect as it stands at this point: this frame's rect when
            // the pill was drawn above, otherwise the rect left from an earlier frame.
            canvas.clipRect(revealRect);
            if (mDirect == DIRECT_LEFT) {
                revealRect.set(getWidth() - revealSize, 0, getWidth(), getHeight());
            } else if (mDirect == DIRECT_RIGHT) {
                revealRect.set(0, 0, revealSize, getHeight());
            }
            super.onDraw(canvas);
            canvas.restore();
        } else {
            // Resting states draw the full-width pill and all of the text.
            backgroundPaint.setColor(backgroundColor);
            revealRect.set(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(revealRect, anchorHeight / 2, anchorHeight / 2, backgroundPaint);
            super.onDraw(canvas);
        }
    }

    /**
     * The width is the measured text plus one button height, half a height for the far rounded
     * end, padding on both sides, and 2 pixels. Example: text 200, height 60 and padding 10 give
     * 200+60+2+30+20 = 312. revealSize starts at the height, the smallest width at which the pill
     * is drawn.
     */
    public void setAnchorHeight(int height) {
        anchorHeight = height;
        contentWidth = (int) (getPaint().measureText((String)getText())) + anchorHeight + 2
                + anchorHeight / 2 + textLeftPadding * 2;
        revealSize = anchorHeight;
    }

    public void setAnchorPos(int x, int y) {
        if (mDirect == DIRECT_LEFT) {
            // A leftward tip moves x left by its width less one button height. Example: x 240,
            // width 312 and height 60 give -12.
            anchorX = x - contentWidth + anchorHeight;
            anchorY = y;
        } else if (mDirect == DIRECT_RIGHT) {
            anchorX = x;
            anchorY = y;
        }
    }

    /**
     * Aligns the text to the end away from the button and pads it from the button's end by one
     * button height plus the text padding, so the text clears the part of the pill the button
     * covers.
     */
    public void setDirection(int direction) {
        if (direction == DIRECT_LEFT) {
            setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            setPadding(0, 0, anchorHeight + textLeftPadding, 0);
        } else if (direction == DIRECT_RIGHT) {
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            setPadding(anchorHeight + textLeftPadding, 0, 0, 0);
        }
        mDirect = direction;
    }

    public void setListener(IGameMinimizeTipsListener listener) {
        mListener = listener;
    }

    public void startFadeAnim() {
        enterStatus(STATUS_ANIM_FADE);
    }

    public void startShowAnim() {
        enterStatus(STATUS_ANIM_SHOW);
    }
}
