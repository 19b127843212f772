/*
 * Keeps a flat list of DataHolder items, each with its own height, margins, view type and divider
 * flag, and derives the layout geometry of a custom recycler view from them. The height queries
 * getTotalHeight, getHeightBefore and getBeginPositionWithOffset read mContentHeight and a lazily
 * built map from item index to top offset. Every data mutation resets mContentHeight to -1, but
 * the offset map is rebuilt only when the inherited mDataChanged flag is set. The final
 * onCreateViewHolder and onBindViewHolder wrap subclass content in list items and wire clicks,
 * long clicks and checkboxes to the parent's mode, with checked positions kept in mCheckeds and
 * remapped by notifyOrderChanged. Footers append an optional loading view after the custom ones,
 * and a sorted list of suspented positions answers nearest-before and nearest-after lookups.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

import android.graphics.Color;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.uifw2.base.resource.QBViewInterface;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import android.text.Layout;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.GridLayoutManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.RecyclerView;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.TextLayoutCache;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBCheckBox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class QBRecyclerAdapter
        extends RecyclerView.Adapter<QBRecyclerView.QBViewHolder>
        implements View.OnClickListener, DefaultFooterView.PullToRefreshListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Used as the log tag when onCreateContentView throws a NullPointerException.
     */
    static final String TAG = "QBRecyclerAdapter";

    /**
     * Footer loading state: any nonzero value adds one extra footer slot that holds
     * mDefaultLoadingView, and onClick reacts to the values 4, 9, 10 and 6.
     */
    public int mLoadingStatus = 0;
    /**
     * Created lazily by getFooterView the first time the loading slot is requested, then kept in
     * sync by setLoadingStatus.
     */
    public DefaultFooterView mDefaultLoadingView;
    /**
     * Sorted positions for which isSuspentedItem holds; built on first use by
     * initSuspentedPosIfNeed and rebuilt whenever mSuspentionDataChanged is set.
     */
    List<Integer> mSuspentedPos;

    ArrayList<DataHolder> mDataList = new ArrayList<>(); //列表所有的数据项
    QBRecyclerViewItemListener mQBRecyclerViewItemListener;

    /**
     * Checked positions, stored as indices rather than items, so inserting or removing data does
     * not shift them; only notifyOrderChanged remaps them. Null until the first check and set back
     * to null by deCheckAllInternal, so every reader tests for null first.
     */
    ArrayList<Integer> mCheckeds;
    DataHolder mRoot;
    /**
     * Cached content height; -1 marks it stale, and getTotalHeight recomputes it on its next call.
     */
    int mContentHeight = -1;

    TextLayoutCache mTextLayoutCache;//文字缓存

    /**
     * Item index to top offset in pixels, header heights included; keys are appended 0..n-1 in
     * order by calculateOffsetMapIfNeed, so a key and its array index coincide.
     */
    SparseIntArray mOffsetMap = null;

    /**
     * Nearly every geometry and binding method reads the parent's layout type, mode and divider
     * settings, so the parent must be set before any of them run.
     */
    public QBRecyclerAdapter(QBRecyclerView recyclerView) {
        mParentRecyclerView = recyclerView;
    }

    /**
     * Builds the cache only once, sized by getLayoutCacheMaxSize, so an override of that method
     * takes effect only if it is in place before the first text call.
     */
    private void initializeTextLayoutCacheIfNeed() {
        if (mTextLayoutCache == null) {
            mTextLayoutCache = new TextLayoutCache(getLayoutCacheMaxSize());
            mTextLayoutCache.initialize();
        }
    }

    /**
     * 缓存的最大数量
     *
     * @return 缓存的最大数量
     */
    protected int getLayoutCacheMaxSize() {
        return 100;
    }

    /**
     * 根据一个TextInfo，获取TextLayout
     *
     * @param info 文字所有信息
     * @return Layout布局
     */
    public Layout getLayout(TextLayoutCache.TextEnv info) {
        // Each text method initialises the cache first, which lets them be called in any order.
        initializeTextLayoutCacheIfNeed();
        return mTextLayoutCache.getLayout(info);
    }

    /**
     * 添加一个TextInfo，注意在使用之前必须添加文字
     *
     * @param info 文字所有信息
     */
    public void addTextInfo(TextLayoutCache.TextEnv info) {
        initializeTextLayoutCacheIfNeed();
        mTextLayoutCache.addTextInfo(info);
    }

    /**
     * 批量添加文字变量，注意在使用之前必须添加文字
     *
     * @param infos 多个文字变量
     */
    public void batchAddTextInfo(Collection<TextLayoutCache.TextEnv> infos) {
        initializeTextLayoutCacheIfNeed();
        mTextLayoutCache.batchAddTextInfo(infos);
    }

    /**
     * A null item is ignored. This resets mContentHeight but does not set mDataChanged, so the
     * offset map keeps its old entries until the adapter is told the data changed.
     */
    public final void addData(DataHolder newData) {
        if (newData != null) {
            mDataList.add(newData);
            mContentHeight = -1;
        }
    }

    /**
     * DataHolder does not override equals, so this matches by identity and returns -1 for an
     * equal-looking but different object.
     */
    public int indexOf(DataHolder data) {
        return mDataList.indexOf(data);
    }

    /**
     * A null or empty list leaves the data and the cached height untouched.
     */
    public final void appendData(ArrayList<DataHolder> newDatas) {
        if (newDatas != null && !newDatas.isEmpty()) {
            mDataList.addAll(newDatas);
            mContentHeight = -1;
        }
    }

    /**
     * An index equal to the size appends the item. A negative or larger index, or a null item,
     * leaves the list unchanged without reporting it.
     */
    public final void insertData(DataHolder newData, int index) {
        if (index >= 0
                && newData != null) {
            if (mDataList.size() >= index) {
                mDataList.add(index, newData);
                mContentHeight = -1;
            }
        }
    }

    /**
     * Compares the span [offset, offset + range] of an item with target: 1 if the item starts
     * below target, -1 if it ends above it, 0 if target lies inside. Both ends are inclusive, so a
     * target on the boundary between two items matches either one. Example: offset 100 and range
     * 50 give 0 for target 120, -1 for 160 and 1 for 90.
     */
    int itemRangeCompare(int item, int offset, int target) {
        int height = getItemRange(item);
        if (offset > target) {
            return 1;
        } else if (offset + height < target) {
            return -1;
        }
        return 0;
    }

    /**
     * Binary search over item indices for the item whose span contains key. The bounds come from
     * the first and last keys, while the offset is read with valueAt(i); this works because keys
     * equal indices in the offset map. Example: offsets {0:0, 1:100, 2:200}, ranges 100, key 150:
     * low 0, high 2, i 1, and 100 <= 150 <= 200 returns 1. Returns -1 for a null or empty array or
     * when nothing matches.
     */
    int binarySearch(SparseIntArray array, int key) {
        if (array == null || array.size() == 0)
            return -1;
        int low = array.keyAt(0);
        int high = array.keyAt(array.size() - 1);
        while (low <= high) {
            // Halving the difference instead of computing (low + high) / 2 avoids int overflow.
            int i = (low + ((high - low) >> 1));
            int middleValue = array.valueAt(i);
            int res = itemRangeCompare(i, middleValue, key);
            if (res == 0) {
                return i;
            } else if (res > 0) {
                high = i - 1;
            } else {
                low = i + 1;
            }
        }
        return -1;
    }

    /**
     * Full vertical space of an item: height, top margin (1), bottom margin (3), plus the parent's
     * divider height whenever dividers are enabled. Unlike getDividerHeight, this ignores the
     * item's mHasDivider flag and any custom divider.
     */
    int getItemRange(int pos) {
        int dividerH = 0;
        if (mParentRecyclerView.mDividerEnabled) {
            dividerH = mParentRecyclerView.mDividerInfo.mDividerHeight;
        }
        return getItemHeight(pos) + getItemMaigin(1, pos) + getItemMaigin(3, pos) + dividerH;
    }

    /**
     * Maps a scroll offset to result[0], a position that is negative for headers and at or past
     * the item count for footers, and to result[1], the item's top minus the target, which is zero
     * or negative when the target falls inside that position. Example in a list layout with no
     * headers, item 0 at 0 and item 1 at 100, each with range 100: target 130 hits item 1 and
     * gives {1, 100 - 130 = -30}.
     */
    @Override
    public int[] getBeginPositionWithOffset(int targetOffset) {
        int[] result = new int[2];
        // Footers are counted, so result[0] can point past the last item.
        int count = getItemCount() + getFooterViewCount();
        int headerHeight = 0;
        int headerCount = getHeaderViewCount();
        int totalHeight = mParentRecyclerView.getCachedTotalHeight();
        int hit = -1;
        for (int i = 1; i <= headerCount; i++) {
            headerHeight += getHeaderViewHeight(i);
        }
        // At or past the total height the position is count. getItemHeight returns 0 for an index
        // at or beyond the data size, so result[1] is simply totalHeight - targetOffset.
        if (targetOffset >= totalHeight) {
            result[0] = count;
            result[1] = totalHeight - getItemHeight(count) - targetOffset;
        } else if (targetOffset < 0) {
            result[0] = -headerCount;
            result[1] = -headerHeight - targetOffset;
        } else {
            // Walks the headers from the topmost position -headerCount, whose height is
            // getHeaderViewHeight(headerCount); sum is the bottom edge of header j. Example:
            // h(2)=40, h(1)=60, target 50: j=-2 gives sum 40, not past 50; j=-1 gives sum 100, so
            // the result is {-1, 100 - 60 - 50 = -10}.
            if (targetOffset < headerHeight) {
                int sum = 0;
                for (int j = -headerCount; j < 0; j++) {
                    sum += getHeaderViewHeight(-j);
                    if (sum > targetOffset) {
                        result[0] = j;
                        result[1] = sum - getHeaderViewHeight(-j) - targetOffset;
                        break;
                    }
                }
            } else {
                // The map must be current before it is read. Its last key is mOffsetMap.size() -
                // 1. With no items the map is empty, so lastPos is -1 and get returns the default
                // 0.
                calculateOffsetMapIfNeed();
                int lastPos = mOffsetMap.size() - 1;
                int lastOffset = mOffsetMap.get(lastPos) + getItemRange(lastPos);
                // The target lies below the bottom of the last item, so the footers are walked in
                // order 1..footerCount, placed at positions lastPos + k.
                if (targetOffset > lastOffset) {
                    int sum = lastOffset;
                    int footerCount = getFooterViewCount();
                    boolean found = false;
                    int k = 1;
                    if (footerCount > 0) {
                        for (k = 1; k <= footerCount; k++) {
                            sum += getFooterViewHeight(k);
                            if (sum > targetOffset) {
                                result[0] = lastPos + k;
                                found = true;
                                result[1] = sum - getFooterViewHeight(k) - targetOffset;
                                break;
                            }
                        }
                        // When no footer reaches the target, k has advanced to footerCount + 1 and
                        // that position is reported. With no footers at all, result keeps its
                        // initial {0, 0}.
                        if (!found) {
                            result[0] = lastPos + k;
                            result[1] = sum - getFooterViewHeight(k) - targetOffset;
                        }
                    }
                } else {
                    // If the search misses, result stays {0, 0}. A target of exactly 0 is pinned
                    // to the first item, whatever the search returned.
                    hit = binarySearch(mOffsetMap, targetOffset);
                    if (targetOffset == 0)
                        hit = 0;
                    if (hit != -1) {
                        int hitValue = mOffsetMap.get(hit);
                        // Worked example for 3 columns: hit 5 at offset 200, shared by items 3, 4
                        // and 5. hit steps back to 4, then 3, then 2, whose offset differs, so the
                        // result is 3.
                        if (mParentRecyclerView.mLayoutType == 2) {
                            // 网格布局：回退到同一行的第一个位置
                            while (--hit >= 0) {
                                int prev = mOffsetMap.get(hit);
                                if (prev != hitValue)
                                    break;
                            }
                            result[0] = hit + 1;
                        } else if (mParentRecyclerView.mLayoutType == 1) {
                            result[0] = hit;
                        } else if (mParentRecyclerView.mLayoutType == 3) {
                            result[0] = hit;
                        }
                        // Zero or negative: how far the item's top lies above the target.
                        result[1] = hitValue - targetOffset;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Top offset of a position. For items it reads the offset map, which already includes the
     * header heights. For headers (negative positions) it sums the heights of the headers above.
     * Example: h(2)=40, h(1)=60: pos -2 gives 0 and pos -1 gives 40. Positions below -headerCount
     * throw, and item positions missing from the map read as 0.
     */
    public int getHeightBefore(int pos) {
        int sum = 0;
        int count = getHeaderViewCount();
        if (pos < -count) {
            throw new IllegalStateException("pos less than header count,should not happened");
        }
        if (pos >= 0) {
            calculateOffsetMapIfNeed();
            sum = mOffsetMap.get(pos);
        } else {
            for (int i = -count; i < pos; i++) {
                sum += getHeaderViewHeight(-i);
            }
        }
        return sum;
    }

    /**
     * Inserts a batch before index by rebuilding the list from the two halves of the old one.
     * Unlike the single-item insertData, index must be strictly below the size, so this cannot
     * append. counts must be positive but does not limit how many items are inserted.
     */
    public final void insertData(ArrayList<DataHolder> newDatas, int index, int counts) {
        if (index >= 0
                && counts > 0
                && newDatas != null
                && !newDatas.isEmpty()) {
            if (mDataList.size() > index) {
                ArrayList<DataHolder> oldList = mDataList;
                mDataList = new ArrayList<DataHolder>();
                mDataList.addAll(oldList.subList(0, index));
                mDataList.addAll(newDatas);
                mDataList.addAll(oldList.subList(index, oldList.size()));
                mContentHeight = -1;
            }
        }
    }

    /**
     * Removes counts items starting at index, but only when the whole range fits. Example with
     * size 5: removeData(3, 2) removes items 3 and 4, while removeData(4, 2) does nothing.
     */
    public void removeData(int index, int counts) {
        if (mDataList.size() >= index + counts
                && index >= 0
                && counts > 0) {
            mDataList.subList(index, index + counts).clear();
            mContentHeight = -1;
        }
    }

    public void clearData() {
        mDataList.clear();
        mContentHeight = -1;
    }


    /**
     * Matches are collected first and removed afterwards, so the list is not changed while the
     * for-each loop iterates over it. The cached height is reset even when nothing matched.
     */
    public void removeDatas(int type) {
        ArrayList<DataHolder> removedList = new ArrayList<>();
        for (DataHolder data : mDataList) {
            if (data.mItemViewType == type) {
                removedList.add(data);
            }
        }
        mDataList.removeAll(removedList);
        mContentHeight = -1;
    }

    /**
     * Returns a shallow copy: adding to or removing from it leaves the adapter alone, but the
     * DataHolder objects are shared and edits to their fields are visible here.
     */
    public ArrayList<DataHolder> getDataHolderList() {
        return new ArrayList<>(mDataList);
    }

    /**
     * An out-of-range index yields null instead of throwing; hasDivider and getDividerHeight treat
     * null as a position that has no data.
     */
    public final DataHolder getDataHolder(int index) {
        try {
            if (mDataList.size() > index
                    && index >= 0) {
                return mDataList.get(index);
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Out-of-range positions such as headers and footers contribute 0 height.
     */
    public int getItemHeight(int index) {
        try {
            if (mDataList.size() > index
                    && index >= 0) {
                return mDataList.get(index).mItemHeight;
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Returns -1 only before the map exists. After that, a position missing from the map reads as
     * SparseIntArray's default 0.
     */
    public int getItemOffset(int position) {
        return mOffsetMap != null ? mOffsetMap.get(position) : -1;
    }

    /**
     * Resets the cached height, then forwards to dataChanged.
     */
    @Override
    public void reset() {
        mContentHeight = -1;
        dataChanged();
    }

    /**
     * Divider height under one item: 0 when dividers are disabled or the item opts out, a custom
     * divider's height when getCustomDivider supplies one, otherwise the parent's. A position with
     * no DataHolder gets the parent's height.
     */
    private int getDividerHeight(int position) {
        int height = 0;
        if (mParentRecyclerView.mDividerEnabled) {
            DataHolder dh = getDataHolder(position);
            if (dh != null) {
                if (dh.mHasDivider) {
                    QBRecyclerView.DividerInfo customDividerInfo = getCustomDivider(position);
                    if (customDividerInfo != null) {
                        height = customDividerInfo.mDividerHeight;
                    } else {
                        height = mParentRecyclerView.getDividerInfo().mDividerHeight;
                    }
                }
            } else {
                height = mParentRecyclerView.getDividerInfo().mDividerHeight;
            }
        }
        return height;
    }

    /**
     * Sums item heights and vertical margins, without dividers, and caches the sum in
     * mContentHeight. A grid counts only items with i % columns == 0, so each row is as tall as
     * its first item; with 5 items in 2 columns, items 0, 2 and 4 are counted. Layout types other
     * than 1 and 2 leave the total at 0.
     */
    @Override
    public int getTotalHeight() {
        if (mContentHeight == -1) {
            int itemCount = getItemCount();
            mContentHeight = 0;
            if (mParentRecyclerView.mLayoutType == 2) {
                GridLayoutManager layoutManager = (GridLayoutManager) mParentRecyclerView.mLayout;
                int i = 0;
                for (; i < itemCount; i++) {
                    if (i % layoutManager.mColumns == 0) {
                        int itemTotlaHeihgt = getItemHeight(i) + getItemMaigin(1, i) + getItemMaigin(3, i);
                        mContentHeight += itemTotlaHeihgt;
                    }
                }
            } else if (mParentRecyclerView.mLayoutType == 1) {
                for (int i = 0; i < itemCount; i++) {
                    mContentHeight += getItemHeight(i);
                    mContentHeight += getItemMaigin(1, i);
                    mContentHeight += getItemMaigin(3, i);
                }
            }
        }
        return mContentHeight;
    }

    /**
     * location 0 is left, 1 top, 2 right and 3 bottom. Any other location, or a position outside
     * the data, gives 0.
     */
    @Override
    public int getItemMaigin(int location, int position) {
        int margin = 0;
        int size = mDataList.size();
        try {
            if (position < size
                    && position >= 0) {
                DataHolder data = mDataList.get(position);
                switch (location) {
                    case 0:
                        margin = data.mLeftMargin;
                        break;
                    case 1:
                        margin = data.mTopMargin;
                        break;
                    case 2:
                        margin = data.mRightMargin;
                        break;
                    case 3:
                        margin = data.mBottomMargin;
                        break;
                }
            }
        } catch (Exception e) {

        }
        return margin;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public final boolean hasData() {
        return !mDataList.isEmpty();
    }


    /**
     * Positions outside the data fall back to the superclass; any exception yields 0.
     */
    @Override
    public int getItemViewType(int index) {
        try {
            if (mDataList.size() > index
                    && index >= 0) {
                return mDataList.get(index).mItemViewType;
            }
            return super.getItemViewType(index);
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * The item's mItemViewStyle serves as its card type; the fallback rules match getItemViewType.
     */
    @Override
    public int getCardItemViewType(int index) {
        try {
            if (mDataList.size() > index
                    && index >= 0) {
                return mDataList.get(index).mItemViewStyle;
            }
            return super.getCardItemViewType(index);
        } catch (Exception e) {
        }

        return 0;
    }

    public void setQBItemClickListener(QBRecyclerViewItemListener listener) {
        mQBRecyclerViewItemListener = listener;
    }

    public void setParentRecyclerView(QBRecyclerView rv) {
        mParentRecyclerView = rv;
    }

    /**
     * 进入某个模式开始时的回调
     *
     * @param mode 模式
     */
    public void onEnterModeStart(int mode) {
    }

    /**
     * Only the list layout (type 1) wraps the content in a QBListViewItem. For other types v stays
     * null, the content view is not attached, and the holder is built with a null item view.
     */
    @Override
    final public QBRecyclerView.QBViewHolder onCreateViewHolder(RecyclerView parent, int viewType) {
        QBRecyclerViewItem v = null;
        if (mParentRecyclerView.mLayoutType == 1) {
            v = new QBListViewItem(parent.getContext(), (QBRecyclerView) parent, ((QBRecyclerView) parent).mQBViewResourceManager.mSupportSkin);
        }

        QBContentHolder contentHolder = null;
        // A NullPointerException from the subclass is logged and swallowed. contentHolder then
        // stays null, and onBindViewHolder skips that holder on every bind.
        try {
            contentHolder = onCreateContentView(v, viewType);
        } catch (NullPointerException e) {
            Log.e(TAG, "onCreateContentView failed for viewType " + viewType, e);
        }
        if (contentHolder != null) {

            if (v != null) {
                v.addContentView(contentHolder.mContentView, mParentRecyclerView.isDividerEnabled());
                // Horizontal padding is applied only when one side is nonzero, and in that case
                // vertical padding is forced to 0.
                if (contentHolder.mItemPaddingLeft != 0 || contentHolder.mItemPaddingRight != 0) {
                    v.setPadding(contentHolder.mItemPaddingLeft,
                            0,
                            contentHolder.mItemPaddingRight,
                            0);
                }
                // The checkbox and custom view are created only if edit mode is enabled when the
                // holder is created; holders made earlier never get them.
                if (mParentRecyclerView.mEnableEditMode) {
                    v.addCheckBox();
                    v.addCustomView(onCreateCustomerView(v, viewType));
                }
            }
        }
        QBRecyclerView.QBViewHolder h = new QBRecyclerView.QBViewHolder(v, parent);
        h.setContentHolder(contentHolder);
        // Called with the holder's checkbox, which may be null when edit mode was off at creation.
        onUpdateCheckBox(h.mCheckBox);
        return h;
    }

    /**
     * Creation-time hook for adjusting a checkbox; the argument may be null.
     */
    public void onUpdateCheckBox(QBCheckBox checkbox) {

    }

    /**
     * Bind-time hook, called from onBindCheckBox only when the holder needs a checkbox.
     */
    protected void onUpdateCheckBox(QBCheckBox checkbox, int position) {

    }

    /**
     * Returns the live list, not a copy, or null when nothing has been checked since the last
     * deCheckAll.
     */
    public ArrayList<Integer> getCurrentCheckedItemIndexs() {
        return mCheckeds;
    }

    public View onCreateCustomerView(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Binding order: clear pressed and selected state, bind the content, position it, then bind
     * the checkbox, custom view and divider, and finally set layout params. The height is the item
     * height plus the divider height, with margins from the DataHolder. Holders without a content
     * holder are skipped entirely.
     */
    @Override
    final public void onBindViewHolder(final QBRecyclerView.QBViewHolder holder, final int position, int layoutType, int cardType) {
        if (holder != null
                && holder.itemView != null
                && holder.mContentHolder != null) {
            // A recycled view can still be pressed or selected from its previous position.
            if (holder.itemView.isPressed()) {
                holder.itemView.setPressed(false);
            }
            if (holder.itemView.isSelected()) {
                holder.itemView.setSelected(false);
            }
            onBindContentView(holder.mContentHolder, position, layoutType);
            positionContentView(holder.mContentHolder, position, layoutType, holder.mCustomerView != null);
            onBindCheckBox(holder, position, layoutType);
            onBindCustomerView(holder, position, layoutType);
            // The divider is bound before the params are built because its height is added to the
            // view's height.
            int dividerH = onBindDivider(holder, position);

            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getItemHeight(position) + dividerH);
            params.mViewHolder = holder;
            params.topMargin = getItemMaigin(1, position);
            params.bottomMargin = getItemMaigin(3, position);
            params.leftMargin = getItemMaigin(0, position);
            params.rightMargin = getItemMaigin(2, position);
            holder.itemView.setLayoutParams(params);
            ((QBRecyclerViewItem) holder.itemView).mHolder = holder;
            holder.mForceBind = holder.mContentHolder.mForceBind;
            holder.itemView.setFocusable(holder.mContentHolder.mFocusable);
            // A new listener is set on each bind and reads holder.mPosition at click time. In mode
            // 1 it toggles the checkbox when the default animation is used, otherwise it reports
            // an edit-mode click. Mode 0 reports a normal click, and other modes do nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mParentRecyclerView.mMode == 1) {
                        if (holder.canEnterEditmode()) {
                            if (holder.mContentHolder.mDefaultChangeModeAnimation) {
                                if (((QBRecyclerViewItem) v).mCheckBox != null && ((QBRecyclerViewItem) v).mCheckBox.isEnabled()) {
                                    ((QBRecyclerViewItem) v).mCheckBox.setChecked(!((QBRecyclerViewItem) v).mCheckBox.isChecked());
                                    if (mQBRecyclerViewItemListener != null)
                                        mQBRecyclerViewItemListener.onCheckedChanged(holder.mContentHolder.mContentView, holder.mPosition, ((QBRecyclerViewItem) v).mCheckBox.isChecked());
                                }
                            } else {
                                if (mQBRecyclerViewItemListener != null)
                                    mQBRecyclerViewItemListener.onItemClickInEditMode(holder.itemView, holder.mPosition, holder.mContentHolder);
                            }
                        }
                    } else if (mParentRecyclerView.mMode == 0) {
                        if (mQBRecyclerViewItemListener != null) {
                            mQBRecyclerViewItemListener.onItemClick(holder.itemView, holder.mPosition, holder.mContentHolder);
                        }
                    }
                }
            });
            // These five card types take their background from the resource manager unless the
            // content holder uses its own card type; every other type gets a transparent
            // background.
            if (cardType == 2147483543
                    || cardType == 2147483547
                    || cardType == 2147483546
                    || cardType == 2147483545
                    || cardType == 2147483544) {
                if (!holder.mContentHolder.mUseCustomCardType)
                    ((QBViewInterface) holder.itemView).getQBViewResourceManager().setCardBackground(cardType);
            } else holder.itemView.setBackgroundColor(Color.TRANSPARENT);

            // With a context menu, touches are recorded so the menu can appear at the touch x.
            // Returning false lets clicks and long clicks still fire.
            if (holder.canLongClick()) {
                if (mParentRecyclerView.mHasContextMenu) {
                    holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            holder.mTouchX = event.getX();
                            holder.mTouchY = event.getY();
                            return false;
                        }


                    });


                }
                // When long click is enabled and the content can enter edit mode, the item is
                // checked if its enabled checkbox is unchecked and the default animation is used,
                // then edit mode and dragging start and the event is consumed. Otherwise the
                // listener decides, and a context menu is shown if configured. With long click
                // disabled the method returns false.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        boolean consumed = false;
                        if (mParentRecyclerView.mEnableLongClick) {
                            if (((QBRecyclerViewItem) v).mHolder != null && ((QBRecyclerViewItem) v).mHolder.mContentHolder.canEnterEditmode() && mParentRecyclerView != null) {
                                if (((QBRecyclerViewItem) v).mHolder.mContentHolder.mDefaultChangeModeAnimation
                                        && ((QBRecyclerViewItem) v).mHolder.mCheckBox != null && !((QBRecyclerViewItem) v).mHolder.mCheckBox.isChecked() && ((QBRecyclerViewItem) v).mHolder.mCheckBox.isEnabled()) {
                                    ((QBRecyclerViewItem) v).mHolder.mCheckBox.setChecked(true);
                                    if (mQBRecyclerViewItemListener != null)
                                        mQBRecyclerViewItemListener.onCheckedChanged(v, ((QBRecyclerViewItem) v).mHolder.mPosition, ((QBRecyclerViewItem) v).mCheckBox.isChecked());
                                }
                                mParentRecyclerView.enterEditMode();
                                mParentRecyclerView.startDrag();
                                consumed = true;
                            } else {
                                if (mQBRecyclerViewItemListener != null) {
                                    consumed = mQBRecyclerViewItemListener.onItemLongClick(v, holder.mPosition);
                                }
                                if (mParentRecyclerView.mHasContextMenu) {
                                    v.setSelected(true);
                                    // Fills the shared mLocation with the view's window
                                    // coordinates.
                                    v.getLocationInWindow(mLocation);
                                    // The menu is anchored at the touch x and at the view's bottom
                                    // edge, both in window coordinates.
                                    onShowContextMenu(holder.mTouchX + mLocation[0], v.getHeight() + mLocation[1], holder.mPosition);
                                }
                            }
                        }
                        return consumed;
                    }
                });
            }
        }
    }

    /**
     * Scratch array reused by every long click, so no array is allocated per event.
     */
    private int[] mLocation = new int [2];

    /**
     * Clears the selected state that the long-click context menu sets; does nothing if the
     * position has no view on screen.
     */
    public void deSelecteItem(int position) {
        View view = mParentRecyclerView.findViewByPosition(position);
        if (view != null) {
            view.setSelected(false);
        }
    }

    /**
     * onItemDeleted always runs first. A one-item update op at position is posted only if
     * doDeleteItem returns true.
     */
    public void deleteItem(int position) {
        onItemDeleted(position);
        if (mParentRecyclerView != null) {
            if (doDeleteItem())
                mParentRecyclerView.postAdapterUpdate(mParentRecyclerView.obtainUpdateOp(1, position, 1));
        }
    }

    protected void onShowContextMenu(float x, float y, int position) {

    }

    /**
     * Chooses the item's divider: none when hasDivider is false, the custom one when
     * getCustomDivider returns one, otherwise the parent's. For the last item, the left margin of
     * the item's current divider is zeroed before the update. The returned height comes from
     * getDividerHeight even when the guard fails.
     */
    public int onBindDivider(QBRecyclerView.QBViewHolder holder, int position) {
        if (mParentRecyclerView.mDividerEnabled && mParentRecyclerView.mDividerInfo != null
                && holder.mContentHolder != null
                && holder.mContentHolder.mContentView != null) {
            QBRecyclerViewItem content = (QBRecyclerViewItem) holder.itemView;
            if (position >= getItemCount() - 1) {
                QBRecyclerView.DividerInfo di = content.getDividerInfo();
                if (di != null)
                    di.mMarginLeft = 0;//最后一个
            }
            if (!hasDivider(position)) {
                content.updateDivider(null);
            } else {
                QBRecyclerView.DividerInfo di = getCustomDivider(position);
                if (di != null) {
                    content.updateDivider(di);
                } else {
                    content.updateDivider(mParentRecyclerView.mDividerInfo);
                }
            }
        }
        return getDividerHeight(position);
    }

    /**
     * One listener shared by all checkboxes. The position comes from the tag set in
     * onBindCheckBox, so the tag must be an Integer. The contains checks keep mCheckeds free of
     * duplicates.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (mCheckeds == null)
            mCheckeds = new ArrayList<>();
        int position = (Integer) buttonView.getTag();
        if (isChecked) {
            if (!isChecked(position))

                mCheckeds.add(position);
        } else {
            if (isChecked(position))
                removeIndex(position);
        }
    }

    /**
     * Listeners are wired only when the holder needs a checkbox. The tag stores holder.mPosition,
     * while the restored checked state uses the position argument. The checkbox is visible only in
     * mode 1 for an edit-capable holder with the default animation. The translation reset clears
     * any offset left from an earlier use. When mCheckeds is null the previous checked state is
     * not restored.
     */
    public void onBindCheckBox(final QBRecyclerView.QBViewHolder holder, int position, int layoutType) {
        if (holder.mCheckBox != null) {
            if (holder.needCheckBox()) {
                onUpdateCheckBox(holder.mCheckBox, position);
                holder.mCheckBox.setTag(holder.mPosition);
                holder.mCheckBox.setOnCheckedChangeListener(this);
                holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mQBRecyclerViewItemListener != null
                                && holder.mContentHolder != null) {
                            mQBRecyclerViewItemListener.onCheckedChanged(holder.mContentHolder.mContentView, holder.mPosition, holder.mCheckBox.isChecked());
                        }
                    }
                });
            }
            if (mParentRecyclerView.mMode == 1) {
                if (holder.canEnterEditmode() && holder.mContentHolder.mDefaultChangeModeAnimation && holder.needCheckBox()) {
                    holder.mCheckBox.setVisibility(View.VISIBLE);
                } else {
                    holder.mCheckBox.setVisibility(View.GONE);
                }
            } else {
                holder.mCheckBox.setVisibility(View.GONE);
            }
            ViewCompat.setTranslationX(holder.mCheckBox, 0f);
            if (mCheckeds != null)

                holder.mCheckBox.setChecked(isChecked(position));

        }
    }

    /**
     * Only the list layout (1) adjusts its content; types 2 and 3 return at once. In edit mode
     * with the default animation, the left margin leaves room for the checkbox minus the content's
     * own left padding, and the right margin reserves room for a custom view. The bottom margin
     * equals the divider height. The content view's params are cast to FrameLayout.LayoutParams.
     */
    void positionContentView(QBContentHolder holder, int position, int layoutType, boolean hasCustomView) {
        if (layoutType == 2
                || layoutType == 3
                ) {
            return;
        }
        if (layoutType == 1) {
            if (holder != null && holder.mContentView != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.mContentView.getLayoutParams();
                params.gravity = Gravity.RIGHT;
                if (mParentRecyclerView.mMode == 1) {
                    if (holder.canEnterEditmode()
                            && holder.mDefaultChangeModeAnimation) {
                        params.leftMargin = UIResourceDimen.dimen.uifw_recycler_item_checkbox_width - holder.mContentLeftPadding;
                        params.rightMargin = hasCustomView ? UIResourceDimen.dimen.uifw_recycler_item_customerview_width : 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = 0;
                    }
                } else {
                    params.leftMargin = 0;
                    params.rightMargin = 0;
                }
                params.bottomMargin = getDividerHeight(position);
            }
        }
    }


    public void onBindContentView(QBContentHolder holder, int position, int layoutType) {

    }

    /**
     * Remaps checked positions after an item moves. Moving down (from the smaller index): entries
     * in (smaller, bigger] shift up by one and the moved item becomes bigger. Example: checked {2,
     * 3, 5} with a move from 2 to 4 gives {4, 2, 5}. Moving up from 4 to 2: entries in [2, 4)
     * shift down by one and 4 becomes 2. Always returns true.
     */
    @Override
    public boolean notifyOrderChanged(int fromPosition, int toPosition) {
        if (fromPosition == toPosition
                || mCheckeds == null)
            return true;
        int smaller;
        if (fromPosition > toPosition) {
            smaller = toPosition;
        } else
            smaller = fromPosition;
        // The other endpoint of the move, found without a second comparison.
        int bigger = fromPosition + toPosition - smaller;
        boolean exchangeFromSmaller = (smaller == fromPosition);
        int item;
        if (!exchangeFromSmaller) {
            for (int i = 0; i < mCheckeds.size(); i++) {
                item = mCheckeds.get(i);

                if (item >= smaller && item < bigger) {
                    item++;
                    mCheckeds.set(i, item);
                } else if (item == bigger) {
                    item -= (bigger - smaller);
                    mCheckeds.set(i, item);
                }
            }
        } else {
            for (int i = 0; i < mCheckeds.size(); i++) {
                item = mCheckeds.get(i);

                if (item > smaller && item <= bigger) {
                    item--;
                    mCheckeds.set(i, item);

                } else if (item == smaller) {
                    item += (bigger - smaller);
                    mCheckeds.set(i, item);
                }
            }
        }
        return true;
    }

    /**
     * Forwards the content holder and the position it was last bound to to the public hook.
     */
    @Override
    protected void onViewRecycled(QBRecyclerView.QBViewHolder holder) {
        onViewRecycled(holder.mContentHolder, holder.mPosition);
    }

    public void onViewRecycled(QBContentHolder holder, int position) {

    }

    /**
     * The custom view is visible only in mode 1 for an edit-capable holder with the default
     * animation, otherwise it is hidden.
     */
    public void onBindCustomerView(QBRecyclerView.QBViewHolder holder, int position, int layoutType) {
        if (holder.mCustomerView != null) {
            if (mParentRecyclerView.mMode == 1) {
                if (holder.canEnterEditmode() && holder.mContentHolder.mDefaultChangeModeAnimation) {
                    holder.mCustomerView.setVisibility(View.VISIBLE);
                } else {
                    holder.mCustomerView.setVisibility(View.GONE);
                }
            } else {
                holder.mCustomerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A linear scan of the list; false while no list exists.
     */
    public boolean isChecked(int position) {
        return mCheckeds != null ? mCheckeds.contains(position) : false;
    }

    /**
     * remove(index) receives an Integer, so it removes by value, not by list index. The break
     * right after removal stops the for-each loop before the changed list can throw
     * ConcurrentModificationException.
     */
    public void removeIndex(int position) {

        if (mCheckeds != null && mCheckeds.size() > 0) {
            for (Integer index : mCheckeds) {
                if (index == position) {
                    mCheckeds.remove(index);
                    break;
                }
            }
        }
    }

    /**
     * Sets the list to null instead of leaving it empty, so isChecked returns false and
     * onBindCheckBox stops restoring checked states.
     */
    void deCheckAllInternal() {
        if (mCheckeds != null) {
            mCheckeds.clear();
            mCheckeds = null;
        }

    }

    /**
     * Then calls the parent's traversal with a code distinct from those used by checkAll and
     * syncCheckedItem.
     */
    public void deCheckAll() {
        deCheckAllInternal();
        mParentRecyclerView.traversal(5897162);
    }

    /**
     * Starts from an empty list and adds every index 0..count-1 in ascending order.
     */
    void checkAllInternal() {
        deCheckAllInternal();
        int count = getItemCount();
        if (mCheckeds == null)
            mCheckeds = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (!mCheckeds.contains(i))
                mCheckeds.add(i);
        }
    }

    public void checkAll() {
        checkAllInternal();
        mParentRecyclerView.traversal(8654633);
    }

    /**
     * Adds one index without duplicates; unlike checkAll, it does not call traversal on the
     * parent.
     */
    public void checkItem(int index) {
        if (mCheckeds == null)
            mCheckeds = new ArrayList<>();
        if (!mCheckeds.contains(index))
            mCheckeds.add(index);

    }

    public void syncCheckedItem() {
        mParentRecyclerView.traversal(8654634);
    }

    /**
     * The default is no headers; header positions run from 1 to getHeaderViewCount.
     */
    @Override
    public int getHeaderViewHeight(int position) {
        return 0;
    }

    @Override
    public int getHeaderViewCount() {
        return 0;
    }

    @Override
    public View getHeaderView(int position) {
        return null;
    }

    /**
     * Footer positions are 1-based. While loading, the last position is the loading slot at a
     * fixed height, and the others come from the custom footers.
     */
    @Override
    public final int getFooterViewHeight(int position) {
        if (mLoadingStatus != 0) {
            if (position == getFooterViewCount()/*由于getFooterViewCount算上了底部loading的个数，所以这里 == getFooterViewCount()*/)
                return UIResourceDimen.dimen.uifw_list_loading_height;
            return getCustomFooterViewHeight(position);
        } else {
            return getCustomFooterViewHeight(position);
        }
    }

    /**
     * Final so the extra loading slot is always counted consistently with getFooterViewHeight and
     * getFooterView.
     */
    @Override
    public final int getFooterViewCount() {
        if (mLoadingStatus != 0) {
            return getCustomFooterViewCount() + 1;
        } else {
            return getCustomFooterViewCount();
        }
    }

    /**
     * The loading view is created once, with this adapter as its pull-to-refresh and click
     * listener, and its status is refreshed with number -1 on each request.
     */
    @Override
    public final View getFooterView(int position) {
        View view;
        if (mLoadingStatus != 0) {
            if (position == getFooterViewCount()/*由于getFooterViewCount算上了底部loading的个数，所以这里 == getFooterViewCount()*/) {
                if (mDefaultLoadingView == null) {
                    mDefaultLoadingView = new DefaultFooterView(mParentRecyclerView.getContext(), mParentRecyclerView.mQBViewResourceManager.mSupportSkin);
                    mDefaultLoadingView.setPullToRefreshListener(this);
                    mDefaultLoadingView.setOnClickListener(this);
                }
                mDefaultLoadingView.setLoadingStatus(mLoadingStatus, -1);
                view = mDefaultLoadingView;
            } else {
                view = getCustomFooterView(position);
            }
        } else {
            view = getCustomFooterView(position);
        }
        return view;
    }

    @Override
    public void notifyLastFooterAppeared() {
        super.notifyLastFooterAppeared();
    }

    /**
     * Uses -1 for number, the same value getFooterView passes.
     */
    public void setLoadingStatus(int status) {
        setLoadingStatus(status, -1);
    }

    /**
     * Changing the status changes getFooterViewCount. The existing loading view is updated, but no
     * change is notified to the recycler here.
     */
    public void setLoadingStatus(int status, int number) {
        mLoadingStatus = status;
        if (mDefaultLoadingView != null)
            mDefaultLoadingView.setLoadingStatus(status, number);
    }

    public int getCustomFooterViewHeight(int position) {
        return 0;
    }

    public int getCustomFooterViewCount() {
        return 0;
    }

    /**
     * The superclass total plus each item's divider height from getDividerHeight.
     */
    @Override
    public int getListTotalHeight() {
        int height = super.getListTotalHeight();
        for (int i = 0; i < getItemCount(); i++) {
            height += getDividerHeight(i);
        }
        return height;
    }

    /**
     * Runs only when mDataChanged is set, starting below the headers. In a list, each offset is
     * the previous offset plus the previous item's height, top and bottom margins and divider;
     * with a 50-pixel header and items of 100 and 80, the map is {0:50, 1:150}. In a grid with 2
     * columns and 100-pixel items, items 0 and 1 get 0 and items 2 and 3 get 100. Other layout
     * types leave the map empty.
     */
    void calculateOffsetMapIfNeed() {
        if (mOffsetMap == null) {
            mOffsetMap = new SparseIntArray();
        }
        if (mDataChanged) {
            mOffsetMap.clear();
            int itemCount = getItemCount();
            int headerHeight = 0;
            int headerCount = getHeaderViewCount();
            for (int i = 1; i <= headerCount; i++) {
                headerHeight += getHeaderViewHeight(i);
            }
            int currOffset = headerHeight;
            if (mParentRecyclerView.mLayoutType == 2) {
                GridLayoutManager layoutManager = (GridLayoutManager) mParentRecyclerView.mLayout;
                int i = 0;
                for (; i < itemCount; i++) {
                    // The offset advances only at a row start, by the range of the first item of
                    // the previous row. The other items in that row reuse the same offset.
                    if (i % layoutManager.mColumns == 0) {
                        int prev = i - layoutManager.mColumns;
                        int itemTotlaHeihgt = getItemHeight(prev) + getItemMaigin(1, prev) + getItemMaigin(3, prev) + getDividerHeight(prev);
                        // For the first row, prev is negative; getItemHeight returns 0 for it
                        // anyway, and this guard keeps the first row at the header offset.
                        if (i != 0)
                            currOffset += itemTotlaHeihgt;
                    }
                    mOffsetMap.append(i, currOffset);
                }
            } else if (mParentRecyclerView.mLayoutType == 1) {
                for (int i = 0; i < itemCount; i++) {
                    mOffsetMap.append(i, currOffset);
                    currOffset += getItemHeight(i);
                    currOffset += getItemMaigin(1, i);
                    currOffset += getItemMaigin(3, i);
                    currOffset += getDividerHeight(i);
                }
            }
            // Clearing the flag means later calls reuse the map until the data is marked changed
            // again.
            mDataChanged = false;
        }
    }

    public View getCustomFooterView(int position) {
        return null;
    }

    /**
     * Clicks on the loading footer: statuses 4, 9 and 10 call onClickRetry, status 6
     * smooth-scrolls by minus the parent's mOffsetY, and any other status does nothing.
     */
    @Override
    public void onClick(View v) {
        if (mLoadingStatus == 4
                || mLoadingStatus == 9
                || mLoadingStatus == 10
                ) {
            onClickRetry();
        } else if (mLoadingStatus == 6) {
            mParentRecyclerView.smoothScrollBy(0, -mParentRecyclerView.mOffsetY);
        }
    }

    protected void onClickRetry() {

    }

    /**
     * Only sets two flags on the parent; the parent acts on them later.
     */
    @Override
    public void onNeedPullToRefresh() {
        mParentRecyclerView.checkNotifyFooterOnRelease = true;
        mParentRecyclerView.needNotifyFooter = true;
    }

    /**
     * Builds the list on first use and afterwards rebuilds it only when mSuspentionDataChanged is
     * set. Entries pass through addSuspentedPos, which adds nothing unless the parent reports
     * hasSuspentedItem, so the list can stay empty.
     */
    void initSuspentedPosIfNeed() {
        if (mSuspentedPos == null) {
            mSuspentedPos = new ArrayList<>();
            fillSuspentedPos();
        }
        if (mSuspentionDataChanged) {
            mSuspentedPos.clear();
            fillSuspentedPos();
            mSuspentionDataChanged = false;
        }
    }

    @Override
    public void dataChanged() {
        super.dataChanged();
    }

    /**
     * The sort leaves the list in ascending order, which both find methods rely on.
     */
    private void fillSuspentedPos() {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (isSuspentedItem(i))
                addSuspentedPos(i);
        }
        Collections.sort(mSuspentedPos);
    }


    /**
     * Returns pos itself if it is suspented, otherwise the largest suspented position below it, or
     * -1 if there is none. Example with {2, 7, 12}: pos 7 gives 7, 9 gives 7, 1 gives -1, and 20
     * gives 12 from the final return.
     */
    @Override
    public int findPrevSuspentedPos(int pos) {
        initSuspentedPosIfNeed();
        if (mSuspentedPos != null && !mSuspentedPos.isEmpty()) {
            int size = mSuspentedPos.size();
            for (int i = 0; i < size; i++) {
                int intValue;
                if ((intValue = mSuspentedPos.get(i)) >= pos) {
                    if (intValue != pos) {//向前找
                        if (i == 0) {
                            return -1;
                        } else {
                            return mSuspentedPos.get(i - 1);
                        }
                    } else {
                        return intValue;
                    }
                }
            }
            return mSuspentedPos.get(size - 1);
        } else
            return -1;
    }

    /**
     * The entry after the one findPrevSuspentedPos returns. Example with {2, 7, 12}: pos 7 or 9
     * gives 12, while pos 1 (no previous entry) and pos 20 (no next entry) give -1. Before the
     * list exists this returns -1 without building it.
     */
    @Override
    public int findNextSuspentedPos(int pos) {
        if (mSuspentedPos != null && !mSuspentedPos.isEmpty()) {
            int last = findPrevSuspentedPos(pos);
            int lastIndex = mSuspentedPos.indexOf(last);

            if (last != -1 && lastIndex + 1 < mSuspentedPos.size()) {
                return mSuspentedPos.get(lastIndex + 1);
            }
        }
        return -1;
    }


    /**
     * Duplicates are ignored, and the entry is appended unsorted; only fillSuspentedPos sorts the
     * list.
     */
    public void addSuspentedPos(int pos) {
        if (mParentRecyclerView.hasSuspentedItem()) {
            if (mSuspentedPos == null)
                mSuspentedPos = new ArrayList<>();
            if (!mSuspentedPos.contains(pos)) {
                mSuspentedPos.add(pos);
            }
        }
    }

    /**
     * A position without data is treated as having a divider.
     */
    protected boolean hasDivider(int position) {
        DataHolder dataHolder = getDataHolder(position);
        if (dataHolder != null) {
            return dataHolder.mHasDivider;
        } else
            return true;
    }

    /**
     * Override to give a position its own divider; null means the parent's divider is used.
     */
    protected QBRecyclerView.DividerInfo getCustomDivider(int position) {
        return null;
    }

    /**
     * Resets the cached height because the item's height may have changed.
     */
    @Override
    public void notifyItemChanged(int position) {
        mContentHeight = -1;
        super.notifyItemChanged(position);
    }

    @Override
    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        mContentHeight = -1;
        super.notifyItemRangeChanged(positionStart, itemCount);
    }

    /**
     * The parent is the list item created in onCreateViewHolder, or null for layouts other than
     * the list.
     */
    public abstract QBContentHolder onCreateContentView(ViewGroup parent, int viewType);

    /**
     * The index passed to each callback is the holder's mPosition at the time of the event.
     */
    public interface QBRecyclerViewItemListener {
        void onItemClick(View view, int index, QBContentHolder holder);

        void onItemClickInEditMode(View view, int index, QBContentHolder holder);

        void onCheckedChanged(View view, int index, boolean checked);

        boolean onItemLongClick(View v, int index);
    }

    /**
     * Per-item layout record read by the geometry and binding methods. mData is a payload that
     * this adapter never reads.
     */
    public static class DataHolder {
        public int mItemViewType = 0;
        /**
         * Content height only; margins and dividers are added separately wherever ranges and
         * offsets are computed.
         */
        public int mItemHeight = UIResourceDimen.dimen.uifw_recycler_item_height;
        public Object mData = null;
        public int mItemViewStyle = 0;
        public int mTopMargin = 0;
        public int mBottomMargin = 0;
        public int mLeftMargin = 0;
        public int mRightMargin = 0;
        public boolean mHasDivider = true;//是否添加分割线
    }
}
