/*
 * A LinearLayout that hands skin, background, mask, animation and extra drawing work to a
 * QBViewResourceManager created in each constructor. The setters setEnabled, setPressed,
 * setSelected and setVisibility notify the manager before the platform view changes. switchSkin
 * rebuilds the background, recurses into child views that implement QBViewInterface, then
 * refreshes decorations and the night-mode mask. dispatchDraw wraps the normal child drawing
 * between the manager's pre-draw, decoration and post-draw steps. The layout can also swallow
 * touches, drop one layout request when the manager signals it, and save and restore drawing-cache
 * flags for itself and its children.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.QBViewInterface;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIDeviceUtils;

/**
 * 基于Android LinearLayout的布局容器，支持换肤
 */
public class QBLinearLayout extends LinearLayout implements QBViewInterface
{

    protected QBViewResourceManager mQBViewResourceManager;

    /**
     * Once set by consumeTouchEvent, nothing in this class clears it; while it is set,
     * onTouchEvent returns true without calling the superclass.
     */
    private boolean mConsumeTouchEvent = false;

    private boolean mIsDrawingCacheEnable;

    /**
     * Drawing-cache flags of the children, indexed by child position at the last save; null when
     * that save found no children.
     */
    private boolean mChildrenDrawingCacheStatus[];

    public QBLinearLayout(Context context)
    {
        // Skin support is on by default; the XML constructors also always pass true.
        this(context, true);
    }

    public QBLinearLayout(Context context, boolean supportSkin)
    {
        super(context);
        ViewCompat.setDefaultLayotuDirection(this);
        mQBViewResourceManager = new QBViewResourceManager(this, supportSkin);
    }

    public QBLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ViewCompat.setDefaultLayotuDirection(this);
        mQBViewResourceManager = new QBViewResourceManager(this, true);
    }

    public QBLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        ViewCompat.setDefaultLayotuDirection(this);
        mQBViewResourceManager = new QBViewResourceManager(this, true);
    }

    public void setDividerIds(String dividerId, String dividerColorId)
    {
        mQBViewResourceManager.setDividerIds(dividerId, dividerColorId);
    }

    @Override
    public void setBackgroundNormalIds(String normalBgId, String normalBgColorId)
    {
        // Press and disable ids are left UNDEFINED with a disable alpha of 255, so only the normal
        // background and color ids are set.
        setBackgroundNormalPressDisableIds(normalBgId, normalBgColorId,
                QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED,
                QBViewResourceManager.UNDEFINED, 255);
    }

    @Override
    public void setBackgroundNormalPressIds(String normalBgId, String normalBgColorId,
            String pressBgId, String pressBgColorId)
    {
        setBackgroundNormalPressDisableIds(normalBgId, normalBgColorId, pressBgId, pressBgColorId,
                QBViewResourceManager.UNDEFINED, 255);
    }

    @Override
    public void setBackgroundNormalPressDisableIds(String backgroundNormalId,
            String backgroundNormalColorId, String backgroundPressId, String backgroundPressColorId,
            String backgroundDisableId, int backgroundDisableAlpha)
    {
        mQBViewResourceManager.setBackgroundNormalPressDisableIds(backgroundNormalId,
                backgroundNormalColorId, backgroundPressId, backgroundPressColorId,
                backgroundDisableId, backgroundDisableAlpha);
    }

    @Override
    public void switchSkin()
    {
        // The background state list is rebuilt only when the manager holds a standard background.
        if (mQBViewResourceManager.hasStandardBackground())
        {
            mQBViewResourceManager.buildBackgroundStateListDrawable();
        }

        int childCount = getChildCount();

        if (childCount > 0)
        {
            for (int i = 0; i < childCount; i++)
            {
                View child = getChildAt(i);
                // Children that do not implement QBViewInterface are skipped, and their own
                // descendants are not visited.
                if (child instanceof QBViewInterface)
                    ((QBViewInterface) child).switchSkin();
            }
        }

        mQBViewResourceManager.decorationsSwitchSkin();

        reFreshNightModeMask();
    }

    @Override
    public QBViewResourceManager getQBViewResourceManager()
    {
        return mQBViewResourceManager;
    }

    /**
     * 消费点击事件标记，添加这个标记后不会继续向父窗口传递点击事件
     */
    public void consumeTouchEvent()
    {
        mConsumeTouchEvent = true;
    }

    public void setOnDrawListener(QBOnDrawListener listener)
    {
        mQBViewResourceManager.mDrawListener = listener;
        // Clears the will-not-draw flag so the platform runs this layout's draw pass even with no
        // background.
        setWillNotDraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean result = true;
        if (!mConsumeTouchEvent)
        {
            result = super.onTouchEvent(event);
            // Below Jelly Bean the press state is re-checked: after the tap timeout on
            // ACTION_DOWN, and at once on any other action.
            if (UIDeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN)
            {
                if (MotionEvent.ACTION_DOWN == event.getAction())
                {
                    postDelayed(mCheckPressRunnable, ViewConfiguration.getTapTimeout());
                } else
                {
                    checkPress();
                }
            }
        }
        return result;
    }

    void checkPress()
    {
        // Acts only when the manager asks for press duplication; re-applying the current pressed
        // state goes through the overridden setPressed, which passes it to the manager again.
        if (mQBViewResourceManager.mDulplicatePressToChild)
        {
            if (isPressed())
            {
                setPressed(true);
            } else
            {
                setPressed(false);
            }
        }
    }

    private Runnable mCheckPressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            checkPress();
        }
    };

    private void enableMask(int color)
    {
        mQBViewResourceManager.setMaskColor(color);
    }

    private void disableMask()
    {
        mQBViewResourceManager.setMaskColor(Integer.MAX_VALUE);
    }

    @Override
    public void dispatchDraw(Canvas canvas)
    {
        try
        {
            // The order is manager pre-draw, children, decorations, then post-draw; an
            // IllegalArgumentException, other RuntimeException or StackOverflowError stops the
            // sequence and is ignored, so the later steps are skipped for that frame.
            mQBViewResourceManager.onPreDraw(canvas);
            super.dispatchDraw(canvas);
            mQBViewResourceManager.drawDecorations(canvas);
            mQBViewResourceManager.onPostDraw(canvas);
        } catch (IllegalArgumentException e)
        {

        } catch (RuntimeException e)
        {

        } catch (StackOverflowError e)
        {

        }
    }

    @Override
    public void setUseMaskForNightMode(boolean use)
    {
        mQBViewResourceManager.mUseMaskForNightMode = use;
        reFreshNightModeMask();
    }

    private void reFreshNightModeMask()
    {
        // When the manager's night-mode flag is off this does nothing, so a mask color set earlier
        // stays in place.
        if (mQBViewResourceManager.mUseMaskForNightMode )
        {
            if(!QBUIAppEngine.sIsDayMode)
                enableMask(0x80000000);
            else
                disableMask();
        }
    }

    public void setBackgroundAlpha(int alpha)
    {
        // Ignored unless the manager holds a standard background.
        if (mQBViewResourceManager.hasStandardBackground())
        {
            mQBViewResourceManager.setBackgroundAlpha(alpha);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        try {
            super.onDraw(canvas);
        } catch (IllegalArgumentException e) {

        } catch (RuntimeException e) {
        } 
    }

    @Override
    public void startShowAnimation()
    {
        // Uses a duration of 150 and the manager's default show color.
        startShowAnimation(150, QBViewResourceManager.DEFAULT_SHOW_COLOR);
    }

    @Override
    public void startShowAnimation(long duration, int maskColor)
    {
        mQBViewResourceManager.startShowAnimation(duration, maskColor);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The manager is updated before the platform state, both here and in the next three
        // setters.
        mQBViewResourceManager.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void setPressed(boolean pressed)
    {
        mQBViewResourceManager.setPressedAndSelected(pressed);
        super.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected)
    {
        mQBViewResourceManager.setPressedAndSelected(selected);
        super.setSelected(selected);
    }

    public void setVisibility(int visibility)
    {
        mQBViewResourceManager.onVisibilityChanged(visibility);
        super.setVisibility(visibility);
    }
    
    @Override
    public void setAnimation(Animation animation)
    {
        // A true result means the manager has taken the animation, so the platform animation is
        // not set.
        if (!mQBViewResourceManager.setAnimation(animation))
        {
            super.setAnimation(animation);
        }
    }

    @Override
    public void requestLayout()
    {
        // The null check covers calls made during the superclass constructor, before the manager
        // field is assigned.
        if (null != mQBViewResourceManager)
        {
            if (mQBViewResourceManager.mEateRequestLayout)
            {
                // The flag is one-shot: one request is dropped and the flag is cleared, so the
                // next request reaches the superclass.
                mQBViewResourceManager.mEateRequestLayout = false;
                return;
            }
        }
        super.requestLayout();
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled)
    {
        super.setChildrenDrawingCacheEnabled(enabled);
    }

    @Override
    public void saveDrawingCacheStatus()
    {
        mIsDrawingCacheEnable = isDrawingCacheEnabled();
        int childCount = getChildCount();
        if (childCount > 0)
        {
            // The array is reused when the child count is unchanged and reallocated otherwise.
            if (mChildrenDrawingCacheStatus == null
                    || mChildrenDrawingCacheStatus.length != childCount)
            {
                mChildrenDrawingCacheStatus = new boolean[childCount];
            }

            for (int i = 0; i < childCount; ++i)
            {
                View child = getChildAt(i);
                mChildrenDrawingCacheStatus[i] = child.isDrawingCacheEnabled();
            }
        } else
        {
            mChildrenDrawingCacheStatus = null;
        }
    }

    @Override
    public void restoreDrawingCacheStatus()
    {
        setDrawingCacheEnabled(mIsDrawingCacheEnable);
        int childCount = getChildCount();
        // Child flags are restored only when the child count still equals the saved length; for
        // example, saving with 3 children and restoring with 4 resets only this layout's own flag.
        if (mChildrenDrawingCacheStatus != null
                && mChildrenDrawingCacheStatus.length == childCount)
        {
            for (int i = 0; i < childCount; ++i)
            {
                View view = getChildAt(i);
                view.setDrawingCacheEnabled(mChildrenDrawingCacheStatus[i]);
            }
        }
    }

}
