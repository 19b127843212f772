/*
 * Draws a square button image that turns about its vertical center like a card, with one drawable
 * face in the maximized state and another in the minimized state. enterStatus only advances
 * through the cycle normal-max, animating-to-min, normal-min, animating-to-max and back, and
 * ignores any other request. Starting a step runs a 600 ms sweep of flipAngle from 0 to 180
 * degrees that redraws on each frame. When the sweep ends it posts message 1 to a main-looper
 * handler, whose handleMessage moves the animating state to the matching resting one and sets the
 * resting face. The listener hears of each start and end.
 */
package com.tencent.mtt.game.internal.gameplayer.view.menu;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;

public class GameMinimizeButton extends View implements Handler.Callback{
    public static final int STATUS_NORMAL_MAX = 1;
    public static final int STATUS_ANIM_MAX = 2;
    public static final int STATUS_NORMAL_MIN = 3;
    public static final int STATUS_ANIM_MIN = 4;
    public static int FIRST_BUTTON_POSITION = 100;

    private int contentWidth = 0;
    private int contentHeight = 0;
    private int positionX = -10000;
    private int positionY = -10000;
    private boolean useAnimation = true;
    /**
     * Current turn in degrees, set from the animator on each frame; drawBackground pushes it past
     * 180 once the second face is showing.
     */
    private float flipAngle = 0f;
    private Camera flipCamera = new Camera();
    private Matrix flipMatrix = new Matrix();
    /**
     * Starts maximized, which matches mBackground starting as the front face.
     */
    public int mStatus = STATUS_NORMAL_MAX;
    public Drawable mBackground = null;
    public Drawable mBackgroundFront = null;
    public Drawable mBackgroundBack = null;
    private Handler mHandler = null;
    private IGameMinimizeButtonListener mListener = null;

    static public interface IGameMinimizeButtonListener {
        public void onButtonMaxStart();
        public void onButtonMaxEnd();
        public void onButtonMinStart();
        public void onButtonMinEnd();
    }


    public GameMinimizeButton(Context context) {
        super(context);
        // ValueAnimator needs API 11 (Honeycomb); below it the flip is skipped and the state
        // change is posted at once.
        useAnimation = (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB);
        // Width and height come from the same dimension, so the content is square.
        contentWidth = TESResources.getDimensionPixelSize("game_player_min_btn_size");
        contentHeight = TESResources.getDimensionPixelSize("game_player_min_btn_size");
        mBackgroundFront = TESResources.getDrawable("game_player_hover");
        mBackgroundBack = TESResources.getDrawable("game_player_btn_hover_back");
        mBackground = mBackgroundFront;
        // Bound to the main looper, so each state change after an animation runs on the UI thread
        // as a message of its own.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Runs one 0-to-180 degree turn in 600 ms with ease-in-out; the end of the turn, not its
     * start, drives the state change through message 1.
     */
    private void startFlipAnimation() {
        if (!useAnimation) {
            // Clearing any queued message first keeps at most one completion pending, so each
            // animation advances the state once.
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessage(1);
            return;
        }

        ValueAnimator flipAnim = ValueAnimator.ofFloat(0, 180);
        flipAnim.setDuration(600);
        flipAnim.setEvaluator(new FloatEvaluator());
        flipAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        flipAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Posted rather than called directly, so the state change and the listener calls
                // run in a later main-loop pass, after this callback returns.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        flipAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the angle and asks for a redraw; drawBackground reads the
                // angle.
                flipAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });

        flipAnim.start();
    }

    /**
     * Builds a 3D turn about the Y axis with Camera. The camera shifts the image left by half the
     * width before turning and the canvas shifts it back, so the turn pivots on the view's
     * vertical center line. save and restore return the camera to no rotation for the next frame.
     */
    private void drawFlip(Canvas canvas) {
        if (mBackground != null) {
            flipCamera.save();
            flipCamera.rotate(0, flipAngle, 0);
            flipCamera.translate(-getWidth() / 2, 0, 0);
            flipCamera.getMatrix(flipMatrix);
            flipCamera.restore();

            canvas.save();
            canvas.translate(getWidth() / 2, 0);
            canvas.concat(flipMatrix);
            mBackground.setBounds(0, 0, getWidth(), getHeight());
            mBackground.draw(canvas);
            canvas.restore();
        }
    }

    protected void doEndMaXAnim() {
        mBackground = mBackgroundFront;
        invalidate();
        if (mListener != null) {
            mListener.onButtonMaxEnd();
        }
    }

    protected void doEndMinAnim() {
        mBackground = mBackgroundBack;
        invalidate();
        if (mListener != null) {
            mListener.onButtonMinEnd();
        }
    }

    protected void doStartMaxAnim() {
        startFlipAnimation();
        if (mListener != null) {
            mListener.onButtonMaxStart();
        }
    }

    protected void doStartMinAnim() {
        startFlipAnimation();
        if (mListener != null) {
            mListener.onButtonMinStart();
        }
    }

    /**
     * While animating, the first half of the turn (below 90 degrees) shows the outgoing face and
     * the second half shows the incoming one. Adding 180 in the second half makes the incoming
     * face turn from edge-on to face-on without mirroring: at 120 degrees it draws at 300, and at
     * 180 it draws flat at 360.
     */
    protected void drawBackground(Canvas canvas) {
        if (mStatus == STATUS_ANIM_MIN) {
            if (flipAngle < 90) {
                mBackground = mBackgroundFront;
            } else {
                // After the first add the angle is above 180, so a second draw of the same frame
                // does not add 180 again.
                if (flipAngle <= 180) {
                    flipAngle += 180;
                }
                mBackground = mBackgroundBack;
            }

            drawFlip(canvas);
        } else if (mStatus == STATUS_ANIM_MAX) {
            if (flipAngle < 90) {
                mBackground = mBackgroundBack;
            } else {
                if (flipAngle <= 180) {
                    flipAngle += 180;
                }
                mBackground = mBackgroundFront;
            }
            drawFlip(canvas);
        } else {
            // Resting states draw the current face flat, without the camera.
            mBackground.setBounds(0, 0, getWidth(), getHeight());
            mBackground.draw(canvas);
        }
    }

    /**
     * Accepts only the next step of the cycle from the current state. Any other request, including
     * a repeat of the current step, is ignored; for example, a request for ANIM_MAX while in
     * NORMAL_MAX does nothing.
     */
    public void enterStatus(int newStatus) {
        if (newStatus == STATUS_ANIM_MIN) {
            if (mStatus == STATUS_NORMAL_MAX) {
                mStatus = newStatus;
                doStartMinAnim();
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
            }
        } else if (newStatus == STATUS_NORMAL_MAX) {
            if (mStatus == STATUS_ANIM_MAX) {
                mStatus = newStatus;
                doEndMaXAnim();
            }
        }
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            if (mStatus == STATUS_ANIM_MAX) {
                enterStatus(STATUS_NORMAL_MAX);
            } else if (mStatus == STATUS_ANIM_MIN) {
                enterStatus(STATUS_NORMAL_MIN);
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        super.onDraw(canvas);
    }

    /**
     * Starts the flip toward the opposite resting state; while an animation runs it does nothing.
     */
    public void revertStatus() {
        if (mStatus == STATUS_NORMAL_MAX) {
            enterStatus(STATUS_ANIM_MIN);
        } else if (mStatus == STATUS_NORMAL_MIN) {
            enterStatus(STATUS_ANIM_MAX);
        }
    }

    public void setListener(IGameMinimizeButtonListener listener) {
        mListener = listener;
    }
}
