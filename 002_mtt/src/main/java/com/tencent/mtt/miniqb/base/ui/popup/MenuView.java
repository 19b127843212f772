/*
 * A scrolling popup menu container. Callers add item layouts to a list, pick a style, then call
 * one of the onStart overloads, which clears the children, re-adds the visible items and works out
 * the menu size in mWidth and mHeight. The no-argument path takes its width from style-specific
 * dimension resources, puts divider views between items and caps the height near 90% of
 * mCanvasHeight. The positional path fits as many items as the room above or below a touch y
 * allows. mFinishInit makes onStart build only once until refreshLayout clears it, and
 * pointOutOfBounds needs setWindow to be called first.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBScrollView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

import java.util.ArrayList;

public class MenuView extends QBScrollView {

    public final static Integer ITEM_TYPE_TITLE = 0;
    public static final int STYLE_POPMENU = 200;
    public static final int STYLE_BOOKMARK = 201;//书签菜单的弹出窗口
    public static final int STYLE_TEXT_CONTEXT = 203;
    public static final int STYLE_COPY_TEXT = 209;
    public final static int STYLE_WECHAT_POPMENU = 210;//在微信里弹出的菜单样式

    /**
     * Computed menu size, written by the addItemViews paths and read through getMenuWidth and
     * getMenuHeight.
     */
    int mWidth;
    int mHeight;
    /**
     * Height of the area the menu may cover; both layout paths limit the menu to 90% of it.
     */
    int mCanvasHeight;
    /**
     * Written only by the positional layout path, so it stays 0 until that path has run.
     */
    private int mMaxHeight = 0;
    private ArrayList<QBLinearLayout> mContentList;
    /**
     * Guards onStart so the children are built once; refreshLayout resets it to force a rebuild.
     */
    private boolean mFinishInit = false;
    private int mStyle = STYLE_POPMENU;
    private int mCenterPopupTopMargin = 0;
    private int mCenterPopupBottomMargin = 0;
    private int mCenterPopupLeftMargin = 0;
    private int mCenterPopupRightMargin = 0;
    /**
     * When true, the no-argument path adds a divider view after every item except the last in the
     * list.
     */
    private boolean mIsItemWithUnderline = true;
    private Window mWindow;

    public MenuView(Context context, int canvasHeight) {
        super(context);
        init(canvasHeight);
    }

    private void init(int canvasHeight) {
        mContentList = new ArrayList<QBLinearLayout>();
        mCanvasHeight = canvasHeight;
        setUseMaskForNightMode(true);

        setUpDragOutSizeEnable(false);
        setDownDragOutSizeEnable(false);
    }

    /**
     * Items are only stored here; they appear on screen after the next onStart or refreshLayout.
     */
    public void addItem(QBLinearLayout item) {
        mContentList.add(item);
    }

    /**
     * Inserts into the same list at the given position; an index outside 0..size makes ArrayList
     * throw IndexOutOfBoundsException.
     */
    public void addItemByIndex(int index,QBImageTextView item)
    {
        mContentList.add(index, item);
    }

    /**
     * Returns the live list, so changes made through it affect the next build.
     */
    public ArrayList<QBLinearLayout> getItemList()
    {
        return mContentList;
    }

    @Override
    public void setBackgroundDrawable(Drawable image) {
        // Setting a background can apply the drawable's own padding, so the padding is set again
        // from the four center-popup margin fields, which override it.
        super.setBackgroundDrawable(image);
        setPadding(mCenterPopupLeftMargin, mCenterPopupTopMargin, mCenterPopupRightMargin,
                mCenterPopupBottomMargin);
    }

    public int getStyle() {
        return mStyle;
    }

    public void setStyle(int style) {
        mStyle = style;
    }

    /**
     * Positional overload: the caller supplies the size and anchor, and the items are fitted to
     * the space around y.
     */
    public void onStart(int x, int y, int width, int height, int itemHeight, int itemPaddingUp,
            int itemPaddingDown) {
        if (mFinishInit == false) {
            mFinishInit = true;
            addItemViews(x, y, width, height, itemHeight, itemPaddingUp, itemPaddingDown);
        }
    }

    public void onStart() {
        if (mFinishInit == false) {
            mFinishInit = true;
            addItemViews();
        }
    }

    /**
     * Always rebuilds through the no-argument, style-based path, even if the menu was first built
     * with the positional overload.
     */
    public void refreshLayout()
    {
        mFinishInit = false;
        onStart();
    }

    public int getCurItemHeight() {
        return mMaxHeight;
    }

    public int getMenuWidth() {
        return mWidth;
    }

    public int getMenuHeight() {
        return mHeight;
    }

    /**
     * Takes width and height from the caller; addjustItemViews then overwrites mHeight with the
     * height the fitted items need.
     */
    private void addItemViews(int x, int y, int width, int height, int itemHeight, int itemPaddingUp,
            int itemPaddingDown) {
        // Clears old children first so that a rebuild does not add the same item views twice.
        removeAllViews();
        mWidth = width;
        mHeight = height;
        addjustItemViews(x, y, itemHeight, itemPaddingUp, itemPaddingDown);
    }

    private void addItemViews() {
        removeAllViews();

        // STYLE_POPMENU, STYLE_TEXT_CONTEXT and STYLE_COPY_TEXT share one width; the WeChat style
        // has its own. Any other value, including STYLE_BOOKMARK, uses the bookmark width and
        // margins as the starting height.
        if (mStyle == STYLE_POPMENU) {
            mWidth = TESResources.getDimensionPixelSize("center_pop_menu_width");
            mHeight = mCenterPopupTopMargin + mCenterPopupBottomMargin;
        } else if (mStyle == STYLE_WECHAT_POPMENU) {
            mWidth = TESResources.getDimensionPixelSize("center_pop_menu_width_wechat");
            mHeight = mCenterPopupTopMargin + mCenterPopupBottomMargin;
        } else if (mStyle == STYLE_TEXT_CONTEXT) {
            mWidth = TESResources.getDimensionPixelSize("center_pop_menu_width");
            mHeight = mCenterPopupTopMargin + mCenterPopupBottomMargin;
        } else if (mStyle == STYLE_COPY_TEXT) {
            mWidth = TESResources.getDimensionPixelSize("center_pop_menu_width");
            mHeight = mCenterPopupTopMargin + mCenterPopupBottomMargin;
        } else {
            mWidth = TESResources.getDimensionPixelSize("center_pop_menu_width_bookmark");
            mHeight = TESResources.getDimensionPixelSize("bookmark_dialog_margin_top")
                    + TESResources.getDimensionPixelSize("bookmark_dialog_margin_bottom");
        }

        addjustItemViews();
    }

    private void addjustItemViews(int x, int y, int itemHeight, int itemHeightPaddingUp,
            int itemHeightPaddingDown) {
        // The up and down padding is counted twice: itemHeight 40 with paddings 5 and 5 gives
        // innerItemHeight 50 and itemTotalHeight 60.
        int itemPadding = 0;
        itemPadding = itemHeightPaddingUp + itemHeightPaddingDown;
        int innerItemHeight = itemHeight + itemPadding;
        int itemTotalHeight = innerItemHeight + itemPadding;
        // Returns early because itemTotalHeight is the divisor when counting items.
        if (0 == itemTotalHeight) {
            return;
        }
        if (mContentList == null) {
            return;
        }

        int selectboxPaddingUp = getPaddingTop();
        int selectboxPaddingDown = getPaddingBottom();

        int selectboxPadding = selectboxPaddingUp + selectboxPaddingDown;
        int selectboxMargin = 2;
        int menuHeight = 10;
        // Example: mCanvasHeight 1000 gives maxDisplayPosY 900 - 10 = 890.
        int maxDisplayPosY = (int) (mCanvasHeight * 0.9) - menuHeight;
        int totalItemCount = mContentList.size();
        int showCount = 0;
        int titleHeight = 50;
        // A y in the upper part of the usable area lays items out below it, otherwise above. With
        // the example values, y=200 is at most (900-50)/2 = 425, so with mHeight 100 the count is
        // (890-200-100-2)/60 = 9.
        if (y <= (mCanvasHeight * 0.9 - titleHeight) / 2.0) {
            showCount = (maxDisplayPosY - y - mHeight - selectboxMargin) / itemTotalHeight;
        } else {
            showCount = (y - menuHeight - selectboxMargin) / itemTotalHeight;
        }
        // Never shows more rows than there are items.
        int indeedShowCount = (showCount <= totalItemCount) ? showCount : totalItemCount;
        int maxSelectHeight = itemTotalHeight * indeedShowCount;
        mMaxHeight = maxSelectHeight + selectboxPadding + selectboxMargin;
        mHeight = maxSelectHeight + selectboxPadding;

        int toatalHeight = 0;
        for (int i = 0; i < totalItemCount; i++) {
            // Hidden items are not added and take up no space.
            if (mContentList.get(i).getVisibility() != View.VISIBLE) {
                continue;
            }
            // Each shown item fills the width and gets the padded innerItemHeight.
            mContentList.get(i).setLayoutParams(
                    new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            innerItemHeight));

            toatalHeight += mContentList.get(i).getHeight();
            addView(mContentList.get(i));
        }

        int focusItemindex = 0;
        for (int i = 0; i < totalItemCount; i++) {
            if (mContentList.get(i).isFocused() == true) {
                focusItemindex = i;
                break;
            }
        }
    }

    /**
     * Style-based layout: sets the item backgrounds and padding, adds dividers, and grows mHeight
     * one row at a time up to a cap.
     */
    private void addjustItemViews() {
        int maxHeight = 0;
        int titleLineMargin = TESResources
                .getDimensionPixelSize("center_pop_menu_title_line_margin");
        int lineHeight = TESResources.getDimensionPixelSize("center_pop_menu_line_height");
        if (mContentList == null) {
            return;
        }
        int totalItemCount = mContentList.size();
        boolean isAddItem = true;
        for (int i = 0; i < totalItemCount; i++) {
            QBLinearLayout contentItem = mContentList.get(i);
            if (contentItem.getVisibility() != View.VISIBLE) {
                // When the last item in the list is hidden, the last child added is removed, so
                // that a divider appended after an earlier visible item does not trail at the
                // bottom.
                if (i == totalItemCount - 1 && i > 0 && mIsItemWithUnderline && getChildCount() > 0) {
                    removeViewAt(getChildCount() - 1);
                }
                continue;
            }
            // The pressed background is chosen by list index, not by visible position: a lone item
            // is rounded on all corners, the first on top, the last at the bottom, and the rest
            // have no rounding.
            if (totalItemCount == 1) {
                contentItem.setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED,
                        "popup_item_pressed_circular_four_bkg",
                        QBViewResourceManager.UNDEFINED);
            } else if (i == 0) {
                contentItem.setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED,
                        "popup_item_pressed_circular_top_bkg",
                        QBViewResourceManager.UNDEFINED);
            } else if (i == (totalItemCount - 1)) {
                contentItem.setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED,
                        "popup_item_pressed_circular_bottom_bkg",
                        QBViewResourceManager.UNDEFINED);
            } else {
                contentItem.setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED,
                        "popup_item_pressed_circular_none_bkg",
                        QBViewResourceManager.UNDEFINED);
            }

            if (mStyle == STYLE_COPY_TEXT || mStyle == STYLE_POPMENU) {
                contentItem.setPadding(TESResources.getDimensionPixelSize("center_pop_menu_item_new_padding_left"), 0, 0, 0);
            }

            // The WeChat style drops all padding and swaps in its own normal and pressed
            // backgrounds.
            if (mStyle == STYLE_WECHAT_POPMENU) {
                contentItem.setPadding(0, 0, 0, 0);
                contentItem.setBackgroundNormalPressIds("popup_item_normal_bkg_wechat",
                        "file_memu_item_normal_wechat", QBViewResourceManager.UNDEFINED,
                        "file_memu_item_pressed_wechat");
            }

            // Reads the height from the item's own layout params, so every visible item must have
            // params set before this runs.
            int itemHeight = contentItem.getLayoutParams().height;
            // The cap is computed once, from the first visible item: mCanvasHeight 1000,
            // itemHeight 48 and lineHeight 2 give 900/50*50 = 900 plus the top and bottom margins.
            if (maxHeight == 0) {
                if (mStyle == STYLE_POPMENU || mStyle == STYLE_COPY_TEXT) {
                    maxHeight = (int) (mCanvasHeight * 0.9)
                            / (itemHeight + lineHeight)
                            * (itemHeight + lineHeight) + mCenterPopupTopMargin
                            + mCenterPopupBottomMargin;
                } else {
                    maxHeight = (int) (mCanvasHeight * 0.9)
                            / (itemHeight + lineHeight)
                            * (itemHeight + lineHeight)
                            + TESResources.getDimensionPixelSize("bookmark_dialog_margin_top")
                            + TESResources.getDimensionPixelSize("bookmark_dialog_margin_bottom");
                }
            }

            // Each row adds itemHeight + lineHeight while the total fits. At the first overflow
            // one lineHeight is removed and growth stops, but the remaining items are still added
            // and can be scrolled to.
            if (isAddItem == true) {
                if (mHeight + itemHeight + lineHeight <= maxHeight) {
                    mHeight = mHeight + itemHeight + lineHeight;
                } else {
                    mHeight = mHeight - lineHeight;
                    isAddItem = false;
                }
            }

            addView(contentItem);
            // The WeChat divider is fixed at 1px; other styles use the lineHeight resource.
            if (mIsItemWithUnderline && (i < totalItemCount - 1)) {
                if (mStyle == STYLE_WECHAT_POPMENU) {
                    QBView underLine = new QBView(getContext());
                    underLine.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    underLine.setBackgroundNormalIds(QBViewResourceManager.UNDEFINED,
                            "theme_popup_item_line_normal_wechat");
                    addView(underLine);
                } else {
                    QBView underLine = new QBView(getContext());
                    underLine.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, lineHeight));
                    underLine.setBackgroundNormalIds(QBViewResourceManager.UNDEFINED,
                            "theme_popup_item_line_normal");
                    addView(underLine);
                }
            }

        }

        // getLayoutParams must already be non-null, so the view needs layout params before onStart
        // runs.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = mWidth;
        lp.height = mHeight;
    }

    public void setWindow(Window win) {
        this.mWindow = win;
    }

    /**
     * Coordinates are checked against the decor view of the window from setWindow. A point exactly
     * on the right or bottom edge counts as inside.
     */
    public boolean pointOutOfBounds(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        View decorView = this.mWindow.getDecorView();
        if (x < 0 || y < 0 || x > decorView.getWidth() || y > decorView.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * @param isItemWithUnderline the isItemWithUnderline to set
     */
    public void setItemWithUnderline(boolean isItemWithUnderline) {
        this.mIsItemWithUnderline = isItemWithUnderline;
    }

}
