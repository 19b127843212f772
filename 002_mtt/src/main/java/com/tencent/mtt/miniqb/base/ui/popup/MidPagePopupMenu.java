/*
 * Builds and runs the long-press popup menu for the mid-page web view as a dialog. A constructor
 * either takes a menu type directly or derives one from the web view's hit-test result, then
 * builds a column or row of item views whose total width it accumulates into mPopMenuWidth.
 * setLongClickPoint then uses that width to center the window on the pressed point. Each item's
 * view id is its ID_ constant, so onClick dispatches on it: it dismisses the dialog and then
 * copies, pastes, selects, opens a window, changes font size, shows a promotion, or saves an image
 * through a bitmap, cache and download fallback chain.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mtt.miniqb.base.ClipboardManager;
import com.tencent.mtt.miniqb.base.FontSettingManager;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.multiwindow.MultiWindowController;
import com.tencent.mtt.miniqb.base.ui.toolbar.ToolBar;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.task.Task;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserver;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.UrlUtils;
import com.tencent.mtt.miniqb.download.business.DownloadInfo;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLMttFileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase.HitTestResult;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase.HitTestResult.ImageAnchorData;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase.HitTestResult.ImageData;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 中间页长按弹出菜单
 * 
 */
public class MidPagePopupMenu extends Dialog implements View.OnClickListener {

    private static final String TAG = "MidPagePopupMenu";

    // 弹出菜单类型
    private enum PopupMenuType {
        /**
         * Chooses which items initUI adds; init maps hit-test types onto the first five values,
         * and TYPE_FONTSIZE is only requested when the font-size item is clicked.
         */
        TYPE_TEXT_LINK, // 文字链接
        TYPE_OTHER, // 其他
        TYPE_PIC_LINK, // 图片链接
        TYPE_PIC, // 图片
        TYPE_EDIT_TEXT, // 编辑框内文字
        TYPE_FONTSIZE // 字体大小
    };

    // Popup menu item背景类型
    private enum PopupMenuItemBgType {
        /**
         * Picks an item's background drawable and padding in createItem. TYPE_FULL and the
         * TYPE_HOR_ values lay items side by side, so their widths add up; the TYPE_VER_ values
         * stack items, so the widest one sets the menu width.
         */
        TYPE_FULL,
        TYPE_VER_TOP,
        TYPE_VER_MID,
        TYPE_VER_BOTTOM,
        TYPE_HOR_LEFT,
        TYPE_HOR_MID,
        TYPE_HOR_RIGHT
    };

    // context
    private Context mContext;

    // parent web view
    private MidPageWebView mWebView;

    // long click handler
    private MidPageWebViewLongClickHandler mLongClickHandler;

    // content root view
    private LinearLayout mLlRootView;

    // 长按点信息
    private Point mLongClickPoint;

    // 长按点HitTestResult信息
    private HitTestResult mHitTestResult;

    // 夜间模式下的遮罩
    private ColorDrawable mMaskColor;

    // -----------------------------------------------------------------
    // menu item resource id
    // -----------------------------------------------------------------
    
    // 后台打开
    private final int ID_OPEN_BACK = 1;
    
    // 新窗口打开
    private final int ID_OPEN_NEW = 2;
    
    // 复制链接地址
    private final int ID_COPY_LINK = 3;
    
    // 选择复制
    private final int ID_SELECT_COPY = 4;
    
    // 工具箱
    private final int ID_TOOLBOX = 5;
    
    // 保存离线网页
    private final int ID_SAVE_OFFLINE_PAGE = 6;
    
    // 字体大小
    private final int ID_FONTSIZE = 7;
    
    // 保存图片
    private final int ID_SAVE_PIC = 8;
    
    // 粘贴
    private final int ID_PASTE = 10;
    
    // 选择
    private final int ID_SELECT = 11;
    
    // 全选
    private final int ID_SELECT_ALL = 12;
    
    // 小号字体
    private final int ID_FONTSIZE_SMALL = 13;
    
    // 中号字体 
    private final int ID_FONTSIZE_MID = 14;
    
    // 大号字体
    private final int ID_FONTSIZE_LARGE = 15;
    
    // 超大号字体 
    private final int ID_FONTSIZE_SUPER_LARGE = 16;
    
    // -----------------------------------------------------------------
    
    // 弹出菜单的宽度，单位：pix
    private int mPopMenuWidth;

    // 每个菜单项的文字大小，单位：pix
    private final int ITEM_TEXT_SIZE = TESResources.getDimensionPixelSize("x5_midpage_popup_menu_item_text_size");

    // 最小高度
    private final int ITEM_MIN_HEIGHT = TESResources.getDimensionPixelSize("x5_midpage_popup_menu_item_min_height");

    // 菜单项的水平内边距宽度：pix
    private final int ITEM_HOR_PADDING = TESResources.getDimensionPixelSize("x5_midpage_popup_menu_item_hor_padding");

    // 菜单项图标的长度：pix
    private final int ITEM_ICON_LEN = TESResources.getDimensionPixelSize("x5_midpage_popup_menu_item_icon_len");

    // 菜单项图标的右边距：pix
    private final int ITEM_ICON_RIGHT_MARGIN = TESResources.getDimensionPixelSize("x5_midpage_popup_menu_item_icon_right_margin");

    // 菜单项背景的边距：pix
    private final int ITEM_BG_PADDING = TESResources.getDimensionPixelSize("x5_midpage_popup_menu_item_bg_padding");


    /**
     * constructor - 构造函数
     * 
     * @param context
     *            上下文
     * @param webView
     *            父层web view
     * @param menuType
     *            菜单类型
     */
    public MidPagePopupMenu(Context context, MidPageWebView webView,
            PopupMenuType menuType,
            MidPageWebViewLongClickHandler longClickListener) {
        super(context);

        // init requests the no-title window feature before it sets the content view, an order
        // Dialog requires. It also builds every item, so mPopMenuWidth is final once the
        // constructor returns.
        init(context, webView, menuType);

        mLongClickHandler = longClickListener;
        // Asks the shared long-click handler to clear the popup menu it holds and then records
        // this one; a null handler is allowed and skips both steps.
        if (mLongClickHandler != null) {
            mLongClickHandler.clearPopupMenu();
            mLongClickHandler.savePopupMenu(this);
        }
        // The back key and taps outside the menu both cancel the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * constructor - 构造函数
     * 
     * @param context
     *            上下文
     * @param webView
     *            父层web view
     * @param hitTestResult
     *            长按点信息
     */
    public MidPagePopupMenu(Context context, MidPageWebView webView,
            HitTestResult hitTestResult,
            MidPageWebViewLongClickHandler longClickListener) {
        super(context);

        // Same as the type-based constructor, except the menu type is derived from the hit-test
        // result, which is also kept for the click actions.
        init(context, webView, hitTestResult);

        mLongClickHandler = longClickListener;
        // Registration happens after init, so the handler receives a menu whose views are already
        // built.
        if (mLongClickHandler != null) {
            mLongClickHandler.clearPopupMenu();
            mLongClickHandler.savePopupMenu(this);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /*
     * 初始化
     * 
     * @param context @param webView @param hitTestResult
     */
    private void init(Context context, MidPageWebView webView,
            HitTestResult hitTestResult) {
        mHitTestResult = hitTestResult;
        // Defaults to TYPE_OTHER, which covers a null hit-test result and any hit type not matched
        // below.
        PopupMenuType menuType = PopupMenuType.TYPE_OTHER;
        if (mHitTestResult != null) {
            switch (mHitTestResult.getType()) {
                case HitTestResult.EDIT_TEXT_TYPE:
                    menuType = PopupMenuType.TYPE_EDIT_TEXT;
                    break;
                case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    menuType = PopupMenuType.TYPE_PIC_LINK;
                    // 图片链接出现统计
                    TBSStatManager.getInstance().userBehaviorStatistics("AWTQB75");
                    break;
                case HitTestResult.SRC_ANCHOR_TYPE:
                    menuType = PopupMenuType.TYPE_TEXT_LINK;
                    break;
                case HitTestResult.IMAGE_TYPE:
                    menuType = PopupMenuType.TYPE_PIC;
                    // 图片出现统计
                    TBSStatManager.getInstance().userBehaviorStatistics("AWTQB74");
                    break;
                default:
                    break;
            }
        }
        // Delegates to the type-based init, so both constructors share one build path.
        init(context, webView, menuType);
    }

    /*
     * 初始化
     * 
     * @param context @param webView @param menuType
     */
    private void init(Context context, MidPageWebView webView,
            PopupMenuType menuType) {
        // Must come before setContentView below; Dialog rejects a feature request once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
        mWebView = webView;

        // 初始化Window
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 添加视图项
        initUI(menuType);
        // The root view was built by initUI just above and must exist before this call.
        setContentView(mLlRootView);
    }

    /*
     * 初始化UI
     * 
     * @param menuType
     */
    private void initUI(PopupMenuType menuType) {
        // createItem adds to or raises this width for each item, so it has to be reset before any
        // item is built.
        mPopMenuWidth = 0; // 弹出菜单宽度偏移量初始化

        // -----------------------------------------------------------------
        // 初始化菜单项
        // -----------------------------------------------------------------

        mLlRootView = new LinearLayout(mContext) {
        	@Override
            protected void dispatchDraw(Canvas canvas) {
        		super.dispatchDraw(canvas);
        		
        		// In night mode, a black mask with alpha 128 of 255 is painted after
        		// super.dispatchDraw, so it lies over the already drawn items and darkens them. A
        		// missing mid page counts as day mode and draws no mask.
        		if (MidPageController.mMidPage != null ? 
        				!MidPageController.mMidPage.isDayMode() : false) {
        			// Created once per menu and reused on later draws; only the bounds are
        			// refreshed, so a resized menu is still fully covered.
        			if (mMaskColor == null) {
	        			mMaskColor = new ColorDrawable(Color.argb(128, 0, 0, 0));
	        		}
	        		mMaskColor.setBounds(0, 0, getWidth(), getHeight());
	        		mMaskColor.draw(canvas);
        		}
        	};
        };
        // Each case adds items top to bottom or left to right; the first gets a TOP or LEFT
        // background and the last a BOTTOM or RIGHT one, so the end pieces of the background sit
        // at the group's ends.
        switch (menuType) {
            case TYPE_TEXT_LINK:{ // 纯文字链接：在后台打开、在新窗口打开、复制链接地址、选择复制
                mLlRootView.setOrientation(LinearLayout.VERTICAL);
                mLlRootView.addView(createItem(ID_OPEN_BACK,
                        PopupMenuItemBgType.TYPE_VER_TOP,
                        null, this));
                mLlRootView.addView(createItem(ID_OPEN_NEW,
                        PopupMenuItemBgType.TYPE_VER_MID, null, this));
                mLlRootView.addView(createItem(ID_COPY_LINK,
                        PopupMenuItemBgType.TYPE_VER_MID, null, this));
                mLlRootView.addView(createItem(ID_SELECT_COPY,
                        PopupMenuItemBgType.TYPE_VER_BOTTOM, null, this));
                // Records a usage statistic for this menu type being shown; the other cases record
                // their own keys the same way.
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB35");
                break;
            }
            case TYPE_OTHER:
                // 其他：选择复制、工具箱、保存离线网页、字体大小
                mLlRootView.setOrientation(LinearLayout.VERTICAL);
                mLlRootView.addView(createItem(ID_SELECT_COPY,
                        PopupMenuItemBgType.TYPE_VER_TOP,
                        null, this));
                mLlRootView.addView(createItem(ID_TOOLBOX,
                        PopupMenuItemBgType.TYPE_VER_MID, null, this));
                mLlRootView.addView(createItem(ID_SAVE_OFFLINE_PAGE,
                        PopupMenuItemBgType.TYPE_VER_MID, null, this));
                mLlRootView.addView(createItem(ID_FONTSIZE,
                        PopupMenuItemBgType.TYPE_VER_BOTTOM, null, this));
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB36");
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB76");
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB83");
                break;
            case TYPE_PIC_LINK: // 图片链接：在后台打开、在新窗口打开、保存图片
                mLlRootView.setOrientation(LinearLayout.VERTICAL);
                mLlRootView.addView(createItem(ID_OPEN_BACK,
                        PopupMenuItemBgType.TYPE_VER_TOP,
                        null, this));
                mLlRootView.addView(createItem(ID_OPEN_NEW,
                        PopupMenuItemBgType.TYPE_VER_MID, null, this));
                mLlRootView.addView(createItem(ID_SAVE_PIC,
                        PopupMenuItemBgType.TYPE_VER_BOTTOM, null, this));
                break;
            case TYPE_PIC: // 图片：保存图片、保存离线网页、工具箱
                mLlRootView.setOrientation(LinearLayout.VERTICAL);
                mLlRootView.addView(createItem(ID_SAVE_PIC,
                        PopupMenuItemBgType.TYPE_VER_TOP,
                        null, this));
                mLlRootView.addView(createItem(ID_SAVE_OFFLINE_PAGE,
                        PopupMenuItemBgType.TYPE_VER_MID, null, this));
                mLlRootView.addView(createItem(ID_TOOLBOX,
                        PopupMenuItemBgType.TYPE_VER_BOTTOM, null, this));
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB83");
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB76");
                break;
            case TYPE_EDIT_TEXT: {// 编辑框内：粘贴、选择、全选
                // Edit-text items sit in one row, so their widths are summed into mPopMenuWidth
                // instead of taking the widest.
                mLlRootView.setOrientation(LinearLayout.HORIZONTAL);
                List<Integer> items = new ArrayList<Integer>(3); // 在剪贴板有内容时，显示粘贴；在有可选择内容时，显示选择、全选
                if (!TextUtils.isEmpty(ClipboardManager.getInstance().getText(
                        mContext.getApplicationContext()))) {
                    items.add(ID_PASTE);
                }
                // Selection is withheld for password inputs and when the web view is null or
                // reports no focus candidate text, so a password field shows at most the paste
                // item.
                if (mWebView != null
                        && !mWebView.inputNodeIsPasswordType()
                        && !TextUtils.isEmpty(mWebView.getFocusCandidateText())) {
                    items.add(ID_SELECT);
                    items.add(ID_SELECT_ALL);
                }
                // Backgrounds go by position: three items get LEFT, MID, RIGHT; two get LEFT and
                // RIGHT; a single item gets only LEFT, since the i == 0 test wins. With no items
                // the root stays empty and the menu width stays 0.
                int size = items.size(); 
                for (int i = 0; i < size; i++) {
                    if (i == 0) {
                        mLlRootView.addView(createItem(items.get(i),
                                PopupMenuItemBgType.TYPE_HOR_LEFT,
                                null, this));
                    } else if (i == size - 1) {
                        mLlRootView.addView(createItem(items.get(i),
                                PopupMenuItemBgType.TYPE_HOR_RIGHT,
                                null, this));
                    } else {
                        mLlRootView.addView(createItem(items.get(i),
                                PopupMenuItemBgType.TYPE_HOR_MID,
                                null, this));
                    }
                }
                break;
            } 
            case TYPE_FONTSIZE: { // 字体大小：小号、中号、大号、超大号
                mLlRootView.setOrientation(LinearLayout.VERTICAL);
                // Values 1 to 4 match the sizes set in onClick; the item whose value equals the
                // current size gets a selection icon, and any other stored value marks no item.
                byte currFontSize = FontSettingManager.getInstance().getFontSize();
                mLlRootView.addView(createItem(ID_FONTSIZE_SMALL,
                        PopupMenuItemBgType.TYPE_VER_TOP,
                        currFontSize == 1
                        ? "x5_popup_item_selected_normal" : null, this));
                mLlRootView.addView(createItem(ID_FONTSIZE_MID,
                        PopupMenuItemBgType.TYPE_VER_MID,
                        currFontSize == 2
                        ? "x5_popup_item_selected_normal" : null, this));
                mLlRootView.addView(createItem(ID_FONTSIZE_LARGE,
                        PopupMenuItemBgType.TYPE_VER_MID,
                        currFontSize == 3
                        ? "x5_popup_item_selected_normal" : null, this));
                mLlRootView.addView(createItem(ID_FONTSIZE_SUPER_LARGE,
                        PopupMenuItemBgType.TYPE_VER_BOTTOM, 
                        currFontSize == 4
                        ? "x5_popup_item_selected_normal" : null, this));
                break;
            }
            default:
                break;
        }

        // Vertical menus end up as wide as their widest item and horizontal ones as wide as all
        // items together; the height wraps the items.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                mPopMenuWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLlRootView.setLayoutParams(params);
    }

    /*
     * 创建一个菜单项
     * 
     * @param id 菜单项的id @param bgType 菜单项的背景类型 @param picResName 菜单项图标的资源名
     * @param onClickListener 菜单项的监听器
     */
    private LinearLayout createItem(int id,
            PopupMenuItemBgType bgType, String picResName,
            View.OnClickListener onClickListener) {
        // The id doubles as the click key: onClick reads v.getId() and switches on the same ID_
        // constants.
        LinearLayout llMenuItem = new LinearLayout(mContext);
        llMenuItem.setId(id);
        llMenuItem.setOrientation(LinearLayout.HORIZONTAL);

        // The size is summed here from its parts rather than measured by layout, which lets
        // setLongClickPoint use mPopMenuWidth before the dialog is shown.
        int itemWidth = 0; // 菜单项宽度
        int itemHeight = ITEM_MIN_HEIGHT; // 菜单项高度
        boolean isVerItem = true; // 是否为竖直方向的菜单项
        switch (bgType) {
        case TYPE_FULL:
            isVerItem = false;
            llMenuItem.setGravity(Gravity.CENTER);
            llMenuItem.setPadding(ITEM_BG_PADDING, ITEM_BG_PADDING,
                    ITEM_BG_PADDING, ITEM_BG_PADDING);
            llMenuItem.setBackgroundDrawable(TESResources
                    .getDrawable("x5_midpage_popup_menu_item_bg_full"));
            // The << 1 doubles the padding to cover both sides; for example, a padding of 6 adds
            // 12 to both width and height.
            itemWidth += (ITEM_BG_PADDING << 1);
            itemHeight += (ITEM_BG_PADDING << 1);
            break;
        case TYPE_VER_TOP:
            llMenuItem.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            llMenuItem.setPadding(0, ITEM_BG_PADDING, 0, 0); // 只有顶边Padding
            llMenuItem.setBackgroundDrawable(TESResources
                    .getDrawable("x5_midpage_popup_menu_item_bg_top"));
            // Only the top padding is added, so a top item is ITEM_MIN_HEIGHT plus one
            // ITEM_BG_PADDING tall, while middle items stay at ITEM_MIN_HEIGHT.
            itemHeight += ITEM_BG_PADDING;
            break;
        case TYPE_VER_MID:
            llMenuItem.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            llMenuItem.setBackgroundDrawable(TESResources
                    .getDrawable("x5_midpage_popup_menu_item_bg_mid"));
            break;
        case TYPE_VER_BOTTOM:
            llMenuItem.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            llMenuItem.setPadding(0, 0, 0, ITEM_BG_PADDING); // 只有底边Padding
            llMenuItem.setBackgroundDrawable(TESResources
                    .getDrawable("x5_midpage_popup_menu_item_bg_bottom"));
            itemHeight += ITEM_BG_PADDING;
            break;
        case TYPE_HOR_LEFT:
            isVerItem = false;
            llMenuItem.setGravity(Gravity.CENTER);
            llMenuItem.setPadding(ITEM_BG_PADDING, 0, 0, 0); // 只有左边Padding
            llMenuItem.setBackgroundDrawable(TESResources
                    .getDrawable("x5_midpage_popup_menu_item_bg_left"));
            // Horizontal end pieces add their single side padding to the width; the middle piece
            // adds none.
            itemWidth += ITEM_BG_PADDING;
            break;
        case TYPE_HOR_MID:
            isVerItem = false;
            llMenuItem.setGravity(Gravity.CENTER);
            llMenuItem.setBackgroundDrawable(TESResources
                    .getDrawable("x5_midpage_popup_menu_item_bg_mid"));
            break;
        case TYPE_HOR_RIGHT:
            isVerItem = false;
            llMenuItem.setGravity(Gravity.CENTER);
            llMenuItem.setPadding(0, 0, ITEM_BG_PADDING, 0); // 只有右边Padding
            llMenuItem.setBackgroundDrawable(TESResources
                    .getDrawable("x5_midpage_popup_menu_item_bg_right"));
            itemWidth += ITEM_BG_PADDING;
            break;
        default:
            break;
        }
        
        // A null listener yields a display-only item that takes neither clicks nor focus; every
        // caller in this class passes this dialog.
        if (onClickListener != null) {
            llMenuItem.setClickable(true);
            llMenuItem.setFocusable(true); 
            llMenuItem.setOnClickListener(onClickListener);
        } else {
            llMenuItem.setClickable(false);
            llMenuItem.setFocusable(false);
        }

        // 添加菜单项
        String text = getNameByItemId(id);
        // An id with no name, for which getNameByItemId returns null, gets no label and adds no
        // text width.
        if (!TextUtils.isEmpty(text)) {
            TextView tvName = new TextView(mContext);
            tvName.setGravity(Gravity.CENTER);
            tvName.setIncludeFontPadding(false);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ITEM_TEXT_SIZE);
            tvName.setTextColor(Color.WHITE);
            tvName.setText(text);
            llMenuItem.addView(tvName);

            // Text width is the paint's measured width truncated to int, plus ITEM_HOR_PADDING on
            // each side. For example, measured 57.6 with padding 10 gives 57 + 20 = 77. The label
            // gets exactly this width and centers its text, so the summed menu width matches what
            // is drawn.
            int txtWidth = (int) tvName.getPaint().measureText(text) + (ITEM_HOR_PADDING << 1);
            itemWidth += txtWidth;
            LinearLayout.LayoutParams tvNameLP = new LinearLayout.LayoutParams(txtWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tvName.setLayoutParams(tvNameLP);
        }

        // 添加图片
        if (!TextUtils.isEmpty(picResName)) {
            Drawable pic = TESResources.getDrawable(picResName);
            if (pic != null) {
                ImageView ivPic = new ImageView(mContext);
                LinearLayout.LayoutParams ivPicLP = new LinearLayout.LayoutParams(
                        ITEM_ICON_LEN, ITEM_ICON_LEN);
                // The icon sits at the right with its own right margin, and both its length and
                // that margin join the item width.
                ivPicLP.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                ivPicLP.rightMargin = ITEM_ICON_RIGHT_MARGIN;
                ivPic.setLayoutParams(ivPicLP);
                ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
                ivPic.setImageDrawable(pic);
                llMenuItem.addView(ivPic);

                itemWidth += (ITEM_ICON_LEN + ITEM_ICON_RIGHT_MARGIN);
            }
        }

        LinearLayout.LayoutParams finalLP = null;
        // Vertical items stretch to the column width and only raise mPopMenuWidth to the widest so
        // far, while horizontal items keep their own width and add to it. For items 84, 70 and 84
        // wide, a row makes the menu 238 wide and a column makes it 84.
        if (isVerItem) {
            finalLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
            llMenuItem.setLayoutParams(finalLP);
            if (itemWidth > mPopMenuWidth) {
                mPopMenuWidth = itemWidth;
            }
        } else {
            finalLP = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            llMenuItem.setLayoutParams(finalLP);
            mPopMenuWidth += itemWidth;
        }

        // The caller adds the returned view to the root; mPopMenuWidth has already been updated as
        // a side effect.
        return llMenuItem;
    }

    /*
     * 根据菜单项ID获取它的名字
     * 
     * @param id @return
     */
    private String getNameByItemId(int id) {
        // Maps each ID_ constant to its label; unknown ids return null, which createItem treats as
        // having no label.
        String itemName;
        switch (id) {
            case ID_OPEN_BACK:
                itemName = "后台打开";
                break;
            case ID_OPEN_NEW:
                itemName = "新窗口打开";
                break;
            case ID_COPY_LINK:
                itemName = "复制链接地址";
                break;
            case ID_SELECT_COPY:
                itemName = "选择复制";
                break;
            case ID_TOOLBOX:
                itemName = "工具箱";
                break;
            case ID_SAVE_OFFLINE_PAGE:
                itemName = "保存离线网页";
                break;
            case ID_FONTSIZE:
                itemName = "字体大小";
                break;
            case ID_SAVE_PIC:
                itemName = "保存图片";
                break;
            case ID_PASTE:
                itemName = "粘贴";
                break;
            case ID_SELECT:
                itemName = "选择";
                break;
            case ID_SELECT_ALL:
                itemName = "全选";
                break;
            case ID_FONTSIZE_LARGE:
                itemName = "大号";
                break;
            case ID_FONTSIZE_MID:
                itemName = "中号";
                break;
            case ID_FONTSIZE_SMALL:
                itemName = "小号";
                break;
            case ID_FONTSIZE_SUPER_LARGE:
                itemName = "超大号";
                break;
            default:
                itemName = null;
                break;
        }

        return itemName;
    }

    /*
     * 根据长按点设置菜单窗口的位置
     */
    public void setLongClickPoint(Point point) {
        // The point is stored even when null, so the font-size submenu can reuse it; a null point
        // leaves the window at its default position.
        mLongClickPoint = point;
        if (mLongClickPoint != null) {
            // The point is relative to the web view, so the view's position in the window is added
            // to it; this needs mWebView to be non-null whenever a point is given.
            int[] location = new int[2];
            mWebView.getView().getLocationInWindow(location);
            location[0] += mLongClickPoint.x;
            location[1] += mLongClickPoint.y;

            // The window's current attributes are modified in place here.
            WindowManager.LayoutParams windowLP = getWindow().getAttributes();
            windowLP.gravity = Gravity.TOP | Gravity.LEFT; // 左上
            // Centers the menu horizontally on the press. With the view at (0, 100), a point of
            // (200, 50) and a menu 300 wide, the window goes to x = 200 - 150 = 50 and y = 100 +
            // 50 = 150, so its top edge sits at the pressed point.
            windowLP.x = location[0] - (mPopMenuWidth >> 1); // 左边的X坐标
            windowLP.y = location[1]; // 顶边的Y坐标
            windowLP.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowLP.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Notifies the window callback so the changed attributes are applied; with no callback
            // the values are set but not pushed.
            if (getWindow().getCallback() != null) {
                getWindow().getCallback().onWindowAttributesChanged(windowLP);
            }
        }
    }

    /*
     * 复制链接地址（如果点击在链接上，复制超链接地址；如果点击在空白处，复制当前HTML文档地址）
     */
    private void copyLink() {
        // Does nothing without a web view. Copies the link from the hit-test result, or the
        // current page URL when getUrl yields null or empty, then shows a confirmation toast
        // either way.
        if (mWebView != null) {
            Context appContext = mContext.getApplicationContext();
            String url = getUrl(mHitTestResult);
            if (!TextUtils.isEmpty(url)) {
                ClipboardManager.getInstance().setText(appContext, url);
            } else {
                ClipboardManager.getInstance().setText(appContext, mWebView.getUrl());
            }
            MttToaster.show("已复制到剪贴板",Toast.LENGTH_SHORT);
        }
    }

    /*
     * 粘贴
     */
    private void pasteText() {
        // Reads the clipboard when the item is clicked, not when the menu was built, and hands the
        // text to the web view.
        if (mWebView != null) {
            mWebView.pasteText(ClipboardManager.getInstance().getText(
                    mContext.getApplicationContext()));
        }
    }

    /*
     * 进入选择模式，selectAll为true表示全选
     */
    private void enterSelectionMode(boolean selectAll) {
        // false starts a plain selection and true selects all; the web view carries out the
        // selection.
        if (mWebView != null) {
            mWebView.enterSelectionMode(selectAll);
        }
    }

    /*
     * 获取链接地址
     * 
     * @param hitTestResult @return
     */
    static public String getUrl(HitTestResult hitTestResult) {
        // Returns the address a link action should use: the picture URL for a plain image, the
        // hit-test extra for a text link, and the link's href rather than the picture for an image
        // inside a link. Any other type, a null result, or data of an unexpected class gives null.
        String url = null;
        if (hitTestResult != null) {
            int type = hitTestResult.getType();
            Object data = null;
            switch (type) {
                case HitTestResult.IMAGE_TYPE:
                    data = hitTestResult.getData();
                    if (data instanceof ImageData) {
                        ImageData imgData = (ImageData) data;
                        url = imgData.mPicUrl;
                    }
                    break;
                case HitTestResult.SRC_ANCHOR_TYPE:
                    url = hitTestResult.getExtra();
                    break;
                case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    data = hitTestResult.getData();
                    if (data instanceof ImageAnchorData) {
                        ImageAnchorData imgAnhcorData = (ImageAnchorData) data;
                        url = imgAnhcorData.mAHref;
                    }
                    break;
                default:
                    break;
            }
        }

        return url;
    }

    /*
     * 获取图片地址
     * 
     * @param hitTestResult @return
     */
    private String getPicUrl(HitTestResult hitTestResult) {
        // Unlike getUrl, this ignores the hit type and goes by the data's class, returning the
        // picture URL for both a plain image and an image inside a link; anything else gives null.
        String url = null;
        if (hitTestResult != null) {
            Object data = hitTestResult.getData(); 
            if (data instanceof ImageAnchorData) {
                ImageAnchorData imgAnhcorData = (ImageAnchorData) data;
                url = imgAnhcorData.mPicUrl;
            } else if (data instanceof ImageData) {
                ImageData imgData = (ImageData) data;
                url = imgData.mPicUrl;
            }
        }

        return url;
    }

    /**
     * Mirrors getPicUrl but returns the bitmap carried in the hit-test data, or null; the caller
     * still checks whether it has been recycled.
     */
    private Bitmap getBitmap(HitTestResult hitTestResult) {
        Bitmap bmp = null;
        if (hitTestResult != null) {
            Object data = hitTestResult.getData(); 
            if (data instanceof ImageAnchorData) {
                ImageAnchorData imgAnhcorData = (ImageAnchorData) data;
                bmp = imgAnhcorData.mBmp;
            } else if (data instanceof ImageData) {
                ImageData imgData = (ImageData) data;
                bmp = imgData.mBmp;
            }
        }
        return bmp;
    }

    /*
     * 点击“保存离线网页”、“工具箱”后，显示推广对话框
     * 
     * @param bannerPicName      本地图片名字
     * @param statKeyInstalling  正在安装时的统计key
     * @param statKeyInstalled   安装完成时的统计key
     * @param funcType           点击的菜单项id
     */
    private void showPromoteDialog(String bannerPicName,
            String statKeyInstalling,
            String statKeyInstalled,
            int funcType) {
        // Shows nothing unless a mid page and a host activity both exist.
        if (MidPageController.mMidPage != null
                && BaseUiManager.getInstance().getHostActivity() != null) {
            // Fixed body text for the promotion dialog, passed along with a fixed title and button
            // label.
            final String desc = "1. 页内查找、整页截图，更便捷；\n"
                    + "2. 快捷翻译、护眼色，更舒心；\n"
                    + "3. 保存离线网页功能，省流量；\n"
                    + "4. 汇聚全网热门视频，尽情看；\n"
                    + "5. 百万小说一搜就有，追新快；\n"
                    + "6. 热门手机游戏，免安装，送礼包。";
            
            // The bundle carries the current window position id, a fixed feature id, and a
            // function id chosen from funcType. 5 and 6 are the values of ID_TOOLBOX and
            // ID_SAVE_OFFLINE_PAGE; any other value sends no function id.
            Bundle bundle = new Bundle();
            com.tencent.mtt.miniqb.base.WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
            bundle.putString("param_key_positionid",
                    Integer.toString(windowMgr.getCurrentPositionId()));
            bundle.putString("param_key_featureid", "MiniQB");
            if (funcType == 5) {
                bundle.putString("param_key_functionid", "0103");
            } else if (funcType == 6){
                bundle.putString("param_key_functionid", "0102");
            }
            
            // The download manager shows the upgrade dialog with the named banner drawable and
            // passes on the installing and installed stat keys.
            DownloadManager.getInstance().updateQBInMidpage(BaseUiManager
                    .getInstance().getHostActivity(), "升级最新版QQ浏览器",
                    desc, "立即升级", TESResources
                            .getDrawable(bannerPicName), false,
                    statKeyInstalling,
                    statKeyInstalled, null, bundle);
            // A second statistic is chosen by which installing key was passed, so the toolbox and
            // offline-page callers each record their own; other keys record nothing extra.
            if ("AATQB57".equals(statKeyInstalling)) {
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB89");
            } else if ("AATQB54".equals(statKeyInstalling)){
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB90");
            }
        }
    }

    /*
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // Every handled case calls dismiss first, so the menu is gone before any action, toast or
        // follow-up menu appears; unknown ids are ignored.
        switch (v.getId()) {
            case ID_FONTSIZE_LARGE:
                // 大号字体
                dismiss();
                // Sizes 1 to 4 are the same byte values initUI compares against when it marks the
                // current size.
                FontSettingManager.getInstance().setFontSize((byte) 3);
                break;
            case ID_FONTSIZE_MID:
                // 中号字体
                dismiss();
                FontSettingManager.getInstance().setFontSize((byte) 2);
                break;
            case ID_FONTSIZE_SMALL:
                // 小号字体
                dismiss();
                FontSettingManager.getInstance().setFontSize((byte) 1);
                break;
            case ID_FONTSIZE_SUPER_LARGE:
                // 超大号字体
                dismiss();
                FontSettingManager.getInstance().setFontSize((byte) 4);
                break;
            case ID_FONTSIZE: 
                // 字体大小
                {
                    dismiss();
                    // The new menu's constructor registers it with the long-click handler in place
                    // of this one.
                    MidPagePopupMenu popupMenu = new MidPagePopupMenu(mContext,
                            mWebView,
                            MidPagePopupMenu.PopupMenuType.TYPE_FONTSIZE,
                            mLongClickHandler);
                    if (mWebView != null) {
                        // Position follows the original press. With no hit-test result it is the
                        // point stored by setLongClickPoint; otherwise it is the web view's
                        // single-press point if the hit came from a single press, or else the
                        // hit-test point. The submenu is shown only when a web view exists, since
                        // positioning needs it.
                        popupMenu.setLongClickPoint(mHitTestResult == null ? mLongClickPoint :
                                mHitTestResult.isFromSinglePress() ?
                                        mWebView.getSinglePressPoint() :
                                            mHitTestResult.getHitTestPoint());
                        popupMenu.show();
                    }
                }
                // Recorded even when there is no web view and the submenu is not shown.
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB80");
                break;
            case ID_PASTE: // 粘贴
                dismiss();
                pasteText();
                break;
            case ID_SELECT: // 选择
                dismiss();
                enterSelectionMode(false);
                break;
            case ID_SELECT_ALL: // 全选
                dismiss();
                enterSelectionMode(true);
                break;
            case ID_TOOLBOX: // 工具箱
                dismiss();
                // The last argument equals ID_TOOLBOX, which selects the function id sent in the
                // promotion bundle.
                showPromoteDialog("x5_midpage_plugin_promote_banner", "AATQB57",
                        "AATQB58", 5);
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB56");
                break;
            case ID_SAVE_OFFLINE_PAGE: // 保存离线网页
                dismiss();
                // The last argument equals ID_SAVE_OFFLINE_PAGE; the installing key passed here
                // also picks this caller's extra statistic.
                showPromoteDialog("x5_midpage_plugin_promote_banner", "AATQB54",
                        "AATQB55", 6);
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB53");
                break;
            case ID_SAVE_PIC: // 保存图片
                Bitmap picBm = null;
                dismiss();
                // Recorded on every click, before anything is checked, so it counts attempts
                // rather than saves.
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB85");
                // Saving tries, in order: the bitmap already in the hit-test data, a local file,
                // the web view's cache, and finally a fresh download. With no picture URL nothing
                // is saved and no message appears.
                String picUrl = getPicUrl(mHitTestResult);
                if (picUrl != null) {
                    try {
                        // Strips the anchor part from the URL; a malformed URL ends the action
                        // without a message.
                        picUrl = UrlUtils.stripAnhcor(picUrl);
                    } catch(MalformedURLException ex) {
                        break;
                    }
                    picBm = getBitmap(mHitTestResult);
                    // This branch always ends with break, so the URL-based paths below run only
                    // when no usable bitmap exists.
                    if (picBm != null && !picBm.isRecycled()) { // 已有位图时直接保存位图
                        // Both save paths first require an SD card, showing a prompt and stopping
                        // when none is present.
                        if (!FileUtils.hasSDcard()) {
                            MttToaster.show("请插入SD卡",Toast.LENGTH_SHORT);
                            break;
                        }
                        // Images go into a sub-folder of the download directory; an empty folder
                        // path is reported as a save failure.
                        File imgCollectFolder = FileUtils.createDir(
                                DLMttFileUtils
                                        .getQQBrowserDownloadDir(mContext
                                                .getApplicationContext()),
                                "图片收藏");
                        String folderPath = imgCollectFolder.getAbsolutePath();
                        if (TextUtils.isEmpty(folderPath)) {
                            MttToaster.show("图片保存失败",Toast.LENGTH_SHORT);
                            break;
                        }
                        // The file name is derived from the URL; error codes other than the two
                        // checked below show no message.
                        File f = FileUtils.generateImageFile(folderPath, picUrl, false);
                        int errCode = FileUtils.saveImage(f, picBm);
                        if (errCode == FileUtils.SUCCESS) {
                            Context appContext = mContext.getApplicationContext();
                            // Asks the media scanner to index the new file.
                            appContext.sendBroadcast(new Intent(
                                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
                                                Uri.fromFile(f)));
                            MttToaster.show("图片保存在" + folderPath,Toast.LENGTH_SHORT);
                            // 统计-保存图片成功
                            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB86");
                        } else if (errCode == FileUtils.ERR_SDCARD_NOT_AVAILABLE) {
                            MttToaster.show("请插入SD卡",Toast.LENGTH_SHORT);
                        } else if (errCode == FileUtils.ERR_SAVE_IMAGE_FAILED) {
                            MttToaster.show("图片保存失败",Toast.LENGTH_SHORT);
                        } 
                        break;
                    }

                    if (null != picUrl) {
                        if (!FileUtils.hasSDcard()) {
                            MttToaster.show("请插入SD卡",Toast.LENGTH_SHORT);
                            break;
                        }
                        File imgCollectFolder = FileUtils.createDir(
                                DLMttFileUtils
                                        .getQQBrowserDownloadDir(mContext
                                                .getApplicationContext()),
                                "图片收藏");
                        String folderPath = imgCollectFolder.getAbsolutePath();
                        if (TextUtils.isEmpty(folderPath)) {
                            MttToaster.show("图片保存失败",Toast.LENGTH_SHORT);
                            break;
                        }

                        // 本地图片
                        if (FileUtils.isLocalFile(picUrl)) {
                            // A local picture is copied by saveLocalImage, and the success
                            // statistic is recorded without checking its outcome.
                            FileUtils.saveLocalImage(mContext, folderPath, picUrl, true);
                            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB86");
                            break;
                        }

                        // 网络图片
                        File f = FileUtils.generateImageFile(folderPath, picUrl, false);
                        // -1 remains the code when there is no web view, in which case no cache
                        // save is attempted.
                        int errCode = -1; 
                        if (mWebView != null) {
                            // Copies the picture from the web view's cache into the target file.
                            errCode = FileUtils.saveImage(f, mWebView.getCacheFile(picUrl, false));
                        }
                        // Result handling mirrors the bitmap path: scan and toast on success, an
                        // SD-card prompt, or the download fallback below for a failed save.
                        if (errCode == FileUtils.SUCCESS) {
                            Context appContext = mContext.getApplicationContext();
                            appContext.sendBroadcast(new Intent(
                                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
                                                Uri.fromFile(f)));
                            MttToaster.show("图片保存在" + folderPath,Toast.LENGTH_SHORT);
                            // 统计-保存图片成功
                            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB86");
                        } else if (errCode == FileUtils.ERR_SDCARD_NOT_AVAILABLE) {
                            MttToaster.show("请插入SD卡",Toast.LENGTH_SHORT);
                        } else if (errCode == FileUtils.ERR_SAVE_IMAGE_FAILED) {
                            // A failed cache save falls back to downloading, but only for web
                            // URLs; any other URL just reports failure.
                            if (UrlUtils.isWebUrl(picUrl)) {
                                if (TextUtils.isEmpty(folderPath)) {
                                    break;
                                }
                                
                                // 缓存中没有时重新下载图片
                                DownloadInfo dlInfo = new DownloadInfo();
                                dlInfo.url = picUrl;
                                dlInfo.fileName = f.getName();
                                dlInfo.fileFolderPath = folderPath;
                                // Sets one extra flag bit on top of the existing flags and turns
                                // off the chooser dialog, so the download goes straight into the
                                // picture folder under the file name generated above.
                                dlInfo.flag |= 0x20;
                                dlInfo.hasChooserDlg = false;
                                DownloadManager dlMgr = DownloadManager.getInstance();
                                final DownloadTask dlTask = dlMgr.startDownloadTask(dlInfo);
                                // The observer is added to the manager as a whole, so it hears
                                // about every task; comparing with dlTask by identity keeps other
                                // downloads from triggering these failure or success messages.
                                dlMgr.addTaskObserver(new TaskObserver() {
                                    @Override
                                    public void onTaskStarted(Task task) { }
                            
                                    @Override
                                    public void onTaskProgress(Task task) { }
                            
                                    @Override
                                    public void onTaskFailed(Task task) { 
                                        if (task == dlTask) {
                                            MttToaster.show("图片保存失败",Toast.LENGTH_SHORT);
                                        }
                                    }
                            
                                    @Override
                                    public void onTaskExtEvent(Task task) { }
                            
                                    @Override
                                    public void onTaskCreated(Task task) { }
                            
                                    @Override
                                    public void onTaskCompleted(Task task) {
                                        if (task == dlTask) {
                                            Context appContext = mContext.getApplicationContext();
                                            appContext.sendBroadcast(new Intent(
                                                                 Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
                                                                 Uri.fromFile(f)));
                                            MttToaster.show("图片保存在" + 
                                                    dlTask.getFileFolderPath() +
                                                    dlTask.getFileName(),Toast.LENGTH_SHORT);
                                            // 统计-保存图片成功
                                            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB86");
                                        }
                                    }
                                });
                            } else {
                                MttToaster.show("图片保存失败",Toast.LENGTH_SHORT);
                            }
                        } 
                    }
                }
                break;
            // Dismisses and then copies; copyLink falls back to the page URL when the press was
            // not on a link.
            case ID_COPY_LINK:
                dismiss();
                // 复制链接地址
                copyLink();
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB82");
                break;
            // Select-copy reuses plain selection mode, the same as ID_SELECT.
            case ID_SELECT_COPY:
                dismiss();
                // 选择复制
                enterSelectionMode(false);
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB81");
                break;
            case ID_OPEN_BACK:
                dismiss();
                // 后台打开
                {
                    // Opening needs the window manager; without one nothing opens, but the
                    // statistic below is still recorded.
                    com.tencent.mtt.miniqb.base.WindowManager windowMgr = MidPageController.getInstance()
                            .getWindowManager();
                    if (windowMgr != null) {
                        // getUrl gives the link for text and image links and the picture for a
                        // plain image; with no URL a fixed home address is opened instead. The
                        // toolbar plays its open-in-background animation only if a toolbar exists.
                        String url = getUrl(mHitTestResult);
                        if (!TextUtils.isEmpty(url)) {
                            windowMgr.openUrlInNewWindowBg(url, mContext);
                        } else {
                            windowMgr.openUrlInNewWindowBg("miniqb://home", mContext);
                        }
                        if (ToolBar.getInstance() != null) {
                            ToolBar.getInstance().startOpenBackAnim();
                        }
                    }
                }
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB47");
                break;
            case ID_OPEN_NEW:
                dismiss();
                // 新窗口打开
                {
                    com.tencent.mtt.miniqb.base.WindowManager windowMgr = MidPageController.getInstance()
                            .getWindowManager();
                    if (windowMgr != null) {
                        String url = getUrl(mHitTestResult);
                        if (!TextUtils.isEmpty(url)) {
                            // Uses the same URL choice as the background case, then refreshes the
                            // multi-window count after the window is opened.
                            windowMgr.openUrlInNewWindow(url, mContext, false);
                        } else {
                            windowMgr.openUrlInNewWindow("miniqb://home", mContext, false);
                        }
                        MultiWindowController.getInstance().updateMultiWndNum();
                    }
                }
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB50");
                break;
            default:
                break;
        }
    }
}
