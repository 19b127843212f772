/*
 * A FrameLayout row for the editable recycler view. It can hold a check box that starts hidden and
 * a content view that fills the row, and it draws a colored divider strip along its bottom edge.
 * Switches into and out of edit mode go either to overridable default methods or to the holder's
 * content holder. Touch input is dropped while mTouchEnabled is false, which setEnabled keeps in
 * step. Every ACTION_UP that reaches this row is reported to the parent recycler view. Horizontal
 * scroll checks depend on the content view's translation and on whether swipe delete is allowed.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.QBDragEvent;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.RecyclerView;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIDeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.CanScrollChecker;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;

/**
 * recyclerview的Item
 *
 * 支持check的View
 */
public class QBRecyclerViewItem extends QBFrameLayout implements CanScrollChecker.CanScrollInterface {

    //复选框的id
    public static final int CHECKBOX_ID = 100001;
    //定制化view的id
    public static final int CUSTOMERVIEW_ID = 100002;
    //内容view的id
    public static final int CONTENTVIEW_ID = 100003;
    protected static final int DIVIDER_ID = 100004;

    public static final int ANIMATION_DURAING = 150;
    /**
     * An EXACTLY spec carrying the largest int size, used only as the starting value of
     * mLastWidthSpec and mLastHeightSpec.
     */
    static final int NO_MEASURESPEC = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.EXACTLY);

    public View mCustomerView;
    public View mContentView;
    public QBCheckBox mCheckBox;
    protected Drawable mDividerDrawable;

    protected boolean mPreAnimated;
    boolean mEatLayoutRequired;
    ViewTreeObserver.OnPreDrawListener mLayoutListener;
    boolean mLayoutListenerPosted;
    public QBRecyclerView.QBViewHolder mHolder;

    protected RecyclerView mParentRecyclerView;
    boolean mTouchEnabled = true;
    protected QBRecyclerView.DividerInfo mDividerInfo;

    public int id;

    public QBRecyclerViewItem(Context context, RecyclerView recyclerView, boolean supportSkin) {
        super(context, supportSkin);
        // On SDK levels below Honeycomb, animation drawing cache is switched off for this group.
        if (UIDeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
            setAnimationCacheEnabled(false);
        }
        mParentRecyclerView = recyclerView;
    }

    public QBRecyclerView.DividerInfo getDividerInfo() {
        return mDividerInfo;
    }

    public int getDividerHeight() {
        return mDividerInfo == null ? 0 : mDividerInfo.mDividerHeight;
    }

    public QBRecyclerViewItem(Context context, RecyclerView recyclerView) {
        this(context, recyclerView, true);
    }

    /**
     * 创建CheckBox
     */
    public void addCheckBox() {
        // Any exception is swallowed, and an OutOfMemoryError is reported to the app engine with a
        // tip key. If addView fails, mCheckBox may still be set even though the box was never
        // added.
        try {
            mCheckBox = new QBCheckBox(getContext(), mQBViewResourceManager.mSupportSkin);
            mCheckBox.setVisibility(GONE);
            mCheckBox.setId(CHECKBOX_ID);
            mCheckBox.setFocusable(false);
            addView(mCheckBox);
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {
            QBUIAppEngine.getInstance().onOutOfMemoryError("uifw_oom_tip");
        }
    }

    boolean mBlockRequestLayout = false;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // mBlockRequestLayout is true only while the superclass lays out the children.
        mBlockRequestLayout = true;
        super.onLayout(changed, l, t, r, b);
        mBlockRequestLayout = false;
    }

    int mLastWidthSpec = NO_MEASURESPEC, mLastHeightSpec = NO_MEASURESPEC;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void addCustomView(View customerView) {
    }

    public void updateDivider(QBRecyclerView.DividerInfo dividerInfo) {
        if (dividerInfo == null) {
            // Clearing the info leaves the old drawable in place, but dispatchDraw checks
            // mDividerInfo, so nothing is drawn.
            mDividerInfo = null;
        } else {
            // The info is copied into a new object, so later changes to the caller's object do not
            // reach this row. The color is resolved once here and again on each skin switch.
            mDividerInfo = new QBRecyclerView.DividerInfo(dividerInfo.mDividerHeight, dividerInfo.mDividerColorStringId, dividerInfo.mMarginLeft, dividerInfo.mMarginRight);
            mDividerDrawable = new ColorDrawable(TESResources.getColor(mDividerInfo.mDividerColorStringId));
        }
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        if(mDividerInfo != null) {
            // Resolves the divider color again for the new skin; postInvalidate then schedules a
            // redraw from any thread.
            mDividerDrawable = new ColorDrawable(TESResources.getColor(mDividerInfo.mDividerColorStringId));
        }
        postInvalidate();
    }

    public void addContentView(View contentView, boolean isShowDivider) {
        // A null view is ignored. Otherwise the view fills the whole row and gets CONTENTVIEW_ID.
        if (contentView != null) {
            { //未做任何装饰，直接加
                mContentView = contentView;
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mContentView.setLayoutParams(lp);
                mContentView.setId(CONTENTVIEW_ID);
                addView(mContentView);
            }
        }
    }

    /**
     * 动画前<br/>
     * 主要做了一些数据设置与view初始化等工作<br/>
     *
     *
     * @param duaring 动画时长<br/>
     * @param enter true标示进入编辑状态，false标示退出编辑状态<br/>
     * @param hasAnimation 对于依附而生的view，是否有动画
     */
    public void onPreAnimate(int duaring, boolean enter, boolean hasAnimation) {
        // In this class the hook only records that pre-animation ran.
        mPreAnimated = true;
    }

    public void onStartAnimate(int duaring) {

    }

    /**
     * 动画过程中<br/>
     * 动画百分比
     */
    public void onAnimate(float percent, int duaring, boolean enter) {

    }

    /**
     * 动画后<br/>
     * 主要还原之前的设置与view初始化
     */
    public void onPostAnimate(int duaring, boolean enter) {

    }

    /**
     * Needs mHolder and its mContentHolder to be set. Returns true when the default path ran and
     * false when the content holder's custom handler ran; onEnterEditMode is called afterwards in
     * both cases.
     */
    public final boolean enterEditMode(boolean canEdit) {
        boolean ret = false;
        if (mHolder.mContentHolder.mDefaultChangeModeAnimation) {
            defaultEnterEditMode(canEdit);
            ret = true;
        } else {
            mHolder.mContentHolder.customEnterEditMode(canEdit);
        }
        mHolder.mContentHolder.onEnterEditMode();
        return ret;
    }

    public void defaultEnterEditMode(boolean canEdit){}

    public final boolean exitEditMode() {
        boolean ret = false;
        if (mHolder.mContentHolder.mDefaultChangeModeAnimation) {
            defaultExitEditMode();
            ret = true;
        } else {
            // On the custom path, the item's pressed state is cleared before the content holder
            // handles the exit.
            mHolder.itemView.setPressed(false);
            mHolder.mContentHolder.customExitEditMode();
        }
        mHolder.mContentHolder.onExitEditMode();
        return ret;
    }

    public void defaultExitEditMode(){}

    /**
     * Every action is reported as handled.
     */
    public boolean onDrag(QBDragEvent event) {
        switch (event.mAction) {
            default:
                return true;
        }
    }

    /**
     * Local coordinates with half-open bounds: for a width of 100, x = 99.9 is inside and x = 100
     * is outside.
     */
    public final boolean isPointInView(float x, float y) {
        return (x >= 0 && x < (getRight() - getLeft()) && y >= 0 && y < (getBottom() - getTop()));
    }

    public View getContentView() {
        return mContentView;
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        mTouchEnabled = enable;
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The divider is drawn after the children, so it lies on top of them.
        super.dispatchDraw(canvas);
        if (mDividerInfo != null) {
            canvas.save();
            // The strip runs from the left margin to width minus the right margin and covers the
            // bottom mDividerHeight pixels. For example, width 720, height 100, divider 2 and
            // margins 30 and 0 give the rect (30, 98, 720, 100). save and restore keep the clip
            // from reaching later drawing.
            canvas.clipRect(mDividerInfo.mMarginLeft,getHeight() - mDividerInfo.mDividerHeight, getWidth() - mDividerInfo.mMarginRight, getHeight());
            mDividerDrawable.setBounds(mDividerInfo.mMarginLeft,getHeight() - mDividerInfo.mDividerHeight ,getWidth() - mDividerInfo.mMarginRight, getHeight());
            mDividerDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent is told before the superclass handles the event.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(mParentRecyclerView != null) {
                mParentRecyclerView.onActionUpAfterLongPress(this);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While touch is disabled, the event is consumed here and never reaches the children or
        // this view's onTouchEvent.
        if(!mTouchEnabled) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    @Override
    public boolean verticalCanScroll(int dir) {
        // The row never claims it can scroll vertically.
        return false;
    }

    float getContentViewTranslationX () {
        return mContentView != null ? ViewCompat.getTranslationX(mContentView) : 0;
    }

    @Override
    public boolean horizontalCanScroll(int dir) {
        // A translated content view always allows scrolling. With zero translation, scrolling is
        // allowed only when the parent, holder and content holder are all present, canSwipeDelete
        // is true and dir > 0. For example, translation 0, dir -1 gives false; translation 0, dir
        // 1 with swipe delete allowed gives true.
        if(getContentViewTranslationX() == 0 && (mParentRecyclerView == null || mHolder == null || mHolder.mContentHolder == null || !(mHolder.mContentHolder.canSwipeDelete() && dir > 0))) {
            return false;
        }
        return true;
    }
}
