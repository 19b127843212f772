/*
 * A toggle switch built from three layers: the frame's own background, a full-size foreground
 * image whose alpha shows how far "on" the switch is, and a square knob slid along translationX
 * from 0 to the switch width minus the knob width. A tap animates the knob to the opposite end. A
 * drag moves the knob with the finger, and on release it settles at one end. The on/off flag
 * changes directly only through initButton or setSwitchState, and neither notifies anyone. After
 * an animation, the flag is re-read from where the knob stopped, and the listener hears of it only
 * if the flag changed.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBObjectAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;

/**
 * 开关用set方法设置初始状态
 */
public class QBSwitch extends QBFrameLayout
{

    // 用于响应开关状态改变的事件
    public static interface OnSwitchListener
    {
        public void onSwitched(View view, boolean isSwitchOn);
    }

    /**
     * Static, so every instance shares it, and each constructor overwrites it with 20% of the
     * scaled system slop, cast down: a scaled slop of 24 gives 4.8, stored as 4.
     */
    public static int mTouchSlop = 0;

    /**
     * Touch modes: no gesture in progress, a press that has not yet moved past the slop (click),
     * or a drag that moves the knob.
     */
    private static int TOUCH_NULL = -1;
    private static int TOUCH_DRAG = 0;

    private static int TOUCH_CLICK = 1;

    private int mTouchMode = TOUCH_NULL;
    /** 当前的X轴坐标 */
    private float mCurrentX;

    /**
     * Holds the x of the previous event, so each move measures its own delta rather than the
     * distance from the press.
     */
    private float mPreviousX;

    // 可滑动的按钮

    QBImageView mButton;

    // button的前景
    QBImageView mButtonfg;

    // 用于监听该开关的事件
    OnSwitchListener mOnSwitchListener;

    boolean mIsSwitchOn = false;

    /**
     * Set when a slide starts and cleared in onAnimationEnd; while it is set, startSwitch ignores
     * taps.
     */
    boolean mIsInAnimation = false;

    /**
     * Milliseconds, shared by the knob slide and the foreground fade so both finish together.
     */
    private int ANIMATION_DURTION = 150;

    // 开关的高度、宽度以及按钮的宽度

    private int mSwitchItemHeight = UIResourceDimen.dimen.uifw_control_switch_btn_height;
    private int mSwitchItemWidth = UIResourceDimen.dimen.uifw_control_switch_btn_width;
    /**
     * The knob is square with this side, so its travel is mSwitchItemWidth - mButtonWidth.
     */
    private int mButtonWidth = UIResourceDimen.dimen.uifw_control_switch_btn_button_width;

    /**
     * Becomes true on the first setOnSwitchListener call, even if that call passes null.
     */
    boolean mIsSwitchListenerOn = false;

    public QBSwitch(Context context)
    {
        this(context, true);
    }

    public QBSwitch(Context context, boolean canSkin)
    {
        super(context, canSkin);
        // The slop comes from the host activity held by BaseUiManager, not from the context passed
        // in.
        float scale = ViewConfiguration
                .get(BaseUiManager.getInstance().getHostActivity())
                .getScaledTouchSlop();
        mTouchSlop = (int) (0.2 * scale);
        init(context);
        setFocusable(false);
    }

    @Override
    public void switchSkin()
    {
        super.switchSkin();
    }

    private void init(Context context)
    {
        setBackgroundNormalIds("uifw_theme_setting_switch_bkg_normal",
                QBViewResourceManager.UNDEFINED);

        // 先创建buttonfg，然后button画在buttonfg之上
        mButtonfg = new QBImageView(context,
                mQBViewResourceManager.mSupportSkin);
        mButtonfg.setBackgroundNormalPressDisableIds(
                "uifw_theme_setting_switch_front_normal",
                QBViewResourceManager.UNDEFINED,
                "uifw_theme_setting_switch_front_normal",
                QBViewResourceManager.UNDEFINED,
                QBViewResourceManager.UNDEFINED, 127);
        // The foreground covers the whole switch and is added before the knob, so the knob draws
        // on top of it.
        mButtonfg.setLayoutParams(new ViewGroup.LayoutParams(mSwitchItemWidth,
                mSwitchItemHeight));

        addView(mButtonfg);
        mButton = new QBImageView(context);
        mButton.setLayoutParams(new ViewGroup.LayoutParams(mButtonWidth,
                mButtonWidth));
        mButton.setBackgroundNormalIds("uifw_theme_setting_switch_btn_normal",
                QBViewResourceManager.UNDEFINED);
        addView(mButton);
    }

    /**
     * 直接请用这个初始化button
     * 
     * @param isSwitchOn
     */
    public void initButton(boolean isSwitchOn)
    {

        // Snaps the knob and foreground to match the state with no animation and no listener call,
        // so it suits the initial setup after construction.
        setSwitchState(isSwitchOn);
        if (getSwitchState())
        {
            ViewCompat.setAlpha(mButtonfg, 1.0f);
            ViewCompat.setTranslationX(mButton, mSwitchItemWidth - mButtonWidth);
        }
        else
        {
            ViewCompat.setAlpha(mButtonfg, 0.0f);
            ViewCompat.setTranslationX(mButton, 0f);
        }
    }

    /**
     * Changes only the flag; the knob and foreground stay where they are until initButton or an
     * animation end re-syncs them.
     */
    public void setSwitchState(boolean isSwitchOn)
    {
        mIsSwitchOn = isSwitchOn;
    }

    public boolean getSwitchState()
    {
        return mIsSwitchOn;
    }

    /**
     * Like setSwitchState, but also requests a redraw.
     */
    protected void updateSwitchState(boolean isSwitchOn)
    {
        mIsSwitchOn = isSwitchOn;
        invalidate();
    }

    /**
     * 开始切换，结束切换时mIsSwitchOn将表示开关的当前状态（开启或者关闭）
     * 
     */
    public void startSwitch()
    {
        // The flag is not flipped here; onAnimationEnd derives it from the knob's final position,
        // so a tap during a running slide is dropped.
        if (!mIsInAnimation)
        {
            if (getSwitchState())
            {
                startAnimation(mSwitchItemWidth - mButtonWidth, 0);
                startFadeOutAlpaAnimation(1.0f);
            }
            else
            {
                startAnimation(0, mSwitchItemWidth - mButtonWidth);
                startFadeInAlpaAnimation(0.0f);
            }
        }
    }

    /**
     * Fades the foreground from start down to fully transparent over the same duration as the
     * slide.
     */
    private void startFadeOutAlpaAnimation(float start)
    {
        QBAnimator animator = QBObjectAnimator.ofFloat(mButtonfg, "alpha",
                new float[]
                { start, 0 });
        animator.setDuration(ANIMATION_DURTION);
        animator.start();
    }

    private void startFadeInAlpaAnimation(float start)
    {
        QBAnimator animator = QBObjectAnimator.ofFloat(mButtonfg, "alpha",
                new float[]
                { start, 1.0f });
        animator.setDuration(ANIMATION_DURTION);
        animator.start();

    }

    /**
     * Starts from the foreground's current alpha, so after a drag has left it partly faded (say
     * 0.6), the fade continues from 0.6 instead of jumping.
     */
    private void startAlpaAnimation(boolean isFadeIn)
    {
        if (isFadeIn)
        {
            startFadeInAlpaAnimation(ViewCompat.getAlpha(mButtonfg));
        }
        else
        {
            startFadeOutAlpaAnimation(ViewCompat.getAlpha(mButtonfg));
        }
    }

    /**
     * Slides the knob's translationX between the two values and marks the switch as animating
     * until the end callback runs.
     */
    public void startAnimation(float start, float end)
    {
        mIsInAnimation = true;

        QBAnimator animator = QBObjectAnimator.ofFloat(mButton, "translationX",
                new float[]
                { start, end });
        animator.setDuration(ANIMATION_DURTION);
        animator.addListener(new QBAnimator.QBAnimatorListener()
        {

            @Override
            public void onAnimationStart(QBAnimator animation)
            {
            }

            @Override
            public void onAnimationRepeat(QBAnimator animation)
            {
            }

            // The new state is read from where the button stopped: any nonzero translationX counts
            // as on. The listener, once set, hears of a change.
            @Override
            public void onAnimationEnd(QBAnimator animation)
            {
                mIsInAnimation = false;
                // Captured before initButton overwrites the flag, so the two can be compared.
                boolean preIsSwitchOn = getSwitchState();
                // 更新按钮的位置,根据结尾的位置来更新按钮的状态
                initButton(ViewCompat.getTranslationX(mButton) != 0);

                // 状态未变就不用调用监听器
                if (preIsSwitchOn != getSwitchState())
                {
                    // 如果监听控件是打开的
                    if (mIsSwitchListenerOn && mOnSwitchListener != null)
                        mOnSwitchListener.onSwitched(QBSwitch.this, mIsSwitchOn);
                }
            }

            @Override
            public void onAnimationCancel(QBAnimator animation)
            {
            }
        });
        animator.start();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (mButtonfg != null)
        {
            mButtonfg.setEnabled(enabled);
        }
    }

    // 处理touch事件
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A disabled switch consumes every event, so nothing under it gets the touches either.
        if (!isEnabled())
        {
            return true;
        }

        // xd and yd stay zero, so the hit test below sees the raw event coordinates.
        float xu = event.getX();
        float yu = event.getY();
        float xd = 0.0f;
        float yd = 0f;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // The hit box runs from x > -40 to x < width + 40 and from y > -20 to y < height +
                // 10; for a 100-wide view, presses at x from -39 to 139 count.
                if (isInArea(xu - xd, yu - yd, -40f, -20f, getWidth() + 80,
                        getHeight() + 30))
                {
                    mTouchMode = TOUCH_CLICK;
                    mPreviousX = xu;
                    mCurrentX = mPreviousX;

                }
                else
                {
                    return false;
                }

                return true;
            case MotionEvent.ACTION_MOVE:

                // A move larger than the slop in either direction turns a click into a drag and
                // stops the parent from intercepting, so a scrolling container does not steal the
                // gesture.
                if (mTouchMode == TOUCH_CLICK || mTouchMode == TOUCH_DRAG)
                {
                    mPreviousX = mCurrentX;
                    mCurrentX = xu;
                    float ds = (mCurrentX - mPreviousX);
                    if (ds > mTouchSlop || ds < -mTouchSlop)
                    {
                        mTouchMode = TOUCH_DRAG;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (mTouchMode == TOUCH_DRAG)
                    {
                        // Clamps the knob to [0, view width - knob width]; the foreground alpha
                        // then follows its share of the travel, e.g. fx 10 over a travel of 40
                        // gives alpha 0.25.
                        float fx = ViewCompat.getTranslationX(mButton) + ds;
                        if (fx < 0)
                            fx = 0;
                        else if (fx > getWidth() - mButton.getWidth())
                            fx = getWidth() - mButton.getWidth();

                        ViewCompat.setTranslationX(mButton, fx);
                        // 根据位置改变按钮的前景
                        ViewCompat.setAlpha(mButtonfg, fx / (mSwitchItemWidth - mButtonWidth));
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On release or cancel of a drag, the last delta is applied and clamped first, so
                // the settle decision uses the knob's final position.
                if (mTouchMode == TOUCH_DRAG)
                {
                    mPreviousX = mCurrentX;
                    mCurrentX = xu;
                    float ds = (mCurrentX - mPreviousX);
                    float fx = ViewCompat.getTranslationX(mButton) + ds;
                    if (fx < 0)
                        fx = 0;
                    else if (fx > getWidth() - mButton.getWidth())
                        fx = getWidth() - mButton.getWidth();

                    ViewCompat.setTranslationX(mButton, fx);

                    // Past half the travel the button settles on, otherwise off; a cancelled drag
                    // goes back to the current state. The half uses int division, so a travel of
                    // 41 gives 20.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            ? ViewCompat.getTranslationX(mButton) > (mSwitchItemWidth - mButtonWidth) / 2
                            : getSwitchState())
                    {
                        startAnimation(ViewCompat.getTranslationX(mButton), mSwitchItemWidth
                                - mButtonWidth);
                        // Fades only if the foreground is not already at the target end, which
                        // avoids a zero-length fade.
                        if (ViewCompat.getAlpha(mButtonfg) != 1.0f)
                        {
                            startAlpaAnimation(true);
                        }
                    }
                    else
                    {
                        startAnimation(ViewCompat.getTranslationX(mButton), 0);
                        if (ViewCompat.getAlpha(mButtonfg) != 0.0f)
                        {
                            startAlpaAnimation(false);
                        }
                    }
                    mTouchMode = TOUCH_NULL;
                    return true;
                }
                // A press that never passed the slop toggles like a tap, but only on ACTION_UP; a
                // cancel in click mode falls through to return false.
                if (mTouchMode == TOUCH_CLICK && event.getAction() == MotionEvent.ACTION_UP)
                {
                    startSwitch();
                    mTouchMode = TOUCH_NULL;
                    return true;
                }

        }
        // Moves outside a gesture and other actions are left unhandled.
        return false;
    }

    /**
     * Bounds are strict, so a point exactly on an edge is outside; w and h are measured from xPos
     * and yPos, not from zero.
     */
    public boolean isInArea(float x, float y, float xPos, float yPos, int w, int h)
    {
        return x > xPos && x < w + xPos && y > yPos && y < h + yPos;
    }

    /**
     * 设置监听器
     * 
     * @param listener
     */
    public void setOnSwitchListener(OnSwitchListener listener)
    {
        // Replaces any earlier listener; only one is kept.
        mOnSwitchListener = listener;
        mIsSwitchListenerOn = true;

    }

    @Override
    public void setId(int id)
    {
        super.setId(id);
    }

}
