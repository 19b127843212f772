/*
 * A vertical list view built on the framework RecyclerView that adds a fading scrollbar, a
 * draggable fast-scroll thumb, item dividers, refresh-header setup, an animated edit mode and
 * scroll-state callbacks. Touches first reach FastScrollerTouchListener, which decides whether a
 * press lands on the thumb, turns finger position into a content offset and scrolls there. The
 * alpha fields mScrollBarAlpha and mFastScrollerAlpha are shared between touch handling, two
 * handlers that fade them step by step, and dispatchDraw, which paints the bars with them. Edit
 * mode goes through enterMode, which updates the adapter and mode, prepares the visible items,
 * then runs a 150 ms animator that starts on the next pre-draw.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.QBViewInterface;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBValueAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The view registers itself as its own OnScrollListener in the constructor, so
 * onScrollStateChanged and onScrolled receive this list's own scroll events.
 */
public class QBRecyclerView extends RecyclerView implements RecyclerView.OnScrollListener{
	/**
	 * Both message codes are 1, but they are sent to two different handlers (mFastScrollerHandler
	 * and mHideScrollBarAction), so they never collide.
	 */
	static final int MSG_FASTSCROLLER_HIDE = 1;
	static final int MSG_SCROLLBAR_HIDE = 1;
	static final int SCROLLBAR_ALPHA_SHOW = 255;
	/**
	 * At 20 per message, a scrollbar fading from 255 takes 13 messages: after 12 steps it is at
	 * 15, and the 13th step clamps -5 to 0.
	 */
	static final int SCROLLBAR_ALPHA_STEP = 20;
	protected static final int SCROLLBAR_ALPHA_HIDE = 0;
	/**
	 * Equal to SCROLLBAR_ALPHA_SHOW, so the day and night branches both give opacity 255.
	 */
	protected static final int SCROLLBAR_ALPHA_NIGHT = 255;


	/**
	 * Starts at 0, so the scrollbar stays invisible until showScrollBar raises it.
	 */
	protected int mScrollBarAlpha;
    /**
     * While this is nonzero, dispatchDraw skips the ordinary scrollbar and only the thumb is
     * painted.
     */
    protected int mFastScrollerAlpha = SCROLLBAR_ALPHA_HIDE;

	protected boolean mModeChanged;

	/**
	 * Lower bound on the scrollbar thumb length computed in drawScrollBar.
	 */
	static final int SCROLL_BAR_MIN_HEIGHT = UIResourceDimen.dimen.uifw_control_scrollbar_min_height;

	/**
	 * Compared with the fling velocity in fling and with the scroll distance in
	 * showFastScrollBarIfNeed; both must exceed it before the thumb appears.
	 */
	int mSpeedUpThreshold;
	
	/**
	 * Top and bottom margins shrink the track used by drawScrollBar and by the hit test in
	 * touchInFastScroller.
	 */
	int mScrollBarTopMargin = 0;
	int mScrollBarBottomMargin = 0;
	
	/**
	 * 表示该List控件是否支持编辑模式
	 */
	public boolean mEnableEditMode = false;
	
	public boolean mEnableLongClick = true;
	
	public boolean mHasContextMenu = false;
	
	protected Drawable mFastScrollerDrawable;

	Drawable mScrollBarDrawable;

	/**
	 * One of the three conditions in canDrawFastScroller.
	 */
	boolean mNeedFastScroller = false;

	/**
	 * A single instance is shared by the scrollbar and fast-scroller setters: whichever enables
	 * first creates it, and disabling either feature removes it.
	 */
	FastScrollerTouchListener mFastScrollTouchListener;

	Handler mFastScrollerHandler;

	/**
	 * True while the current gesture began on the thumb; onInterceptTouchEvent returns it, which
	 * claims the gesture for this listener.
	 */
	boolean mTouchOnFastScroller = false;

	/**
	 * Posted with a 1000 ms delay by hideFastScrollBar and cancelled by showFastScrollBar.
	 */
	Runnable mHideFastScrollerRunnable;

	boolean mNeedScrollbar = true;

	Handler mHideScrollBarAction;

	boolean mDividerEnabled;

	DividerInfo mDividerInfo;

	/**
	 * Set by fling when the vertical velocity beats mSpeedUpThreshold, cleared on up or cancel;
	 * gates showFastScrollBarIfNeed.
	 */
	boolean mCanShowFastScroller;

	public static class DividerInfo {
		public int mDividerHeight;
		public int mMarginLeft;
		public int mMarginRight;
		public String mDividerColorStringId;
		public DividerInfo(int height, String dividerColorStringId, int marginLeft, int marginRight) {
			mDividerHeight = height;
			mDividerColorStringId = dividerColorStringId;
			mMarginLeft = marginLeft;
			mMarginRight = marginRight;
		}

		/**
		 * Leaves mDividerColorStringId null.
		 */
		public DividerInfo(int height, int marginLeft, int marginRight) {
			mDividerHeight = height;
			mMarginLeft = marginLeft;
			mMarginRight = marginRight;
		}

		/**
		 * Default divider: height 1, the framework's left margin dimension, no right margin and a
		 * theme color id.
		 */
		public DividerInfo() {
			mDividerHeight = 1;
			mMarginLeft = UIResourceDimen.dimen.uifw_divider_marginleft;
			mMarginRight = 0;
			mDividerColorStringId = "theme_common_color_d4";
		}
	}

	/**
	 * Callbacks driven by onScrollStateChanged and onScrolled further down.
	 */
	public interface OnListScrollListener {
		public void onStartDrag();

		public void onScrollEnd();
		
		public void onScroll(int offsetX, int offsetY);
		
		public void onDragEnd();
		
		public void onStartFling();
	}

	public static class OnListScrollListenerAdapter implements OnListScrollListener {

		public void onStartDrag(){}

		public void onScrollEnd(){};
		
		public void onScroll(int offsetX, int offsetY){};

		public void onDragEnd(){};
		
		public void onStartFling(){};
	}
	
	public interface OnClickBlankListener{
		public void onClickBlankArea();
	}
	
	public static class QBViewHolder extends RecyclerView.ViewHolder{
		public static final int TYPE_HEADERE = 1;
		public static final int TYPE_FOOTER = 2;
		public static final int TYPE_NORMAL = 3;
		public float mTouchX;
		public float mTouchY;
		public int mViewType  = TYPE_NORMAL;
		
		/**
		 * Only QBRecyclerViewItem views supply the check box, content and custom views; other item
		 * views leave those fields unset.
		 */
		public QBViewHolder(View itemView, RecyclerView parentView) {
			super(itemView, parentView);			
			if(itemView instanceof QBRecyclerViewItem) {
				QBRecyclerViewItem item = (QBRecyclerViewItem)itemView;
				mCheckBox = item.mCheckBox;
				mContent = item.mContentView;
				mCustomerView = item.mCustomerView;
			}
		}

		/**
		 * Delegates to mContentHolder, so setContentHolder must be called before any of these
		 * queries.
		 */
		public boolean canEnterEditmode() {
			return mContentHolder.canEnterEditmode();
		}
		
		public boolean canLongClick() {
			return mContentHolder.mEnableLongClick;
		}
        
		public boolean needCheckBox(){
			return mContentHolder.needCheckBox();
		}

		public boolean canChangeOrder() {
			return mContentHolder.canChangeOrder();
		}

		public boolean canSwipeDelete() {
			return mContentHolder.canSwipeDelete();
		}

		public void setContentHolder(QBContentHolder contentHolder) {
			mContentHolder = contentHolder;
		}		

		@Override
		public void inTraversals(int tracersalPurpose) {
			// 3546313 is the purpose code switchSkin traverses with; it reskins only item views
			// that implement QBViewInterface.
			if(tracersalPurpose == 3546313) {				
				if(itemView instanceof QBViewInterface) {					
					((QBViewInterface) itemView).switchSkin();					
				}
			}
			else if(tracersalPurpose == 8654633) {
				// Integer.MIN_VALUE marks a holder with no bound position, and such holders are
				// skipped.
				if(mPosition != Integer.MIN_VALUE) {
					mCheckBox.setChecked(true);
				}
			}
			else if(tracersalPurpose == 8654634) {
				if(mPosition != Integer.MIN_VALUE) {
					mCheckBox.setChecked(true);
				}
			}
			else if(tracersalPurpose == 5897162) {
				if(mPosition != Integer.MIN_VALUE) {
					mCheckBox.setChecked(false);
				}
			}
			else if(tracersalPurpose == 5897166) {
				// Rebinds the divider through the adapter, and only while dividers are enabled on
				// the parent list.
				if(mPosition != Integer.MIN_VALUE && itemView instanceof QBRecyclerViewItem){
					
					if(((QBRecyclerView)mParent).isDividerEnabled()) {
						((QBRecyclerAdapter)((QBRecyclerView)mParent).getAdapter()).onBindDivider(this, mPosition);
					}
				}
			}	
			else if((tracersalPurpose == 1991102) ||
					(tracersalPurpose == 1991103)){
				// These two codes only flag the holder for rebinding and return early, so the
				// content holder never sees them.
				mBindNextTime = true;
				return;
			}
			else if (mContentHolder != null) {
				// Any other code is forwarded to the content holder together with the position.
				mContentHolder.inTraversals(tracersalPurpose, mPosition);
			}
		}

		
	}

	public void setDividerEnabled(boolean enable){
		mDividerEnabled = enable;
		// Enabling dividers without info installs the default DividerInfo.
		if(mDividerEnabled && mDividerInfo == null) {
			setDividerInfo(new DividerInfo());
		}
	}

	public boolean isDividerEnabled() {
		return mDividerEnabled;
	}

	public void setDividerInfo(DividerInfo dividerInfo) {
		// A null argument is ignored; a non-null one also turns dividers on.
		if(dividerInfo != null){
			mDividerEnabled = true;
			mDividerInfo = dividerInfo;
		}
	}

	@Override
	public DividerInfo getDividerInfo() {
		return mDividerInfo;
	}
    
    /**
     * Stays null until the first listener is added.
     */
    public List<OnListScrollListener> mListScrollListeners = null;	
	
	public void addOnListScrollListener(OnListScrollListener scrollListener) {
		if(mListScrollListeners == null) {
			mListScrollListeners = new ArrayList<OnListScrollListener>();
		}
		
		// A listener that is already present (by equals) is not added again, so each gets one
		// callback per event.
		if(!mListScrollListeners.contains(scrollListener)) {
			mListScrollListeners.add(scrollListener);
		}
	}
	
	public void removeOnListScrollListener(OnListScrollListener scrollListener) {
		if(mListScrollListeners != null && mListScrollListeners.contains(scrollListener)) {
			mListScrollListeners.remove(scrollListener);
		}
	}

	public QBRecyclerView(Context context) {
		this(context, false, false);
	}
	
	public QBRecyclerView(Context context, boolean enableEditmode, boolean enableRefresh) {
		this(context, enableEditmode, enableRefresh, true);
	}

	/**
	 * Creates a refresh header only when refresh is enabled, turns on the scrollbar, fast scroller
	 * and swipe delete by default, and routes clicks on the list itself to the blank-area
	 * listener.
	 */
	public QBRecyclerView(Context context, boolean enableEditmode, boolean enableRefresh, boolean supportSkin) {
		super(context, supportSkin);
		mEnableEditMode = enableEditmode;
		mEnableRefresh = enableRefresh;
		if(mEnableRefresh){
			mQBRefreshHeader = new QBRefreshHeader(this, mQBViewResourceManager.mSupportSkin);
		}
		setOverScrollEnabled(true);
		mSrolllBarWidth = UIResourceDimen.dimen.uifw_control_scrollbar_width;
		mSrolllBarLeftOffset = UIResourceDimen.dimen.uifw_control_scrollbar_left_offset;
		
		setSwipeDeleteEnabled(true);
		setVerticalScrollBarEnabled(true);
		setHorizontalScrollBarEnabled(false);
		setScrollbarEnabled(true);
		setFastScrollerEnabled(true);
		setOnScrollListener(this);
		setAnimationCacheEnabled(false);

		
		this.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mOnClickBlankListener != null){
					mOnClickBlankListener.onClickBlankArea();
				}
			}
			
		});
	}
	
	/**
	 * Enabling loads the scrollbar drawable, ensures the fade handler exists and installs the
	 * shared touch listener; disabling drops the drawable and removes that listener.
	 */
	public void setScrollbarEnabled(boolean enable) {
		mNeedScrollbar = enable;
		if(enable) {
			mScrollBarDrawable = TESResources.getDrawable("uifw_theme_scrollbar_vertical_fg_normal");
			initHideScrollBarHandler();		
			if(mFastScrollTouchListener == null) {
				mFastScrollTouchListener = new FastScrollerTouchListener();
				// Placed at the front so it sees touches before the other item touch listeners.
				addOnItemTouchListenerToFront(mFastScrollTouchListener);
			}
		}
		else {
			mScrollBarDrawable = null;
			if(mFastScrollTouchListener != null) {
				removeOnItemTouchListener(mFastScrollTouchListener);
				mFastScrollTouchListener = null;
			}
		}
	}

	/**
	 * Enabling loads the thumb drawable and threshold and builds the fade handler and delayed-hide
	 * runnable; the handler lowers alpha by 5 per message, so a full fade from 255 takes 51
	 * messages, each invalidating the view.
	 */
	public void setFastScrollerEnabled(boolean enable) {
		mNeedFastScroller = enable;
		if(enable) {
			mFastScrollerDrawable = TESResources.getDrawable("uifw_fast_scroller");
			mSpeedUpThreshold = UIResourceDimen.dimen.uifw_list_speedup_threshold;
			if(mFastScrollTouchListener == null) {
				initHideScrollBarHandler();			
				mFastScrollTouchListener = new FastScrollerTouchListener();
				addOnItemTouchListenerToFront(mFastScrollTouchListener);
			}
			// The no-argument Handler binds to the calling thread's Looper, so this must run on
			// such a thread, as it does from the constructor.
			mFastScrollerHandler = new Handler() { 
				@Override        
				public void handleMessage(Message msg) {        
					switch (msg.what) {     
						case MSG_FASTSCROLLER_HIDE:
							mFastScrollerAlpha -= 5;
							if(mFastScrollerAlpha < 0) {
								mFastScrollerAlpha = 0;
							}
							invalidate();
							if(mFastScrollerAlpha != 0) {
								// Re-sends itself at once until alpha reaches 0, so the fade runs
								// as fast as the message queue drains.
								mFastScrollerHandler.sendEmptyMessage(MSG_FASTSCROLLER_HIDE);
							}
							break;        
				  	}
				}
			};
			mHideFastScrollerRunnable = new Runnable() {
				@Override
				public void run() {
					hideFastScroller();				
				}
			};
		}
		else {
			mFastScrollerDrawable = null;
			if(mFastScrollTouchListener != null) {
				removeOnItemTouchListener(mFastScrollTouchListener);
				mFastScrollTouchListener = null;
			}
		}
	}
	
	class FastScrollerTouchListener implements OnItemTouchListener {
		
		static final int TOUCH_INIT_MODE = 0;
		static final int TOUCH_DRAG_MODE = 1;
		/**
		 * Vertical movement in pixels that a press on the thumb must exceed before it becomes a
		 * drag.
		 */
		static final float TOUCH_STATE_SCROLLING = 10.0f;
		int mTouchMode;
		float mLastTouchX;
		float mLastTouchY;
		
		public boolean isScrolling() {
			return mTouchMode == TOUCH_DRAG_MODE;
		}

		public void cancelDrag() {			 
			mTouchOnFastScroller = false;
			mTouchMode = TOUCH_INIT_MODE;			
		}
		
		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
			int action = e.getAction();
			switch(action) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					mTouchOnFastScroller = false;
					mCanShowFastScroller = false;
					break;
				case MotionEvent.ACTION_DOWN:
					if(touchInFastScroller(e.getX(), e.getY())) {
						mTouchOnFastScroller = true;
						if(mFastScrollerAlpha > 0)
							showFastScrollBar();
					}
					else
						hideFastScrollBar();
					// The down point is the reference for the drag-start test and the scroll
					// distance.
					mLastTouchX = e.getX();
					mLastTouchY = e.getY();
					mTouchMode = TOUCH_INIT_MODE;
					break;
			}
			return mTouchOnFastScroller;
		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {
			int action = e.getAction();
			switch(action) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if(mTouchMode == TOUCH_DRAG_MODE) {
						hideFastScrollBar();
						hideScrollBar();
					}
					mTouchOnFastScroller = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if(mTouchOnFastScroller) {
						if(mTouchMode == TOUCH_INIT_MODE) {
							float xmove = Math.abs(e.getX() - mLastTouchX);
							float ymove = Math.abs(e.getY() - mLastTouchY);
							// Drag starts when vertical movement exceeds 10 and is more than a
							// third of the horizontal: dy 12, dx 30 gives 36 > 30 and drags, but
							// dx 40 does not.
							if(Math.abs(e.getY() - mLastTouchY) > TOUCH_STATE_SCROLLING && 
								ymove * 3 > xmove) {
								mTouchMode = TOUCH_DRAG_MODE;
							}
						}
						if(mTouchMode == TOUCH_DRAG_MODE) {
							int distance = (int)(mLastTouchY - e.getY());
							if(Math.abs(distance) > 0)
								requestDisallowInterceptTouchEvent(true);
							if(mFastScrollerDrawable != null) {
								showFastScrollBar();
								float y = e.getY();
								// Clamps y to half a thumb height from each edge, so the thumb
								// centre follows the finger without leaving the view.
								if(y < mFastScrollerDrawable.getIntrinsicHeight() / 2) {
									y = mFastScrollerDrawable.getIntrinsicHeight() / 2;
								}
								else if(y > getHeight() - mFastScrollerDrawable.getIntrinsicHeight() / 2){
									y = getHeight() - mFastScrollerDrawable.getIntrinsicHeight() / 2;
								}
								// Maps the thumb top range 0..(height - thumb) onto the offset
								// range 0..(total - height). With height 1000, thumb 100, total
								// 5000 and y 550: (550 - 50) * 4000 / 900 = 2222.
								int newOffsetY = (int) ((y - mFastScrollerDrawable.getIntrinsicHeight() / 2) * (mState.mTotalHeight - getHeight()) / (getHeight() - mFastScrollerDrawable.getIntrinsicHeight()));
								newOffsetY = Math.min(newOffsetY, mState.mTotalHeight - getHeight());
								// The adapter turns the offset into a position and an offset
								// inside that item, which scrollToPosition takes.
								int[] target = mAdapter.getBeginPositionWithOffset(newOffsetY);
								scrollToPosition(target[0], target[1]);
								// Footer notification is sent at most once, then the flag is
								// cleared.
								if(needNotifyFooter) {
									needNotifyFooter = false;
									mRecycler.notifyLastFooterAppeared();
								}
							}
							else {
								// With no thumb drawable, dragging falls back to a relative
								// scrollBy and shows the ordinary scrollbar.
								showScrollBar();
								scrollBy(0, distance);
							}
							invalidate();
						}
					}
					break;
			}
		}

	}

	/**
	 * Created once on the main looper; each message lowers alpha by 20 and re-sends itself until
	 * alpha reaches 0.
	 */
	void initHideScrollBarHandler() {
		if(mHideScrollBarAction == null) {
			mHideScrollBarAction = new Handler(Looper.getMainLooper()) { 
				@Override        
				public void handleMessage(Message msg) {        
					switch (msg.what) {     
						case MSG_SCROLLBAR_HIDE:
							if(mScrollBarAlpha > 0) {
								mScrollBarAlpha -= SCROLLBAR_ALPHA_STEP;
								if(mScrollBarAlpha < 0) {
									mScrollBarAlpha = 0;
								}
								postInvalidate();
								mHideScrollBarAction.sendEmptyMessage(MSG_SCROLLBAR_HIDE);
							}
							break;        
				  	}
				}
			};
		}
	}
	@Override
	public boolean showScrollBar() {
		mHideScrollBarAction.removeMessages(MSG_SCROLLBAR_HIDE);
		if(QBUIAppEngine.sIsDayMode) {
			mScrollBarAlpha = SCROLLBAR_ALPHA_SHOW;
		}
		else {
			mScrollBarAlpha = SCROLLBAR_ALPHA_NIGHT;
		}
		return false;
	}
	
	@Override
	public void showFastScrollBarIfNeed(int distance) {
		if(mCanShowFastScroller && Math.abs(distance) > mSpeedUpThreshold && mFastScrollerAlpha == 0)
			showFastScrollBar();
	}

	boolean touchInFastScroller(float x, float y) {
		// canDrawFastScroller guarantees total height exceeds view height, so the divisor below is
		// positive.
		if(canDrawFastScroller()) {
			int scrollHeight = getHeight() - mScrollBarTopMargin - mScrollBarBottomMargin;
			int scrollBarHeight = mFastScrollerDrawable.getIntrinsicHeight();
			// The thumb top is proportional to mOffsetY: track 1000, thumb 100, offset 2000, total
			// 5000, height 1000 gives 900 * 2000 / 4000 = 450.
			int scrollBarY = (scrollHeight - scrollBarHeight) * mOffsetY / (mState.mTotalHeight - getHeight());
			int drawX = getWidth() - mFastScrollerDrawable.getIntrinsicWidth();
			int drawY = scrollBarY;
			// A hit needs x right of the thumb's left edge, y inside it, and at least one of the
			// two bars visible.
			return x > drawX && y > drawY && y < drawY + scrollBarHeight && (mFastScrollerAlpha > 0 || mScrollBarAlpha > 0);
		}
		return false;
	}

	boolean fastScrollerScrolling() {
		// True only while the listener is in drag mode; false when no listener is installed.
		return mFastScrollTouchListener != null ? mFastScrollTouchListener.isScrolling() : false;
	}

	@Override
	public void showFastScrollBar() {
		if(canDrawFastScroller()) {
			// Showing cancels both the delayed hide and any fade already running.
			removeCallbacks(mHideFastScrollerRunnable);
			mFastScrollerHandler.removeMessages(MSG_FASTSCROLLER_HIDE);
			if(QBUIAppEngine.sIsDayMode) {
				mFastScrollerAlpha = SCROLLBAR_ALPHA_SHOW;
			}
			else {
				mFastScrollerAlpha = SCROLLBAR_ALPHA_NIGHT;
			}
			invalidate();
		}
	}
	
	void drawFast(Canvas canvas) {
		if(mFastScrollerDrawable != null && mFastScrollerAlpha > 0) {
			int scrollHeight = getHeight();
			int scrollBarHeight = mFastScrollerDrawable.getIntrinsicHeight();
			// Float arithmetic keeps the thumb position from being truncated before the division.
			float scrollBarY = ((float) scrollHeight - scrollBarHeight) * mOffsetY / (mState.mTotalHeight - getHeight());
			int drawX = getWidth() - mFastScrollerDrawable.getIntrinsicWidth();
			float drawY = scrollBarY;
			mFastScrollerDrawable.setBounds(drawX, (int)drawY, drawX + mFastScrollerDrawable.getIntrinsicWidth(), (int)(drawY + scrollBarHeight));
			mFastScrollerDrawable.setAlpha(mFastScrollerAlpha);
			mFastScrollerDrawable.draw(canvas);
			// Alpha is reset after drawing, so the fade is held only in mFastScrollerAlpha.
			mFastScrollerDrawable.setAlpha(255);
		}
	}

	boolean canDrawFastScroller() {
		return mState.mTotalHeight > getHeight() && mNeedFastScroller && mFastScrollerDrawable != null;
	}
	
	@Override
	public void hideFastScrollBar() {
		if(mFastScrollerAlpha > 0) {			
			postDelayed(mHideFastScrollerRunnable, 1000);
		}
	}

	public void hideFastScroller() {
		if(canDrawFastScroller() && mFastScrollerAlpha > 0) {					
			mFastScrollerHandler.sendEmptyMessage(MSG_FASTSCROLLER_HIDE);
		}
	}
	
	@Override
	public void hideScrollBar() {
		// The scrollbar starts fading 500 ms after this call; showScrollBar within that time
		// cancels it.
		mHideScrollBarAction.sendEmptyMessageDelayed(MSG_SCROLLBAR_HIDE, 500);
	}
	
	public void setRefreshType(int colorType, boolean isCustom) {
		// Creates the header on demand and switches refresh on, so this also works on a list built
		// without refresh.
		if(!mEnableRefresh || mQBRefreshHeader == null) {
			mQBRefreshHeader = new QBRefreshHeader(this, mQBViewResourceManager.mSupportSkin);
			mEnableRefresh = true;
		}

        if(isCustom){
            mQBRefreshHeader.setCustomRefreshBallColor(colorType);
        }else{
            mQBRefreshHeader.setRefreshBallColor(colorType);
        }
	}

    public void setCustomRefreshColor(int ballColor, int bgColor, int tipsBgColor) {
        if(!mEnableRefresh || mQBRefreshHeader == null) {
            mQBRefreshHeader = new QBRefreshHeader(this, mQBViewResourceManager.mSupportSkin);
            mEnableRefresh = true;
        }

        mQBRefreshHeader.setCustomRefreshBallColor(ballColor, bgColor, tipsBgColor);
    }

	public void setRefreshType(int colorType) {
		setRefreshType(colorType, false);
	}

	public void setRefreshDrawable(Drawable drawable) {
		// Assumes the refresh header already exists, from the constructor or one of the setters
		// above.
		mQBRefreshHeader.mRefreshDrawable = drawable;
	}
	
	OnClickBlankListener mOnClickBlankListener;
	
	public void setOnClickBlankListener(OnClickBlankListener listener){
		mOnClickBlankListener = listener;
	}

	public boolean enterEditMode(){
		// Mode 0 is normal and mode 1 is edit; this only acts when edit mode is allowed and the
		// list is in mode 0.
		if(mEnableEditMode && mMode == 0){
			mModeChanged = true;
			enterMode(1);
			return true;
		}
		else{
			return false;
		}
	}

	public boolean exitEditMode(){
		if(mEnableEditMode && mMode == 1){
			mModeChanged = true;
			enterMode(0);
			return true;
		}
		else{
			return false;
		}
	}

	public QBRecyclerAdapter mRecyclerViewAdapter;
	/**
	 * The cast means any adapter passed here must be a QBRecyclerAdapter.
	 */
	public void setAdapter(RecyclerView.Adapter adapter) {
		super.setAdapter(adapter);
		mRecyclerViewAdapter = (QBRecyclerAdapter)adapter;
	}

	/**
	 * Animation ids passed to item hooks: entering prepares both, exiting prepares only the first.
	 */
	int[] ids = {100001, 100003};

	void preAnimate(boolean showEditMode){
		int childCount = getChildCount();
		if(childCount > 0){
			for(int i=0; i< childCount; i++){
				if(getChildAt(i) instanceof QBRecyclerViewItem){
					QBRecyclerViewItem recyclerViewItem = (QBRecyclerViewItem)getChildAt(i);

					if(recyclerViewItem != null && recyclerViewItem.mHolder.canEnterEditmode()){
						// The item's check state is read from the adapter by its bound position.
						boolean isChecked = mRecyclerViewAdapter.isChecked(recyclerViewItem.mHolder.mPosition);
						if(showEditMode){
							if(recyclerViewItem.enterEditMode(isChecked)){
								recyclerViewItem.onPreAnimate(100001, showEditMode, isChecked);
								recyclerViewItem.onPreAnimate(100003, showEditMode, isChecked);
							}
						}
						else{
							if(recyclerViewItem.exitEditMode()){
								recyclerViewItem.onPreAnimate(100001, showEditMode, isChecked);
							}
						}
					}
				}
			}//end for
		}
	}

	/**
	 * Runs a 0 to 1 float animation for 150 ms with deceleration; it starts on the next pre-draw
	 * so items are laid out in the new mode first, and the listener removes itself so it fires
	 * once.
	 */
	void animateAll(final boolean showEditMode){
		final QBValueAnimator valueAnim = QBValueAnimator.ofFloat(0, 1);
		valueAnim.addUpdateListener(new ModeAnimatorUpdateListener(this, ids, showEditMode));
		ModeAnimationListener animatorListener = new ModeAnimationListener(QBRecyclerView.this, ids, showEditMode);
		valueAnim.addListener(animatorListener);
		valueAnim.setDuration(150);
		valueAnim.setInterpolator(new DecelerateInterpolator());
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){

				@Override
				public boolean onPreDraw() {
					valueAnim.start();
					getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}

			});
		invalidate();
	}
	
	void animateMode(boolean showEditMode){
		preAnimate(showEditMode);
		animateAll(showEditMode);
	}
	
    public void enterMode(int mode){
		// Set on every call, even when the mode does not change.
		mIsChangingMode = true;

    	switch(mode){
	    	case 0:
	    		if(mMode != 0 && mRecyclerViewAdapter != null){
	    			// Any drag in progress is ended before leaving edit mode.
	    			if(isDraggingMode()){
	    				onDragUp();
	    			}
	    			mRecyclerViewAdapter.onEnterModeStart(0);
	    			mMode = 0;
	    			// All checks are cleared before the exit animation runs.
	    			mRecyclerViewAdapter.deCheckAllInternal();
	            	animateMode(false);
	            	refreshCachedViews();
				}
	    		break;
	    	case 1:
	    		if(mMode != 1 && mRecyclerViewAdapter != null){
	    			mRecyclerViewAdapter.onEnterModeStart(1);
	    			mMode = 1;
	            	int childCount = getChildCount();
	            	// With no visible children, entering edit mode skips both the animation and
	            	// the cached-view refresh.
	            	if(childCount > 0){
	    		    	animateMode(true);
    	            	refreshCachedViews();
	            	}
	    		}
	    		break;

	    	default:
	    		break;
    	}
    }

	/**
	 * On every frame, calls onAnimate for each id on every visible item that can enter edit mode.
	 */
	static class ModeAnimatorUpdateListener implements QBValueAnimator.AnimatorUpdateListener{
		QBRecyclerView mParent;
		int[] mIds;
		boolean mEnter;

		public ModeAnimatorUpdateListener(QBRecyclerView parent, int[] ids, boolean enter){
			mParent = parent;
			mIds = ids;
			mEnter = enter;
		}

		@Override
		public void onAnimationUpdate(QBValueAnimator animation) {
			int childCount = mParent.getChildCount();
			for(int i=0; i< childCount; i++){
				if(mParent.getChildAt(i) instanceof QBRecyclerViewItem){
					QBRecyclerViewItem recyclerViewItem = (QBRecyclerViewItem)mParent.getChildAt(i);
					if(recyclerViewItem != null && recyclerViewItem.mHolder.canEnterEditmode()){
						for(int j=0; j < mIds.length; j++){
							recyclerViewItem.onAnimate((Float)animation.getAnimatedValue(), mIds[j], mEnter);
						}
					}
				}
			}//end for
		}
	}

	/**
	 * Calls onStartAnimate and onPostAnimate for each id on the same set of items at the
	 * animation's start and end.
	 */
	static class ModeAnimationListener implements QBAnimator.QBAnimatorListener{
		QBRecyclerView mParent;
		int[] mIds;
		boolean mEnter;

		public ModeAnimationListener(QBRecyclerView parent, int[] ids, boolean enter)
		{
			mParent = parent;
			mIds = ids;
			mEnter = enter;
		}

		@Override
		public void onAnimationCancel(QBAnimator animation) {

		}

		@Override
		public void onAnimationEnd(QBAnimator animation) {
			int childCount = mParent.getChildCount();
			for(int i=0; i< childCount; i++){
				if(mParent.getChildAt(i) instanceof QBRecyclerViewItem){
					QBRecyclerViewItem recyclerViewItem = (QBRecyclerViewItem)mParent.getChildAt(i);
					if(recyclerViewItem != null && recyclerViewItem.mHolder.canEnterEditmode()){
						for(int j=0; j < mIds.length; j++){
							recyclerViewItem.onPostAnimate(mIds[j], mEnter);
						}
					}
				}
			}//end for
		}

		@Override
		public void onAnimationRepeat(QBAnimator animation) {
		}

		@Override
		public void onAnimationStart(QBAnimator animation) {
			int childCount = mParent.getChildCount();
			for(int i=0; i< childCount; i++){
				if(mParent.getChildAt(i) instanceof QBRecyclerViewItem){
					QBRecyclerViewItem recyclerViewItem = (QBRecyclerViewItem)mParent.getChildAt(i);
					if(recyclerViewItem != null && recyclerViewItem.mHolder.canEnterEditmode()){
						for(int j=0; j < mIds.length; j++){
							recyclerViewItem.onStartAnimate(mIds[j]);
						}
					}
				}
			}//end for
		}
	}

    @Override
    public int getHeightBefore(int position) {
    	// Returns 0 when no adapter is set.
    	if(mRecyclerViewAdapter != null){
    	    return mRecyclerViewAdapter.getHeightBefore(position);
    	}
    	else{
        	return 0;    		
    	}
    }
    
    protected boolean canTranversal(int type, ViewHolder viewHolder){
		// Traversal 8654634 reaches only holders whose positions are in the adapter's checked set;
		// other types use the base rule.
		if(type == 8654634 &&
				mRecyclerViewAdapter != null && 
				mRecyclerViewAdapter.mCheckeds != null){
			return mRecyclerViewAdapter.mCheckeds.contains(Integer.valueOf(viewHolder.mPosition));
		}
		else{
			return super.canTranversal(type, viewHolder);
		}
    }

	@Override
	public void switchSkin() {
		super.switchSkin();
		if(mQBRefreshHeader != null){
			mQBRefreshHeader.onSwitchSkin();
		}

		if(mRecyclerViewAdapter != null && mRecyclerViewAdapter.mDefaultLoadingView != null)
			mRecyclerViewAdapter.mDefaultLoadingView.switchSkin();
		if(mNeedFastScroller)
			mFastScrollerDrawable = TESResources.getDrawable("uifw_fast_scroller");
		traversal(3546313);
	}
	
	protected void dispatchDraw(Canvas canvas){
		// Children are drawn first so the bars sit on top; the plain bar is hidden while the thumb
		// shows, and decorations are drawn last.
		super.dispatchDraw(canvas);
		if(mNeedScrollbar && mFastScrollerAlpha == 0)
			drawScrollBar(canvas);
		if(canDrawFastScroller())
			drawFast(canvas);
		mQBViewResourceManager.drawDecorations(canvas);
	 }
	
	int mSrolllBarWidth;
	int mSrolllBarLeftOffset;
	void drawScrollBar(Canvas canvas) {
		if(mState.mTotalHeight > getHeight() && mScrollBarDrawable != null) {
			int scrollHeight = getHeight() - mScrollBarTopMargin - mScrollBarBottomMargin;
			// Thumb length is the visible fraction of the track: height 1000, no margins, total
			// 5000 gives 200, raised to SCROLL_BAR_MIN_HEIGHT if smaller.
			float scrollBarHeight = (float)(getHeight()) *(scrollHeight) / mState.mTotalHeight;
			if(scrollBarHeight < SCROLL_BAR_MIN_HEIGHT)
				scrollBarHeight = SCROLL_BAR_MIN_HEIGHT;
			// At offset 4000 of a 4000 range, (1000 - 200) * 4000 / 4000 = 800, so the thumb
			// reaches the bottom.
			int scrollBarY = (int)(scrollHeight - scrollBarHeight) * mOffsetY / (mState.mTotalHeight - getHeight());
			int drawX = getWidth() - mSrolllBarWidth - mSrolllBarLeftOffset;
			int drawY = scrollBarY + mScrollBarTopMargin;
			if(mScrollBarDrawable != null) {
				mScrollBarDrawable.setBounds(drawX, drawY, drawX + mSrolllBarWidth, (int)(drawY + scrollBarHeight));
				mScrollBarDrawable.setAlpha(mScrollBarAlpha);
				mScrollBarDrawable.draw(canvas);
				mScrollBarDrawable.setAlpha(255);
			}
		}
	}
	
	public boolean isRefreshHeaderShowing(){
		return mQBRefreshHeader != null ? mQBRefreshHeader.isRefreshHeaderShowing() : false;
	}

	@Override
	public boolean fling(int velocityX, int velocityY) {
		boolean retValue = super.fling(velocityX, velocityY);
		// The flag is updated only when the base class accepted the fling.
		if(retValue) {
			mCanShowFastScroller = Math.abs(velocityY) > mSpeedUpThreshold;
		}
		return retValue;
	}

	/**
	 * Returns the first index of the smallest height; ties keep the earlier index, and an empty
	 * array returns 0.
	 */
	public int getShortestColumnIndex(int[] columnHeights) {
		int result = 0;
		for(int i = 0; i < columnHeights.length; i++){
			if(columnHeights[result] > columnHeights[i]){
				result = i;
			}
		}
		return result;
	}

	@Override
	public void onScrollStateChanged(int oldState, int state) {
		if(mListScrollListeners != null && mListScrollListeners.size() != 0) {
			// 0: idle, 1: dragging, 2: settling
			switch(state){
				case 0:
					if(oldState == 2) {
						for(OnListScrollListener listener : mListScrollListeners) {
							listener.onScrollEnd();
						}
					}
					else if(oldState == 1) {
						for(OnListScrollListener listener : mListScrollListeners) {
							listener.onDragEnd();
						}
					}
					break;
				case 1:
					if(oldState == 0) {
						for(OnListScrollListener listener : mListScrollListeners) {
							listener.onStartDrag();
						}
					}
					break;
				case 2:
					if(oldState == 1) {
						for(OnListScrollListener listener : mListScrollListeners) {
							listener.onStartFling();
						}
					}
					break;
			}
		}
	}

	@Override
	public void onScrolled(int dx, int dy) {
		if(mListScrollListeners != null && mListScrollListeners.size() != 0) {
			for(OnListScrollListener listener : mListScrollListeners) {
				listener.onScroll(dx, dy);
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The stored orientation is compared first, so the hook runs only on a real orientation
		// change.
		if(getContext().getResources().getConfiguration().orientation != mQBViewResourceManager.mOrientation) {
			mQBViewResourceManager.mOrientation = getContext().getResources().getConfiguration().orientation ;
			onOrientationChanged();
		}
	}

	/**
	 * Empty hook for subclasses; runs after the new orientation is recorded.
	 */
	protected void onOrientationChanged() {
	}

	@Override
	public int findPrevSuspentedPos(int position) {
		// Both suspended-position lookups delegate to the adapter, so an adapter must be set.
		return mAdapter.findPrevSuspentedPos(position);
	}

	@Override
	public int findNextSuspentedPos(int position) {
		return mAdapter.findNextSuspentedPos(position);
	}
}
