/*
 * Arranges up to three child views in a horizontal row, each bound to one of three slots: start,
 * mid and end. The addLocatedView overloads record a view and its slot in a map and a bit mask,
 * then applyChildrenParams detaches every child and re-adds the tracked ones in slot order. During
 * that rebuild the mid view gets weight and margins so it fills the space between its neighbours.
 * The remove overrides keep the mask and map in step with the children they remove, and
 * updateViewLayout re-runs the arrangement. The padding setters change one or two sides while
 * keeping the View's other sides.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 水平线性容器，最多容纳3个子View，分别位于start、mid、end三个位置
 */
public class QBHorizontalLinearLayout extends QBLinearLayout {
    /**
     * Slot values are single bits, so mLayoutFlags can record which slots are taken with one OR
     * per view.
     */
    public static final int LOCATION_START = 0x01;
    public static final int LOCATION_MID = 0x02;
    public static final int LOCATION_END = 0x04;
    private static final String TAG = "QBListItemContentBase";
    private static final int MAX_CHILD_NUM = 3;
    /**
     * Bit mask of occupied slots; for example, start plus end gives 0x01 | 0x04 = 0x05.
     */
    private int mLayoutFlags = 0x00;
    /**
     * Maps each tracked child to its slot. applyChildrenParams rebuilds the child list from this
     * map, so it still holds views while they are briefly detached.
     */
    private Map<View, Integer> mViewLoc = new HashMap<View, Integer>();

    public QBHorizontalLinearLayout(Context context, boolean supportSkin) {
        super(context, supportSkin);
        setOrientation(HORIZONTAL);
        // With baseline alignment off, each child is placed by its own gravity rather than lined
        // up on text baselines.
        setBaselineAligned(false);
    }

    public QBHorizontalLinearLayout(Context context) {
        this(context, true);
    }

    /**
     * 添加位于指定位置的视图
     */
    public void addLocatedView(View child, ViewGroup.LayoutParams params, int loc) {
        // 子View数量限制（最多 MAX_CHILD_NUM 个）
        if (getChildCount() > MAX_CHILD_NUM - 1) {
            // The check counts attached children, so it throws once getChildCount() reaches 3.
            throw new IllegalStateException(TAG + "can have only 3 children!");
        }

        // A slot can be filled only once; removing its view clears the bit and frees the slot
        // again.
        if ((mLayoutFlags & loc) != 0) {
            throw new IllegalStateException("child in " + locationToString(loc) + " has already exists!");
        }

        // The view is not attached here; it only becomes a child when applyChildrenParams re-adds
        // the tracked views.
        mLayoutFlags |= loc;
        child.setLayoutParams(params);
        mViewLoc.put(child, loc);
        applyChildrenParams();
    }

    public void addLocatedView(View child, int loc) {
        // child view number limit
        if (getChildCount() > MAX_CHILD_NUM - 1) {
            throw new IllegalStateException(TAG + "can have only 3 children!");
        }
        // location already occupied
        if ((mLayoutFlags & loc) != 0) {
            throw new IllegalStateException("child in " + locationToString(loc) + " has already exists!");
        }

        mLayoutFlags |= loc;

        // Default params are supplied only when the view has none, so params the caller set
        // earlier are kept.
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(generateDefaultLayoutParams());
        }
        mViewLoc.put(child, loc);
        applyChildrenParams();
    }

    public void addLocatedView(View child, int index, ViewGroup.LayoutParams params, int loc) {
        // child view number limit
        if (getChildCount() > MAX_CHILD_NUM - 1) {
            throw new IllegalStateException(TAG + "can have only 3 children!");
        }
        // location already occupied
        if ((mLayoutFlags & loc) != 0) {
            throw new IllegalStateException("child in " + locationToString(loc) + " has already exists!");
        }

        mLayoutFlags |= loc;
        child.setLayoutParams(params);
        mViewLoc.put(child, loc);
        applyChildrenParams();
    }

    public void addLocatedView(View child, int width, int height, int loc) {
        // 子View数量限制（最多 MAX_CHILD_NUM 个）
        if (getChildCount() > MAX_CHILD_NUM - 1) {
            throw new IllegalStateException(TAG + "can have only 3 children!");
        }
        // location already occupied
        if ((mLayoutFlags & loc) != 0) {
            throw new IllegalStateException("child in " + locationToString(loc) + " has already exists!");
        }

        mLayoutFlags |= loc;
        // Starts from this layout's default LinearLayout params, so width and height are the only
        // values the caller sets.
        LinearLayout.LayoutParams params = generateDefaultLayoutParams();
        params.width = width;
        params.height = height;
        child.setLayoutParams(params);
        mViewLoc.put(child, loc);
        applyChildrenParams();
    }

    /**
     * These overrides pass straight to LinearLayout and leave mViewLoc untouched. A view added
     * this way is therefore untracked: the next rearrangement removes it without re-adding it, and
     * removeView on it throws.
     */
    @Deprecated
    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Deprecated
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }

    @Deprecated
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Deprecated
    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
    }

    /**
     * 按位置重新排列子View，仅内部使用
     */
    private void applyChildrenParams() {
        int totalCnt = mViewLoc.size();

        // When nothing is tracked there is nothing to rebuild, so the existing children are left
        // alone.
        if(totalCnt <= 0 || totalCnt > MAX_CHILD_NUM) {
            return;
        }

        /* 重新排列之前先移除所有child，避免重复添加 */
        removeAllViewsInner();

        /*按照 LOCATION_START -> LOCATION_MID -> LOCATION_END 的顺序重新添加*/
        if ((mLayoutFlags & LOCATION_START) != 0) {
            View startView = getLocatedView(LOCATION_START);
            // After the removal above, a tracked view no longer has this layout as its parent, so
            // this test passes for it.
            if ((startView.getParent() == null || startView.getParent() != this)) {
                final ViewGroup.LayoutParams orgLayoutParam = startView.getLayoutParams();
                // LinearLayout needs LinearLayout.LayoutParams, so params of another type are
                // wrapped through the copy constructor, which keeps width and height.
                if(!(orgLayoutParam instanceof LinearLayout.LayoutParams) && null != startView) {
                    LinearLayout.LayoutParams layoutParam4StartView =
                            new LinearLayout.LayoutParams(orgLayoutParam);
                    startView.setLayoutParams(layoutParam4StartView);
                }

                if (null != startView) {
                    super.addView(startView, 0);
                }
            }
        }

        if ((mLayoutFlags & LOCATION_MID) != 0) {
            View midView = getLocatedView(LOCATION_MID);
            if (null != midView && (midView.getParent() == null || midView.getParent() != this)) {
                final ViewGroup.LayoutParams orgLayoutParam = midView.getLayoutParams();
                // Existing LinearLayout params are changed in place, so values set on an earlier
                // pass, such as weight, stay unless they are overwritten below.
                LinearLayout.LayoutParams layoutParam4MidView = !(orgLayoutParam instanceof LinearLayout.LayoutParams)
                        ? new LinearLayout.LayoutParams(orgLayoutParam)
                        : (LinearLayout.LayoutParams) orgLayoutParam;
                // When the mid view has a neighbour on either side, it takes weight 1 to fill the
                // remaining width, with paddingBetweenChilds as its margin toward each neighbour.
                // For example, with all three slots filled and a padding of 8, mid gets leftMargin
                // 8, rightMargin 8 and weight 1.
                if ((mLayoutFlags & LOCATION_END) != 0) {
                    layoutParam4MidView.rightMargin = getpaddingBetweenMidAndEnd();
                    layoutParam4MidView.weight = 1.f;
                }

                if ((mLayoutFlags & LOCATION_START) != 0) {
                    layoutParam4MidView.weight = 1.f;
                    layoutParam4MidView.leftMargin = getpaddingBetweenStartAndMid();
                }

                layoutParam4MidView.gravity = Gravity.CENTER_VERTICAL;
                midView.setLayoutParams(layoutParam4MidView);

                // Mid goes right after the start view if one exists, otherwise first.
                super.addView(midView, (mLayoutFlags & LOCATION_START) != 0 ? 1 : 0);
            }
        }

        if ((mLayoutFlags & LOCATION_END) != 0) {
            View endView = getLocatedView(LOCATION_END);
            if (null != endView) {
                final ViewGroup.LayoutParams orgLayoutParam = endView.getLayoutParams();
                LinearLayout.LayoutParams layoutParam4EndView = !(orgLayoutParam instanceof LinearLayout.LayoutParams)
                        ? new LinearLayout.LayoutParams(orgLayoutParam)
                        : (LinearLayout.LayoutParams) orgLayoutParam;

                // An end view on its own sits at the left; with other children present it takes
                // right gravity.
                if (mViewLoc.size() == 1) {
                    layoutParam4EndView.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                } else {
                    layoutParam4EndView.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                }

                endView.setLayoutParams(layoutParam4EndView);
            }
            // Index size - 1 puts the end view last: 2 with all three slots filled, 1 with one
            // other slot, 0 when it is alone.
            super.addView(endView, mViewLoc.size() - 1);
        }
    }

    /**
     * 取出指定loc上的View,取不到则返回null
     *
     * @param location 子View的位置
     */
    public View getLocatedView(int location) {
        // Scans the at most three entries and returns the first view whose slot equals location
        // exactly, or null when no view matches.
        Set<View> views = mViewLoc.keySet();
        View rst = null;
        Iterator<View> iter = views.iterator();
        while (iter.hasNext()) {
            View key = iter.next();
            // Unboxing here cannot meet null, because every key comes from the map itself.
            int temp = mViewLoc.get(key);
            if (temp == location) {
                rst = key;
                break;
            }
        }

        return rst;
    }

    /**
     * The gap used for the mid view's margins; it is read on each rearrangement.
     */
    private int paddingBetweenChilds;

    /**
     * Protected hooks let subclasses give each gap its own size; here both return the shared
     * value.
     */
    protected int getpaddingBetweenMidAndEnd() {
        return paddingBetweenChilds;
    }

    protected int getpaddingBetweenStartAndMid() {
        return paddingBetweenChilds;
    }

    @Override
    public int getPaddingBottom() {
        // These return the padding the View currently has. The single-side setters keep the
        // other sides, so setPaddingLeft(10) becomes setPadding(10, top, right, bottom).
        return super.getPaddingBottom();
    }

    @Override
    public int getPaddingLeft() {
        return super.getPaddingLeft();
    }

    @Override
    public int getPaddingRight() {
        return super.getPaddingRight();
    }

    @Override
    public int getPaddingTop() {
        return super.getPaddingTop();
    }

    /**
     * Used only to build exception messages. Values other than the three slot constants fall
     * through the switch and return the initial string.
     */
    private String locationToString(int loc) {
        String locationInfo = "";
        switch (loc) {
            case LOCATION_START:
                locationInfo = "location:start";
                break;
            case LOCATION_MID:
                locationInfo = "location:mid";
                break;
            case LOCATION_END:
                locationInfo = "location:end";
                break;
        }

        return locationInfo;
    }

    /**
     * 移除所有子View，但保留 mLayoutFlags、mViewLoc 中的记录
     */
    private void removeAllViewsInner() {
        // Detaches the children but keeps the slot records, so applyChildrenParams can re-add
        // them.
        super.removeAllViews();
    }

    @Override
    public void removeAllViews() {
        // Clearing both the mask and the map leaves a later applyChildrenParams nothing to
        // restore, unlike removeAllViewsInner.
        mLayoutFlags = 0x00;
        mViewLoc.clear();
        super.removeAllViews();
    }

    @Override
    public void removeView(View view) {
        if (null == mViewLoc.get(view)) {
            throw new IllegalStateException("try reomving an untracked child,this shouldn't happen");
        }
        // Clearing only this view's bit frees its slot; for example, mask 0x07 minus mid (0x02)
        // leaves 0x05. The remaining children are not rearranged, so their margins and weights
        // stay as they were.
        mLayoutFlags = mLayoutFlags & (~mViewLoc.get(view));
        mViewLoc.remove(view);

        super.removeView(view);
    }

    @Override
    public void removeViews(int start, int count) {
        // Children at positions start up to start + count - 1 are untracked one by one before the
        // base class removes them. If an untracked child appears in the range, the loop throws;
        // entries already cleared by then stay out of the map, while the views remain attached.
        int endPos = start + count;
        View testingView = null;
        for (int i = start; i < endPos; i++) {
            testingView = getChildAt(i);
            if (null == mViewLoc.get(testingView)) {
                throw new IllegalStateException("try reomving an untracked child,this shouldn't happen");
            }
            mLayoutFlags = mLayoutFlags & (~mViewLoc.get(testingView));
            mViewLoc.remove(testingView);
        }

        super.removeViews(start, count);
    }

    /**
     * Stores the gap, then re-applies the View's current padding. The mid margins change only on
     * the next applyChildrenParams, for example after an add or an updateViewLayout.
     */
    public void setPaddingBetweenChilds(int paddingBetweenChilds) {
        this.paddingBetweenChilds = paddingBetweenChilds;
        applyPadding();
    }

    /**
     * Each single-side setter records its side in a field and passes on the other three sides as
     * the View currently holds them.
     */
    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), paddingBottom);
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
        setPadding(paddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    private void applyPadding() {
        setPadding(getPaddingLeft(),
                getPaddingTop(),
                getPaddingRight(),
                getPaddingBottom());
    }

    /**
     * Sets both horizontal sides to one value, in the fields and on the View, and keeps top and
     * bottom.
     */
    public void setPaddingLeftAndRight(int paddingLAR) {
        this.paddingLeft = this.paddingRight = paddingLAR;

        setPadding(paddingLAR, getPaddingTop(), paddingLAR, getPaddingBottom());
    }

    /**
     * Sets both vertical sides to one value, in the fields and on the View, and keeps left and
     * right.
     */
    public void setPaddingTopAndBottom(int paddingTAB) {
        this.paddingTop = this.paddingBottom = paddingTAB;

        setPadding(getPaddingLeft(), paddingTAB, getPaddingRight(), paddingTAB);
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
        setPadding(getPaddingLeft(), getPaddingTop(), paddingRight, getPaddingBottom());
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());
    }

    /**
     * Initial values come from UIResourceDimen constants; right copies left and bottom copies top,
     * which works because those fields are declared first.
     */
    private int paddingLeft = UIResourceDimen.dimen.uifw_listitem_contentbase_marginleftandright;
    private int paddingRight = paddingLeft;
    private int paddingTop = UIResourceDimen.dimen.uifw_listitem_contentbase_marginTopandBottom;
    private int paddingBottom = paddingTop;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 更新子View布局参数后重新排列所有子View
     */
    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        // The base call applies the new params first; the rebuild then re-derives the mid weight
        // and margins and the end gravity, so for those fields the slot-driven values override the
        // caller's.
        super.updateViewLayout(view, params);
        applyChildrenParams();
    }
}
