/*
 * Keeps a scrolled window over an adapter's rows and lays out only the rows that cross the view.
 * Adapter notifications mark holders for rebinding and request a layout; onLayout and every scroll
 * step run fillRows, which recomputes the total height, clamps mOffsetY when idle, reuses or binds
 * holders through the Recycler's cache and pool, and places header and footer views directly.
 * Touches go first to item touch listeners, then become a drag that moves mOffsetY and ends in a
 * fling, a spring-back or a hand-off to the refresh header, with an OverScroller advancing them on
 * animation frames. In edit mode a long press can instead drag one item.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.util.Pools;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.tencent.mtt.miniqb.uifw2.base.resource.QBViewInterface;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.OnScrollFinishListener;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBContentHolder;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBRecyclerView;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBRecyclerViewItem;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBRefreshHeader;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

import java.util.ArrayList;

/**
 * The list engine under QBRecyclerView: a vertical list (or grid, with a GridLayoutManager) of
 * header views, adapter items and footer views, scrolled by mOffsetY, the distance from the top of
 * the content to the top of this view. Positions run from -headerCount (the top header) through
 * the items 0..itemCount-1 to the footers itemCount..itemCount+footerCount-1. Where each position
 * starts in the content comes from getHeightBefore (the adapter's offsets), so the scroll bars, the
 * fast scroller and the layout agree. mOffsetY below 0 is the room the pulled refresh header
 * takes.
 */
public class RecyclerView extends ViewGroup implements QBRefreshHeader.RefreshableCallback {

	/**
	 * Idle lets each layout clamp mOffsetY, dragging follows the finger, settling is a fling,
	 * smooth scroll or spring-back run by mScroller.
	 */
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	/**
	 * Milliseconds for every smooth scroll, including the refresh header's scrolls to show or hide
	 * it.
	 */
	static final int SMOOTH_SCROLL_DURATION = 250;

	/**
	 * oldState and newState come from setScrollState, only on a real change; onScrolled always
	 * gets dx 0, as the list moves only vertically.
	 */
	public interface OnScrollListener {
		void onScrollStateChanged(int oldState, int newState);

		void onScrolled(int dx, int dy);
	}

	/**
	 * The first listener that intercepts a gesture gets all its following events through
	 * onTouchEvent, and the list does not scroll for them.
	 */
	public interface OnItemTouchListener {
		boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

		void onTouchEvent(RecyclerView rv, MotionEvent e);
	}

	public QBViewResourceManager mQBViewResourceManager;
	public final State mState = new State();
	public final Recycler mRecycler = new Recycler();
	public Adapter mAdapter;
	public LayoutManager mLayout = new LayoutManager();
	/**
	 * 0 normal, 1 edit mode.
	 */
	public int mMode = 0;
	/**
	 * 1 list, 2 grid; follows the layout manager.
	 */
	public int mLayoutType = 1;
	public int mOffsetY = 0;
	public boolean mEnableRefresh = false;
	/**
	 * Drawn under the rows whenever mOffsetY is below 0, and told of drags and releases when
	 * mEnableRefresh is set.
	 */
	public QBRefreshHeader mQBRefreshHeader;
	/**
	 * Set while a mode change is being applied; cleared by the next layout.
	 */
	public boolean mIsChangingMode = false;
	/**
	 * A footer has asked to be told when it is shown; with checkNotifyFooterOnRelease that is
	 * checked when the finger lifts, otherwise as soon as the last footer comes into view.
	 */
	public boolean needNotifyFooter = false;
	public boolean checkNotifyFooterOnRelease = false;

	/**
	 * Whether a long press in edit mode may drag the item to another place.
	 */
	protected boolean mDragEnabled = true;

	/**
	 * With it on, a drag past an end moves at half speed up to half the view's height, and a fling
	 * may overshoot by an eighth of the height before springing back.
	 */
	boolean mOverScrollEnabled = false;
	boolean mSwipeDeleteEnabled = false;

	OnScrollListener mScrollListener;
	/**
	 * Asked in order; addOnItemTouchListenerToFront puts the newest first.
	 */
	final ArrayList<OnItemTouchListener> mOnItemTouchListeners = new ArrayList<OnItemTouchListener>();
	OnItemTouchListener mActiveOnItemTouchListener;

	/**
	 * Holders of the item rows placed by the last layout; headers and footers are plain views kept
	 * in mAttachedExtras by position.
	 */
	final ArrayList<ViewHolder> mAttachedHolders = new ArrayList<ViewHolder>();
	SparseArray<View> mAttachedExtras = new SparseArray<View>();
	/**
	 * Item count at the last notify or adapter change; a layout that finds another count treats
	 * the data as changed.
	 */
	int mLastItemCount = -1;
	/**
	 * Whether the last layout showed the last footer; the footer is reported only when it goes
	 * from hidden to shown.
	 */
	boolean mLastFooterShown = false;

	int mScrollState = SCROLL_STATE_IDLE;
	final OverScroller mScroller;
	/**
	 * Set only while a fling runs, so the frame step feeds the fast scroll bar for flings and not
	 * for smooth scrolls.
	 */
	boolean mFlinging = false;
	/**
	 * While set, a layout leaves a negative mOffsetY alone: the refresh header is being shown.
	 */
	boolean mHeaderHeld = false;
	/**
	 * Told once when the running smooth scroll finishes; stopScroller drops it, so an interrupted
	 * scroll never reports.
	 */
	OnScrollFinishListener mScrollFinishListener;

	VelocityTracker mVelocityTracker;
	final int mTouchSlop;
	final int mMinFlingVelocity;
	final int mMaxFlingVelocity;
	/**
	 * Id of the pointer whose moves scroll the list; it passes to another pointer when one goes
	 * down or this one lifts.
	 */
	int mScrollPointerId = -1;
	float mInitialTouchX, mInitialTouchY, mLastTouchY;
	/**
	 * Set by a down the list handles itself that did not stop a settling scroll, cleared once the
	 * move passes the slop; a lift while still set counts as a click.
	 */
	boolean mTapCandidate = false;

	boolean mDragging = false;
	ViewHolder mDraggingHolder;
	/**
	 * Item position the dragged item would move to, updated while it moves and used when it is
	 * released.
	 */
	int mDragTargetPos;

	/**
	 * Up to 10 spent UpdateOps are kept for obtainUpdateOp; postAdapterUpdate gives each back.
	 */
	final Pools.SimplePool<UpdateOp> mUpdateOpPool = new Pools.SimplePool<UpdateOp>(10);

	public RecyclerView(Context context, boolean supportSkin) {
		super(context);
		mQBViewResourceManager = new QBViewResourceManager(this, supportSkin);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mScroller = new OverScroller(context);
		// Turned off so the view's own drawing is not skipped; rows reaching past the edges are
		// clipped.
		setWillNotDraw(false);
		setClipChildren(true);
	}

	// ---------------------------------------------------------------- nested types

	public static class State {
		/**
		 * Height of all headers, items and footers, as the adapter gives it at the last layout.
		 */
		public int mTotalHeight;
	}

	/**
	 * How many items share a row. The plain manager makes a list.
	 */
	public static class LayoutManager {
		public int getColumns() {
			return 1;
		}

		/**
		 * The type goes into mLayoutType and on to onBindViewHolder; GridLayoutManager gives 2.
		 */
		public int getLayoutType() {
			return 1;
		}
	}

	public static class LayoutParams extends MarginLayoutParams {
		/**
		 * Set by bindHolder so a row's view leads back to its holder, as onDragUp does for the
		 * drop target.
		 */
		public ViewHolder mViewHolder;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	public static class UpdateOp {
		public static final int REMOVE = 1;
		/**
		 * Only REMOVE has a meaning of its own in postAdapterUpdate; any other value rebinds the
		 * range.
		 */
		public int cmd;
		public int positionStart;
		public int itemCount;
	}

	public static class ViewHolder {
		public View itemView;
		public View mContent;
		public View mCustomerView;
		public QBCheckBox mCheckBox;
		public QBContentHolder mContentHolder;
		public RecyclerView mParent;
		/**
		 * Integer.MIN_VALUE while the holder is bound to no position.
		 */
		public int mPosition = Integer.MIN_VALUE;
		/**
		 * Bind again at the next layout, even for the same position.
		 */
		public boolean mBindNextTime;
		/**
		 * Bind again whenever it comes back from the cache, even for the same position.
		 */
		public boolean mForceBind;
		/**
		 * Type the holder was created for; the cache and the pool hand it out only for the same
		 * type.
		 */
		int mItemViewType;

		public ViewHolder(View itemView, RecyclerView parent) {
			this.itemView = itemView;
			mParent = parent;
		}

		public void inTraversals(int traversalPurpose) {
			if (mContentHolder != null) {
				// The content holder also gets the position, Integer.MIN_VALUE for a pooled
				// holder.
				mContentHolder.inTraversals(traversalPurpose, mPosition);
			}
		}
	}

	/**
	 * Holders that left the screen: the last few stay bound to their position (the cache), older
	 * ones wait unbound in a pool by view type.
	 */
	public class Recycler {
		/**
		 * With a cache of 2, the third holder to leave pushes the oldest one into the pool.
		 */
		static final int CACHE_SIZE = 2;
		static final int POOL_SIZE = 8;
		final ArrayList<ViewHolder> mCachedViews = new ArrayList<ViewHolder>();
		final SparseArray<ArrayList<ViewHolder>> mPool = new SparseArray<ArrayList<ViewHolder>>();

		public void notifyLastFooterAppeared() {
			if (mAdapter != null) {
				mAdapter.notifyLastFooterAppeared();
			}
		}

		void recycle(ViewHolder holder) {
			// Newest at the end, oldest at index 0: rows leaving in the order 7, 8, 9 leave 8 and
			// 9 cached and 7 pooled.
			mCachedViews.add(holder);
			if (mCachedViews.size() > CACHE_SIZE) {
				toPool(mCachedViews.remove(0));
			}
		}

		/**
		 * The adapter hears of the holder, which then loses its position and pending rebind; when
		 * 8 of its type already wait, it is dropped.
		 */
		@SuppressWarnings("unchecked")
		void toPool(ViewHolder holder) {
			if (mAdapter != null) {
				mAdapter.onViewRecycled(holder);
			}
			holder.mPosition = Integer.MIN_VALUE;
			holder.mBindNextTime = false;
			ArrayList<ViewHolder> list = mPool.get(holder.mItemViewType);
			if (list == null) {
				list = new ArrayList<ViewHolder>();
				mPool.put(holder.mItemViewType, list);
			}
			if (list.size() < POOL_SIZE) {
				list.add(holder);
			}
		}

		/**
		 * Only a holder still bound to this very position and type comes back, so it may skip
		 * binding.
		 */
		ViewHolder takeCached(int position, int type) {
			for (int i = 0; i < mCachedViews.size(); i++) {
				ViewHolder h = mCachedViews.get(i);
				if (h.mPosition == position && h.mItemViewType == type) {
					mCachedViews.remove(i);
					return h;
				}
			}
			return null;
		}

		/**
		 * Last in, first out; a pooled holder always needs binding.
		 */
		ViewHolder takeFromPool(int type) {
			ArrayList<ViewHolder> list = mPool.get(type);
			if (list != null && !list.isEmpty()) {
				return list.remove(list.size() - 1);
			}
			return null;
		}

		/**
		 * Used when positions stop matching items, so no stale holder is handed back unbound.
		 */
		void cacheToPool() {
			while (!mCachedViews.isEmpty()) {
				toPool(mCachedViews.remove(0));
			}
		}

		/**
		 * Drops every holder without telling the adapter; setAdapter uses it when adapters change.
		 */
		void clear() {
			mCachedViews.clear();
			mPool.clear();
		}

		/**
		 * Cached holders first, then every pool; traversal uses it so holders off screen are
		 * reached too.
		 */
		void collectAll(ArrayList<ViewHolder> out) {
			out.addAll(mCachedViews);
			for (int i = 0; i < mPool.size(); i++) {
				out.addAll(mPool.valueAt(i));
			}
		}
	}

	public static abstract class Adapter<VH extends ViewHolder> {
		public QBRecyclerView mParentRecyclerView;
		/**
		 * The item offsets must be worked out again.
		 */
		public boolean mDataChanged = true;
		/**
		 * The suspended positions must be collected again.
		 */
		public boolean mSuspentionDataChanged = true;
		/**
		 * Set and cleared by setAdapter; until then the offsets assume one column and
		 * getBeginPositionWithOffset gives {0, 0}.
		 */
		RecyclerView mAttachedRecyclerView;

		public abstract int getItemCount();

		/**
		 * Height of the item's view, without its margins.
		 */
		public abstract int getItemHeight(int position);

		public abstract VH onCreateViewHolder(RecyclerView parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position, int layoutType, int cardType);

		public int getItemViewType(int position) {
			return 0;
		}

		public int getCardItemViewType(int position) {
			return 0;
		}

		/**
		 * location 0 left, 1 top, 2 right, 3 bottom.
		 */
		public int getItemMaigin(int location, int position) {
			return 0;
		}

		public int getHeaderViewCount() {
			return 0;
		}

		/**
		 * Headers count from 1, the one just above the first item, up to getHeaderViewCount(), the
		 * top one; header i stands at position -i.
		 */
		public int getHeaderViewHeight(int index) {
			return 0;
		}

		public View getHeaderView(int index) {
			return null;
		}

		public int getFooterViewCount() {
			return 0;
		}

		/**
		 * Footers count from 1, the one just below the last item; footer k stands at position
		 * itemCount - 1 + k.
		 */
		public int getFooterViewHeight(int index) {
			return 0;
		}

		public View getFooterView(int index) {
			return null;
		}

		/**
		 * Height of the item rows, margins included.
		 */
		public int getTotalHeight() {
			// Items go in rows of getColumns(), each row as tall as its tallest item with that
			// item's top and bottom margins: 5 items in 2 columns make rows 0-1, 2-3 and 4, and
			// items 100 and 120 high with no margins make the first row 120.
			int columns = mAttachedRecyclerView != null ? mAttachedRecyclerView.getColumns() : 1;
			int count = getItemCount();
			int height = 0;
			for (int i = 0; i < count; i += columns) {
				height += rowExtent(i, Math.min(count, i + columns));
			}
			return height;
		}

		int rowExtent(int from, int to) {
			int extent = 0;
			for (int i = from; i < to; i++) {
				extent = Math.max(extent, getItemHeight(i) + getItemMaigin(1, i) + getItemMaigin(3, i));
			}
			return extent;
		}

		/**
		 * Headers, item rows and footers together.
		 */
		public int getListTotalHeight() {
			int height = getTotalHeight();
			int headers = getHeaderViewCount();
			for (int i = 1; i <= headers; i++) {
				height += getHeaderViewHeight(i);
			}
			int footers = getFooterViewCount();
			for (int k = 1; k <= footers; k++) {
				height += getFooterViewHeight(k);
			}
			return height;
		}

		/**
		 * {position of the row at targetOffset, that row's top minus targetOffset}.
		 */
		public int[] getBeginPositionWithOffset(int targetOffset) {
			// With one header 50 high and item rows of 100 in one column, offset 170 lands in item
			// 1's row, which starts at 150, so the result is {1, -20}.
			int[] result = new int[2];
			if (mAttachedRecyclerView != null) {
				result[0] = mAttachedRecyclerView.findRowStartAt(targetOffset);
				result[1] = mAttachedRecyclerView.contentTop(result[0]) - targetOffset;
			}
			return result;
		}

		public void dataChanged() {
			mDataChanged = true;
			mSuspentionDataChanged = true;
		}

		public void reset() {
			dataChanged();
		}

		public void notifyDataSetChanged() {
			// Flags set, then the attached list rebinds every shown row and lays out again.
			reset();
			if (mAttachedRecyclerView != null) {
				mAttachedRecyclerView.onDataSetChanged();
			}
		}

		public void notifyItemChanged(int position) {
			notifyItemRangeChanged(position, 1);
		}

		/**
		 * Only holders in the range, shown or cached, are rebound; the others keep their contents.
		 */
		public void notifyItemRangeChanged(int positionStart, int itemCount) {
			dataChanged();
			if (mAttachedRecyclerView != null) {
				mAttachedRecyclerView.onItemRangeChanged(positionStart, itemCount);
			}
		}

		/**
		 * Told when the last footer comes into view (for example to load the next page).
		 */
		public void notifyLastFooterAppeared() {
		}

		/**
		 * An item was dragged from one position to another in edit mode; returns whether the move
		 * is taken.
		 */
		public boolean notifyOrderChanged(int fromPosition, int toPosition) {
			return true;
		}

		/**
		 * Called by deleteItem before the row goes; the subclass drops the item's data here.
		 */
		public void onItemDeleted(int position) {
		}

		/**
		 * Whether the deleted row is taken out of the list.
		 */
		public boolean doDeleteItem() {
			return true;
		}

		/**
		 * A suspended item stays pinned at the top while the items after it scroll by.
		 */
		public boolean isSuspentedItem(int position) {
			return false;
		}

		public int findPrevSuspentedPos(int position) {
			// Searches back from position, or from the last item when position is past the end; -1
			// when no item at or before it is suspended.
			for (int i = Math.min(position, getItemCount() - 1); i >= 0; i--) {
				if (isSuspentedItem(i)) {
					return i;
				}
			}
			return -1;
		}

		public int findNextSuspentedPos(int position) {
			int count = getItemCount();
			// Searches strictly after position, from item 0 when position is negative; -1 when
			// none follows.
			for (int i = Math.max(position + 1, 0); i < count; i++) {
				if (isSuspentedItem(i)) {
					return i;
				}
			}
			return -1;
		}

		protected void onViewRecycled(VH holder) {
		}
	}

	// ---------------------------------------------------------------- adapter and layout manager

	public void setAdapter(Adapter adapter) {
		// A running scroll stops first so no frame step touches the new adapter at an old offset.
		stopScroller();
		if (mAdapter != null) {
			for (int i = 0; i < mAttachedHolders.size(); i++) {
				removeViewInLayout(mAttachedHolders.get(i).itemView);
			}
			for (int i = 0; i < mAttachedExtras.size(); i++) {
				removeViewInLayout(mAttachedExtras.valueAt(i));
			}
			mAttachedHolders.clear();
			mAttachedExtras.clear();
			mAdapter.mAttachedRecyclerView = null;
		}
		// Holders and view types of the old adapter mean nothing to the new one, so they are
		// dropped, and the list starts again at the top.
		mRecycler.clear();
		mAdapter = adapter;
		mOffsetY = 0;
		mLastFooterShown = false;
		if (mAdapter != null) {
			mAdapter.mAttachedRecyclerView = this;
			mAdapter.dataChanged();
			// Counted now so the next layout does not take the count as a change made without
			// notify.
			mLastItemCount = mAdapter.getItemCount();
		}
		requestLayout();
		invalidate();
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setLayoutManager(LayoutManager layout) {
		// null falls back to the plain one-column manager.
		mLayout = layout != null ? layout : new LayoutManager();
		mLayoutType = mLayout.getLayoutType();
		if (mAdapter != null) {
			mAdapter.dataChanged();
			onDataSetChanged();
		}
	}

	int getColumns() {
		// Never below 1, which keeps rowCount, rowStart and the cell width free of division by
		// zero.
		return mLayout != null ? Math.max(1, mLayout.getColumns()) : 1;
	}

	void onDataSetChanged() {
		markDataSetChanged();
		requestLayout();
		invalidate();
	}

	/**
	 * Every shown row is bound again at the next layout; the rows kept for their position no
	 * longer match it.
	 */
	void markDataSetChanged() {
		// Shown rows keep their views but bind again; cached ones go to the pool because their
		// position no longer names the same item.
		for (int i = 0; i < mAttachedHolders.size(); i++) {
			mAttachedHolders.get(i).mBindNextTime = true;
		}
		mRecycler.cacheToPool();
		if (mAdapter != null) {
			mLastItemCount = mAdapter.getItemCount();
		}
	}

	void onItemRangeChanged(int positionStart, int itemCount) {
		// Cached holders count too: one coming back for its old position would otherwise skip
		// binding.
		ArrayList<ViewHolder> holders = new ArrayList<ViewHolder>(mAttachedHolders);
		holders.addAll(mRecycler.mCachedViews);
		for (ViewHolder h : holders) {
			if (h.mPosition >= positionStart && h.mPosition < positionStart + itemCount) {
				h.mBindNextTime = true;
			}
		}
		requestLayout();
		invalidate();
	}

	/**
	 * The op goes back to the pool in postAdapterUpdate, so the caller must not keep it after that
	 * call.
	 */
	public UpdateOp obtainUpdateOp(int cmd, int positionStart, int itemCount) {
		UpdateOp op = mUpdateOpPool.acquire();
		if (op == null) {
			op = new UpdateOp();
		}
		op.cmd = cmd;
		op.positionStart = positionStart;
		op.itemCount = itemCount;
		return op;
	}

	/**
	 * Applies a change the adapter made to its items: REMOVE takes the rows out and moves the ones
	 * after them up; any other command binds the rows again.
	 */
	public void postAdapterUpdate(UpdateOp op) {
		if (op == null) {
			return;
		}
		int start = op.positionStart;
		int end = op.positionStart + op.itemCount;
		if (op.cmd == UpdateOp.REMOVE) {
			// Walks backwards so removals do not shift the indices still to visit. Removing 2
			// items from position 3 pools the rows at 3 and 4 and turns the row at 5 into 3, bound
			// again.
			for (int i = mAttachedHolders.size() - 1; i >= 0; i--) {
				ViewHolder h = mAttachedHolders.get(i);
				if (h.mPosition >= start && h.mPosition < end) {
					mAttachedHolders.remove(i);
					removeViewInLayout(h.itemView);
					mRecycler.toPool(h);
				} else if (h.mPosition >= end) {
					h.mPosition -= op.itemCount;
					h.mBindNextTime = true;
				}
			}
			// Cached holders still carry positions from before the removal.
			mRecycler.cacheToPool();
			if (mAdapter != null) {
				mAdapter.dataChanged();
				mLastItemCount = mAdapter.getItemCount();
			}
			requestLayout();
			invalidate();
		} else {
			if (mAdapter != null) {
				mAdapter.dataChanged();
			}
			onItemRangeChanged(start, op.itemCount);
		}
		mUpdateOpPool.release(op);
	}

	// ---------------------------------------------------------------- geometry

	int headerCount() {
		return mAdapter != null ? mAdapter.getHeaderViewCount() : 0;
	}

	int itemCount() {
		return mAdapter != null ? mAdapter.getItemCount() : 0;
	}

	int footerCount() {
		return mAdapter != null ? mAdapter.getFooterViewCount() : 0;
	}

	/**
	 * Headers and footers take a row each and items fill rows of getColumns(): 2 headers, 5 items
	 * in 2 columns and 1 footer make 2 + 3 + 1 = 6 rows.
	 */
	int rowCount() {
		int columns = getColumns();
		return headerCount() + (itemCount() + columns - 1) / columns + footerCount();
	}

	/**
	 * With that list, rows 0 to 5 map to positions -2, -1, 0, 2, 4 and 5.
	 */
	int rowToPosition(int row) {
		int headers = headerCount();
		if (row < headers) {
			return row - headers;
		}
		int columns = getColumns();
		int items = itemCount();
		int itemRows = (items + columns - 1) / columns;
		if (row < headers + itemRows) {
			return (row - headers) * columns;
		}
		return items + (row - headers - itemRows);
	}

	/**
	 * A header or footer is a row by itself; an item maps to the first item of its row, so 5 maps
	 * to 4 with 2 columns.
	 */
	int rowStart(int position) {
		if (position < 0 || position >= itemCount()) {
			return position;
		}
		return position - position % getColumns();
	}

	/**
	 * The last item row may be short: with 5 items in 2 columns, item 4 is followed by 5, the
	 * first footer, and header -1 by item 0.
	 */
	int nextRowStart(int position) {
		int items = itemCount();
		if (position < 0 || position >= items) {
			return position + 1;
		}
		return Math.min(items, rowStart(position) + getColumns());
	}

	/**
	 * Where the row of this position starts in the content.
	 */
	public int contentTop(int position) {
		// Headers and items measure from the top, footers back from mState.mTotalHeight, which
		// must be current: with footers 50 and 60 high and total 1000, footer 1 starts at 890 and
		// footer 2 at 940.
		int items = itemCount();
		if (position < items) {
			return getHeightBefore(rowStart(position));
		}
		int footers = footerCount();
		int below = 0;
		for (int k = position - items + 1; k <= footers; k++) {
			below += mAdapter.getFooterViewHeight(k);
		}
		return mState.mTotalHeight - below;
	}

	/**
	 * First position of the row that covers y (a content offset).
	 */
	int findRowStartAt(int y) {
		// Binary search for the last row whose top is at or above y; y above the content gives the
		// first row, y below it the last.
		int rows = rowCount();
		if (rows == 0) {
			return 0;
		}
		int low = 0;
		int high = rows - 1;
		int found = 0;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			if (contentTop(rowToPosition(mid)) <= y) {
				found = mid;
				low = mid + 1;
			} else {
				high = mid - 1;
			}
		}
		return rowToPosition(found);
	}

	/**
	 * Content height above this position: the headers above it, then the item rows above its
	 * row.
	 */
	public int getHeightBefore(int position) {
		if (mAdapter == null) {
			return 0;
		}
		int headers = mAdapter.getHeaderViewCount();
		int height = 0;
		if (position < 0) {
			// Header i sits at -i, so the loop adds the headers from the top one down to the one
			// just above position: with header 2 (40 high) at -2 and header 1 (30 high) at -1,
			// position -1 gets 40.
			for (int i = -headers; i < position; i++) {
				height += mAdapter.getHeaderViewHeight(-i);
			}
			return height;
		}
		for (int i = 1; i <= headers; i++) {
			height += mAdapter.getHeaderViewHeight(i);
		}
		int columns = getColumns();
		int start = rowStart(position);
		for (int i = 0; i < start; i += columns) {
			// Each item row above the position's row then adds its tallest item with margins.
			height += mAdapter.rowExtent(i, Math.min(mAdapter.getItemCount(), i + columns));
		}
		return height;
	}

	public int getCachedTotalHeight() {
		return mState.mTotalHeight;
	}

	int maxOffset() {
		// 0 when the content is no taller than the view.
		return Math.max(0, mState.mTotalHeight - getHeight());
	}

	// ---------------------------------------------------------------- measure and layout

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int size = MeasureSpec.getSize(heightMeasureSpec);
		int height;
		// Unless the height is fixed, it follows the content height, capped by an AT_MOST limit.
		if (mode == MeasureSpec.EXACTLY) {
			height = size;
		} else {
			int total = mAdapter != null ? mAdapter.getListTotalHeight() : 0;
			height = mode == MeasureSpec.AT_MOST ? Math.min(total, size) : total;
		}
		setMeasuredDimension(width, Math.max(height, getSuggestedMinimumHeight()));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The mode change counts as applied once the rows are placed again.
		fillRows();
		mIsChangingMode = false;
	}

	/**
	 * Places the rows that cross the view for the current mOffsetY, reusing the views already
	 * there, and gives back the ones that left.
	 */
	void fillRows() {
		// Binding sets new layout params on shown rows; each row placed here is measured and laid
		// out below, so their layout requests need not reach further.
		mEatRequestLayout = true;
		// The finally clears the flag even when a bind throws, so later layout requests still go
		// through.
		try {
			fillRowsInternal();
		} finally {
			mEatRequestLayout = false;
		}
	}

	boolean mEatRequestLayout = false;

	@Override
	public void requestLayout() {
		if (!mEatRequestLayout) {
			super.requestLayout();
		}
	}

	void fillRowsInternal() {
		if (mAdapter != null) {
			if (mAdapter.getItemCount() != mLastItemCount) {
				// The adapter's data changed without a notify: offsets and rows are stale.
				mAdapter.dataChanged();
				markDataSetChanged();
			}
			// Recomputed every fill, so footer tops and maxOffset use this pass's heights.
			mState.mTotalHeight = mAdapter.getListTotalHeight();
		} else {
			mState.mTotalHeight = 0;
		}
		// Only when idle: a drag or a settling scroll may hold the offset past an end while the
		// over-scroll or spring-back runs.
		if (mScrollState == SCROLL_STATE_IDLE) {
			int max = maxOffset();
			if (mOffsetY > max) {
				mOffsetY = max;
			}
			// A negative offset shows the refresh header; it is kept only while the header holds
			// it.
			if (mOffsetY < 0 && !mHeaderHeld) {
				mOffsetY = 0;
			}
		}
		// Shown holders keyed by position, so a row that stays can keep its view.
		SparseArray<ViewHolder> oldHolders = new SparseArray<ViewHolder>();
		for (int i = 0; i < mAttachedHolders.size(); i++) {
			ViewHolder h = mAttachedHolders.get(i);
			oldHolders.put(h.mPosition, h);
		}
		mAttachedHolders.clear();
		// Extras are swapped out; views not placed again are removed after the pass.
		SparseArray<View> oldExtras = mAttachedExtras;
		mAttachedExtras = new SparseArray<View>();
		boolean lastFooterShown = false;

		int height = getHeight();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// With no adapter or no size nothing is placed, and every old holder and extra is given
		// back below.
		if (mAdapter != null && height > 0 && width > 0) {
			int items = itemCount();
			int end = items + footerCount();
			int columns = getColumns();
			// Integer division: 1080 pixels in 3 columns gives cells of 360; any remainder stays
			// empty at the right.
			int cellWidth = width / columns;
			// With mOffsetY below 0 the search gives the topmost row.
			int first = rowCount() > 0 ? findRowStartAt(mOffsetY) : end;
			// Rows that left go back first, so the new rows can take their views.
			int last = first;
			// last ends as the position after the last row that starts above the view's bottom.
			while (last < end && contentTop(last) - mOffsetY < height) {
				last = nextRowStart(last);
			}
			// Rows that left go back first, so obtainHolder can reuse their holders in this same
			// pass.
			for (int i = oldHolders.size() - 1; i >= 0; i--) {
				ViewHolder h = oldHolders.valueAt(i);
				if (h.mPosition < first || h.mPosition >= last) {
					oldHolders.removeAt(i);
					giveBack(h);
				}
			}
			int pos = first;
			while (pos < end) {
				int top = contentTop(pos) - mOffsetY;
				if (top >= height) {
					break;
				}
				int next = nextRowStart(pos);
				// The last row ends at the total height, so the last footer fills to the content's
				// end.
				int bottom = (next < end ? contentTop(next) : mState.mTotalHeight) - mOffsetY;
				if (pos < 0 || pos >= items) {
					// Header and footer views come from the adapter at every fill and are measured
					// exactly to their row's height; a null view leaves the row empty.
					View view = pos < 0 ? mAdapter.getHeaderView(-pos) : mAdapter.getFooterView(pos - items + 1);
					if (view != null) {
						attachView(view);
						view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(Math.max(0, bottom - top), MeasureSpec.EXACTLY));
						view.layout(getPaddingLeft(), top, getPaddingLeft() + width, bottom);
						mAttachedExtras.put(pos, view);
					}
					// The last footer counts as shown while any of it lies below the view's top.
					if (pos == end - 1 && pos >= items && bottom > 0) {
						lastFooterShown = true;
					}
				} else {
					// Each item of the row gets one cell, left to right.
					for (int i = pos; i < next; i++) {
						ViewHolder h = obtainHolder(i, oldHolders);
						// A holder the adapter could not make leaves its cell empty.
						if (h == null) {
							continue;
						}
						layoutItem(h.itemView, getPaddingLeft() + (i - pos) * cellWidth, cellWidth, top, bottom);
						mAttachedHolders.add(h);
					}
				}
				pos = next;
			}
		}
		// Old holders this pass did not reuse go to the cache.
		for (int i = 0; i < oldHolders.size(); i++) {
			giveBack(oldHolders.valueAt(i));
		}
		for (int i = 0; i < oldExtras.size(); i++) {
			View view = oldExtras.valueAt(i);
			// A view placed again, or no longer a child here, is left alone.
			if (mAttachedExtras.indexOfValue(view) < 0 && view.getParent() == this) {
				removeViewInLayout(view);
			}
		}
		// Reported only on the change from hidden to shown: posted so the adapter runs after
		// layout, or held until the finger lifts with checkNotifyFooterOnRelease.
		if (lastFooterShown && !mLastFooterShown) {
			if (checkNotifyFooterOnRelease) {
				needNotifyFooter = true;
			} else {
				post(mNotifyFooterRunnable);
			}
		}
		mLastFooterShown = lastFooterShown;
		invalidate();
	}

	void giveBack(ViewHolder h) {
		// A dragged item scrolled off ends its drag before its view goes.
		if (h == mDraggingHolder) {
			onDragUp();
		}
		removeViewInLayout(h.itemView);
		mRecycler.recycle(h);
	}

	final Runnable mNotifyFooterRunnable = new Runnable() {
		@Override
		public void run() {
			mRecycler.notifyLastFooterAppeared();
		}
	};

	@SuppressWarnings("unchecked")
	ViewHolder obtainHolder(int position, SparseArray<ViewHolder> oldHolders) {
		// Reuse order: the holder shown at this position (if the type still matches), a cached one
		// for it, one from the pool, a new one from the adapter; only the last two always bind.
		int type = mAdapter.getItemViewType(position);
		ViewHolder h = oldHolders.get(position);
		if (h != null) {
			oldHolders.remove(position);
			if (h.mItemViewType == type) {
				if (h.mBindNextTime) {
					bindHolder(h, position);
				}
				return h;
			}
			// A shown holder whose type changed cannot stay and goes to the pool.
			removeViewInLayout(h.itemView);
			mRecycler.toPool(h);
		}
		h = mRecycler.takeCached(position, type);
		if (h != null) {
			// mForceBind asks for a bind whenever the holder comes back from the cache.
			if (h.mBindNextTime || h.mForceBind) {
				bindHolder(h, position);
			}
			attachView(h.itemView);
			return h;
		}
		h = mRecycler.takeFromPool(type);
		if (h == null) {
			h = mAdapter.onCreateViewHolder(this, type);
			if (h == null || h.itemView == null) {
				return null;
			}
			// Recorded at creation so the pool hands the holder out only for this type.
			h.mItemViewType = type;
		}
		bindHolder(h, position);
		attachView(h.itemView);
		return h;
	}

	@SuppressWarnings("unchecked")
	void bindHolder(ViewHolder h, int position) {
		// Position set before onBindViewHolder so the adapter sees it on the holder.
		h.mPosition = position;
		h.mBindNextTime = false;
		mAdapter.onBindViewHolder(h, position, mLayoutType, mAdapter.getCardItemViewType(position));
		// Params are swapped to this class's kind, keeping any margins, so the holder can be
		// stored on them; the layout request this causes is eaten during fillRows.
		ViewGroup.LayoutParams lp = h.itemView.getLayoutParams();
		if (!(lp instanceof LayoutParams)) {
			lp = lp == null ? generateDefaultLayoutParams() : generateLayoutParams(lp);
			h.itemView.setLayoutParams(lp);
		}
		((LayoutParams) lp).mViewHolder = h;
	}

	void attachView(View view) {
		// A view still in another parent is moved here; addViewInLayout adds it without a new
		// layout request.
		ViewParent parent = view.getParent();
		if (parent == this) {
			return;
		}
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		} else if (!checkLayoutParams(lp)) {
			lp = generateLayoutParams(lp);
		}
		addViewInLayout(view, -1, lp, true);
	}

	void layoutItem(View view, int left, int cellWidth, int top, int bottom) {
		MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
		// Margins come off the cell width. A fixed height is used as given, MATCH_PARENT fills the
		// row less margins, anything else is measured free: a row from 100 to 220 with margins of
		// 10 gives 100.
		int width = Math.max(0, cellWidth - lp.leftMargin - lp.rightMargin);
		int heightSpec;
		if (lp.height >= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (lp.height == LayoutParams.MATCH_PARENT) {
			heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, bottom - top - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int childLeft = left + lp.leftMargin;
		int childTop = top + lp.topMargin;
		view.layout(childLeft, childTop, childLeft + view.getMeasuredWidth(), childTop + view.getMeasuredHeight());
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Full cell width and the view's own height by default.
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Margins of the source survive the swap.
		if (p instanceof MarginLayoutParams) {
			return new LayoutParams((MarginLayoutParams) p);
		}
		return new LayoutParams(p);
	}

	/**
	 * Item rows first, then header and footer views; null when the position is not on screen.
	 */
	public View findViewByPosition(int position) {
		for (int i = 0; i < mAttachedHolders.size(); i++) {
			ViewHolder h = mAttachedHolders.get(i);
			if (h.mPosition == position) {
				return h.itemView;
			}
		}
		return mAttachedExtras.get(position);
	}

	// ---------------------------------------------------------------- traversal

	/**
	 * Hands the purpose to every holder the list keeps, shown, cached or pooled, that
	 * canTranversal lets through.
	 */
	public void traversal(int purpose) {
		// Cached and pooled holders are included.
		ArrayList<ViewHolder> holders = new ArrayList<ViewHolder>(mAttachedHolders);
		mRecycler.collectAll(holders);
		for (ViewHolder h : holders) {
			if (canTranversal(purpose, h)) {
				h.inTraversals(purpose);
			}
		}
		// A count changed without notify gets a layout, which then rebinds.
		if (mAdapter != null && mAdapter.getItemCount() != mLastItemCount) {
			requestLayout();
		}
	}

	/**
	 * Any non-null holder passes here; a subclass can filter by purpose.
	 */
	protected boolean canTranversal(int type, ViewHolder viewHolder) {
		return viewHolder != null;
	}

	/**
	 * Holders kept bound for their position are bound again when they come back (after a mode
	 * change, for example).
	 */
	public void refreshCachedViews() {
		for (int i = 0; i < mRecycler.mCachedViews.size(); i++) {
			mRecycler.mCachedViews.get(i).mBindNextTime = true;
		}
	}

	// ---------------------------------------------------------------- scrolling

	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	public void addOnItemTouchListenerToFront(OnItemTouchListener listener) {
		mOnItemTouchListeners.add(0, listener);
	}

	public void removeOnItemTouchListener(OnItemTouchListener listener) {
		mOnItemTouchListeners.remove(listener);
		if (mActiveOnItemTouchListener == listener) {
			mActiveOnItemTouchListener = null;
		}
	}

	public void setOverScrollEnabled(boolean enabled) {
		mOverScrollEnabled = enabled;
	}

	@Override
	public boolean getOverScrollEnabled() {
		return mOverScrollEnabled;
	}

	public void setSwipeDeleteEnabled(boolean enabled) {
		mSwipeDeleteEnabled = enabled;
	}

	void setScrollState(int state) {
		// Scroll bars show on leaving idle and hide on reaching it; the listener hears only real
		// changes.
		if (state == mScrollState) {
			return;
		}
		int old = mScrollState;
		mScrollState = state;
		if (state == SCROLL_STATE_IDLE) {
			hideScrollBar();
			hideFastScrollBar();
		} else {
			showScrollBar();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(old, state);
		}
	}

	/**
	 * Moves without clamping and places the rows at once instead of waiting for a layout; when
	 * idle, that fill clamps the offset into range.
	 */
	void scrollByInternal(int dy) {
		if (dy == 0) {
			return;
		}
		mOffsetY += dy;
		fillRows();
		// While idle the bar is hidden again right away.
		showScrollBar();
		if (mScrollState == SCROLL_STATE_IDLE) {
			hideScrollBar();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrolled(0, dy);
		}
	}

	/**
	 * Scrolls the content; a scroll that would pass an end stops there.
	 */
	@Override
	public void scrollBy(int x, int y) {
		if (mAdapter == null || y == 0) {
			return;
		}
		// A scroll toward an end stops there, but one that starts past an end is not pulled back:
		// max 500, offset 480 and y 50 give 500; offset 520 with y 10 stays 520.
		int max = maxOffset();
		int target = mOffsetY + y;
		if (y > 0 && target > max) {
			target = Math.max(max, mOffsetY);
		} else if (y < 0 && target < 0) {
			target = Math.min(0, mOffsetY);
		}
		scrollByInternal(target - mOffsetY);
	}

	/**
	 * Puts the row of position at offset (its top minus the view's top; zero or less shows it
	 * from its top or part way down).
	 */
	public void scrollToPosition(int position, int offset) {
		if (mAdapter == null) {
			return;
		}
		// A running fling or smooth scroll ends, and a settling state goes back to idle, so the
		// fill below clamps the target.
		stopScroller();
		if (mScrollState == SCROLL_STATE_SETTLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
		// Total height refreshed first, since contentTop measures footers back from it.
		mState.mTotalHeight = mAdapter.getListTotalHeight();
		int first = -headerCount();
		int last = itemCount() + footerCount() - 1;
		if (last < first) {
			return;
		}
		position = Math.max(first, Math.min(last, position));
		// Position 3 starting at 600 with offset 100 gives mOffsetY 500, leaving that row 100
		// pixels below the view's top.
		int target = contentTop(rowStart(position)) - offset;
		// Scrolling away from a held refresh header releases it, so the idle clamp can close it.
		mHeaderHeld = false;
		scrollByInternal(target - mOffsetY);
	}

	public void smoothScrollBy(int dx, int dy) {
		if (mAdapter == null) {
			return;
		}
		// Target kept between 0 and the end before the scroller runs.
		int target = Math.max(0, Math.min(maxOffset(), mOffsetY + dy));
		startSmoothScroll(target - mOffsetY, null);
	}

	void startSmoothScroll(int dy, OnScrollFinishListener listener) {
		// A new scroll replaces the running one and its finish listener.
		stopScroller();
		mScrollFinishListener = listener;
		mFlinging = false;
		mScroller.startScroll(0, mOffsetY, 0, dy, SMOOTH_SCROLL_DURATION);
		setScrollState(SCROLL_STATE_SETTLING);
		postOnAnimation(mScrollRunnable);
	}

	public boolean fling(int velocityX, int velocityY) {
		// Too slow a release is not a fling; settleAfterRelease then goes idle.
		if (mAdapter == null || Math.abs(velocityY) < mMinFlingVelocity) {
			return false;
		}
		velocityY = Math.max(-mMaxFlingVelocity, Math.min(mMaxFlingVelocity, velocityY));
		stopScroller();
		mFlinging = true;
		// The fling stops between 0 and maxOffset; with over-scroll on it may overshoot by an
		// eighth of the view's height and comes back through onScrollerFinished.
		mScroller.fling(0, mOffsetY, 0, velocityY, 0, 0, 0, maxOffset(), 0,
				mOverScrollEnabled ? getHeight() / 8 : 0);
		setScrollState(SCROLL_STATE_SETTLING);
		postOnAnimation(mScrollRunnable);
		return true;
	}

	final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Each frame moves to the scroller's current position; during a fling the remaining
			// distance goes to the fast scroll bar.
			if (mScroller.computeScrollOffset()) {
				int y = mScroller.getCurrY();
				scrollByInternal(y - mOffsetY);
				if (mFlinging) {
					showFastScrollBarIfNeed(mScroller.getFinalY() - y);
				}
				if (!mScroller.isFinished()) {
					postOnAnimation(this);
					return;
				}
			}
			onScrollerFinished();
		}
	};

	void onScrollerFinished() {
		mFlinging = false;
		if (mScrollState == SCROLL_STATE_SETTLING) {
			// Past an end the scroller springs back and the frame step runs again; a held refresh
			// header's negative offset is left alone.
			if ((mOffsetY < 0 && !mHeaderHeld) || mOffsetY > maxOffset()) {
				if (mScroller.springBack(0, mOffsetY, 0, 0, 0, maxOffset())) {
					postOnAnimation(mScrollRunnable);
					return;
				}
			}
			setScrollState(SCROLL_STATE_IDLE);
		}
		// Cleared before the call, so the listener may start another scroll with its own listener.
		OnScrollFinishListener listener = mScrollFinishListener;
		mScrollFinishListener = null;
		if (listener != null) {
			listener.onScrollFinished();
		}
	}

	void stopScroller() {
		// Pending frames are removed first so no step runs after the stop; the finish listener is
		// dropped, not called.
		removeCallbacks(mScrollRunnable);
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mFlinging = false;
		mScrollFinishListener = null;
	}

	/**
	 * After the finger lifts: back inside the ends, unless the refresh header took the gesture.
	 */
	void settleAfterRelease(int velocityY) {
		// onUpAction decides whether the header takes the release.
		boolean byHeader = mEnableRefresh && mQBRefreshHeader != null && mQBRefreshHeader.onUpAction(mOverScrollEnabled);
		if (!byHeader) {
			// Past an end the list springs back, or goes idle when the scroller finds nothing to
			// do; inside the ends it flings, or goes idle when too slow.
			if (mOffsetY < 0 || mOffsetY > maxOffset()) {
				if (mScroller.springBack(0, mOffsetY, 0, 0, 0, maxOffset())) {
					setScrollState(SCROLL_STATE_SETTLING);
					postOnAnimation(mScrollRunnable);
				} else {
					setScrollState(SCROLL_STATE_IDLE);
				}
			} else if (!fling(0, velocityY)) {
				setScrollState(SCROLL_STATE_IDLE);
			}
		} else if (mScrollState == SCROLL_STATE_DRAGGING) {
			// The header kept the gesture without scrolling: it stays where the finger left it.
			mHeaderHeld = mOffsetY < 0;
			setScrollState(SCROLL_STATE_IDLE);
		}
		// With notify on release, a last footer seen during the drag is reported now if it is
		// still shown.
		if (checkNotifyFooterOnRelease && needNotifyFooter && mLastFooterShown) {
			needNotifyFooter = false;
			mRecycler.notifyLastFooterAppeared();
		}
	}

	/**
	 * A finger drag: past an end it moves half as far, and only with over-scroll on.
	 */
	void dragScrollBy(int dy) {
		int max = maxOffset();
		int target = mOffsetY + dy;
		if (!mOverScrollEnabled) {
			// Without over-scroll the target stays between 0 and max, and an offset already past
			// an end can only move back: offset 0 with dy -30 stays 0.
			target = Math.max(Math.min(0, mOffsetY), Math.min(Math.max(max, mOffsetY), target));
		} else if ((dy < 0 && target < 0) || (dy > 0 && target > max)) {
			// Moves past an end are halved and kept within half the view's height beyond it:
			// offset 0 with dy -30 gives -15. Moves back toward the content go at full speed.
			target = mOffsetY + dy / 2;
			int limit = getHeight() / 2;
			target = Math.max(-limit, Math.min(max + limit, target));
		}
		// A finger drag releases a held header; with refresh on, the header learns of each move.
		mHeaderHeld = false;
		scrollByInternal(target - mOffsetY);
		if (mEnableRefresh && mQBRefreshHeader != null) {
			mQBRefreshHeader.onScrolled();
		}
	}

	// ---------------------------------------------------------------- touch

	boolean dispatchOnItemTouchIntercept(MotionEvent e) {
		int action = e.getAction();
		// A new gesture clears the active listener; a cancel is offered to every listener but
		// never makes one active.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_DOWN) {
			mActiveOnItemTouchListener = null;
		}
		for (int i = 0; i < mOnItemTouchListeners.size(); i++) {
			OnItemTouchListener listener = mOnItemTouchListeners.get(i);
			if (listener.onInterceptTouchEvent(this, e) && action != MotionEvent.ACTION_CANCEL) {
				mActiveOnItemTouchListener = listener;
				return true;
			}
		}
		return false;
	}

	boolean dispatchOnItemTouch(MotionEvent e) {
		int action = e.getAction();
		// The active listener gets every event to the gesture's end; a down means a new gesture
		// and clears it.
		if (mActiveOnItemTouchListener != null) {
			if (action == MotionEvent.ACTION_DOWN) {
				mActiveOnItemTouchListener = null;
			} else {
				mActiveOnItemTouchListener.onTouchEvent(this, e);
				if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
					mActiveOnItemTouchListener = null;
				}
				return true;
			}
		}
		// Mid-gesture, a listener may still claim the rest of it.
		if (action != MotionEvent.ACTION_DOWN) {
			for (int i = 0; i < mOnItemTouchListeners.size(); i++) {
				OnItemTouchListener listener = mOnItemTouchListeners.get(i);
				if (listener.onInterceptTouchEvent(this, e)) {
					mActiveOnItemTouchListener = listener;
					return true;
				}
			}
		}
		return false;
	}

	void resetTouch() {
		if (mVelocityTracker != null) {
			mVelocityTracker.clear();
		}
		// Velocity samples and the tap are cleared so the next gesture starts fresh.
		mTapCandidate = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (dispatchOnItemTouchIntercept(e)) {
			resetTouch();
			return true;
		}
		if (mAdapter == null) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(e);
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mScrollPointerId = e.getPointerId(0);
				mInitialTouchX = e.getX();
				mInitialTouchY = mLastTouchY = e.getY();
				mTapCandidate = false;
				// A down on a settling scroll stops it and takes the gesture as a drag at once,
				// keeping parents from intercepting.
				if (mScrollState == SCROLL_STATE_SETTLING) {
					stopScroller();
					getParent().requestDisallowInterceptTouchEvent(true);
					setScrollState(SCROLL_STATE_DRAGGING);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mScrollPointerId = e.getPointerId(e.getActionIndex());
				mLastTouchY = e.getY(e.getActionIndex());
				break;
			case MotionEvent.ACTION_MOVE: {
				// During an item drag the list keeps every move for itself.
				if (mDragging) {
					return true;
				}
				int index = e.findPointerIndex(mScrollPointerId);
				// The scroll pointer is not in this event.
				if (index < 0) {
					return false;
				}
				float y = e.getY(index);
				if (mScrollState != SCROLL_STATE_DRAGGING && startDragIfMoved(e.getX(index), y)) {
					mLastTouchY = y;
				}
			}
			break;
			case MotionEvent.ACTION_POINTER_UP:
				onPointerUp(e);
				break;
			case MotionEvent.ACTION_UP:
				resetTouch();
				if (mDragging) {
					onDragUp();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				resetTouch();
				if (mDragging) {
					onDragUp();
				}
				if (mScrollState == SCROLL_STATE_DRAGGING) {
					settleAfterRelease(0);
				}
				break;
		}
		// The list takes the gesture from its children only once it is dragging.
		return mScrollState == SCROLL_STATE_DRAGGING;
	}

	boolean startDragIfMoved(float x, float y) {
		// A drag starts once the vertical move passes the touch slop and outweighs the horizontal
		// one: dy 20 and dx 5 with slop 8 start it, dy 20 with dx 30 does not.
		float dy = Math.abs(y - mInitialTouchY);
		float dx = Math.abs(x - mInitialTouchX);
		if (dy > mTouchSlop && dy > dx) {
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			mTapCandidate = false;
			setScrollState(SCROLL_STATE_DRAGGING);
			return true;
		}
		return false;
	}

	void onPointerUp(MotionEvent e) {
		int index = e.getActionIndex();
		if (e.getPointerId(index) == mScrollPointerId) {
			// When the scroll pointer lifts, the other of the first two pointers takes over.
			int newIndex = index == 0 ? 1 : 0;
			mScrollPointerId = e.getPointerId(newIndex);
			mLastTouchY = e.getY(newIndex);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (dispatchOnItemTouch(e)) {
			resetTouch();
			return true;
		}
		if (mAdapter == null) {
			return super.onTouchEvent(e);
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(e);
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mScrollPointerId = e.getPointerId(0);
				mInitialTouchX = e.getX();
				mInitialTouchY = mLastTouchY = e.getY();
				mTapCandidate = true;
				if (mScrollState == SCROLL_STATE_SETTLING) {
					stopScroller();
					mTapCandidate = false;
					setScrollState(SCROLL_STATE_DRAGGING);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mScrollPointerId = e.getPointerId(e.getActionIndex());
				mLastTouchY = e.getY(e.getActionIndex());
				break;
			case MotionEvent.ACTION_MOVE: {
				int index = e.findPointerIndex(mScrollPointerId);
				if (index < 0) {
					break;
				}
				float y = e.getY(index);
				if (mDragging) {
					moveDraggedItem(e.getX(index), y);
					break;
				}
				if (mScrollState != SCROLL_STATE_DRAGGING && startDragIfMoved(e.getX(index), y)) {
					// Counting from the slop's edge keeps the content from jumping by the slop:
					// down at 500, move to 520, slop 8 gives 508, so the first scroll is 508 - 520
					// = -12.
					mLastTouchY = y > mInitialTouchY ? mInitialTouchY + mTouchSlop : mInitialTouchY - mTouchSlop;
				}
				if (mScrollState == SCROLL_STATE_DRAGGING) {
					// A finger moving up gives positive dy and a larger offset. Only the whole
					// pixels scrolled come off mLastTouchY, so fractions add up over moves.
					int dy = (int) (mLastTouchY - y);
					if (dy != 0) {
						mLastTouchY -= dy;
						dragScrollBy(dy);
					}
				}
			}
			break;
			case MotionEvent.ACTION_POINTER_UP:
				onPointerUp(e);
				break;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					onDragUp();
				} else if (mScrollState == SCROLL_STATE_DRAGGING) {
					// Velocity in pixels a second, capped at the maximum; its sign flips because
					// the offset moves against the finger.
					mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
					float velocity = mVelocityTracker.getYVelocity(mScrollPointerId);
					settleAfterRelease((int) -velocity);
				} else if (mTapCandidate) {
					// A lift with no drag or scroll is a click on the list.
					performClick();
				}
				resetTouch();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					onDragUp();
				} else if (mScrollState == SCROLL_STATE_DRAGGING) {
					settleAfterRelease(0);
				}
				resetTouch();
				break;
		}
		// Every event is consumed once an adapter is set.
		return true;
	}

	public void onActionUpAfterLongPress(View view) {
		if (mDragging) {
			onDragUp();
		}
	}

	// ---------------------------------------------------------------- drag in edit mode

	/**
	 * After a long press in edit mode: the item under the finger follows it until the finger
	 * lifts, when the adapter is told the new order. Needs drag enabled and an item that can
	 * change order.
	 */
	public void startDrag() {
		// Only in edit mode (mode 1), with drag enabled and no drag running.
		if (!mDragEnabled || mDragging || mMode != 1) {
			return;
		}
		ViewHolder holder = null;
		// The item under the gesture's down point is the one dragged.
		for (int i = 0; i < mAttachedHolders.size(); i++) {
			ViewHolder h = mAttachedHolders.get(i);
			View v = h.itemView;
			if (mInitialTouchX >= v.getLeft() && mInitialTouchX < v.getRight()
					&& mInitialTouchY >= v.getTop() && mInitialTouchY < v.getBottom()) {
				holder = h;
				break;
			}
		}
		if (holder == null || holder.mContentHolder == null || !holder.mContentHolder.canChangeOrder()) {
			return;
		}
		mDragging = true;
		mDraggingHolder = holder;
		mDragTargetPos = holder.mPosition;
		// Brought to front so it draws above its neighbours while it moves.
		holder.itemView.bringToFront();
		dispatchDragEvent(holder, QBDragEvent.ACTION_DRAG_STARTED);
	}

	public boolean isDraggingMode() {
		return mDragging;
	}

	void moveDraggedItem(float x, float y) {
		ViewHolder holder = mDraggingHolder;
		if (holder == null) {
			return;
		}
		View v = holder.itemView;
		// The view follows the finger by translation; its centre, in content terms, picks the row
		// it is over.
		v.setTranslationY(y - mInitialTouchY);
		int centerY = (int) (v.getTop() + v.getTranslationY() + v.getHeight() / 2) + mOffsetY;
		int target = findRowStartAt(centerY);
		int columns = getColumns();
		if (columns > 1 && getWidth() > 0) {
			// In a grid the finger's x picks the column: width 1080, 3 columns and x 700 give
			// column 1, so the target is the row start plus 1.
			target += Math.min(columns - 1, Math.max(0, (int) x * columns / getWidth()));
		}
		int items = itemCount();
		// Headers and footers are never targets; the last item target then stands.
		if (target >= 0 && target < items) {
			mDragTargetPos = target;
		}
		dispatchDragEvent(holder, QBDragEvent.ACTION_DRAG_LOCATION);
		invalidate();
	}

	public void onDragUp() {
		if (!mDragging) {
			return;
		}
		ViewHolder holder = mDraggingHolder;
		// Drag state is cleared before the events, so the item sees the drag as over.
		mDragging = false;
		mDraggingHolder = null;
		holder.itemView.setTranslationY(0);
		dispatchDragEvent(holder, QBDragEvent.ACTION_DROP);
		int from = holder.mPosition;
		int to = mDragTargetPos;
		// Only a real move between item positions reaches the adapter.
		if (mAdapter != null && from != to && from >= 0 && to >= 0 && to < itemCount()) {
			View targetView = findViewByPosition(to);
			ViewHolder target = targetView != null && targetView.getLayoutParams() instanceof LayoutParams
					? ((LayoutParams) targetView.getLayoutParams()).mViewHolder : null;
			// A target row that cannot change order refuses the move; a target not on screen does
			// not.
			boolean canMove = target == null || target.mContentHolder == null || target.mContentHolder.canChangeOrder();
			if (canMove && mAdapter.notifyOrderChanged(from, to)) {
				mAdapter.dataChanged();
				onDataSetChanged();
			}
		}
		// ENDED follows DROP and the adapter's decision; a layout follows.
		dispatchDragEvent(holder, QBDragEvent.ACTION_DRAG_ENDED);
		requestLayout();
	}

	void dispatchDragEvent(ViewHolder holder, int action) {
		if (holder.itemView instanceof QBRecyclerViewItem) {
			((QBRecyclerViewItem) holder.itemView).onDrag(new QBDragEvent(action));
		}
	}

	// ---------------------------------------------------------------- drawing, skin, scroll bars

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The refresh header draws first, under the rows, in the room a negative offset opens.
		if (mQBRefreshHeader != null && mOffsetY < 0) {
			mQBRefreshHeader.onDraw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	public void switchSkin() {
		if (mQBViewResourceManager.hasStandardBackground()) {
			mQBViewResourceManager.buildBackgroundStateListDrawable();
		}
		// Header and footer views get the skin switch here.
		for (int i = 0; i < mAttachedExtras.size(); i++) {
			View view = mAttachedExtras.valueAt(i);
			if (view instanceof QBViewInterface) {
				((QBViewInterface) view).switchSkin();
			}
		}
		mQBViewResourceManager.decorationsSwitchSkin();
		invalidate();
	}

	/**
	 * The plain list has no divider settings; QBRecyclerView keeps them.
	 */
	public QBRecyclerView.DividerInfo getDividerInfo() {
		return null;
	}

	/**
	 * Scroll bar hooks, called as scrolling starts, goes on and stops; QBRecyclerView draws the
	 * bars. Returns whether a bar was brought up here.
	 */
	public boolean showScrollBar() {
		return false;
	}

	public void hideScrollBar() {
	}

	public void showFastScrollBar() {
	}

	/**
	 * distance: how far the running fling still goes.
	 */
	public void showFastScrollBarIfNeed(int distance) {
	}

	public void hideFastScrollBar() {
	}

	/**
	 * This list pins no item at its top.
	 */
	public boolean hasSuspentedItem() {
		return false;
	}

	public int findPrevSuspentedPos(int position) {
		return mAdapter != null ? mAdapter.findPrevSuspentedPos(position) : -1;
	}

	public int findNextSuspentedPos(int position) {
		return mAdapter != null ? mAdapter.findNextSuspentedPos(position) : -1;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Leaving the window stops any scroll, so no frame step runs on a detached view.
		stopScroller();
		if (mScrollState == SCROLL_STATE_SETTLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	// ---------------------------------------------------------------- refresh header callback

	/**
	 * Called when the pulled header starts a refresh; a list that reloads its data overrides it
	 * and later calls compeleteRefresh.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public int getOffsetY() {
		return mOffsetY;
	}

	@Override
	public int getTotalHeight() {
		return mState.mTotalHeight;
	}

	@Override
	public void scrollToShowHeader(int targetScrollY, OnScrollFinishListener listener) {
		// targetScrollY is the header's room, so the offset ends at minus it: from 0 with 120 the
		// list scrolls by -120, and the header stays held.
		mHeaderHeld = true;
		startSmoothScroll(-targetScrollY - mOffsetY, listener);
	}

	@Override
	public void scrollToShowHeaderAtOnce(int targetScrollY) {
		stopScroller();
		// Held is set before the fill, so the negative offset survives the idle clamp.
		mHeaderHeld = true;
		setScrollState(SCROLL_STATE_IDLE);
		scrollByInternal(-targetScrollY - mOffsetY);
	}

	@Override
	public void scrollToTop(OnScrollFinishListener listener) {
		// Back to offset 0; releasing the header lets idle layouts clamp normally again.
		mHeaderHeld = false;
		startSmoothScroll(-mOffsetY, listener);
	}

	@Override
	public void scrollToTopAtOnce() {
		stopScroller();
		mHeaderHeld = false;
		setScrollState(SCROLL_STATE_IDLE);
		scrollByInternal(-mOffsetY);
	}

	@Override
	public void compeleteRefresh(int refreshResult) {
		if (mQBRefreshHeader != null) {
			mQBRefreshHeader.completeRefresh(refreshResult);
		}
	}

	@Override
	public void compeleteRefresh(int refreshResult, String text, boolean showRefreshIcon, long stayDuration) {
		if (mQBRefreshHeader != null) {
			mQBRefreshHeader.completeRefresh(refreshResult, text, showRefreshIcon, stayDuration);
		}
	}

	@Override
	public void removeCallbacksDelegate(Runnable runnable) {
		removeCallbacks(runnable);
	}

	@Override
	public void removeOnScrollFinishListener() {
		// Drops the finish listener without stopping the scroll.
		mScrollFinishListener = null;
	}

	@Override
	public void postDelayedDelegate(Runnable runnable, long delayTime) {
		postDelayed(runnable, delayTime);
	}
}
