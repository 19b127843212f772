/*
 * Builds a bottom-anchored grid menu of eight icon-and-label buttons for the mid-page browser and
 * turns taps on them into mid-page actions. The constructor reads pixel sizes from the resource
 * context and fixes the order of item ids. prepareContent then builds one MenuItemPage of
 * four-column rows and assigns icons, and updateStatus later recolours the toggle items and the
 * download badge from state held by the MidPageController singleton. updateStatus does nothing
 * until prepareContent has filled mContentItemList. onClick hides the menu, clears any text
 * selection, runs the action and records a statistic. dispatchDraw darkens the whole menu while
 * the mid page is in night mode.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.toolbar.ToolBar;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.ui.RedSpotImageView;
import com.tencent.mtt.miniqb.basemodule.utils.GdiMeasureImpl;
import com.tencent.mtt.miniqb.download.business.DownloadView;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.SharePreferenceUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Root vertical layout that holds the menu panel. It is also the single click listener for every
 * menu item and tells items apart by their view id, which is set to a MENU_ID_* value.
 */
public class BrowserMenuView extends LinearLayout implements View.OnClickListener {

    View mFirstFocus;

    /**
     * Height in pixels of the divider line. init fixes it at 1, and getContentHeight adds it to
     * the page heights.
     */
    private int mLineHeight;

    /**
     * init sets this to 0 and no upper page is built, so it adds nothing to getContentHeight.
     */
    private int mUpperPageHeight;

    /**
     * Height of the lower grid page in pixels. It is read from a dimension resource and also sets
     * the height of the bottom-aligned page in buildNonPadBrowserPage.
     */
    private int mLowerPageHeight;

    Resources res;

    /**
     * Height of each text-and-image item. createItem passes it as the item's layout height.
     */
    private int mLowerPageItemLen;
    /**
     * Side length of the square icon used by image-only items.
     */
    private int mGridTypeNormOnlyImgLen;
    /**
     * Gap in pixels between an item's icon and its label below it.
     */
    private int mGridTypeNormImgTxtMargin;

    /**
     * Width of the icon box in text-and-image items. The icon is centred inside it without
     * scaling.
     */
    private int mGridTypeImgTextWidth;
    /**
     * Height of the icon box in text-and-image items.
     */
    private int mGridTypeImgTextHeight;

    // menu dimension
    private int mScreenWidth;

    // view id
    static final int VIEW_ID_NORM_MENU_LINE = 12;
    static final int VIEW_ID_NORM_MENU_UPPER_PAGE = 13;
    /**
     * The only view id that is set in the shown code, on the lower page. It is far below the 101
     * to 112 menu ids, so the two id ranges cannot collide in onClick.
     */
    static final int VIEW_ID_NORM_MENU_LOWER_PAGE = 11;

    // context
    private Context mContext;

    /**
     * Items in the order they were placed, matching mItemIDs index by index. It stays null until
     * buildNonPadBrowserPage runs with at least one id, and loadResource and updateStatus skip
     * work while it is null.
     */
    private List<MenuItem> mContentItemList;
    /**
     * Menu ids in display order. Index 0 to 3 fill the first row and 4 to 7 the second, because
     * buildNonPadBrowserPage gives item i the id at index i.
     */
    private List<Integer> mItemIDs;

    /**
     * Night-mode overlay. dispatchDraw creates it the first time it is needed and then reuses it.
     */
    private Drawable mMask;

    // active menu id List
    public static final int MENU_ID_NIGHTMODE = 101;
    public static final int MENU_ID_NOIMAGE = 102;
    public static final int MENU_ID_FULLSCREEN = 103;
    public static final int MENU_ID_UPDATE = 104;
    public static final int MENU_ID_ADD_BOOKMARK = 105;
    public static final int MENU_ID_BOOKMARK = 106;
    public static final int MENU_ID_DOWNLOAD = 107;
    public static final int MENU_ID_REFRESH = 108;
    public static final int MENU_ID_SETTING = 109;
    public static final int MENU_ID_SHARE = 110;
    public static final int MENU_ID_TOOLBOX = 111;
    public static final int MENU_ID_EXIT = 112;

    // night mode mask color
    public static final int NIGHTMODE_MASK_COLOR = -0x80000000;

    // menu type
    static final int MENU_TYPE_NORM_PORTRAIT = 1;// Norm菜单，竖屏视图状态
    /**
     * getContentHeight and getContentWidth give the same result for all three menu types.
     */
    static final int MENU_TYPE_NORM_PORTRAIT_EXCLUDE_HEADVIEW = 2;// Norm菜单，竖屏视图状态
    static final int MENU_TYPE_NORM_LANDSCAPE = 3;// Norm菜单，横屏视图状态

    /**
     * Vertical stack of horizontal rows that places items left to right and opens a new row every
     * mColCount items. Each row has weight 1, so the rows share the page height equally.
     */
    private class MenuItemPage extends LinearLayout {

        private Context mContext;
        List<LinearLayout> mLlRows;
        int mItemCount;
        int mColCount;
        LayoutParams mLlRowLP;

        /**
         * colCount must be greater than zero, because addMenuItem divides by it. The two margin
         * arguments are not stored.
         */
        public MenuItemPage(Context context, int horBorderMargin,
                            int topBorderMargin, int colCount) {
            super(context);
            mContext = context;
            mColCount = colCount;
            setOrientation(VERTICAL);
            mLlRows = new ArrayList<LinearLayout>();
        }

        /**
         * The row index is found by integer division. With 4 columns, items 0 to 3 go to row 0 and
         * item 4 gets row index 4/4 = 1, which creates row 1. mItemCount only grows when an item
         * is placed, so rowId is at most one past the last row and the guard accepts every call.
         */
        public void addMenuItem(MenuItem menuItem) {
            int rowId = mItemCount / mColCount;
            int currSize = mLlRows.size();
            if (rowId <= currSize) {
                LinearLayout llRow = null;
                // A rowId equal to the current row count means the row does not exist yet, so
                // llRow stays null and is created below.
                if (rowId < currSize) {
                    llRow = mLlRows.get(rowId);
                }
                if (llRow == null) {
                    llRow = new LinearLayout(mContext);
                    llRow.setLayoutParams(getLlRowLP());
                    llRow.setOrientation(HORIZONTAL);
                    llRow.setGravity(Gravity.TOP);
                    addView(llRow);
                    // Inserting at rowId keeps mLlRows in the same order as the child rows added
                    // to this page.
                    mLlRows.add(rowId, llRow);
                }
                llRow.addView(menuItem);
                mItemCount++;
            }
        }

        /**
         * One LayoutParams instance is created lazily and shared by every row: full width, height
         * 0, weight 1, so the height comes from the weight.
         */
        private LayoutParams getLlRowLP() {
            if (mLlRowLP == null) {
                mLlRowLP = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
            }
            return mLlRowLP;
        }
    }

    /**
     * A single grid cell. An image-only cell holds just the icon. A text-and-image cell holds the
     * icon above a label and has a press-highlight background. The setters check for null, so any
     * setter whose child view is missing does nothing.
     */
    private class MenuItem extends LinearLayout {

        static final int TYPE_ONLY_IMAGE = 1;
        static final int TYPE_TEXT_IMAGE = 2;
        private RedSpotImageView mIvIcon;
        private TextView mTvDesc;

        private Context mContext;
        private int mType;

        public MenuItem(Context context, int type) {
            super(context);
            mContext = context;
            mType = type;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            // Only text-and-image cells get the highlight background. A StateListDrawable uses the
            // first state set that matches, so the specific pressed and focused sets are added
            // first and the empty set last as the catch-all.
            if (mType == TYPE_TEXT_IMAGE) {
                StateListDrawable stateDrawable = new StateListDrawable();
                // Colour 0 is fully transparent, so an idle cell shows whatever is behind it.
                Drawable normal = new ColorDrawable(0);
                Drawable pressed = new ColorDrawable(0xFFF2F2F2);
                Drawable focused = pressed;
                stateDrawable.addState(new int[]{android.R.attr.state_enabled,
                        android.R.attr.state_focused}, focused);
                stateDrawable.addState(new int[]{android.R.attr.state_pressed,
                        android.R.attr.state_enabled}, pressed);
                stateDrawable.addState(new int[]{android.R.attr.state_focused},
                        focused);
                stateDrawable.addState(new int[]{android.R.attr.state_pressed},
                        pressed);
                stateDrawable.addState(new int[]{android.R.attr.state_enabled},
                        normal);
                stateDrawable.addState(new int[]{}, normal);
                setBackgroundDrawable(stateDrawable);
            }
            initUi();
        }

        /**
         * Builds the children for the chosen type. Any other type value leaves mIvIcon and mTvDesc
         * null, and every setter then does nothing.
         */
        private void initUi() {
            if (mType == TYPE_ONLY_IMAGE) {
                mIvIcon = new RedSpotImageView(mContext);
                LayoutParams ivIconLP = new LayoutParams(mGridTypeNormOnlyImgLen,
                        mGridTypeNormOnlyImgLen);
                mIvIcon.setLayoutParams(ivIconLP);
                // FIT_XY stretches the drawable to the square box. The text-and-image branch uses
                // CENTER instead, which keeps the drawable at its own size.
                mIvIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(mIvIcon);
            } else if (mType == TYPE_TEXT_IMAGE) {
                mIvIcon = new RedSpotImageView(mContext);
                LayoutParams ivIconLP = new LayoutParams(mGridTypeImgTextWidth,
                        mGridTypeImgTextHeight);
                mIvIcon.setLayoutParams(ivIconLP);
                // Default small badge radius of 3dp. loadResource and updateStatus enlarge it to
                // 7dp when the download badge has to show a count.
                mIvIcon.setRedSpotRadius(MidPageUtils.dp2px(3));
                mIvIcon.setScaleType(ImageView.ScaleType.CENTER);
                addView(mIvIcon);

                mTvDesc = new TextView(mContext);
                LayoutParams tvDescLP = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tvDescLP.topMargin = mGridTypeNormImgTxtMargin;
                tvDescLP.gravity = Gravity.CENTER;
                mTvDesc.setLayoutParams(tvDescLP);
                mTvDesc.setGravity(Gravity.CENTER);
                mTvDesc.setTextColor(0xFF555555);
                // The size is converted to pixels first and set with COMPLEX_UNIT_PX, so the label
                // scales with density but not with the user's font-size setting.
                mTvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        UIUtils.dp2px(11, mContext));
                addView(mTvDesc);
            }
        }

        public void setIconDrawable(Drawable drawable) {
            if (mIvIcon != null) {
                mIvIcon.setImageDrawable(drawable);
            }
        }

        public void setRedSpotRadius(int radius) {
            if (mIvIcon != null) {
                mIvIcon.setRedSpotRadius(radius);
            }
        }

        public void setNeedRedSpot(boolean needRedSpot) {
            if (mIvIcon != null) {
                mIvIcon.setNeedRedSpot(needRedSpot);
            }
        }

        public void setMargin(int hori, int vert) {
            if (mIvIcon != null) {
                mIvIcon.setRedSpotHorizontalMargin(hori);
                mIvIcon.setRedSpotVerticalMargin(vert);
            }
        }

        public void setNum(int num) {
            if (mIvIcon != null) {
                mIvIcon.setNum(num);
            }
        }

        /**
         * Label setters only work on text-and-image cells, because image-only cells never create
         * mTvDesc.
         */
        public void setDescText(String text) {
            if (mTvDesc != null) {
                mTvDesc.setText(text);
            }
        }

        public void setDescTextColor(int color) {
            if (mTvDesc != null) {
                mTvDesc.setTextColor(color);
            }
        }
    }

    /**
     * Total menu height is upper page + lower page + divider, which is 0 + lower-page dimension +
     * 1 with the values set in init. Any menuType outside the three constants returns 0.
     */
    public int getContentHeight(int menuType) {
        int contentHeight = 0;
        switch (menuType) {
            case MENU_TYPE_NORM_PORTRAIT:
            case MENU_TYPE_NORM_PORTRAIT_EXCLUDE_HEADVIEW:
            case MENU_TYPE_NORM_LANDSCAPE: {
                contentHeight = mUpperPageHeight + mLowerPageHeight + mLineHeight;
            }
            break;
        }
        return contentHeight;
    }

    /**
     * Ignores menuType and always returns the shorter screen side, so the menu keeps its portrait
     * width even on a landscape screen.
     */
    public int getContentWidth(int menuType) {
        return mScreenWidth;
    }

    // members
    MenuItemPage mUpperPage;
    /**
     * The grid page that holds all placed items. It is recreated on every buildNonPadBrowserPage
     * call.
     */
    MenuItemPage mLowerPage;
    Paint mPaint;
    /**
     * Container added to this view by buildNonPadBrowserPage. The lower page sits inside it,
     * aligned to the bottom right.
     */
    RelativeLayout mNormMenuPnl; // panel for norm menu
    View mVLine;
    int mTopBorderMargin;
    int mHorMargin;
    int mHorBorderMargin;
    /**
     * Zero upper items, matching the upper page height of 0 set in init.
     */
    private static final int NORM_MENU_UPPER_ITEM_COUNT = 0;
    /**
     * At most this many ids are placed. Extra ids in mItemIDs are ignored.
     */
    private static final int NORM_MENU_LOWER_ITEM_COUNT = 8;
    /**
     * Column count passed to MenuItemPage. It also explains the i < 4 first-row test in
     * buildNonPadBrowserPage.
     */
    private static final int NORM_MENU_ITEM_COUNT_PER_ROW = 4;
    private static final int GRID_TYPE_NOMR_ONLY_IMG = 1;
    private static final int GRID_TYPE_NORM_TEXT_IMG = 2;
    /**
     * Number of times the update item has been tapped. It is loaded from shared preferences when
     * the view is built and written back on each tap, so the count survives across menu instances.
     */
    private int mUpdateClickNum = 0;

    public BrowserMenuView(Context context) {
        super(context);
        mContext = context;
        mUpdateClickNum = SharePreferenceUtils.getUpdateClickNum(context);
        // res must be assigned before init, because init reads every dimension through it.
        res = TESResources.getResourceContext().getResources();
        init();
    }

    /**
     * Sets the base orientation, works out the menu width and reads item sizes. No child views are
     * created here; prepareContent does that.
     */
    private void init() {
        // base layout
        setOrientation(VERTICAL);

        // init item width and height
        int srcWidth = GdiMeasureImpl.getScreenWidth(mContext);
        int srcHeight = GdiMeasureImpl.getScreenHeight(mContext);
        // Taking the smaller of the two sides gives the same width whatever the current
        // orientation. For example, a 1080x1920 screen gives 1080 both ways.
        mScreenWidth = Math.min(srcWidth, srcHeight);

        mLineHeight = 1;
        mUpperPageHeight = 0;

        mGridTypeNormOnlyImgLen = res.getDimensionPixelSize(TESResources.loadIdentifierResource("x5_midpage_menu_grid_type_norm_only_img_length",
                "dimen"));
        mLowerPageHeight = res.getDimensionPixelSize(TESResources.loadIdentifierResource("x5_midpage_menu_lower_page_height",
                "dimen"));
        mLowerPageItemLen = res.getDimensionPixelSize(TESResources.loadIdentifierResource("x5_midpage_menu_lower_page_item_height",
                "dimen"));
        mGridTypeImgTextHeight = res.getDimensionPixelSize(TESResources.loadIdentifierResource("x5_midpage_menu_grid_type_norm_img_height",
                "dimen"));

        mGridTypeImgTextWidth = res.getDimensionPixelSize(TESResources.loadIdentifierResource("x5_midpage_menu_grid_type_norm_img_width",
                "dimen"));
        mGridTypeNormImgTxtMargin = res.getDimensionPixelSize(TESResources.loadIdentifierResource("x5_midpage_menu_grid_type_norm_img_txt_margin",
                "dimen"));

        initData();
    }

    /**
     * init items id
     */
    private void initData() {
        // The order of adds is the grid order. Night mode, no-image, full screen and update form
        // the first row. Download, share, refresh and exit form the second.
        mItemIDs = new ArrayList<Integer>();
        mItemIDs.add(MENU_ID_NIGHTMODE);
        mItemIDs.add(MENU_ID_NOIMAGE);
        mItemIDs.add(MENU_ID_FULLSCREEN);
        mItemIDs.add(MENU_ID_UPDATE);
        mItemIDs.add(MENU_ID_DOWNLOAD);
        mItemIDs.add(MENU_ID_SHARE);
        mItemIDs.add(MENU_ID_REFRESH);
        mItemIDs.add(MENU_ID_EXIT);
    }

    /**
     * fetch resource depend on state
     */
    private void loadResource() {

        // Must run after buildNonPadBrowserPage, because it reads the items' ids. Ids with no
        // matching case keep an empty icon.
        if (mContentItemList != null) {
            int size = mContentItemList.size();
            for (int i = 0; i < size; i++) {
                MenuItem currItem = mContentItemList.get(i);
                switch (currItem.getId()) {
                    case MENU_ID_ADD_BOOKMARK:
                        currItem.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_btn_add_bookmark_normal"));
                        break;
                    case MENU_ID_BOOKMARK:
                        currItem.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_btn_bookmark_normal"));
                        break;
                    case MENU_ID_DOWNLOAD:
                        currItem.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_btn_download_fg_normal"));
                        // Uses the count of unfinished download tasks. Only a positive count turns
                        // the badge on, and nothing here turns it off; updateStatus clears it when
                        // the count is zero.
                        int taskCount = DownloadproviderHelper.getNotCompletedTaskList(false).size();
                        if (taskCount > 0) {
                            currItem.setNeedRedSpot(true);
                            currItem.setRedSpotRadius(MidPageUtils.dp2px(7));
                            currItem.setNum(taskCount);
                        }
                        break;
                    case MENU_ID_EXIT:
                        currItem.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_btn_quit_fg_normal"));
                        break;
                    case MENU_ID_FULLSCREEN:
                        // These three toggle icons are loaded by identifier through res, while the
                        // other icons are fetched by name from TESResources.getDrawable.
                        // updateStatus later replaces all three to show the current state.
                        currItem.setIconDrawable(res.getDrawable(TESResources.loadIdentifierResource("x5_midpage_menu_full_screen_normal",
                                "drawable")));
                        break;
                    case MENU_ID_NIGHTMODE:
                        currItem.setIconDrawable(res.getDrawable(TESResources.loadIdentifierResource("x5_midpage_menu_night_mode_normal",
                                "drawable")));
                        break;
                    case MENU_ID_NOIMAGE:
                        currItem.setIconDrawable(res.getDrawable(TESResources.loadIdentifierResource("x5_midpage_menu_no_pic_normal",
                                "drawable")));
                        break;
                    case MENU_ID_REFRESH:
                        currItem.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_refresh_fg_normal"));
                        break;
                    case MENU_ID_SETTING:
                        currItem.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_btn_setting_fg_normal"));
                        break;
                    case MENU_ID_SHARE:
                        currItem.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_btn_share_fg_normal"));
                        break;
                    case MENU_ID_TOOLBOX:
                        currItem.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_toolbox_fg_normal"));
                        break;
                    case MENU_ID_UPDATE:
                        currItem.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_btn_update_fg_normal"));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Wraps the icons in a state list so the icon can change when pressed or focused. The sets are
     * ordered from specific to empty for the same first-match reason as the cell background. In
     * the calls in updateStatus all three drawables are the same resource, so the icon looks the
     * same in every state.
     */
    private void setNormalResource(MenuItem menuItem, Drawable d,
                                   Drawable pressedDrawable, Drawable focusedDrawable) {
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_focused}, focusedDrawable);
        sd.addState(new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, pressedDrawable);
        sd.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
        sd.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        sd.addState(new int[]{android.R.attr.state_enabled}, d);
        sd.addState(new int[]{}, d);
        menuItem.setIconDrawable(sd);
    }

    /**
     * return the label text for a menu id
     *
     * @param id menu id
     * @return label text, or null for an unknown id
     */
    private String getTextById(int id) {
        // initData places only eight of the twelve ids, so the bookmark, add-bookmark, setting and
        // toolbox labels are used only if those ids are added there.
        String txt = null;
        switch (id) {
            case MENU_ID_ADD_BOOKMARK:
                txt = "添加书签";
                break;
            case MENU_ID_BOOKMARK:
                txt = "书签历史";
                break;
            case MENU_ID_DOWNLOAD:
                txt = "文件下载";
                break;
            case MENU_ID_EXIT:
                txt = "退出";
                break;
            case MENU_ID_FULLSCREEN:
                txt = "全屏模式";
                break;
            case MENU_ID_NIGHTMODE:
                txt = "夜间模式";
                break;
            case MENU_ID_NOIMAGE:
                txt = "无图模式";
                break;
            case MENU_ID_REFRESH:
                txt = "刷新";
                break;
            case MENU_ID_SETTING:
                txt = "设置";
                break;
            case MENU_ID_SHARE:
                txt = "分享";
                break;
            case MENU_ID_TOOLBOX:
                txt = "工具箱";
                break;
            case BrowserMenuView.MENU_ID_UPDATE:
                txt = "升级";
                break;
        }
        return txt;
    }

    /**
     * Brings the items in line with current mid-page state. While full screen, night mode or
     * no-image mode is active, the item shows its pressed icon and blue 0xFF4C9AFA label.
     * Otherwise it shows the normal state-list icon and the grey 0xFF555555 label. A null mMidPage
     * is treated as every mode being off.
     */
    public void updateStatus() {
        if (mContentItemList != null) {
            int size = mContentItemList.size();
            for (int i = 0; i < size; i++) {
                MenuItem menuItem = mContentItemList.get(i);
                if (menuItem != null) {
                    switch (menuItem.getId()) {
                        case MENU_ID_FULLSCREEN:
                            // 全屏
                            if (MidPageController.getInstance().mMidPage != null
                                    && MidPageController.getInstance().mMidPage
                                    .isFullScreen()) {
                                menuItem.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_full_screen_pressed"));
                                menuItem.setDescTextColor(0xFF4C9AFA);
                            } else {
                                setNormalResource(menuItem, TESResources.getDrawable("x5_midpage_menu_full_screen_normal"),
                                        TESResources.getDrawable("x5_midpage_menu_full_screen_normal"),
                                        TESResources.getDrawable("x5_midpage_menu_full_screen_normal"));
                                menuItem.setDescTextColor(0xFF555555);
                            }

                            break;
                        case MENU_ID_NIGHTMODE:
                            // 夜间模式
                            if (MidPageController.getInstance().mMidPage != null
                                    && !MidPageController.getInstance().mMidPage
                                    .isDayMode()) {
                                menuItem.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_night_mode_pressed"));
                                menuItem.setDescTextColor(0xFF4C9AFA);
                            } else {
                                setNormalResource(menuItem, TESResources.getDrawable("x5_midpage_menu_night_mode_normal"),
                                        TESResources.getDrawable("x5_midpage_menu_night_mode_normal"),
                                        TESResources.getDrawable("x5_midpage_menu_night_mode_normal"));
                                menuItem.setDescTextColor(0xFF555555);
                            }

                            break;
                        case MENU_ID_NOIMAGE:
                            // 无图模式
                            if (MidPageController.getInstance().mMidPage != null
                                    && !MidPageController.getInstance().mMidPage
                                    .isLoadImageAutomatically()) {
                                menuItem.setIconDrawable(TESResources.getDrawable("x5_midpage_menu_no_pic_pressed"));
                                menuItem.setDescTextColor(0xFF4C9AFA);
                            } else {
                                setNormalResource(menuItem, TESResources.getDrawable("x5_midpage_menu_no_pic_normal"),
                                        TESResources.getDrawable("x5_midpage_menu_no_pic_normal"),
                                        TESResources.getDrawable("x5_midpage_menu_no_pic_normal"));
                                menuItem.setDescTextColor(0xFF555555);
                            }

                            break;
                        case MENU_ID_UPDATE:
                            // The update item's badge is turned on each time status is refreshed,
                            // and nothing in the shown code turns it off.
                            menuItem.setNeedRedSpot(true);
                            break;
                        case MENU_ID_DOWNLOAD:
                            // Same count as in loadResource, but this branch also hides the badge
                            // when the count drops to 0. For example, with 3 unfinished tasks the
                            // badge is enlarged to 7dp and shows 3; with 0 it disappears.
                            int taskCount = DownloadproviderHelper.getNotCompletedTaskList(false).size();
                            if (taskCount > 0) {
                                menuItem.setNeedRedSpot(true);
                                menuItem.setRedSpotRadius(MidPageUtils.dp2px(7));
                                menuItem.setNum(taskCount);
                            } else {
                                menuItem.setNeedRedSpot(false);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds the grid and then assigns icons; this order is needed because loadResource reads the
     * items the build creates. Each call adds one more panel without removing earlier ones, and
     * mContentItemList then refers only to the newest items.
     */
    public void prepareContent() {
        if (mItemIDs != null) {
            buildNonPadBrowserPage(false);
            loadResource();
        }
    }

    /**
     * build non-pad Browser Page
     *
     * @param isLandScape
     *            isLandScape
     */
    private void buildNonPadBrowserPage(boolean isLandScape) {
        // The panel is as wide as getContentWidth and as tall as its parent. Both branches of the
        // ternary return the same shorter-side width.
        mNormMenuPnl = new RelativeLayout(mContext);
        int pnlWidth = isLandScape ? getContentWidth(MENU_TYPE_NORM_LANDSCAPE)
                : getContentWidth(MENU_TYPE_NORM_PORTRAIT);
        LayoutParams pnlLP = new LayoutParams(pnlWidth,
                LayoutParams.MATCH_PARENT);
        mNormMenuPnl.setLayoutParams(pnlLP);
        addView(mNormMenuPnl);

        // Both margins are 8dp. They are passed to MenuItemPage, which does not use them.
        mHorBorderMargin = UIUtils.dp2px(8, mContext);
        mTopBorderMargin = UIUtils.dp2px(8, mContext);

        {
            mLowerPage = new MenuItemPage(mContext, mHorBorderMargin,
                    mTopBorderMargin, NORM_MENU_ITEM_COUNT_PER_ROW);

            mLowerPage.setId(VIEW_ID_NORM_MENU_LOWER_PAGE);
            RelativeLayout.LayoutParams lowerPageLP = new RelativeLayout.LayoutParams(
                    mScreenWidth, mLowerPageHeight);
            lowerPageLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lowerPageLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mLowerPage.setLayoutParams(lowerPageLP);
            mLowerPage.setGravity(Gravity.CENTER_VERTICAL);
            // -0x1 is 0xFFFFFFFF, opaque white, so the page hides what lies behind the menu area.
            mLowerPage.setBackgroundColor(-0x1);

            MenuItem item;
            int padding;

            int itemCount = mItemIDs.size();
            if (itemCount > 0) {
                // With no ids the list stays as it was, and the loop below does not run because
                // itemCount is 0.
                mContentItemList = new ArrayList<MenuItem>();
            }
            // The count is capped at eight. With eight ids and four columns this gives exactly two
            // rows.
            itemCount = itemCount >= NORM_MENU_LOWER_ITEM_COUNT ? NORM_MENU_LOWER_ITEM_COUNT
                    : itemCount;

            for (int i = 0; i < itemCount; i++) {
                item = createItem(GRID_TYPE_NORM_TEXT_IMG);
                if (item != null) {
                    mContentItemList.add(item);
                    // All four padding dimensions are read again on each pass. Items in the first
                    // row use the first pair and items in the second row use the second pair.
                    padding = res.getDimensionPixelSize(TESResources.loadIdentifierResource("x5_midpage_menu_lower_page_top_padding",
                            "dimen"));
                    int bottomPadding = res.getDimensionPixelSize(TESResources.loadIdentifierResource("x5_midpage_menu_lower_page_bottom_padding",
                            "dimen"));
                    int top2Padding = res.getDimensionPixelSize(TESResources.loadIdentifierResource("x5_midpage_menu_lower_page_top_padding2",
                            "dimen"));
                    int bottom2Padding = res.getDimensionPixelSize(TESResources.loadIdentifierResource("x5_midpage_menu_lower_page_bottom_padding2",
                            "dimen"));
                    // first row uses one padding set, second row another
                    if (i < 4) {
                        item.setPadding(0, padding, 0, bottomPadding);
                    } else {
                        item.setPadding(0, top2Padding, 0, bottom2Padding);
                    }
                    // Setting the menu id as the view id is what lets onClick, loadResource and
                    // updateStatus tell the items apart. The id has to be set before getTextById
                    // reads it on the next line.
                    item.setId(mItemIDs.get(i));
                    item.setDescText(getTextById(item.getId()));
                    mLowerPage.addMenuItem(item);
                }
            }

            mNormMenuPnl.addView(mLowerPage);
        }

    }

    /**
     * create a gridView item
     *
     * @param gridType
     *            : img only / text & img
     * @return the menu item, or null for an unknown grid type
     */
    private MenuItem createItem(int gridType) {
        // Returns null for any grid type other than the two known ones, which is why the caller
        // checks the result.
        MenuItem item = null;
        LayoutParams itemLP;
        if ((gridType == GRID_TYPE_NOMR_ONLY_IMG)
                || (gridType == GRID_TYPE_NORM_TEXT_IMG)) {
            if (gridType == GRID_TYPE_NOMR_ONLY_IMG) {
                item = new MenuItem(mContext, MenuItem.TYPE_ONLY_IMAGE);
                // Width 0 with weight 1 makes the items in a row share its width equally. With
                // four columns each item gets a quarter of the row.
                itemLP = new LayoutParams(0, mGridTypeNormOnlyImgLen, 1.0f);
            } else {
                item = new MenuItem(mContext, MenuItem.TYPE_TEXT_IMAGE);
                itemLP = new LayoutParams(0, mLowerPageItemLen, 1.0f);
            }
            item.setLayoutParams(itemLP);
            item.setClickable(true);
            item.setFocusable(true);
            item.setOnClickListener(this);
        }
        return item;
    }

    /**
     * Runs the same preparation before every action: the toolbar's more-menu is hidden and any
     * text-selection view on the current web view is removed. The item's view id then picks the
     * action, and most actions finish by calling enterFullScreen or exitFullScreen to match the
     * mid page's current full-screen state, followed by a usage statistic.
     */
    @Override
    public void onClick(View v) {
        if (ToolBar.getInstance() != null) {
            ToolBar.getInstance().hideMoreMenu();
        }
        MidPageWebView web = null;
        // The web view is looked up only when a window manager exists, so web stays null without
        // one. That skips both the selection cleanup and the night-mode toast.
        if (MidPageController.getInstance().getWindowManager() != null
                && MidPageController.getInstance().getWindowManager()
                .getCurrentWebView() != null) {
            web = MidPageController.getInstance().getWindowManager()
                    .getCurrentWebView();
        }
        if (web != null) {

            if (web.getSelectionListener() != null)
                web.getSelectionListener().removeSelectionView();
        }

        switch (v.getId()) {
            case MENU_ID_BOOKMARK:
                BrowserMenu.getInstance().onMenuGrayBtnPressed("AATQB11",
                        "AATQB12");

                MidPageView midpageView = BaseUiManager.getInstance()
                        .getMidpageView();
                if (midpageView.isFullScreen()) {
                    midpageView.enterFullScreen();
                } else {
                    midpageView.exitFullScreen();
                }
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB10");
                break;
            case MENU_ID_SETTING:
                BrowserMenu.getInstance().onMenuGrayBtnPressed("AATQB16",
                        "AATQB17");

                midpageView = BaseUiManager.getInstance().getMidpageView();
                if (midpageView.isFullScreen()) {
                    midpageView.enterFullScreen();
                } else {
                    midpageView.exitFullScreen();
                }
                TBSStatManager.getInstance().userBehaviorStatistics(
                        "AATQB15");

                break;
            case MENU_ID_EXIT:
                midpageView = BaseUiManager.getInstance().getMidpageView();
                midpageView.doClose();
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB22");
                break;
            case MENU_ID_SHARE:
                midpageView = BaseUiManager.getInstance().getMidpageView();
                midpageView.doSystemShare();
                if (midpageView.isFullScreen()) {
                    midpageView.enterFullScreen();
                } else {
                    midpageView.exitFullScreen();
                }
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB18");
                break;
            case MENU_ID_TOOLBOX:
                BrowserMenu.getInstance().onMenuGrayBtnPressed("AATQB20",
                        "AATQB21");

                midpageView = BaseUiManager.getInstance().getMidpageView();
                if (midpageView.isFullScreen()) {
                    midpageView.enterFullScreen();
                } else {
                    midpageView.exitFullScreen();
                }
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB19");
                break;
            case MENU_ID_NOIMAGE:
                midpageView = BaseUiManager.getInstance().getMidpageView();
                midpageView.switchAutoImage();
                if (midpageView.isFullScreen()) {
                    midpageView.enterFullScreen();
                } else {
                    midpageView.exitFullScreen();
                }
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB2");
                break;
            case MENU_ID_NIGHTMODE:
                BaseUiManager.getInstance().switchNightMode();

                midpageView = BaseUiManager.getInstance().getMidpageView();
                if (midpageView.isFullScreen()) {
                    midpageView.enterFullScreen();
                } else {
                    midpageView.exitFullScreen();
                }
                if (web != null) {
                    // The toast reads the web view's mode after switchNightMode has run: false
                    // means night mode is now on.
                    boolean isDayMode = web.getDayOrNight();
                    if (!isDayMode) {
                        MttToaster.show("夜间模式已开启", Toast.LENGTH_SHORT);
                    } else {
                        MttToaster.show("夜间模式已关闭", Toast.LENGTH_SHORT);
                    }
                }
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB1");
                break;
            case MENU_ID_ADD_BOOKMARK:
                BrowserMenu.getInstance().onMenuGrayBtnPressed("AATQB8",
                        "AATQB9");

                midpageView = BaseUiManager.getInstance().getMidpageView();
                if (midpageView.isFullScreen()) {
                    midpageView.enterFullScreen();
                } else {
                    midpageView.exitFullScreen();
                }
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB7");
                break;
            case MENU_ID_REFRESH:
                midpageView = BaseUiManager.getInstance().getMidpageView();
                midpageView.doRefresh();
                if (midpageView.isFullScreen()) {
                    midpageView.enterFullScreen();
                } else {
                    midpageView.exitFullScreen();
                }
                break;
            case MENU_ID_DOWNLOAD:
                DownloadView dView = new DownloadView(getContext());
                dView.show();
                midpageView = BaseUiManager.getInstance().getMidpageView();
                // This is the one branch that checks midpageView for null before using it.
                if (midpageView != null) {
                    if (midpageView.isFullScreen()) {
                        midpageView.enterFullScreen();
                    } else {
                        midpageView.exitFullScreen();
                    }
                }
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB19");
                break;
            case MENU_ID_UPDATE:
                // The click count is incremented and stored before the update flow starts, so it
                // counts taps whichever path follows.
                SharePreferenceUtils.putUpdateClickNum(mContext, ++mUpdateClickNum);
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB06");
                Bundle bundle = UpdateQBView.createLaunchQBBundle();
                // If the package has already been downloaded, installation starts straight away
                // with the mid page's dialog. Otherwise UpdateQBView is shown. Both paths get the
                // same launch bundle.
                if (QBDownloadManager.getInstance().isQBDownloaded()) {
                    QBDownloadManager.getInstance().installDownloadFile(mContext, "AATQB69", "AATQB70", MidPageController.getInstance().mMidPage.getMyDialog(), bundle);
                } else {
                    UpdateQBView view = new UpdateQBView(getContext());
                    view.initListener(bundle);
                    view.show();
                }
                midpageView = BaseUiManager.getInstance().getMidpageView();
                if (midpageView.isFullScreen()) {
                    midpageView.enterFullScreen();
                } else {
                    midpageView.exitFullScreen();
                }
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB68");
                break;
            case MENU_ID_FULLSCREEN:
                midpageView = BaseUiManager.getInstance().getMidpageView();
                // The toast reads isFullScreen after the switch, so it reports the new state.
                midpageView.switchFullScreen();

                TBSStatManager.getInstance().userBehaviorStatistics("AATQB3");
                if (midpageView.isFullScreen()) {
                    MttToaster.show("全屏模式已开启", Toast.LENGTH_SHORT);
                }else {
                    MttToaster.show("全屏模式已关闭", Toast.LENGTH_SHORT);
                }

                break;
            default:
                break;
        }
    }

    /**
     * While BrowserMenu is showing, Back and Menu keys only close the more-menu, and returning
     * true stops them reaching the page. This applies to both key-down and key-up events. All
     * other keys go through normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event
                .getKeyCode() == KeyEvent.KEYCODE_MENU)
                && BrowserMenu.isShowing()) {
            if (ToolBar.getInstance() != null) {
                ToolBar.getInstance().hideMoreMenu();
            }
            return true;
        }

        return super.dispatchKeyEvent(event);

    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        views.clear();
        super.addFocusables(views, direction, focusableMode);
    }

    /**
     * The mask is drawn after the children so it covers the whole menu, items included. Its bounds
     * are reset on every draw so it follows changes in the view's size.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (MidPageController.getInstance().mMidPage != null
                && !MidPageController.getInstance().mMidPage.isDayMode()) {
            if (mMask == null)
                mMask = new ColorDrawable(NIGHTMODE_MASK_COLOR);
            mMask.setBounds(0, 0, getWidth(), getHeight());
            mMask.draw(canvas);

        }
    }
}
