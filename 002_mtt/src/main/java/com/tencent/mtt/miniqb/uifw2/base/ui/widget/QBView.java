/*
 * A custom Android View that hands background, skin, mask, decoration, divider, corner-icon and
 * show-animation work to a QBViewResourceManager built in the constructor. Each state change
 * (enabled, pressed, selected, visibility) goes to the manager before the framework sees it, and
 * setAnimation goes to the framework only when the manager does not take it. Drawing wraps
 * super.onDraw between the manager's pre-draw, decoration and post-draw steps. Night mode can use
 * a half-transparent black mask chosen from the global day/night flag. Below Jelly Bean, touch
 * handling re-runs a press check after the tap timeout.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.QBViewInterface;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIDeviceUtils;

public class QBView extends View implements QBViewInterface
{
    /**
     * Filled by saveDrawingCacheStatus and written back by restoreDrawingCacheStatus, so a caller
     * can change the drawing cache and then undo it.
     */
    private boolean mIsDrawingCacheEnable;

    public QBView(Context context) 
    {
        // Skin support is on by default.
        this(context, true);
    }
    
    public QBView(Context context, boolean needSkin)
    {
        super(context);
        ViewCompat.setDefaultLayotuDirection(this);
        // Every other method uses this manager; requestLayout checks it for null, since an
        // override reached from inside the View constructor would see this field still unset.
        mQBViewResourceManager = new QBViewResourceManager(this, needSkin);

    }

    public void enablePressGradient(boolean enable)
    {
        mQBViewResourceManager.enablePressGradient(enable);
    }
    
    public void deleteSelectedBg()
    {
        mQBViewResourceManager.deleteSelectedBg();
    }
    
    /**
     * Posted on ACTION_DOWN below Jelly Bean so the press check runs once the tap timeout has
     * passed.
     */
    private Runnable mCheckPressRunnable = new Runnable() {
        @Override
        public void run() {
            checkPress();
        }
    };
    
    protected QBViewResourceManager mQBViewResourceManager;
    
    @Override
    public void setBackgroundNormalIds(String normal_id, String normal_color_id)
    {
        // Press and disable resources are UNDEFINED, and the disable alpha is 255, fully opaque.
        setBackgroundNormalPressDisableIds(normal_id, normal_color_id,
                QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED,
                QBViewResourceManager.UNDEFINED, 255);
    }
    
    @Override
    public void setBackgroundNormalPressIds(String normal_id, String normal_color_id,
            String press_id, String press_color_id)
    {
        setBackgroundNormalPressDisableIds(normal_id, normal_color_id,
                press_id, press_color_id,
                QBViewResourceManager.UNDEFINED, 255);
    }
    
    
    @Override
    public void setBackgroundNormalPressDisableIds(String normal_id, String normal_color_id,
            String press_id, String press_color_id,
            String disable_id, int disable_alpha)
    {
        mQBViewResourceManager.setBackgroundNormalPressDisableIds(normal_id, normal_color_id, 
                press_id, press_color_id, disable_id, disable_alpha);
    }
    
    @Override
    public void switchSkin()
    {    
        // Rebuilds the background for the new skin, then the decorations, then applies the night
        // mask again, because the day/night flag may have changed with the skin.
        mQBViewResourceManager.buildBackgroundStateListDrawable();
        if (mQBViewResourceManager.hasStandardBackground())
        {
            mQBViewResourceManager.buildBackgroundStateListDrawable();
        }
        mQBViewResourceManager.decorationsSwitchSkin();
        reFreshNightModeMask();
    }
    
    public QBViewResourceManager getQBViewResourceManager()
    {
        return mQBViewResourceManager;
    }
    
    protected void enableMask(int maskColor)
    {
        mQBViewResourceManager.setMaskColor(maskColor);
    }
    
    protected void disableMask()
    {
        // Passes Integer.MAX_VALUE rather than the 0x80000000 color that reFreshNightModeMask uses
        // for night mode.
        mQBViewResourceManager.setMaskColor(Integer.MAX_VALUE);
    }
    
    protected void onDraw(Canvas canvas)
    {   
        // Exceptions thrown while drawing are swallowed, so that frame may be left partly drawn.
        try{
            mQBViewResourceManager.onPreDraw(canvas);
            super.onDraw(canvas);
            // Decorations are drawn after the view's own content, so they sit on top of it;
            // onPostDraw runs last.
            mQBViewResourceManager.drawDecorations(canvas);
            mQBViewResourceManager.onPostDraw(canvas);
        }catch(IllegalArgumentException e){
        }catch(RuntimeException e){
        }    
    }
    
    /**
     * Lets subclasses draw only the base View content, without the manager's steps; the call to
     * onDraw is made directly, hence the lint suppression.
     */
    @SuppressLint("WrongCall")
    protected void superOnDraw(Canvas canvas)
    { 
        super.onDraw(canvas);
    }
    
    /**
     * 让夜间模式使用叠加半透黑色蒙层的方式
     */
    public void setUseMaskForNightMode(boolean isUse)
    {   
        mQBViewResourceManager.mUseMaskForNightMode = isUse;
        reFreshNightModeMask();    
    }
    
    private void reFreshNightModeMask()
    {
        // When mask mode is off, the current mask is left as it is.
        if(mQBViewResourceManager.mUseMaskForNightMode)
        {
            if(!QBUIAppEngine.sIsDayMode)
            { 
                // 0x80000000 is ARGB black with alpha 0x80, about half opacity.
                enableMask(0x80000000);          
            } else {
                disableMask();   
            }
        }
    }

    public void setOnDrawListener(QBOnDrawListener dl)
    {
        mQBViewResourceManager.mDrawListener = dl;
        // Without this, a View with no background may skip onDraw, and the listener would never be
        // reached.
        setWillNotDraw(false);
    }
    
    protected void dispatchDraw(Canvas canvas) 
    {   
        try{
            super.dispatchDraw(canvas);
        }catch(IllegalArgumentException e){
        }catch(RuntimeException e){
        }   
    }
    
    public void setDividerIds(String bottom_divider_id,
            String right_divider_id)
    {
        mQBViewResourceManager.setDividerIds(bottom_divider_id, right_divider_id);
    }
    
    public void setBackgroundAlpha(float alpha)
    {
        if (mQBViewResourceManager.hasStandardBackground())
        {
            // Maps 0..1 to 0..255 by truncation; for example 0.5 gives 127. Nothing changes unless
            // the view has a standard background.
            mQBViewResourceManager.setBackgroundAlpha((int)(alpha*255));
        }    
    }
    
    public void startShowAnimation()
    {
        // Defaults to 150 ms with the manager's default color.
        startShowAnimation(150L, QBViewResourceManager.DEFAULT_SHOW_COLOR);
    }
    
    public void startShowAnimation(long duration, int color)
    {
        mQBViewResourceManager.startShowAnimation(duration, color);
    }
    
    @Override
    public void setEnabled(boolean enabled) 
    {  
        mQBViewResourceManager.setEnabled(enabled);
        super.setEnabled(enabled);  
    }
    
    @Override
    public void setPressed(boolean pressed) 
    {
        mQBViewResourceManager.setPressedAndSelected(pressed);
        super.setPressed(pressed);
    }
    
    public void setSelected(boolean selected)
    {
        mQBViewResourceManager.setPressedAndSelected(selected);
        super.setSelected(selected);
    }

    @Override
    public void setVisibility(int visibility)
    {
        mQBViewResourceManager.onVisibilityChanged(visibility);
        super.setVisibility(visibility);
    }
    
    @Override
    public void setAnimation(Animation animation)
    {
        // The manager returns true when it takes the animation itself; only otherwise does the
        // base View get it.
        if(!mQBViewResourceManager.setAnimation(animation))
        {
            super.setAnimation(animation);    
        }
    }
    
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean value = super.onTouchEvent(event);
        if (UIDeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // On ACTION_DOWN the check waits for the tap timeout; every other action checks at
                // once.
                postDelayed(mCheckPressRunnable, ViewConfiguration.getTapTimeout());
            }
            else
            {
                checkPress();
            }        
        }
        
        return value;
    }
    
    void checkPress()
    {
        // Only when this flag is set does it re-apply the current isPressed value through
        // setPressed, which also passes it to the manager.
        if(mQBViewResourceManager.mDulplicatePressToChild)
        {
        	if (isPressed())
            {
                setPressed(true);
            }
            else
            {
                setPressed(false);
            }
        }
    }
    
    public void setNeedTopRightIcon(boolean bNeed)
    {
        setNeedTopRightIcon(bNeed, null);
    }

    public void setNeedTopRightIcon(boolean bNeed, String title)
    {
        // Integer.MAX_VALUE offsets, arrow direction 0 and icon type 1 are the defaults that the
        // shorter overloads fill in.
        setNeedtopRightIcon(bNeed, title, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
    
    public void setNeedtopRightIcon(boolean bNeed, String title, int leftoffset, int topoffset)
    {
        setNeedtopRightIcon(bNeed, title, leftoffset, topoffset, 0);
    }
    
    public void setNeedtopRightIcon(boolean bNeed, String title, int leftoffset, int topoffset, int preferenceArrowDirection)
    {
        setNeedtopRightIcon(bNeed, title, leftoffset, topoffset, preferenceArrowDirection, (byte) 1);
    }
    
    public void setNeedtopRightIcon(boolean bNeed, String title, int leftoffset, int topoffset, int 
preferenceArrowDirection, byte icontype)
    {
        mQBViewResourceManager.setNeedtopRightIcon(bNeed, title, leftoffset, topoffset, preferenceArrowDirection, icontype); 
    }
    
    @Override
	public void requestLayout()
	{
        // mEateRequestLayout is one-shot: it swallows exactly one layout request and then clears,
        // so the next request goes through.
        if(mQBViewResourceManager != null && mQBViewResourceManager.mEateRequestLayout)
        {
            mQBViewResourceManager.mEateRequestLayout = false;
        }else{
            super.requestLayout();
        }
                				
	}
    
    @Override
    public void saveDrawingCacheStatus()
    {
    	mIsDrawingCacheEnable = isDrawingCacheEnabled();
    }
   
    @Override
    public void restoreDrawingCacheStatus()
    {
        setDrawingCacheEnabled(mIsDrawingCacheEnable);
    }
}
