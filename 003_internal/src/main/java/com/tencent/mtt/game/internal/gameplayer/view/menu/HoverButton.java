/*
 * Draggable floating button that sits inside the rectangle mArea and is moved only through its X/Y
 * translation. dispatchTouchEvent consumes every gesture itself. A release within a small,
 * scale-adjusted distance of the press counts as a click: the button slides fully into view and
 * onClick runs. Any longer drag makes moveToEdge dock the button on the left or right side, using
 * the fling velocity when there is one. A delayed handler message with what 1 then calls
 * hideAtEdge, which pushes the button half off-screen and dims it. setArea must run before
 * positioning, because every clamp reads mArea. Subclasses supply onClick and may override the
 * savePosition and restorePosition hooks, which run on detach and attach.
 */
package com.tencent.mtt.game.internal.gameplayer.view.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.tencent.mtt.game.export.utils.GameStatUtils;
import com.tencent.mtt.game.export.utils.GameStaticUtils;

import java.util.Timer;

/**
 * 浮窗按钮
 *
 */
public abstract class HoverButton extends FrameLayout {
    public static final String TAG = HoverButton.class.getSimpleName();

    /**
     * A value of -1 means the SDK level has not been read yet; getSdkVersion fills it in on first
     * use.
     */
    private static int cachedSdkVersion = -1;
    private VelocityTracker velocityTracker;

    private int lastX;
    private int lastY;
    private int downX;
    private int downY;
    /**
     * Compared against the squared press-to-release distance multiplied by scale squared. With
     * scale 2 the limit is 225*4 = 900, so a release less than 30 px from the press is a click.
     */
    private final int clickDistanceSquared = 15 * 15;

    private final float minScale = 1.0f;
    private final float maxScale = 1.0f;

    private final float dimAlpha = 0.5f;

    /**
     * Speed threshold in pixels per second, since the velocity is computed with units of 1000 ms;
     * at or below it, moveToEdge docks by nearest edge instead of projecting the fling.
     */
    private final int flingVelocity = 1300;

    /**
     * Vertical inset kept from the top and bottom when docking in moveToEdge.
     */
    private float edgeMargin = 25;

    /**
     * Matches the 200 ms slide-in animation in showFromEdgeHide, so a click is delivered once the
     * button has arrived.
     */
    protected final long MOV_FROM_EDGE_HIDE_DELAY = 200;
    protected final long MOV_TO_EDGE_HIDE_DELAY = 400;
    /**
     * Static, so every constructor call overwrites it and all instances share the latest value.
     */
    private static  float scale = 1.0f;

    private Timer hideTimer = null;
    /**
     * Bound to the main looper, so hide messages and posted moves always run on the UI thread
     * whichever thread schedules them.
     */
    protected Handler mHandler = null;


    private Context context = null;

    private boolean isShown = false;

    /**
     * 不同状态的定义
     */
    private enum HoverStatus {
        INIT, SHOWN, HIDING, HID, SHOWING
    }

    private HoverStatus status = HoverStatus.INIT;

    /**
     * Where the button will rest after showFromEdgeHide, plus the delay in ms before it gets there
     * (0 when it moves instantly).
     */
    class ShowPosition {
        public int x = 0;
        public int y = 0;
        public long delay = 0;
    }

    /*
     * 载体区域大小
     */
    protected Rect mArea;

    /**
     * The constructor stores the shared scale and creates the main-thread handler; message what 1,
     * sent by delayHide, triggers hideAtEdge.
     */
    public HoverButton(Context context, float sc) {
        super(context);
        this.context = context;
        mArea = new Rect();
        scale = sc;

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                if (msg.what == 1) {
                    hideAtEdge();
                }

            }
        };
    }

    /**
     * Converts a size to an absolute rectangle: right = left + width and bottom = top + height.
     */
    public void setArea(int areaLeft, int areaTop, int areaWidth, int areaHeight) {
        mArea.left = areaLeft;
        mArea.top = areaTop;
        mArea.right = areaLeft + areaWidth;
        mArea.bottom = areaTop + areaHeight;

    }

    /*
     * 是否冻结状态，可操作性
     */
    protected boolean mIsFrozen = false;

    /*
     * 冻结状态，按钮移到边缘
     */
    public void setFreeze(boolean isFreeze) {
        // Freezing posts moveToEdge to the main thread, so it can be called from any thread.
        // Unfreezing only clears the flag and does not move the button.
        if (isFreeze) {
            mIsFrozen = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    moveToEdge();
                }
            });

        } else {
            mIsFrozen = false;
        }
    }

    /**
     * Parses the legacy string form of the SDK level once and reuses it.
     */
    public static int getSdkVersion() {

        if (cachedSdkVersion == -1) {
            cachedSdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
        }
        return cachedSdkVersion;
    }

    /**
     * Clamps the requested translation and applies it. Horizontally, up to half the width may
     * stick out past either side. Example: right 1000, width 100 and leftMargin 980 gives 1080 >
     * 1050, so the value becomes 950. Vertically the button must stay fully inside.
     */
    protected void moveTo(int leftMargin, int topMargin) {

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Before the first layout, getWidth/getHeight are 0, so the layout-param size is used; if
        // there are no layout params either, the size counts as 0.
        if (viewWidth <= 0) {
            if (this.getLayoutParams() != null) viewWidth = this.getLayoutParams().width;
            else viewWidth = 0;
        }
        if (viewHeight <= 0) {
            if (this.getLayoutParams() != null) viewHeight = this.getLayoutParams().height;
            else viewHeight = 0;
        }

        if (leftMargin < mArea.left - viewWidth / 2) {
            leftMargin = mArea.left - viewWidth / 2;
        } else if (leftMargin + viewWidth > mArea.right + viewWidth / 2) {
            leftMargin = mArea.right - viewWidth / 2;
        }
        if (topMargin < mArea.top) {
            topMargin = mArea.top;
        } else if (topMargin + viewHeight > mArea.bottom) {
            topMargin = mArea.bottom - viewHeight;
        }

        float tmpx = leftMargin;
        float tmpy = topMargin;
        tmpx = (int) tmpx;
        tmpy = (int) tmpy;
        ViewCompat.setTranslationX(HoverButton.this, tmpx);
        ViewCompat.setTranslationY(HoverButton.this, tmpy);
    }

    /**
     * 低版本系统下，按下是否落在按钮内
     */
    boolean touchStarted = false;

    /**
     * Handles the whole drag and click gesture here and returns true, so the view keeps receiving
     * the rest of each gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching cancels any pending auto-hide; the hide is rescheduled only after a
                // drag ends.
                cancleDelayHide();
                // Below API 11, a press is hit-tested by hand against the translated rectangle. A
                // miss returns false and sets touchStarted false, so the later MOVE and UP events
                // are ignored too.
                if (getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                    if (ev.getX() > ViewCompat.getTranslationX(HoverButton.this) && ev.getX() < ViewCompat.getTranslationX(HoverButton.this) + this.getWidth() && ev.getY() > ViewCompat.getTranslationY(HoverButton.this) && ev.getY()
                            < ViewCompat.getTranslationY(HoverButton.this) + this.getHeight()) {
                        touchStarted = true;
                    } else {
                        touchStarted = false;
						return false;
                    }
                }
                // A fresh tracker is started for each press; it is not recycled on UP, because
                // moveToEdge reads its velocity after the release.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);

                // Raw screen coordinates are used because the view moves under the finger, so
                // view-relative coordinates would shift with each move.
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                lastX = downX;
                lastY = downY;

                ViewCompat.setAlpha(HoverButton.this, 1f);
                break;
            case MotionEvent.ACTION_UP:
                if (getSdkVersion() < Build.VERSION_CODES.HONEYCOMB && !touchStarted) return false;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    // Units of 1000 give velocity in pixels per second for the fling test in
                    // moveToEdge.
                    velocityTracker.computeCurrentVelocity(1000);
                }
                ViewCompat.setAlpha(HoverButton.this, 1f);

                lastX = (int) ev.getRawX();
                lastY = (int) ev.getRawY();

                final int diffX = downX - lastX;
                final int diffY = downY - lastY;

                // Example with scale 1.5: the limit is 506.25, so a 20 px move (400) is a click. A
                // click returns at once, skipping docking and the delayed hide.
                if (diffX * diffX + diffY * diffY < clickDistanceSquared * scale * scale) {
                    willClick();
                    GameStatUtils.doUserBehaviorStat("ASCD02");
                    return true;
                }
                GameStatUtils.doUserBehaviorStat("ASCD04");

                // A drag that is not a click docks the button and hides it at the edge after 1 s.
                moveToEdge();
                delayHide(1000);
                break;
            case MotionEvent.ACTION_MOVE:
                if (getSdkVersion() < Build.VERSION_CODES.HONEYCOMB && !touchStarted) return false;

                // While frozen the move is consumed, but neither the position nor the last
                // coordinates change.
                if (mIsFrozen) {
                    return true;
                }

                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                int rawX = (int) ev.getRawX();
                int rawY = (int) ev.getRawY();

                int x, y;
                int oldX = (int) ViewCompat.getTranslationX(HoverButton.this);
                int oldY = (int) ViewCompat.getTranslationY(HoverButton.this);

                // Adds the finger's raw movement since the previous event to the current
                // translation; moveTo then clamps the result into mArea.
                x = oldX + (rawX - lastX);
                y = oldY + (rawY - lastY);

                float tmpx = x;
                float tmpy = y;
                tmpx = (int) tmpx;
                tmpy = (int) tmpy;

                moveTo((int) tmpx, (int) tmpy);

                lastX = rawX;
                lastY = rawY;

                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Runs from the what-1 handler message. It pushes the button half past the side nearer its x
     * (compared with half of mArea.right) using a 400 ms animation, or an instant move below API
     * 11, and dims it. It does nothing when the button is detached.
     */
    protected void hideAtEdge() {

        int dragX = (int) ViewCompat.getTranslationX(HoverButton.this);
        int dragY = (int) ViewCompat.getTranslationY(HoverButton.this);

        if (getParent() != null) {

            // Skips the work when x already equals one of the two half-hidden positions, -width/2
            // or mArea.right - width/2.
            if (dragX != -getWidth() / 2 && dragX != mArea.right - getWidth() / 2) {
                if (dragX > mArea.right / 2) {
                    if (HoverButton.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                        HoverButton.this.animate().translationY(dragY).translationX(mArea.right - getWidth() / 2).setDuration(400).setInterpolator(new DecelerateInterpolator()).start();
                    } else {
                        moveTo(mArea.right - getWidth() / 2, dragY);
                    }
                } else {
                    if (HoverButton.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                        HoverButton.this.animate().translationY(dragY).translationX(-getWidth() / 2).setDuration(400).setInterpolator(new DecelerateInterpolator()).start();
                    } else {
                        moveTo(-getWidth() / 2, dragY);
                    }
                }


                // The dim is applied at once, not at the end of the animation.
                ViewCompat.setAlpha(HoverButton.this, dimAlpha);
            }
        }
    }


    /**
     * Chooses a target and then always snaps x to the left or right side. The velocity comes from
     * the last gesture's tracker. With no gesture yet the speed is 0 and the nearest-edge branch
     * runs. setFreeze can reach this with a tracker left over from an earlier drag.
     */
    protected void moveToEdge() {
        int moveDistance = 0;
        int velocityX = 0;
        int velocityY = 0;

        if (velocityTracker != null) {
            velocityX = (int) velocityTracker.getXVelocity();
            velocityY = (int) velocityTracker.getYVelocity();
            moveDistance = (int) Math.sqrt((velocityX * velocityX + velocityY * velocityY));
        }
        int newX;
        int newY;
        int oldX;
        int oldY;
        oldX = (int) ViewCompat.getTranslationX(HoverButton.this);
        oldY = (int) ViewCompat.getTranslationY(HoverButton.this);

        if (moveDistance > flingVelocity) {
            // Purely vertical or purely horizontal flings go straight to that edge and keep the
            // other coordinate, which also avoids dividing by a zero component below.
            if (velocityX == 0) {
                if (velocityY > 0) {
                    newY = mArea.bottom - this.getHeight();
                } else {
                    newY = mArea.top;
                }
                newX = oldX;
            } else if (velocityY == 0) {
                newY = oldY;
                if (velocityX > 0) {
                    newX = mArea.right - getWidth();
                } else {
                    newX = mArea.left;
                }
            } else {
                // Example: area 0..1000 by 0..2000, button 100x100 at (100,100), velocity
                // (2000,1000). Then HoriMoveDis=800, VertMoveDis=1800, and
                // HoriMoveDisWithVelocityY=3600>800, so the right edge is hit first: newX=900,
                // newY=100+400=500.
                int HoriMoveDis;
                if (velocityX > 0) {
                    HoriMoveDis = mArea.right - getWidth() - oldX;
                } else {
                    HoriMoveDis = oldX - mArea.left;
                }
                int VertMoveDis;
                if (velocityY > 0) {
                    VertMoveDis = mArea.bottom - this.getHeight() - oldY;
                } else {
                    VertMoveDis = oldY - mArea.top;
                }
                int HoriMoveDisWithVelocityY = (int) Math.abs(VertMoveDis * ((float) velocityX / velocityY));
                int VertMoveDisWithVelocityX = (int) Math.abs(HoriMoveDis * ((float) velocityY / velocityX));

                if (HoriMoveDisWithVelocityY > HoriMoveDis) {
                    if (velocityX > 0) {
                        newX = mArea.right - getWidth();
                    } else {
                        newX = mArea.left;
                    }
                    if (velocityY > 0) {
                        newY = oldY + VertMoveDisWithVelocityX;
                    } else {
                        newY = oldY - VertMoveDisWithVelocityX;
                    }
                } else {
                    if (velocityX > 0) {
                        newX = oldX + HoriMoveDisWithVelocityY;
                    } else {
                        newX = oldX - HoriMoveDisWithVelocityY;
                    }
                    if (velocityY > 0) {
                        newY = mArea.bottom - this.getHeight();
                    } else {
                        newY = mArea.top;
                    }
                }
            }
        } else {
            // Slow release: move toward the nearest edge. Example: area 1000x2000, button 100x100
            // at (400,20). Then left 400, right 500, top 20, bottom 1880, so major 400 > minor 20
            // and newY = 0 while x stays 400.
            int left = oldX - mArea.left;
            int top = oldY - mArea.top;
            int right = mArea.right - getWidth() - oldX;
            int bottom = mArea.bottom - getHeight() - oldY;

            int major = Math.min(left, right);
            int minor = Math.min(top, bottom);
            if (major > minor) {
                if (top < bottom) {
                    newY = mArea.top;
                } else {
                    newY = mArea.bottom - getHeight();
                }
                newX = oldX;
            } else {
                newY = oldY;
                if (left < right) {
                    newX = mArea.left;
                } else {
                    newX = mArea.right - getWidth();
                }
            }
        }


        int toX;
        // Whichever edge was chosen, x is forced to the side that holds the button's centre. In
        // the example above, centre 450 < 500 gives toX 0, and toY 0 is raised to 25 by
        // edgeMargin.
        if (newX + getWidth() / 2 > (mArea.right + mArea.left) / 2) {
            toX = mArea.right - getWidth();
        } else {
            toX = mArea.left;
        }

        int toY = newY;

        // The lower bound subtracts the width, not the height, from the bottom.
        if (toY < (int) edgeMargin) {
            toY = (int) edgeMargin;
        } else if (toY > (int) (mArea.bottom - edgeMargin - getWidth())) {
            toY = (int) (mArea.bottom - edgeMargin - getWidth());
        }

        if (getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            HoverButton.this.animate().translationY(toY).translationX(toX).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
        } else {
            moveTo(toX, toY);
        }

        // Uses the docked target x, since on API 11+ the animation has only just started.
        updateRedDotPosition(toX);
    }

    /**
     * Allowed moves are INIT from any state, INIT or SHOWING to SHOWN, SHOWN to HIDING, HIDING to
     * HID, and HID to SHOWING. Any other request returns false and leaves status unchanged.
     */
    public boolean enterStatus(HoverStatus targetStatus) {
        boolean succ = true;
        switch (targetStatus) {
            case INIT:
                status = targetStatus;
                break;
            case SHOWN:
                if (status == HoverStatus.INIT || status == HoverStatus.SHOWING) {
                    status = targetStatus;
                } else {
                    succ = false;
                }
                break;
            case HIDING:
                if (status == HoverStatus.SHOWN) {
                    status = targetStatus;
                } else {
                    succ = false;
                }
                break;
            case HID:
                if (status == HoverStatus.HIDING) {
                    status = targetStatus;
                } else {
                    succ = false;
                }
                break;
            case SHOWING:
                if (status == HoverStatus.HID) {
                    status = targetStatus;
                } else {
                    succ = false;
                }
                break;
        }
        return succ;
    }

    /**
     * Each attach restores full opacity, asks the subclass to restore its saved position, and
     * schedules the edge hide after 3 s.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewCompat.setAlpha(HoverButton.this, 1f);
        restorePosition();

        delayHide(3000);
    }

    private boolean redDotVisible = false;
    private Paint paint = new Paint();
    /**
     * Volatile because showRedDot and updateRedDotPosition may write these off the UI thread,
     * while onDraw reads them on it.
     */
    private volatile float dotX = 0;
    private volatile float dotY = 0;

    /**
     * The dot is a 3 dp red circle drawn over the button's content at dotX/dotY.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (redDotVisible) {
            paint.setColor(Color.RED);
            paint.setAntiAlias(true);
            canvas.drawCircle(dotX, dotY, GameStaticUtils.dip2px(3), paint);
        }
    }

    /**
     * When the button sits on the right half, the dot goes near its left corner (5*scale);
     * otherwise it goes to 35*scale. postInvalidate lets this be called from any thread.
     */
    public void showRedDot(boolean show) {
        redDotVisible = show;
        if (redDotVisible) {
            if (ViewCompat.getTranslationX(HoverButton.this) > mArea.width() / 2) {
                dotX = 5 * scale;
                dotY = 6 * scale;

            } else {
                dotX = 35 * scale;
                dotY = 6 * scale;
            }
        }
        postInvalidate();
    }

    /**
     * Same placement rule as showRedDot, but from a given x. moveToEdge passes its docking target
     * because, once animated, the translation has not reached it yet.
     */
    private void updateRedDotPosition(float x) {
        if (x > mArea.width() / 2) {
            dotX = 5 * scale;
            dotY = 6 * scale;

        } else {
            dotX = 35 * scale;
            dotY = 6 * scale;
        }
        postInvalidate();
    }

    /**
     * These no-op hooks are called on detach and attach; subclasses override them to persist and
     * reload the position.
     */
    protected void savePosition(int x, int y) {

    }

    protected void restorePosition() {

    }

    @Override
    protected void onDetachedFromWindow() {
        // The position is saved before super so the hook sees the translation the view had while
        // attached.
        savePosition((int) ViewCompat.getTranslationX(HoverButton.this), (int) ViewCompat.getTranslationY(HoverButton.this));
        super.onDetachedFromWindow();
    }

    protected abstract void onClick(int x, int y);

    /**
     * Hides the red dot, restores opacity, and slides the button out of its edge. onClick then
     * gets the final resting position, at once or after the slide-in delay.
     */
    protected void willClick() {
        int endX;

        int endY;

        endX = (int) ViewCompat.getTranslationX(HoverButton.this);
        endY = (int) ViewCompat.getTranslationY(HoverButton.this);

        showRedDot(false);

        ViewCompat.setAlpha(HoverButton.this, 1f);

        final ShowPosition position = showFromEdgeHide(true);
        if (position != null) {
            if (position.delay == 0) {
                onClick(position.x, position.y);
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onClick(position.x, position.y);
                    }
                }, position.delay);
            }
        }
    }

    /**
     * Brings a half-hidden button fully into view and returns where it will rest; it never returns
     * null. It reads getLayoutParams().width, so layout params must already be set.
     */
    protected ShowPosition showFromEdgeHide(boolean anim) {
        int left = (int) ViewCompat.getTranslationX(HoverButton.this);
        int top = (int) ViewCompat.getTranslationY(HoverButton.this);

        ShowPosition position = new ShowPosition();
        position.x = left;
        position.y = top;

        // Partly past the right side: slide in over 200 ms (API 11+ with anim) and report a 200 ms
        // delay, or move instantly with delay 0.
        if (left > mArea.right - getLayoutParams().width) {
            if (HoverButton.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB && anim) {
                HoverButton.this.animate().translationY(top).translationX(mArea.right - getLayoutParams().width).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();
                position.delay = MOV_FROM_EDGE_HIDE_DELAY;
            } else {
                moveTo(mArea.right - getLayoutParams().width, top);
            }
            position.x = mArea.right - getLayoutParams().width;
            position.y = top;
        } else if (left < 0) {
            if (HoverButton.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB && anim) {
                HoverButton.this.animate().translationY(top).translationX(0).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();
                position.delay = MOV_FROM_EDGE_HIDE_DELAY;
            } else {
                moveTo(0, top);
            }
            position.x = 0;
            position.y = top;
        } else {
            // Already fully visible: snap to the nearer side at once, with no animation and a
            // delay of 0.
            if (left < mArea.right / 2) {
                moveTo(0, top);
                position.x = 0;
                position.y = top;
            } else {
                moveTo(mArea.right - getLayoutParams().width, top);
                position.x = mArea.right - getLayoutParams().width;
                position.y = top;
            }
        }
        return position;
    }

    /**
     * Each call queues another what-1 message without removing earlier ones, so several hides can
     * be pending until cancleDelayHide clears them all.
     */
    protected void delayHide(long millsec) {
        Message m = mHandler.obtainMessage(1);
        m.what = 1;
        mHandler.sendMessageDelayed(m, millsec);
    }

    /**
     * Removes every pending what-1 message, so no queued hideAtEdge runs.
     */
    protected void cancleDelayHide() {
        mHandler.removeMessages(1);
    }
}
