/*
 * Runs a pull-to-refresh header as a state machine over the REFRESH_STATE_* values and draws it: a
 * background strip over the pulled-down area, a row of animating balls while loading, and a result
 * toast that slides in and fades. The host list reports drags through onScrolled and releases
 * through onUpAction, and later reports the outcome through completeRefresh. Entering
 * REFRESH_STATE_ING starts the balls and calls onRefresh on the host. A result state shows the
 * toast, and after a delay mStayRunnable hides it and settles back to REFRESH_STATE_WAIT. All
 * scrolling, posting and invalidation go through RefreshableCallback, and every state change goes
 * through setRefreshState because its side effects depend on the state being left.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.CurvedInterpolator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBAnimatorListenerAdapter;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBFloatEvaluator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBObjectAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBPropertyValuesHolder;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIBitmapUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIGdiMeasure;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIStringUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBUISize;

public class QBRefreshHeader implements InvalidateCallback
{
    private static final String TAG = "QBRefreshHeader";

    /**
     * Contract the host list implements; the header never scrolls or schedules work itself.
     * getOffsetY is negative while the list is pulled past its top, and onDraw and isInRefreshArea
     * rely on that sign.
     */
    public interface RefreshableCallback
    {
        void onRefresh();

        int getOffsetY();

        int getHeight();

        int getWidth();

        int getTotalHeight();

        void scrollToShowHeader(int targetScrollY, OnScrollFinishListener listener);

        void scrollToShowHeaderAtOnce(int targetScrollY);

        void scrollToTop(OnScrollFinishListener listener);

        void scrollToTopAtOnce();

        void compeleteRefresh(int refreshResult);

        void compeleteRefresh(int refreshResult, String text, boolean showRefreshIcon, long stayDuration);

        boolean getOverScrollEnabled();

        void removeCallbacksDelegate(Runnable runnable);

        void removeOnScrollFinishListener();

        void postDelayedDelegate(Runnable runnable, long delayTime);

        void postInvalidate();

    }

    /**
     * Sizes mBalls and bounds the recolouring loops in both colour setters.
     */
    static final int BALL_COUNT = 3;

    public static final int BALL_MARGIN_H = UIResourceDimen.dip2px(12f);
    public static final int BALL_MARING_V = UIResourceDimen.dip2px(18f);
    public static final int CONTENT_HEIGHT = UIResourceDimen.dip2px(36f);

    public RefreshableCallback mCb;

    /**
     * Changed inside this class only through setRefreshState, whose side effects depend on the old
     * value read here.
     */
    public int mRefreshState = REFRESH_STATE_WAIT;
    public final static int REFRESH_STATE_WAIT = 0;
    public final static int REFRESH_STATE_ING = 1;
    public final static int REFRESH_STATE_SUCCESSS = 2;
    public final static int REFRESH_STATE_FAILED = 3;
    public final static int REFRESH_STATE_PULLING = 4;
    public final static int REFRESH_STATE_SETTLING = 5;
    public final static int REFRESH_STATE_NOTCARE = 6;

    /**
     * Inputs to completeRefresh, not states: success and failure share numbers with their states,
     * but NOTCARE is 1 here and 6 as a state.
     */
    public static final int REFRESH_RESULT_NOTCARE = 1;
    public static final int REFRESH_RESULT_SUCCESSS = 2;
    public static final int REFRESH_RESULT_FAILED = 3;

    /**
     * Unknown state values fall through to the empty string.
     */
    private String stateToString(int refreshState)
    {
        if (refreshState == REFRESH_STATE_FAILED)
            return "failed";
        else if (refreshState == REFRESH_STATE_NOTCARE)
            return "notcare";
        else if (refreshState == REFRESH_STATE_ING)
            return "refreshing";
        else if (refreshState == REFRESH_STATE_PULLING)
            return "pulling";
        else if (refreshState == REFRESH_STATE_SUCCESSS)
            return "succ";
        else if (refreshState == REFRESH_STATE_SETTLING)
            return "settlling";
        else if (refreshState == REFRESH_STATE_WAIT)
            return "wait";
        return "";
    }

    private AnimatingBall[] mBalls;

    public Drawable mRefreshDrawable;

    public Drawable mPullDownToRefreshSucIcon;
    public Drawable mPullDownToRefreshFailIcon;
    /**
     * Gap added between the result icon and its text when the pair is centred in onDraw.
     */
    public int mPullDownToRefreshDistanceBetweenIconText = UIResourceDimen.dimen.uifw_recycler_refresh_icon_distance_between_icon_text;

    public String mPullDownToRefreshTextSuc = TESResources.getString("uifw_recycler_pull_down_refresh_suc");
    /**
     * Filled by gm.getStringWidthHeight; completeRefresh overwrites both holders with the custom
     * text's size, and mStayRunnable measures the default texts again.
     */
    public QBUISize mPullDownToRefreshTextSucTextSize = new QBUISize();

    public String mPullDownToRefreshTextFail = TESResources.getString("uifw_recycler_pull_down_refresh_fail");
    public QBUISize mPullDownToRefreshTextFailTextSize = new QBUISize();

    /**
     * Height the list scrolls to while refreshing, and the pull distance that onUpAction requires
     * to trigger a refresh.
     */
    public int mContentheight = UIResourceDimen.dimen.uifw_recycler_refresh_text_height;

    Paint mPaint = new Paint();

    /**
     * Cleared by a custom completion that asks for no icon, and set true again by mStayRunnable.
     */
    private boolean mShowRefreshIcon = true;

    /**
     * Colour of the strip revealed above the content while it is pulled down.
     */
    public int refresh_bg_color = 0;

    /**
     * Remembered so onSwitchSkin can reload theme colours; custom colours are not reloaded.
     */
    private int mColorType;

    public static final int BALL_COLOR_CUSTOM = 3;
    public static final int BALL_COLOR_DEFAULT = -1;
    public static final int BALL_COLOR_RED = 0;
    public static final int BALL_COLOR_GREEN = 1;
    public static final int BALL_COLOR_YELLOW = 2;

    private int mColor;

    private int mTipsBgColor;

    /**
     * Overrides the success or failure text for one toast, then is cleared when the toast hides.
     */
    private String mCustomCompleteText;

    /**
     * Chooses the toast text, measured size and icon; a NOTCARE result leaves it unchanged.
     */
    private boolean isSuccess = false;

    /**
     * Offset -CONTENT_HEIGHT keeps the toast fully above view and 0 shows it fully; alpha runs
     * between 0.5 and 1 during the animations.
     */
    private float mRefreshToastOffsetY, mRefreshToastAlpha;

    private QBObjectAnimator showAnimator;

    private QBObjectAnimator hideAnimator;

    /**
     * Measures text at 12 dip, the same size onDraw sets on mPaint, so measured widths match the
     * drawn text.
     */
    UIGdiMeasure gm;

    public void setCustomRefreshBallColor(int color)
    {
        setCustomRefreshBallColor(color, 0, 0);
    }

    /**
     * A zero background or tips colour falls back to the theme value, so 0 cannot be chosen as a
     * custom colour. The balls and both result icons are recoloured with the ball colour, and
     * mBalls must already exist.
     */
    public void setCustomRefreshBallColor(int color, int bgColor, int tipsColor)
    {
        mColorType = BALL_COLOR_CUSTOM;
        if (bgColor == 0)
        {
            refresh_bg_color = TESResources.getColor("uifw_theme_refresh_bg");
        } else
        {
            refresh_bg_color = bgColor;
        }
        if (tipsColor == 0)
        {
            mTipsBgColor = TESResources.getColor("uifw_theme_refresh_tips_bg");
        } else
        {
            mTipsBgColor = tipsColor;
        }
        mColor = color;
        for (int i = 0; i < BALL_COUNT; i++)
        {
            mBalls[i].setInitialColor(mColor);
        }

        mPullDownToRefreshSucIcon =
                UIBitmapUtils.getColorImage(TESResources.getBitmap("uifw_recycler_refresh_suc"), mColor);
        mPullDownToRefreshFailIcon =
                UIBitmapUtils.getColorImage(TESResources.getBitmap("uifw_recycler_refresh_fail"), mColor);
    }

    /**
     * Background and tips colours start from the theme; BALL_COLOR_DEFAULT replaces all three
     * colours with the native variants. A type outside the switch, including BALL_COLOR_CUSTOM,
     * keeps the previous ball colour.
     */
    public void setRefreshBallColor(int colorType)
    {
        mColorType = colorType;
        refresh_bg_color = TESResources.getColor("uifw_theme_refresh_bg");

        mTipsBgColor = TESResources.getColor("uifw_theme_refresh_tips_bg");
        switch (mColorType)
        {
            case BALL_COLOR_DEFAULT:
            {
                mColor = TESResources.getColor("uifw_theme_refresh_ball_loading_header");
                refresh_bg_color = TESResources.getColor("uifw_theme_refresh_bg_native");
                mTipsBgColor = TESResources.getColor("uifw_theme_refresh_tips_bg_native");
            }
            break;
            case BALL_COLOR_RED:
            {
                mColor = TESResources.getColor("uifw_theme_refresh_ball_red");
            }
            break;
            case BALL_COLOR_GREEN:
            {
                mColor = TESResources.getColor("uifw_theme_refresh_ball_green");
            }
            break;
            case BALL_COLOR_YELLOW:
            {
                mColor = TESResources.getColor("uifw_theme_refresh_ball_yellow");
            }
            break;
        }
        for (int i = 0; i < BALL_COUNT; i++)
        {
            mBalls[i].setInitialColor(mColor);
        }

        mPullDownToRefreshSucIcon =
                UIBitmapUtils.getColorImage(TESResources.getBitmap("uifw_recycler_refresh_suc"), mColor);
        mPullDownToRefreshFailIcon =
                UIBitmapUtils.getColorImage(TESResources.getBitmap("uifw_recycler_refresh_fail"), mColor);
    }

    public QBRefreshHeader(RefreshableCallback cb)
    {
        this(cb, true);
    }

    /**
     * The texts are measured and the balls created before setRefreshBallColor runs, because it
     * loops over mBalls. The toast starts hidden at -CONTENT_HEIGHT, and those setters call
     * mCb.postInvalidate, so cb must not be null.
     */
    public QBRefreshHeader(RefreshableCallback cb, boolean hasBlackTheme)
    {
        mCb = cb;
        gm = new UIGdiMeasure();
        gm.setFontSize(UIResourceDimen.dip2px(12));
        gm.getStringWidthHeight(mPullDownToRefreshTextSuc, mPullDownToRefreshTextSucTextSize);
        gm.getStringWidthHeight(mPullDownToRefreshTextFail, mPullDownToRefreshTextFailTextSize);

        mBalls = new AnimatingBall[BALL_COUNT];
        for (int i = 0; i < BALL_COUNT; i++)
        {
            mBalls[i] = new AnimatingBall(this, i);
        }

        setRefreshBallColor(BALL_COLOR_DEFAULT);

        setRefreshToastOffsetY(-CONTENT_HEIGHT);
        setRefreshToastAlpha(1f);

        // The show animator moves the offset to 0 while alpha rises from 0.5 to 1 over 200 ms; the
        // property names match the getter and setter pairs at the end of the class.
        QBPropertyValuesHolder refreshToastOffsetH2 = QBPropertyValuesHolder.ofFloat("refreshToastOffsetY", 0);

        QBPropertyValuesHolder refreshToastAlphaH2 = QBPropertyValuesHolder.ofFloat("refreshToastAlpha", 0.5f, 1f);

        showAnimator =
                (QBObjectAnimator) QBObjectAnimator.ofPropertyValuesHolder(QBRefreshHeader.this, refreshToastOffsetH2,
                        refreshToastAlphaH2);
        showAnimator.setDuration(200);
        showAnimator.setEvaluator(new QBFloatEvaluator());
        showAnimator.setInterpolator(new CurvedInterpolator(2));

        // The hide animator reverses the show: the offset goes back to -CONTENT_HEIGHT and alpha
        // falls to 0.5, on a different curve.
        QBPropertyValuesHolder refreshToastOffsetH1 = QBPropertyValuesHolder.ofFloat("refreshToastOffsetY", -CONTENT_HEIGHT);

        QBPropertyValuesHolder refreshToastAlphaH1 = QBPropertyValuesHolder.ofFloat("refreshToastAlpha", 1f, 0.5f);

        hideAnimator =
                (QBObjectAnimator) QBObjectAnimator.ofPropertyValuesHolder(QBRefreshHeader.this, refreshToastOffsetH1,
                        refreshToastAlphaH1);
        hideAnimator.setDuration(200);
        hideAnimator.setEvaluator(new QBFloatEvaluator());
        hideAnimator.setInterpolator(new CurvedInterpolator(3));
    }

    public void onSwitchSkin()
    {
        // Custom colours were given explicitly, so a skin change leaves them alone.
        if (mColorType != BALL_COLOR_CUSTOM)
        {
            setRefreshBallColor(mColorType);
        }
    }

    public void onDraw(Canvas canvas)
    {
        int restoreCount = canvas.save();
        mPaint.setColor(refresh_bg_color);
        // The strip is as tall as the pull: an offset of -150 fills rows 0 to 150, and a zero or
        // positive offset gives an empty rectangle.
        canvas.drawRect(0, 0, mCb.getWidth(), -mCb.getOffsetY(), mPaint);

        // Centres a span of two ball sizes plus two BALL_MARGIN_H gaps; each ball gets this start
        // and the current offset.
        int startX = (mCb.getWidth() - 2 * AnimatingBall.BALL_SIZE - 2 * BALL_MARGIN_H) / 2;
        // In the success and failed states the toast takes the place of the balls; NOTCARE still
        // draws them.
        if (mRefreshState != REFRESH_STATE_FAILED && mRefreshState != REFRESH_STATE_SUCCESSS)
        {
            for (int i = 0; i < mBalls.length; i++)
            {
                mBalls[i].draw(canvas, mCb.getOffsetY(), Integer.MAX_VALUE, startX);
            }
        }

        // The toast is skipped entirely while fully hidden. Its layer alpha maps 0.5..1 onto
        // 127..255.
        if (mRefreshToastOffsetY > -CONTENT_HEIGHT)
        {
            int restoreCount2 =
                    canvas.saveLayerAlpha(0, mRefreshToastOffsetY, mCb.getWidth(), CONTENT_HEIGHT,
                            (int) (mRefreshToastAlpha * 255), Canvas.ALL_SAVE_FLAG);
            // Translating and then clipping lets the toast draw in local coordinates
            // 0..CONTENT_HEIGHT, so it slides down as the offset moves toward 0.
            canvas.translate(0, mRefreshToastOffsetY);
            canvas.clipRect(0, 0, mCb.getWidth(), CONTENT_HEIGHT);
            canvas.drawColor(mTipsBgColor);
            String text = "";

            if (!TextUtils.isEmpty(mCustomCompleteText))
            {
                text = mCustomCompleteText;

            } else
            {
                if (isSuccess)
                {
                    text = mPullDownToRefreshTextSuc;
                } else
                {
                    text = mPullDownToRefreshTextFail;
                }
            }

            // While custom text is set, both size holders contain its measurement, so either
            // branch gives the right size.
            int textWidth =
                    (!isSuccess ? mPullDownToRefreshTextFailTextSize.mWidth : mPullDownToRefreshTextSucTextSize.mWidth);

            int textHeight =
                    (!isSuccess ? mPullDownToRefreshTextFailTextSize.mHeight : mPullDownToRefreshTextSucTextSize.mHeight);

            mPaint.setTextSize(UIResourceDimen.dip2px(12));
            mPaint.setColor(mColor);
            // Integer division: if CONTENT_HEIGHT is 108 px and textHeight is 36, the text starts
            // at 36.
            float textStartY = (CONTENT_HEIGHT - textHeight) / 2;

            if (mShowRefreshIcon)
            {
                int iconCount = canvas.save();
                Drawable icon = !isSuccess ? mPullDownToRefreshFailIcon : mPullDownToRefreshSucIcon;
                // Centres icon, gap and text as one group: width 1080, icon 48, gap 12 and text
                // 200 give (1080-260)/2 = 410, so the text starts at 410+48+12 = 470.
                int iconStartX =
                        (mCb.getWidth() - icon.getIntrinsicWidth() - mPullDownToRefreshDistanceBetweenIconText - textWidth) / 2;
                int iconStartY = (CONTENT_HEIGHT - icon.getIntrinsicHeight()) / 2;
                icon.setBounds(iconStartX, iconStartY, iconStartX + icon.getIntrinsicWidth(),
                        iconStartY + icon.getIntrinsicHeight());
                icon.draw(canvas);
                // The icon save is restored before the text is drawn, so the text uses the layer's
                // translation and clip.
                canvas.restoreToCount(iconCount);
                UIStringUtils.drawText(canvas, mPaint,
                        iconStartX + icon.getIntrinsicWidth() + mPullDownToRefreshDistanceBetweenIconText, textStartY, text);
            } else
            {
                float textStartX = (mCb.getWidth() - textWidth) / 2;
                UIStringUtils.drawText(canvas, mPaint, textStartX, textStartY, text);
            }
            canvas.restoreToCount(restoreCount2);

        }
        canvas.restoreToCount(restoreCount);

    }

    public boolean isInRefreshArea()
    {
        int totalHeight = mCb.getTotalHeight();
        // True while the list is pulled past its top, or while the callback's height exceeds its
        // total height.
        return mCb.getOffsetY() < 0 || mCb.getHeight() > totalHeight;
    }

    /**
     * Returns true when it set a state. In the refresh area with overscroll disabled, it changes
     * nothing and returns false. Reaching PULLING or WAIT from REFRESH_STATE_ING stops the balls
     * through setRefreshState.
     */
    public boolean onScrolled()
    {
        if (isInRefreshArea())
        {
            if (mCb.getOverScrollEnabled())
            {
                setRefreshState(REFRESH_STATE_PULLING);
                return true;
            }
        } else
        {
            setRefreshState(REFRESH_STATE_WAIT);
            return true;
        }
        return false;
    }

    /**
     * Handles release only when the system handles overscroll and the list is in the refresh area.
     * With mContentheight 120, a release at offset -150 scrolls to 120 and refreshes when the
     * scroll ends, and a release at -80 collapses to the top. Returns true to consume the release
     * while pulling or refreshing.
     */
    public boolean onUpAction(boolean systemHandleOverScroll)
    {
        if (!systemHandleOverScroll)
        {
            return false;
        }

        if (!isInRefreshArea())
        {
            return false;
        }

        if (mRefreshState == REFRESH_STATE_PULLING)
        {
            if (mCb.getOffsetY() < -mContentheight)
            {
                mCb.scrollToShowHeader(mContentheight, new OnScrollFinishListener()
                {

                    @Override
                    public void onScrollFinished()
                    {
                        setRefreshState(REFRESH_STATE_ING);
                    }
                });
                // SETTLING marks the scroll in progress; the listener later moves the state to
                // ING, which starts the balls and calls onRefresh.
                setRefreshState(REFRESH_STATE_SETTLING);
            } else
            {
                mCb.scrollToTop(new OnScrollFinishListener()
                {

                    @Override
                    public void onScrollFinished()
                    {
                        setRefreshState(REFRESH_STATE_WAIT);
                    }
                });
                setRefreshState(REFRESH_STATE_SETTLING);
            }
            return true;
        }
        if (mRefreshState == REFRESH_STATE_ING)
        {

            return true;
        }
        return false;
    }

    public boolean isRefreshing()
    {
        // The result states count as refreshing because the toast is still up and the header still
        // open; WAIT, PULLING and SETTLING do not.
        return mRefreshState == REFRESH_STATE_ING
                || mRefreshState == REFRESH_STATE_FAILED
                || mRefreshState == REFRESH_STATE_SUCCESSS
                || mRefreshState == REFRESH_STATE_NOTCARE;
    }

    /**
     * Ignored unless idle. The immediate path jumps to the header height and enters ING at once;
     * otherwise the state settles and ING follows the scroll.
     */
    public void startRefresh(boolean immediately)
    {
        if (mRefreshState == REFRESH_STATE_WAIT)
        {
            if (immediately)
            {
                mCb.scrollToShowHeaderAtOnce(mContentheight);
                setRefreshState(REFRESH_STATE_ING);
            } else
            {
                mCb.scrollToShowHeader(mContentheight, new OnScrollFinishListener()
                {

                    @Override
                    public void onScrollFinished()
                    {
                        setRefreshState(REFRESH_STATE_ING);
                    }
                });
                setRefreshState(REFRESH_STATE_SETTLING);
            }
        }
    }

    public void completeRefresh(int refreshResult)
    {
        // Default completion: no custom text, icon shown, toast kept for 1200 ms.
        completeRefresh(refreshResult, null, true, 1200);
    }

    /**
     * Runs after the stay delay. It hides the toast, or hides at once for NOTCARE (judged by the
     * state when this runs), since no toast was shown then. Afterwards it restores the default
     * texts and their measurements and the icon flag. Moving to SETTLING from a result state
     * scrolls to the top and ends in WAIT.
     */
    private Runnable mStayRunnable = new Runnable() {
        public void run() {
            hideToast(new Runnable() {
                public void run() {
                    QBRefreshHeader.this.mCustomCompleteText = null;
                    QBRefreshHeader.this.gm.getStringWidthHeight(QBRefreshHeader.this.mPullDownToRefreshTextSuc, QBRefreshHeader.this.mPullDownToRefreshTextSucTextSize);
                    QBRefreshHeader.this.gm.getStringWidthHeight(QBRefreshHeader.this.mPullDownToRefreshTextFail, QBRefreshHeader.this.mPullDownToRefreshTextFailTextSize);
                    QBRefreshHeader.this.mShowRefreshIcon = true;
                    QBRefreshHeader.this.setRefreshState(REFRESH_STATE_SETTLING);
                }
            }, QBRefreshHeader.this.mRefreshState == REFRESH_STATE_NOTCARE);
        }
    };

    /**
     * Stops only the ball animators; the state is not changed.
     */
    public void stopRefresh(){
        for(AnimatingBall ball:mBalls){
            ball.stopAllAnimators();
        }
    }

    /**
     * Acts only while refreshing. Custom text is measured into both size holders so onDraw centres
     * it whichever result applies. A result outside the three constants leaves the state as ING.
     */
    public void completeRefresh(final int refreshResult, String customCompleteText, boolean needRefreshIcon,
            final long stayDuration)
    {
        if (mRefreshState == REFRESH_STATE_ING)
        {
            if (!TextUtils.isEmpty(customCompleteText))
            {
                mCustomCompleteText = customCompleteText;
                mShowRefreshIcon = needRefreshIcon;
                gm.getStringWidthHeight(mCustomCompleteText, mPullDownToRefreshTextSucTextSize);
                gm.getStringWidthHeight(mCustomCompleteText, mPullDownToRefreshTextFailTextSize);
            }

            // Header still visible: switch to the result state, which shows the toast for success
            // or failure, and schedule the stay runnable.
            if (mCb.getOffsetY() < 0)
            {

                if (refreshResult == REFRESH_RESULT_SUCCESSS)
                {
                    setRefreshState(REFRESH_STATE_SUCCESSS);
                    isSuccess = true;
                } else if (refreshResult == REFRESH_RESULT_FAILED)
                {
                    setRefreshState(REFRESH_STATE_FAILED);
                    isSuccess = false;
                } else if (refreshResult == REFRESH_RESULT_NOTCARE)
                {
                    setRefreshState(REFRESH_STATE_NOTCARE);

                }

                // Drops any earlier pending stay runnable and the host's pending scroll listener
                // first, so a late callback cannot undo the new result.
                mCb.removeCallbacksDelegate(mStayRunnable);

                mCb.removeOnScrollFinishListener();

                // NOTCARE has no toast to keep, so the stay runnable is posted with no delay.
                mCb.postDelayedDelegate(mStayRunnable, refreshResult == REFRESH_RESULT_NOTCARE ? 0 : stayDuration);

            } else
            {
                // The header has already been scrolled away, so the list jumps to the top and
                // leaving ING stops the balls.
                mCb.scrollToTopAtOnce();
                setRefreshState(REFRESH_STATE_WAIT);
            }

        }
    }

    void showToast()
    {
        // Both animators drive the same two properties, so the hide animator is cancelled before
        // the show animator starts.
        hideAnimator.cancel();

        showAnimator.start();
    }

    void hideToast(final Runnable endRunnable, boolean hideImmediately)
    {
        showAnimator.cancel();

        if (!hideImmediately)
        {
            // The listener removes itself on completion, so repeated hides do not pile up end
            // actions on the shared animator.
            hideAnimator.addListener(new QBAnimatorListenerAdapter()
            {

                @Override
                public void onAnimationEnd(QBAnimator animation)
                {
                    if (endRunnable != null)
                    {
                        endRunnable.run();
                    }
                    hideAnimator.removeListener(this);
                    super.onAnimationEnd(animation);
                }

            });

            hideAnimator.start();

        } else
        {
            // The immediate path runs endRunnable synchronously and leaves the offset and alpha
            // untouched.
            if (endRunnable != null)
            {
                endRunnable.run();
            }
        }

    }

    private void setRefreshState(int refreshState)
    {
        // Setting the current state again is a no-op; otherwise the side effects below are chosen
        // by the state being left.
        if (refreshState != mRefreshState)
        {
            switch (mRefreshState)
            {
                case REFRESH_STATE_WAIT:
                case REFRESH_STATE_SETTLING:
                {
                    if (refreshState == REFRESH_STATE_ING)
                    {
                        for (int i = 0; i < mBalls.length; i++)
                        {
                            mBalls[i].animateRefresh();
                        }
                        // The state is set before onRefresh and the method returns, so the host
                        // sees ING during its callback.
                        mRefreshState = refreshState;
                        mCb.onRefresh();
                        return;
                    }
                }
                break;
                case REFRESH_STATE_ING:
                {
                    if (refreshState == REFRESH_STATE_SUCCESSS || refreshState == REFRESH_STATE_FAILED)
                    {
                        showToast();
                    }

                    // Leaving ING for any state stops the balls; only success or failure raises
                    // the toast.
                    stopRefresh();
                }
                break;
                case REFRESH_STATE_SUCCESSS:
                case REFRESH_STATE_FAILED:
                case REFRESH_STATE_NOTCARE:
                {
                    // A new pull during the result display hides the toast with animation and
                    // cancels the pending stay runnable.
                    if (refreshState == REFRESH_STATE_PULLING)
                    {
                        stopRefresh();
                        hideToast(null, false);
                        mCb.removeCallbacksDelegate(mStayRunnable);

                    } else if (refreshState == REFRESH_STATE_SETTLING)
                    {
                        stopRefresh();
                        // Settling from a result collapses the header and returns to WAIT when the
                        // scroll finishes.
                        mCb.scrollToTop(new OnScrollFinishListener()
                        {

                            @Override
                            public void onScrollFinished()
                            {
                                setRefreshState(REFRESH_STATE_WAIT);
                            }
                        });
                    }
                }
                break;
            }
            mRefreshState = refreshState;

        }
    }

    public float getRefreshToastOffsetY()
    {
        return mRefreshToastOffsetY;
    }

    /**
     * Each set posts an invalidate, so every animation frame redraws the toast.
     */
    public void setRefreshToastOffsetY(float refreshToastOffsetY)
    {
        mRefreshToastOffsetY = refreshToastOffsetY;
        mCb.postInvalidate();
    }

    public float getRefreshToastAlpha()
    {
        return mRefreshToastAlpha;
    }

    public void setRefreshToastAlpha(float refreshToastAlpha)
    {
        mRefreshToastAlpha = refreshToastAlpha;
        mCb.postInvalidate();

    }

    public boolean isRefreshHeaderShowing()
    {
        // True in every state except WAIT, including pulling and settling.
        return mRefreshState != REFRESH_STATE_WAIT;
    }

    /**
     * The balls were given this header as their callback, so their redraw requests are forwarded
     * to the host.
     */
    @Override
    public void postInvalidate()
    {
        mCb.postInvalidate();
    }

    /**
     * Restarts the ball animation while refreshing, without changing state or calling onRefresh
     * again.
     */
    public void restoreRefresh()
    {
        if (mRefreshState == REFRESH_STATE_ING)
        {
            for (int i = 0; i < mBalls.length; i++)
            {
                mBalls[i].animateRefresh();
            }
        }
    }
}
