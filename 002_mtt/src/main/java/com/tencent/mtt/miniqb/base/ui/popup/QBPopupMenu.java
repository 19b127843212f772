/*
 * Shows a popup menu dialog with a vertical list of clickable image-and-text items inside a
 * MenuView, with at most one title above them. Each item passes an optional MenuItemsSwitch check
 * before it is built. addItem records each menu id in itemMap against its insertion index, so
 * setEnabled, refreshFontSizeItem and removeItem can find the item again in the content view's
 * item list. The window is placed either below or above a caller-given box through show(x, y,
 * width, height, iHeight), or near a stored long-press point through show(). The canvas size is
 * computed lazily from the screen size and orientation, and it drives both the menu height and its
 * placement.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.GdiMeasureImpl;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class QBPopupMenu extends DialogBase implements DialogInterface.OnDismissListener{

    /**
     * Background drawable id that init applies through setViewImageBg during construction;
     * changing the field afterwards does not re-apply it.
     */
    protected String  mMenuBg = "popup_page_bkg";
    protected MenuView mContentView = null;
    /**
     * Pixel text size read once at construction and applied to each item and title as it is
     * created, so resetFontSize affects only items added after the call.
     */
    protected int mFontSize = TESResources.getDimensionPixelSize("textsize_16");
    protected String  mFontColorId = "x5_midpage_theme_common_color_a5";
    
    /**
     * Next index handed out by addItem; it counts the items accepted there and becomes the value
     * stored in itemMap.
     */
    private int menuItemPos = 0;
    private int mItemPadingLeft = 0;
    private int mItemPadingRight = 0;
    private int mItemMarginLeft = 0;
    private int mItemMarginRight = 0;
    /**
     * Top and bottom margins are passed to MenuView.onStart only by the positioned show overload.
     */
    private int mItemMarginTop = 0;
    private int mItemMarginDown = 0;
    /**
     * Menu id to index in the content view's item list. A repeated id overwrites its earlier
     * entry, so id lookups then reach only the newest item with that id.
     */
    private HashMap<Integer, Integer> itemMap = new HashMap<Integer, Integer>();
    /**
     * Set by the first successful addTitle; later titles are dropped.
     */
    private boolean mHasTitle = false;
    //是否允许菜单跟随手指移动而移动
    private boolean mIsFollowTouch = true;
    //右键菜单出现的位置
    private Point mLongClickPoint;
    /**
     * Kept only so it can be passed to Verberate on show; the dimming itself is applied in the
     * constructor.
     */
    private boolean mEnableDimAmout = false;
    //是否震动
    private boolean canVerberate = false;
    //菜单显示开关
    private MenuItemsSwitch mMenuItemsSwitch = null;
    /**
     * A value of 0 means not computed yet: getCanvasWidth and getCanvasHeight recompute both
     * fields when either one is 0.
     */
    private int mCanvasWidth = 0;
    private int mCanvasHeight = 0;
    
	/**
	 * Rebuilt on every show() that follows a long-press point.
	 */
	private AnimationSet animationSet;
	private ScaleAnimation scaleAnimation;
	private Animation alphaAnimation;

    /**
     * Delegates with dimming off and vibration on, then clears the window animation so that only
     * the content view's own animation is visible.
     */
    public QBPopupMenu(Context context) {
        this(context, false, true);
        getWindow().setWindowAnimations(0); // clear windows animation
    }
    
    /**
     * The canvas size must exist before init, because MenuView receives the canvas height.
     * requestWindowFeature must run before init calls setContentView, as Android requires. The
     * transparent window background leaves the menu's own background drawable as the only
     * backdrop.
     */
    public QBPopupMenu(Context context, boolean enableDimAmout, boolean enableVibrator) {
        super(context);
        setCanvasSize(getCanvasWidth(), getCanvasHeight());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        if(enableDimAmout){
        	enableDimAmout();
        }

            init();
        mEnableDimAmout = enableDimAmout;
        canVerberate = enableVibrator;
        setOnDismissListener(this);
    }
    
    private void setCanvasSize(int width, int height) {
    	mCanvasWidth = width;
		mCanvasHeight = height;
	}
    
    private int getCanvasWidth() {
    	// Lazily fills both dimensions on first use and caches them; the cached values are not
    	// recomputed while both are nonzero.
    	if (mCanvasWidth == 0 || mCanvasHeight == 0) {
    		initCanvasWidthNHeight();
		}
		return mCanvasWidth;
	}
    
    private int getCanvasHeight() {
    	// Same lazy check as getCanvasWidth, so whichever getter runs first computes both fields.
    	if (mCanvasWidth == 0 || mCanvasHeight == 0) {
    		initCanvasWidthNHeight();
		}
		return mCanvasHeight;
	}
    
    /**
     * In portrait, a 1080x1920 screen gives width 1080 and height 1920 minus the toolbar minimum
     * height, dp_50 and the status bar. In landscape it gives width 1920 and height 1080, with
     * nothing subtracted. The fields are zeroed first so that both are always derived together.
     */
    private void initCanvasWidthNHeight() {
    	mCanvasWidth = 0;
		mCanvasHeight = 0;
		int width = GdiMeasureImpl.getScreenWidth(MidPageController.sContext);
		int height = GdiMeasureImpl.getScreenHeight(MidPageController.sContext);
		boolean isLandscape = DeviceUtils.isLandscape(MidPageController.sContext);
		mCanvasWidth = isLandscape ? Math.max(width, height) : Math.min(width, height);
		mCanvasHeight = isLandscape ? Math.min(width, height)
				: Math.max(width, height)
						- TESResources.getDimensionPixelSize("thrdcall_toolbar_min_height")
						- TESResources.getDimensionPixelSize("dp_50")
						- DeviceUtils.getStatusBarHeight();
	}

    public void resetFontColor(String fontColorId){
        mFontColorId = fontColorId;
    }
    
    public void resetFontSize(int fontSize){
        mFontSize = fontSize;
    }
    
    /**
     * Calls requestFocus on every listed item that is not equal to curItem. Each call moves focus,
     * so the last such item in list order is left holding it.
     */
    public void RefreshMenuFoucs(QBImageTextView curItem){
        if (mContentView != null) {
            ArrayList<QBLinearLayout> menuItems = mContentView.getItemList();
            QBLinearLayout item;
            for (QBLinearLayout item2 : menuItems) {
                item = item2;
                if(!item.equals(curItem)){
                    item.requestFocus();
                }
            }
        }
    }
    
    private void init() {
    	// The MenuView is sized from the canvas height; outside touches cancel the dialog, and the
    	// default background is applied here.
    	mContentView = new MenuView(getContext(), getCanvasHeight());
        setContentView(mContentView);
        setCanceledOnTouchOutside(true); // 设置触摸屏幕的其他区域，菜单会消失
        setViewImageBg(mMenuBg);
    }
    
    /**
     * 获得菜单的内容区域
     */
    public MenuView getContentView() {
        return mContentView;
    }

    /**
     * 设置显示出来的位置, {Gravity.BOTTOM, Gravity.CENTER}
     * 
     * @param gravity
     */
    public void setGravity(int gravity) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
    }
    
    public void setY(int y){
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = y;
    }

    /**
     * 设置菜单的风格
     * 
     * @param style
     */
    public void setStyle(int style) {
        mContentView.setStyle(style);
    }
    
    /**
     * 增加背景透明度
     */
    public void enableDimAmout(){
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // FLAG_DIM_BEHIND is what makes dimAmount take effect; 0.5 darkens the content behind the
        // dialog halfway.
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 去掉背景透明度
     */
    public void disableDimAmout(){
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Zeroes the amount and clears the flag, undoing enableDimAmout.
        params.dimAmount = 0.0f;
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 创建一个新的菜单项, 并且自动添加到内容区域中
     * 
     * @param menuId
     * @param listener
     * @return
     */
    public QBImageTextView addMenuItem(int menuId, View.OnClickListener listener) {
    	// Returns null when the switch rejects menuId, so callers must check the result. Otherwise
    	// it builds a full-width, fixed-height item that shares the listener and id, and registers
    	// it through addItem, which checks the switch again and records its index.
    	QBImageTextView item = null;
        //判断此Item是否是开放的
    	if(mMenuItemsSwitch != null && !mMenuItemsSwitch.isMenuEnabled(menuId)){
    		return item;
    	}
    	item = PopMenuItemFactory.createItem(getContext(), menuId);
        final ViewGroup.LayoutParams itemLP = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, TESResources.getDimensionPixelSize("center_pop_menu_item_height")
        );
        
        item.setLayoutParams(itemLP);
        item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        item.setTextSize(mFontSize);
        item.setTextColorNormalPressDisableIds(
                "theme_popup_item_text_normal",
                "theme_popup_item_text_normal", 
                QBViewResourceManager.UNDEFINED, 80);
        item.setFocusable(true);
        item.setClickable(true);
        item.setId(menuId);
        item.setOnClickListener(listener);
        addItem(item, menuId);
        return item;
    }
    
    /**
     * 创建一个新的菜单项, 并且自动添加到内容区域中
     * @param menuId
     * @param listener
     * @return
     */
    public QBImageTextView addMenuItem(int menuId,String drawaleResId, View.OnClickListener listener) {
    	// Same flow as addMenuItem(int, OnClickListener), plus an icon loaded from the given
    	// drawable resource name.
    	QBImageTextView item = null;
        //判断此Item是否是开放的
    	if(mMenuItemsSwitch != null && !mMenuItemsSwitch.isMenuEnabled(menuId)){
    		return item;
    	}
    	item = PopMenuItemFactory.createItem(getContext(), menuId);
        final ViewGroup.LayoutParams itemLP = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, TESResources.getDimensionPixelSize("center_pop_menu_item_height")
        );
        
        item.setLayoutParams(itemLP);
        item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        item.setTextSize(mFontSize);
        item.setTextColorNormalPressDisableIds(
                "theme_popup_item_text_normal",
                "theme_popup_item_text_normal", 
                QBViewResourceManager.UNDEFINED, 80);
        item.setFocusable(true);
        item.setClickable(true);
        item.setId(menuId);
        item.setImageDrawable(TESResources.getDrawable(drawaleResId));
        item.setOnClickListener(listener);
        addItem(item, menuId);
        return item;
    }

    /**
     * 创建一个菜单标题项, 并且自动添加到内容区域中
     * 
     * @param title
     */
    public void addMenuTitle(String title) {
        // The title goes through addTitle, not addItem, so it gets no itemMap entry and cannot be
        // reached by id. On a second call the view is built but then discarded.
        final QBImageTextView mTitle = new QBImageTextView(getContext());
        ViewGroup.LayoutParams itemLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TESResources.getDimensionPixelSize("center_pop_menu_item_height"));
        mTitle.setLayoutParams(itemLP);
        mTitle.setTextColorNormalIds("popup_title_text");
        mTitle.setTextSize(mFontSize);
        mTitle.setText(title);
        mTitle.setUseMaskForNightMode(true);
        addTitle(mTitle);
    }

    /**
     * 向内容区域中添加一个项
     * 
     * @param item
     */
    public void addItem(QBLinearLayout item, int idx) {
    	// A rejected id or a missing content view leaves the menu, itemMap and menuItemPos
    	// unchanged. For example, adding ids 5 then 9 gives itemMap {5:0, 9:1}. The left padding
    	// replaces any padding the item already had.
    	if(mMenuItemsSwitch != null && !mMenuItemsSwitch.isMenuEnabled(idx)){
    		return;
    	}
        if (mContentView != null) {
        	item.setPadding(TESResources.getDimensionPixelSize("center_pop_menu_item_new_padding_left"), 0, 0, 0);
        	mContentView.addItem(item);
        	itemMap.put(idx, menuItemPos);
        	menuItemPos++;
        }
    }

    // 该接口限制此后项中只能有一个标题元素
    public void addTitle(View title) {
        // Inserted at child index 0 and tagged ITEM_TYPE_TITLE so that it sits above all items,
        // with its padding zeroed.
        if (!mHasTitle) {
            if (mContentView != null) {
            	title.setPadding(0, 0, 0, 0);
                title.setTag(MenuView.ITEM_TYPE_TITLE);
                mContentView.addView(title, 0);
                mHasTitle = true;
            }
        }
    }

    /**
     * 设置菜单的背景
     * 
     */
    public void setViewImageBg(String drawableId) {
        if (mContentView != null) {
            mContentView.setBackgroundNormalPressIds(drawableId, QBViewResourceManager.UNDEFINED,
                                QBViewResourceManager.UNDEFINED,QBViewResourceManager.UNDEFINED);
        }
    }
    
    /**
     * 获得PopMenu item数量
     */
    public int getItemNum(){
    	// Counts the content view's item list and returns 0 when the view or the list is null;
    	// items hidden by removeItem are still counted.
    	if (mContentView != null && mContentView.getItemList() != null) {
			return mContentView.getItemList().size();
		} else {
			return 0;
		}
    }
    
    /**
     * 设置PopMenu item padding left，可通过getItemPadingLeft获取，用于子类动态设置ImageTextView的Padding
     * @param pop_menu_padding_left
     */
    public void setItemPadingLeft(int pop_menu_padding_left) {
    	mItemPadingLeft = pop_menu_padding_left;
	}
    
    /**
     * 获取PopMenu item padding left，用于ImageTextView padding设置
     */
    public int getItemPadingLeft(){
    	return mItemPadingLeft;
    }
    
    public int getItemPadingRight(){
    	return mItemPadingRight;
    }
    
    public int getItemMarginLeft(){
    	return mItemMarginLeft;
    }
    
    public int getItemMarginRight(){
    	return mItemMarginRight;
    }
    
    public int getItemMarginTop(){
    	return mItemMarginTop;
    }
    
    public int getItemMarginDown(){
    	return mItemMarginDown;
    }
    
    /**
     * 设置item enable属性，用于展示一堆item中的某项是否可以使用
     * @param id
     * @param enabled
     */
    public void setEnabled(int id, boolean enabled){
    	// Unknown ids are ignored. The stored index is used directly on getItemList, so this
    	// depends on that list keeping the order in which addItem inserted items.
    	if (itemMap.get(id) != null) {
			int pos = itemMap.get(id);
			QBLinearLayout item = mContentView.getItemList().get(pos);
			item.setEnabled(enabled);
		}
    }
    
    /**
     * 刷新字体大小的选中项
     */
    public void refreshFontSizeItem(int id, boolean isChecked){
    	// Only items that are PopMenuCheckItem instances change; other item types with a known id
    	// are left as they are.
    	if (itemMap.get(id) != null) {
			QBLinearLayout item = mContentView.getItemList().get(itemMap.get(id));
			PopMenuCheckItem checkItem = null;
			if(item instanceof PopMenuCheckItem){
				checkItem = (PopMenuCheckItem)item;
			}
			if(checkItem != null)
				checkItem.setIsChecked(isChecked);
		}
    }
    
    /**
     * 删除PopMenu的Item，如果菜单因id而显示，而id为该Item不使用，可调用此方法
     * @param id
     */
    public void removeItem(int id){
    	// Because the view stays in the list, getItemNum still counts it and setEnabled can still
    	// reach it by id.
    	if (itemMap.get(id) != null) {
			int pos = itemMap.get(id);
			QBLinearLayout item = mContentView.getItemList().get(pos);
			// 只隐藏不移除，以保持itemMap中的位置对应
			item.setVisibility(View.GONE);
		}
    }
    
   /**
    * The dialog registers itself as its own dismiss listener in the constructor; this callback
    * does nothing here.
    */
   @Override
        public void onDismiss(DialogInterface dialog) {
        }
    
    @Override
    public void dismiss(){
    	super.dismiss();
    }
    
    public Point getLongClickPoint() {
		return mLongClickPoint;
	}
    /**
	 * 设置显示的菜单在页面中初始显示的原点位置
	 * @param longClickPoint
	 */
    public void setLongClickPoint(Point longClickPoint) {
		mLongClickPoint = longClickPoint;
	}

    public void setCanViberate(boolean canVerberate) {
		this.canVerberate = canVerberate;
	}
    
    /**
     * Returning false for a menu id makes addMenuItem return null and makes addItem skip the view.
     */
    public interface MenuItemsSwitch{
    	boolean isMenuEnabled(int menuId);
    }
    
	/**
	 * 设置此开关可以开启或者关闭某些Item的显示（如果menuId所对应的item都没有，不会新建）
	 * 
	 * @param menuItemsSwitch
	 */
    public void setMenuItemsSwitch(MenuItemsSwitch menuItemsSwitch) {
		mMenuItemsSwitch = menuItemsSwitch;
	}
    
    public MenuItemsSwitch getMenuItemsSwitch() {
		return mMenuItemsSwitch;
	}
    
    /**
     * Places the menu against a box at (x, y) of the given width and height. Negative x is clamped
     * to 0. With a canvas height of 1600 the threshold is (1600*0.9-50)/2 = 695: y=400 puts the
     * menu at 400+height+2, below the box, and y=900 puts it at 900 minus the current item height
     * minus 2, above the box.
     */
    public void show(int x, int y, int width, int height, int iHeight) {
        mContentView.onStart(x, y, width, height, iHeight, mItemMarginTop, mItemMarginDown);

        Window mWindow= getWindow();
        WindowManager.LayoutParams mWp= mWindow.getAttributes();

        mWp.gravity = Gravity.LEFT | Gravity.TOP;
        if (x < 0) {
            mWp.x = 0;
        } else {
            mWp.x = x;
        }
       
        // Read after onStart so that it reflects the item height for this showing.
        int mCurItemListHeight = mContentView.getCurItemHeight();
        int selectboxPadding = 2;   // TODO internal module selectionbox padding
        if (y <= ((getCanvasHeight() * 0.9 - 50.0) / 2.0)) {
    		mWp.y = y + height + selectboxPadding;
    	} else {
    		mWp.y = y - mCurItemListHeight - selectboxPadding;
    	}

        mWp.height = height;
        mWp.width = width;
        mWindow.setAttributes(mWp);
        
        // Verberate is called before super.show so that it runs for every display request.
        if(canVerberate){
			  Verberate(mEnableDimAmout);
        }

        super.show();
    }

    @Override
    public void show() {
        // The window position changes only when following touch is on and a long-press point is
        // set; otherwise the earlier window attributes are kept.
        mContentView.onStart();
        
        if(mIsFollowTouch && mLongClickPoint != null){
        	// Default scale pivots {1, 0} and location {0, 0} remain only if calcuteLocation
        	// leaves them untouched.
        	float[] scale = {1.0f, 0.0f};
        	int[] loca = {0,0};
        	calcuteLocation(scale, loca);
			Window mWindow = getWindow();
			WindowManager.LayoutParams mWp = mWindow.getAttributes();
            mWp.gravity = Gravity.LEFT | Gravity.TOP;
            mWp.x = loca[0];
            mWp.y = loca[1];
            mWp.height = mContentView.mHeight;
            mWp.width = mContentView.mWidth;
            mWindow.setAttributes(mWp);
            
            // For 80 ms the menu grows from 90% to full size while fading in, pivoting at the
            // corner that calcuteLocation picked nearest the touch point.
            animationSet = new AnimationSet(true);
            //设置缩放动画ScaleAnimation,缩放中心由calcuteLocation计算
            scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, scale[0], Animation.RELATIVE_TO_SELF, scale[1]);
            //设置透明度动画
            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            //将动画添加到动画集合中
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(80);
            mContentView.setAnimation(animationSet);
        }
        
        if(canVerberate){
			  Verberate(mEnableDimAmout);
        }
        super.show();
    }

    public static void Verberate(boolean enableDimAmout) {
    }
    
    /**
     * Example with canvas 1080x1600 and a 400x500 menu. At touch x=900, 900+400 exceeds 1080 and
     * 180<=900, so x=500 with the pivot at the right edge; at touch x=100 the menu starts at 100
     * with the pivot at the left edge. At touch y=1300, 1800 is not below 1600, so y=1100 and the
     * vertical pivot is (1300-1100)/500 = 0.4.
     */
    private void calcuteLocation(float[] scale, int[] loca){
        if(mLongClickPoint != null){
        	final int longClickX = mLongClickPoint.x;
        	final int longClickY = mLongClickPoint.y;
        	final int width = getCanvasWidth();
        	final int height = getCanvasHeight();
        	final int toolbarHeight = 0;
        	final int viewWidth = mContentView.getMenuWidth();
        	final int viewHeihgt = mContentView.getMenuHeight();
        	
        	// The menu flips left only if it overflows on the right and there is at least as much
        	// room to the left of the touch as to its right.
        	if(longClickX + viewWidth > width && width - longClickX <= longClickX){
        		loca[0] = longClickX - viewWidth;
        		scale[0] = 1.0f;
        	}else{
        		loca[0] = longClickX;
        		scale[0] = 0.0f;
        	}
        	if(loca[0] < 0)
        		loca[0] = 0;
        	
        	if(longClickY + viewHeihgt < height - toolbarHeight ){
        		loca[1] = longClickY;
        		scale[1] = 0.0f;
        	}else{
        		loca[1] = height - toolbarHeight - viewHeihgt;
        		// Gives the touch point's fraction of the menu height, clamped to 0..1, so the
        		// scale animation grows from the touch point.
        		scale[1] = (float)(longClickY - loca[1])/viewHeihgt;
        		if(scale[1] > 1.0)
        			scale[1] = 1.0f;
        		if(scale[1] < 0.0)
        			scale[1] = 0.0f;
        	}
        	if(loca[1] < 0)
        		loca[1] = 0;
        }             
    }
    
    /**
     * After the content view relayouts, only y, gravity and height are updated; the window's x and
     * width stay as the last show left them.
     */
    public void refreshLayout(){
    	mContentView.refreshLayout();
    	
    	//刷新菜单位置，以便适应横竖屏
    	float[] scale = {1.0f, 0.0f};
    	int[] loca = {0,0};
    	calcuteLocation(scale, loca);
    	Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = loca[1];
        lp.gravity=Gravity.LEFT | Gravity.TOP;
        lp.height = mContentView.mHeight;
        window.setAttributes(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only an ACTION_DOWN outside the window's decor view cancels the dialog. Every other
        // event returns false without calling super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (pointOutOfBounds(event)) {
				cancel();
				return true;
			}
		}

            return false;
    }
    
    /**
     * Checks the horizontal axis only; the event coordinates are relative to this window's decor
     * view.
     */
    public boolean pointOutOfWidth(MotionEvent event) {
		int x = (int) event.getX();
		View decorView = getWindow().getDecorView();
		return x < 0 || x > decorView.getWidth();
	}

    public boolean pointOutOfBounds(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        View decorView = getWindow().getDecorView();
        return x < 0 || y < 0 || x > decorView.getWidth() || y > decorView.getHeight();
    }
    
    /**
	 * 设置菜单是否会跟随手指移动发生位置的变化 
	 * @param isFollowTouch true 默认在dialog位置随手指移动
	 * */
    public void setIsFollowTouchPoint(boolean isFollowTouch){
    	mIsFollowTouch = isFollowTouch;
    }

}
