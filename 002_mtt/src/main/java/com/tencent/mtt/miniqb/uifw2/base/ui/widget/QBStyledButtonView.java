/*
 * A text button whose look comes from a numbered style. setStyle stores the id and, if it changed,
 * loadRes maps it to background and text-color resource ids for the normal, pressed and, where
 * given, disabled states, plus text size and a fixed padding. For STYLE_HOLLOW_BLUE_PROGRESS,
 * onDraw paints a loading foreground whose width grows with the value from setProgress, then draws
 * the text over it. switchSkin reapplies padding and reloads that foreground from its stored id.
 * The constructors default to skinning enabled and style -1.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;

public class QBStyledButtonView extends QBTextView {

    /** 文字按钮样式-蓝色 */
    public static final int STYLE_WORD_BLUE = 1;

    /** 文字按钮样式-红色 */
    public static final int STYLE_WORD_RED = 2;

    /** 文字按钮样式-白色 */
    public static final int STYLE_WORD_WHITE = 3;

    /** 按钮背景样式-蓝色 */
    public static final int STYLE_BLUE = 4;

    /** 按钮背景样式-红色 */
    public static final int STYLE_RED = 5;

    /** 按钮背景样式-白色 */
    public static final int STYLE_WHITE = 6;

    /** 镂空按钮-蓝色 */
    public static final int STYLE_HOLLOW_BLUE = 7;

    /** 镂空按钮-灰色 */
    public static final int STYLE_HOLLOW_GRAY = 8;

    /** 镂空按钮-黄色 */
    public static final int STYLE_HOLLOW_YELLOW = 9;

    /** 镂空按钮-绿色 */
    public static final int STYLE_HOLLOW_GREEN = 10;

    /** 镂空按钮-蓝色(载入进度版) */
    public static final int STYLE_HOLLOW_BLUE_PROGRESS = 11;

    /** 镂空按钮-红色 */
    public static final int STYLE_HOLLOW_RED = 12;

    /* 当前按钮样式 */
    private int mStyleID = -1;

    /* 镂空按钮载入进度值，未公开 */
    private int mProgress = 0;

    /** 镂空按钮，带进度的版本在载入中时显示的进度图 */
    private Drawable mLoadingFg;
    /**
     * Kept alongside the drawable so switchSkin can reload the foreground for the new skin.
     */
    private String mLoadingFgId = QBViewResourceManager.UNDEFINED;

    /**
     * Scratch rect reused across onDraw calls; its contents after a draw are the padded content
     * area.
     */
    protected Rect mRefreshRect = new Rect();
    /**
     * Gravity is set before the style so text stays centred whatever resources loadRes applies.
     */
    public QBStyledButtonView(Context context, int styleID, boolean isUseSkin) {
        super(context, isUseSkin);

        // 设置文字是水平垂直居中
        setGravity(Gravity.CENTER);

        // 设置样式
        setStyle(styleID);

    }

    public QBStyledButtonView(Context context) {
        // Style -1 equals the initial mStyleID, so setStyle does not call loadRes and no style
        // resources or padding are applied.
        this(context, -1);
    }

    public QBStyledButtonView(Context context, boolean isUseSkin) {
        this(context, -1, isUseSkin);
    }

    public QBStyledButtonView(Context context, int styleID) {
        this(context, styleID, true);
    }

    /**
     * 设置按钮样式 不需要再调一次loadRes(),设置时已经默认调用
     *
     * @param styleID 按钮样式
     */
    public void setStyle(final int styleID) {
        // Passing the current id again skips loadRes; call loadRes directly to force a reload.
        if (mStyleID != styleID) {
            mStyleID = styleID;
            loadRes();
        }

    }

    /**
     * 获取按钮样式
     *
     * @return 当前按钮样式
     */
    public int getStyle() {
        return mStyleID;
    }

    /**
     * 仅针对镂空版按钮使用,使用此接口需要显式的设置样式为镂空版
     *
     * @param percentage 载入进度，0-100
     */
    public void setProgress(int percentage) {
        // Clamped to 0..100, e.g. 120 becomes 100; onDraw reads it only under
        // STYLE_HOLLOW_BLUE_PROGRESS.
        if (percentage < 0) {
            mProgress = 0;
        } else if (percentage > 100) {
            mProgress = 100;
        } else {
            mProgress = percentage;
        }
        postInvalidate();
    }

    /** 载入按钮样式资源 */
    public void loadRes() {
        // The three text-only styles set just a pressed background; the filled and hollow styles
        // set normal and pressed backgrounds, with the filled ones also supplying a disabled
        // background.
        switch (mStyleID) {
            case STYLE_WORD_BLUE:
                setBackgroundNormalPressIds(
                        QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED,
                        "theme_dialog_btn_pressed");
                setTextColorNormalPressDisableIds(
                        "theme_common_color_b1",
                        "theme_common_color_b1",
                        "theme_common_color_a4", 128);
                break;
            case STYLE_WORD_RED:
                setBackgroundNormalPressIds(
                        QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED,
                        "theme_dialog_btn_pressed");
                setTextColorNormalPressDisableIds(
                        "theme_common_color_b2",
                        "theme_common_color_b2",
                        "theme_common_color_a4", 128);

                break;
            case STYLE_WORD_WHITE:
                setBackgroundNormalPressIds(
                        QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED,
                        "theme_dialog_btn_pressed");
                setTextColorNormalPressDisableIds(
                        "theme_common_color_c1",
                        "theme_common_color_c1",
                        "theme_common_color_a4", 128);

                break;
            case STYLE_BLUE:
                setBackgroundNormalPressDisableIds(
                        "theme_item_bg_normal",
                        QBViewResourceManager.UNDEFINED,
                        "uifw_theme_styledbtn_bg_pressed",
                        QBViewResourceManager.UNDEFINED,
                        "theme_item_bg_normal", 128);
                setTextColorNormalPressDisableIds(
                        "theme_common_color_b1",
                        "theme_common_color_b1",
                        "theme_common_color_a4", 255);
                break;
            case STYLE_RED:
                setBackgroundNormalPressDisableIds(
                        "theme_item_bg_normal",
                        QBViewResourceManager.UNDEFINED,
                        "uifw_theme_styledbtn_bg_pressed",
                        QBViewResourceManager.UNDEFINED,
                        "theme_item_bg_normal", 128);
                setTextColorNormalPressDisableIds(
                        "theme_common_color_b2",
                        "theme_common_color_b2",
                        "theme_common_color_a4", 255);
                break;
            case STYLE_WHITE:
                setBackgroundNormalPressDisableIds(
                        "theme_item_bg_normal", QBViewResourceManager.UNDEFINED,
                        "uifw_theme_styledbtn_bg_pressed",
                        QBViewResourceManager.UNDEFINED,
                        "theme_item_bg_normal", 128);
                setTextColorNormalPressDisableIds(
                        "theme_common_color_c2",
                        "theme_common_color_c2",
                        "theme_common_color_a4", 255);
                break;
            case STYLE_HOLLOW_BLUE:
                // Switching to this hollow style drops any loading foreground set earlier, so
                // switchSkin will not reload one.
                mLoadingFgId = QBViewResourceManager.UNDEFINED;
                mLoadingFg = null;
                setBackgroundNormalPressDisableIds(
                        "uifw_hollow_blue_button_bg",
                        QBViewResourceManager.UNDEFINED,
                        "uifw_hollow_blue_button_press_bg",
                        QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED, 128);
                setTextColorNormalPressDisableIds(
                        "theme_common_color_b1",
                        "theme_common_color_a5",
                        QBViewResourceManager.UNDEFINED, 128);
                setTextSize(UIResourceDimen.dimen.uifw_textsize_14);
                break;
            case STYLE_HOLLOW_GRAY:
                setBackgroundNormalPressDisableIds(
                        "uifw_hollow_grey_button_bg",
                        QBViewResourceManager.UNDEFINED,
                        "uifw_hollow_grey_button_press_bg",
                        QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED, 128);
                setTextColorNormalPressDisableIds(
                        "theme_common_color_c2",
                        "theme_common_color_a5",
                        QBViewResourceManager.UNDEFINED, 128);
                setTextSize(UIResourceDimen.dimen.uifw_textsize_14);
                break;
            case STYLE_HOLLOW_YELLOW:
                mLoadingFgId = QBViewResourceManager.UNDEFINED;
                mLoadingFg = null;
                setBackgroundNormalPressDisableIds(
                        "uifw_hollow_yellow_button_bg",
                        QBViewResourceManager.UNDEFINED,
                        "uifw_hollow_yellow_button_press_bg",
                        QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED, 128);
                setTextColorNormalPressDisableIds(
                        "uifw_hollow_yellow_button_text_color_normal",
                        "theme_common_color_a5",
                        QBViewResourceManager.UNDEFINED, 128);
                setTextSize(UIResourceDimen.dimen.uifw_textsize_14);
                break;
            case STYLE_HOLLOW_GREEN:
                mLoadingFgId = QBViewResourceManager.UNDEFINED;
                mLoadingFg = null;
                setBackgroundNormalPressDisableIds(
                        "uifw_hollow_green_button_bg",
                        QBViewResourceManager.UNDEFINED,
                        "uifw_hollow_green_button_press_bg",
                        QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED, 128);
                setTextColorNormalPressDisableIds(
                        "theme_common_color_b3",
                        "theme_common_color_a5",
                        QBViewResourceManager.UNDEFINED, 128);
                setTextSize(UIResourceDimen.dimen.uifw_textsize_14);
                break;
            case STYLE_HOLLOW_RED:
                mLoadingFgId = QBViewResourceManager.UNDEFINED;
                mLoadingFg = null;
                setBackgroundNormalPressDisableIds(
                        "uifw_hollow_red_button_bg",
                        QBViewResourceManager.UNDEFINED,
                        "uifw_hollow_red_button_press_bg",
                        QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED, 128);
                setTextColorNormalPressDisableIds(
                        "theme_common_color_b2",
                        "theme_common_color_a5",
                        QBViewResourceManager.UNDEFINED, 128);
                setTextSize(UIResourceDimen.dimen.uifw_textsize_14);
                break;

            case STYLE_HOLLOW_BLUE_PROGRESS:
                // The only style that loads a loading foreground; its id is stored for later
                // reloads.
                mLoadingFgId = "uifw_hollow_blue_button_progress_fg";
                mLoadingFg = TESResources.getDrawable(mLoadingFgId);
                // Only normal-state background and text color ids are given here, with no pressed
                // or disabled variants.
                setBackgroundNormalIds(
                        "uifw_hollow_blue_button_bg",
                        QBViewResourceManager.UNDEFINED);
                setTextColorNormalIds("theme_common_color_b1");
                setTextSize(UIResourceDimen.dimen.uifw_textsize_14);
                break;
            default:
                break;
        }
        // Runs after any style switch, including ids with no case, so every button styled through
        // loadRes gets the same padding on all sides.
        setPadding(
                UIResourceDimen.dimen.uifw_style_btn_hollow_padding,
                UIResourceDimen.dimen.uifw_style_btn_hollow_padding,
                UIResourceDimen.dimen.uifw_style_btn_hollow_padding,
                UIResourceDimen.dimen.uifw_style_btn_hollow_padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 镂空按钮，载入进度版特殊处理
        if (mStyleID == STYLE_HOLLOW_BLUE_PROGRESS
                && mLoadingFg != null
                && mProgress > 0) {
            // The foreground is at least its intrinsic width, plus a share of the remaining inner
            // width. Example: view width 200, intrinsic width 20, left and right padding 10 each,
            // progress 50 gives 20 + (200 - 20 - 20) × 0.5 = 100.
            int width = mLoadingFg.getIntrinsicWidth()
                    + (int) ((getWidth() - mLoadingFg.getIntrinsicWidth()
                    - getPaddingLeft() - getPaddingRight()) * (mProgress / 100f));
            // Inside this branch the style is always STYLE_HOLLOW_BLUE_PROGRESS, so every ternary
            // picks the padding value; with the example above and left padding 10 the rect spans x
            // 10 to 110 inside the top and bottom padding.
            mRefreshRect.set(
                    mStyleID == STYLE_HOLLOW_BLUE_PROGRESS ? getPaddingLeft() : 0,
                    mStyleID == STYLE_HOLLOW_BLUE_PROGRESS ? getPaddingTop() : 0,
                    (mStyleID == STYLE_HOLLOW_BLUE_PROGRESS ? getPaddingLeft() : 0) + width,
                    getHeight()
                            - (mStyleID == STYLE_HOLLOW_BLUE_PROGRESS ? getPaddingBottom() : 0));
            mLoadingFg.setBounds(mRefreshRect);
            mLoadingFg.draw(canvas);
            // Leaves the rect holding the full padded content area after the foreground is drawn.
            mRefreshRect.set(getPaddingLeft(),
                    getPaddingTop(),
                    getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom()
            );
        }
        // Called last, so the text is drawn on top of the loading foreground.
        super.onDraw(canvas);
    }

    /**
     * Replaces both the stored id and the drawable; onDraw uses the drawable only under
     * STYLE_HOLLOW_BLUE_PROGRESS, and a later switch to a hollow style other than gray clears it.
     */
    public void setLoadingFg(String imgId) {
        this.mLoadingFgId = imgId;
        mLoadingFg = TESResources.getDrawable(mLoadingFgId);
    }

    /**
     * 覆盖基类接口,重新加载图片\文字\mask等资源
     */
    @Override
    public void switchSkin() {
        // The base skin switch runs first; padding is then restored and the foreground reloaded by
        // its stored id for the new skin.
        super.switchSkin();
        setPadding(
                UIResourceDimen.dimen.uifw_style_btn_hollow_padding,
                UIResourceDimen.dimen.uifw_style_btn_hollow_padding,
                UIResourceDimen.dimen.uifw_style_btn_hollow_padding,
                UIResourceDimen.dimen.uifw_style_btn_hollow_padding);
        mLoadingFg = TESResources.getDrawable(mLoadingFgId);
    }
}
