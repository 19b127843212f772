/*
 * A ScrollView whose background, decorations and night mask come from a QBViewResourceManager, set
 * up the same way as the other widgets that take resource ids. overScrollBy chooses the
 * over-scroll limit for each scroll step from its direction and from whether a finger is moving
 * it. switchSkin rebuilds this view's own background, then passes the switch on to each direct
 * child that implements QBViewInterface.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ScrollView;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.QBViewInterface;

/**
 * A skinnable ScrollView. While a finger drags it, its content may be pulled past the top
 * ("up" drag-out) or past the bottom ("down" drag-out) by up to a quarter of its height and springs
 * back on release; each can be turned off.
 */
public class QBScrollView extends ScrollView implements QBViewInterface {
    protected QBViewResourceManager mQBViewResourceManager;

    /**
     * Both drag-outs are allowed until they are switched off.
     */
    private boolean mUpDragOutSizeEnable = true;
    private boolean mDownDragOutSizeEnable = true;
    private boolean mIsDrawingCacheEnable;

    public QBScrollView(Context context) {
        this(context, true);
    }

    public QBScrollView(Context context, boolean supportSkin) {
        super(context);
        mQBViewResourceManager = new QBViewResourceManager(this, supportSkin);
    }

    public void setUpDragOutSizeEnable(boolean enable) {
        mUpDragOutSizeEnable = enable;
    }

    public void setDownDragOutSizeEnable(boolean enable) {
        mDownDragOutSizeEnable = enable;
    }

    /**
     * The side is taken from where this step would land. For example, with scrollRangeY 1200,
     * scrollY 10 and deltaY -30, newScrollY is -20, so the up flag decides. A step landing between
     * 0 and scrollRangeY is always allowed.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        int newScrollY = scrollY + deltaY;
        boolean allowed;
        if (newScrollY < 0) {
            allowed = mUpDragOutSizeEnable;
        } else if (newScrollY > scrollRangeY) {
            allowed = mDownDragOutSizeEnable;
        } else {
            allowed = true;
        }
        int overScrollY;
        if (!allowed) {
            // A limit of 0 stops the content at that edge.
            overScrollY = 0;
        } else if (isTouchEvent) {
            // While a finger drags, the limit is a quarter of the height, using integer division:
            // an 801 px tall view allows 200 px.
            overScrollY = getHeight() / 4;
        } else {
            // Other scrolls, such as flings, keep the limit that ScrollView passed in.
            overScrollY = maxOverScrollY;
        }
        // ScrollView does the clamping and the over-scroll callback using the chosen limit.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                overScrollY, isTouchEvent);
    }

    @Override
    public QBViewResourceManager getQBViewResourceManager() {
        return mQBViewResourceManager;
    }

    @Override
    public void setBackgroundNormalIds(String normalId, String normalColorId) {
        // Only a normal-state background: the press and disable ids are UNDEFINED, and the disable
        // alpha is 255.
        setBackgroundNormalPressDisableIds(normalId, normalColorId, QBViewResourceManager.UNDEFINED,
                QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 255);
    }

    @Override
    public void setBackgroundNormalPressIds(String normalId, String normalColorId, String pressId,
            String pressColorId) {
        setBackgroundNormalPressDisableIds(normalId, normalColorId, pressId, pressColorId,
                QBViewResourceManager.UNDEFINED, 255);
    }

    @Override
    public void setBackgroundNormalPressDisableIds(String normalId, String normalColorId, String pressId,
            String pressColorId, String disableId, int disableAlpha) {
        // All three background setters end in this call to the manager.
        mQBViewResourceManager.setBackgroundNormalPressDisableIds(normalId, normalColorId, pressId, pressColorId,
                disableId, disableAlpha);
    }

    @Override
    public void switchSkin() {
        // Only a background the manager built from ids gets rebuilt.
        if (mQBViewResourceManager.hasStandardBackground()) {
            mQBViewResourceManager.buildBackgroundStateListDrawable();
        }
        // Only direct children are switched here, so deeper views get the switch only through a
        // child that passes it on.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof QBViewInterface) {
                ((QBViewInterface) child).switchSkin();
            }
        }
        mQBViewResourceManager.decorationsSwitchSkin();
        reFreshNightModeMask();
    }

    @Override
    public void setUseMaskForNightMode(boolean use) {
        // Setting the flag refreshes the mask immediately, so the current day or night mode takes
        // effect right away.
        mQBViewResourceManager.mUseMaskForNightMode = use;
        reFreshNightModeMask();
    }

    private void reFreshNightModeMask() {
        // While the flag is off, the mask colour is left as it is.
        if (mQBViewResourceManager.mUseMaskForNightMode) {
            if (!QBUIAppEngine.sIsDayMode) {
                mQBViewResourceManager.setMaskColor(QBViewResourceManager.NIGHT_MODE_MASK_COLOR);
            } else {
                mQBViewResourceManager.setMaskColor(Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void startShowAnimation() {
        startShowAnimation(QBViewResourceManager.DEFAULT_SHOW_DURATION, QBViewResourceManager.DEFAULT_SHOW_COLOR);
    }

    @Override
    public void startShowAnimation(long duration, int color) {
        mQBViewResourceManager.startShowAnimation(duration, color);
    }

    @Override
    public void saveDrawingCacheStatus() {
        // The saved value is kept until restoreDrawingCacheStatus. Without an earlier save, the
        // restore turns the cache off.
        mIsDrawingCacheEnable = isDrawingCacheEnabled();
    }

    @Override
    public void restoreDrawingCacheStatus() {
        setDrawingCacheEnabled(mIsDrawingCacheEnable);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The order is manager pre-draw, then the children, then decorations over them, then
        // post-draw.
        mQBViewResourceManager.onPreDraw(canvas);
        super.dispatchDraw(canvas);
        mQBViewResourceManager.drawDecorations(canvas);
        mQBViewResourceManager.onPostDraw(canvas);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The manager gets the new state before ScrollView's own state changes.
        mQBViewResourceManager.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Pressed goes through the manager's combined pressed-and-selected call.
        mQBViewResourceManager.setPressedAndSelected(pressed);
        super.setPressed(pressed);
    }

    @Override
    public void requestLayout() {
        // When the manager has set mEateRequestLayout, exactly one request is dropped and the flag
        // is cleared. The null check sends calls made before the manager exists straight to
        // ScrollView.
        if (mQBViewResourceManager != null && mQBViewResourceManager.mEateRequestLayout) {
            mQBViewResourceManager.mEateRequestLayout = false;
            return;
        }
        super.requestLayout();
    }
}
