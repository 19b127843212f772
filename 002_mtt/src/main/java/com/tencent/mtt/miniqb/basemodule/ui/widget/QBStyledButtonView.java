/*
 * Provides a centered text button whose backgrounds, text colors and text size come from a preset
 * picked by an integer style id, plus an optional progress fill. setStyle records the id and, only
 * when it changes, calls loadRes. loadRes passes background and text-color resource names to the
 * QBTextView state setters, then applies one padding dimension to all four sides. setProgress
 * stores a clamped percentage and invalidates the view. onDraw paints the progress drawable under
 * the text, but only for the hollow blue progress style, so the style id and the loaded drawable
 * are the state shared between loadRes and onDraw.
 */
package com.tencent.mtt.miniqb.basemodule.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

public class QBStyledButtonView extends QBTextView  {
    /**
     * Style ids handled by loadRes. The WORD styles add only a pressed background, the plain
     * colored ones set normal, pressed and disabled backgrounds, and the HOLLOW ones also fix the
     * text size.
     */
    public static final int STYLE_WORD_BLUE = 1;
    public static final int STYLE_WORD_RED = 2;
    public static final int STYLE_WORD_WHITE = 3;
    public static final int STYLE_BLUE = 4;
    public static final int STYLE_RED = 5;
    public static final int STYLE_WHITE = 6;

    public static final int STYLE_HOLLOW_BLUE = 7;
    public static final int STYLE_HOLLOW_GRAY = 8;
    public static final int STYLE_HOLLOW_YELLOW = 9;
    public static final int STYLE_HOLLOW_GREEN =10;
    public static final int STYLE_HOLLOW_BLUE_PROGRESS =11;
    public static final int STYLE_HOLLOW_RED =12;

    /**
     * Starts at -1, so the one-argument constructor's setStyle(-1) counts as no change. loadRes
     * does not run, and no preset or padding is applied until setStyle gets a different id.
     */
    private int mStyleID = -1;
    /**
     * Percentage in 0..100, written only through setProgress; at 0 onDraw draws no fill.
     */
    private int mProgress = 0;
    /**
     * Loaded only by the hollow blue progress preset and never cleared on a style change, so
     * onDraw checks the style id as well before drawing it.
     */
    private Drawable mLoadingFg;
    /**
     * Reused bounds for the progress drawable, so onDraw creates no Rect on each frame.
     */
    protected Rect mRefreshRect = new Rect();

    public QBStyledButtonView(Context context, int styleID) {
        super(context);
        // Gravity is set before setStyle, so the text is centered whatever preset is chosen.
        setGravity(Gravity.CENTER);
        setStyle(styleID);

    }

    public QBStyledButtonView(Context context) {
        this(context, -1);
    }

    public void setStyle(int styleID) {
        // Reloading is skipped when the id is unchanged, so repeated calls with the same value
        // fetch no resources; call loadRes directly to re-apply the current preset.
        if (mStyleID != styleID) {
            mStyleID = styleID;
            loadRes();
        }
    }

    public int getStyle() {
        return mStyleID;
    }

    /**
     * 设置进度
     * @param progress 进度值，0~100
     */
    public void setProgress(int progress) {
        // Out-of-range values are clamped, e.g. -5 becomes 0 and 150 becomes 100; invalidate then
        // makes onDraw repaint the fill.
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        mProgress = progress;
        invalidate();
    }

    /**
     * An id that matches no case leaves the earlier backgrounds and colors in place, but the
     * padding at the end is still applied.
     */
    public void loadRes() {
        switch (mStyleID) {
            // 蓝字，主文本
            case STYLE_WORD_BLUE:
                // The WORD styles pass disabled text alpha 128. The text-color manager prefers a
                // non-255 alpha over the disabled color id, so disabled text is the normal color
                // at half alpha.
                setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED, "x5_midpage_theme_dialog_btn_pressed");
                setTextColorNormalPressDisableIds("x5_midpage_theme_common_color_b1", "x5_midpage_theme_common_color_b1",
                        "x5_midpage_theme_common_color_a4", 128);
                break;
            // 红字，提示文本
            case STYLE_WORD_RED:
                setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED, "x5_midpage_theme_dialog_btn_pressed");
                setTextColorNormalPressDisableIds("x5_midpage_theme_common_color_b2", "x5_midpage_theme_common_color_b2",
                        "x5_midpage_theme_common_color_a4", 128);
                break;
            // 白字，主文本
            case STYLE_WORD_WHITE:
                setBackgroundNormalPressIds(QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED, "x5_midpage_theme_dialog_btn_pressed");
                setTextColorNormalPressDisableIds("x5_midpage_theme_common_color_c1", "x5_midpage_theme_common_color_c1",
                        "x5_midpage_theme_common_color_a4", 128);
                break;
            case STYLE_BLUE:
                // The solid styles pass disabled text alpha 255, so the disabled color id is used
                // as given, while the background gets a disabled drawable at alpha 128.
                setBackgroundNormalPressDisableIds("x5_midpage_theme_item_bg_normal", QBViewResourceManager.UNDEFINED,
                        "x5_midpage_uifw_theme_styledbtn_bg_pressed", QBViewResourceManager.UNDEFINED,
                        "x5_midpage_theme_item_bg_normal", 128);
                setTextColorNormalPressDisableIds("x5_midpage_theme_common_color_b1", "x5_midpage_theme_common_color_b1",
                        "x5_midpage_theme_common_color_a4", 255);
                break;
            case STYLE_RED:
                setBackgroundNormalPressDisableIds("x5_midpage_theme_item_bg_normal", QBViewResourceManager.UNDEFINED,
                        "x5_midpage_uifw_theme_styledbtn_bg_pressed", QBViewResourceManager.UNDEFINED,
                        "x5_midpage_theme_item_bg_normal", 128);
                setTextColorNormalPressDisableIds("x5_midpage_theme_common_color_b2", "x5_midpage_theme_common_color_b2",
                        "x5_midpage_theme_common_color_a4", 255);
                break;
            case STYLE_WHITE:
                setBackgroundNormalPressDisableIds("x5_midpage_theme_item_bg_normal", QBViewResourceManager.UNDEFINED,
                        "x5_midpage_uifw_theme_styledbtn_bg_pressed", QBViewResourceManager.UNDEFINED,
                        "x5_midpage_theme_item_bg_normal", 128);
                setTextColorNormalPressDisableIds("x5_midpage_theme_common_color_c2", "x5_midpage_theme_common_color_c2",
                        "x5_midpage_theme_common_color_a4", 255);
                break;
            case STYLE_HOLLOW_BLUE:
                // Hollow styles leave the disabled text color undefined with alpha 128, so
                // disabled text is the normal color at half alpha.
                setBackgroundNormalPressDisableIds("x5_midpage_uifw_hollow_blue_button_bg", QBViewResourceManager.UNDEFINED,
                        "x5_midpage_uifw_hollow_blue_button_press_bg", QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED, 128);
                setTextColorNormalPressDisableIds("x5_midpage_theme_common_color_b1", "x5_midpage_theme_common_color_a5",
                        QBViewResourceManager.UNDEFINED, 128);
                // getDimensionPixelSize yields pixels, which matches QBTextView.setTextSize
                // treating its argument as px.
                setTextSize(TESResources.getDimensionPixelSize("x5_midpage_uifw_textsize_14"));
                break;
            case STYLE_HOLLOW_BLUE_PROGRESS:
                // This preset loads the foreground that onDraw uses and sets no pressed
                // background. Pressed feedback comes from the fill's alpha change in onDraw and
                // from the pressed text color.
                mLoadingFg = TESResources.getDrawable("x5_midpage_uifw_hollow_blue_button_progress_fg");
                setBackgroundNormalPressDisableIds("x5_midpage_uifw_hollow_blue_button_bg", QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED,
                        128);
                setTextColorNormalPressDisableIds("x5_midpage_theme_common_color_b1", "x5_midpage_theme_common_color_b4",
                        QBViewResourceManager.UNDEFINED, 128);
                setTextSize(TESResources.getDimensionPixelSize("x5_midpage_uifw_textsize_14"));
                break;
            case STYLE_HOLLOW_GRAY:
                setBackgroundNormalPressDisableIds("x5_midpage_uifw_hollow_grey_button_bg", QBViewResourceManager.UNDEFINED,
                        "x5_midpage_uifw_hollow_grey_button_press_bg", QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED, 128);
                setTextColorNormalPressDisableIds("x5_midpage_theme_common_color_c2", "x5_midpage_theme_common_color_a5",
                        QBViewResourceManager.UNDEFINED, 128);
                setTextSize(TESResources.getDimensionPixelSize("x5_midpage_uifw_textsize_14"));
                break;
            case STYLE_HOLLOW_YELLOW:
                setBackgroundNormalPressDisableIds("x5_midpage_uifw_hollow_yellow_button_bg", QBViewResourceManager.UNDEFINED,
                        "x5_midpage_uifw_hollow_yellow_button_press_bg", QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED, 128);
                setTextColorNormalPressDisableIds("x5_midpage_hollow_yellow_button_text_color_normal", "x5_midpage_theme_common_color_a5",
                        QBViewResourceManager.UNDEFINED, 128);
                setTextSize(TESResources.getDimensionPixelSize("x5_midpage_uifw_textsize_14"));
                break;
            case STYLE_HOLLOW_GREEN:
                setBackgroundNormalPressDisableIds("x5_midpage_uifw_hollow_green_button_bg", QBViewResourceManager.UNDEFINED,
                        "x5_midpage_uifw_hollow_green_button_press_bg", QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED, 128);
                setTextColorNormalPressDisableIds("x5_midpage_theme_common_color_b3", "x5_midpage_theme_common_color_a5",
                        QBViewResourceManager.UNDEFINED, 128);
                setTextSize(TESResources.getDimensionPixelSize("x5_midpage_uifw_textsize_14"));
                break;
            case STYLE_HOLLOW_RED:
                setBackgroundNormalPressDisableIds("x5_midpage_uifw_hollow_red_button_bg", QBViewResourceManager.UNDEFINED,
                        "x5_midpage_uifw_hollow_red_button_press_bg", QBViewResourceManager.UNDEFINED,
                        QBViewResourceManager.UNDEFINED, 128);
                setTextColorNormalPressDisableIds("x5_midpage_theme_common_color_b2", "x5_midpage_theme_common_color_a5",
                        QBViewResourceManager.UNDEFINED, 128);
                setTextSize(TESResources.getDimensionPixelSize("x5_midpage_uifw_textsize_14"));
                break;
        }

        // Runs for every id, unmatched ones included, giving equal padding on all sides; onDraw
        // insets the progress fill by this padding.
        setPadding(
                TESResources.getDimensionPixelSize("x5_midpage_uifw_style_btn_hollow_padding"),
                TESResources.getDimensionPixelSize("x5_midpage_uifw_style_btn_hollow_padding"),
                TESResources.getDimensionPixelSize("x5_midpage_uifw_style_btn_hollow_padding"),
                TESResources.getDimensionPixelSize("x5_midpage_uifw_style_btn_hollow_padding"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // STYLE_HOLLOW_BLUE_PROGRESS 先画进度前景，再画文字
        if (mStyleID == STYLE_HOLLOW_BLUE_PROGRESS && mLoadingFg != null && mProgress > 0) {
            if (isPressed()) {
                // The fill is drawn at half alpha while the button is pressed.
                mLoadingFg.setAlpha(128);
            } else {
                mLoadingFg.setAlpha(255);
            }

            // The fill width is the padded inner width times the progress fraction. E.g. width 200
            // with 10 px padding on each side and progress 40 gives 180 * 0.4 = 72 px, so the fill
            // spans x = 10 to 82.
            int backgroundWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int loadWidth = (int) (backgroundWidth * (mProgress / 100f));

            // Inside this branch the style test holds, so the rect is inset by left, top and
            // bottom padding and ends at paddingLeft plus the fill width.
            mRefreshRect.set(mStyleID == STYLE_HOLLOW_BLUE_PROGRESS ? getPaddingLeft() : 0,
                    mStyleID == STYLE_HOLLOW_BLUE_PROGRESS ? getPaddingTop() : 0,
                    loadWidth + (mStyleID == STYLE_HOLLOW_BLUE_PROGRESS ? getPaddingLeft() : 0),
                    getHeight() - (mStyleID == STYLE_HOLLOW_BLUE_PROGRESS ? getPaddingBottom() : 0));
            mLoadingFg.setBounds(mRefreshRect);
            mLoadingFg.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
