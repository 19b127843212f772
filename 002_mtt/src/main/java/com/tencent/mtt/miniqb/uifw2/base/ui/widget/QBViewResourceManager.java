/*
 * Builds and swaps the attached view's background from resource ids, colors or gradients, and
 * draws extra layers on top of its content: press and selected masks, a focus frame, an update
 * icon, a bottom divider and a fading cover color. Setters store ids, then
 * buildBackgroundStateListDrawable loads the normal drawable at once and the pressed and disabled
 * ones only when the view's state needs them. setPressedAndSelected and setEnabled load those
 * later on Jelly Bean and above. recreateStateListDrawableBackground then picks between a plain
 * drawable and a state list. drawDecorations must be called from the view's draw pass;
 * startShowAnimation depends on it to start its animator.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBAnimatorListenerAdapter;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBValueAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.utils.AnimatorProxy;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIDeviceUtils;

/**
 * Holds resource ids and the drawables built from them for one view. All state is per instance
 * except the shared Paint and the state arrays.
 */
public class QBViewResourceManager {
    private static final String TAG = "QBViewResourceManager";

    /**
     * Receives onPreDraw and onPostDraw; when null those calls do nothing.
     */
    public QBOnDrawListener mDrawListener;

    public boolean mIsInDeepTree;

    // id of drawable
    private String mBackgroundNormalId = UNDEFINED;
    private String mBackgroundPressId = UNDEFINED;
    /**
     * Cached state drawables. normal is rebuilt on each buildBackgroundStateListDrawable; press
     * and disable are loaded at most once after each reset.
     */
    private Drawable disable;
    private Drawable press;
    private Drawable normal;
    private String mBackgroundDisableId = UNDEFINED;
    private int mBackgroundDisableIntId = 0;
    /**
     * Alpha applied by the state list while the disabled state matches; 255 leaves the alpha
     * untouched.
     */
    private int mBackgroundDisableAlpha = 255;
    private String mDividerId = UNDEFINED;

    // id of color
    private String mBackgroundNormalColorId = UNDEFINED;
    private String mBackgroundPressColorId = UNDEFINED;

    /**
     * Color ids for a top-to-bottom gradient, used only when neither a drawable id nor a color id
     * is set for that state.
     */
    private String[] mBackgroundNormalGradientColorIds;
    private String[] mBackgroundPressGradientColorIds;

    /**
     * When true, the state list gets a 200 ms exit fade once the pressed state matches.
     */
    private boolean mEnablePressGradient;

    private String mDividerColorId = UNDEFINED;

    // color
    private int mDividerColor = 0;

    public int mOrientation;

    public boolean mDulplicatePressToChild = false;

    // mask and divider
    private Drawable mDividerDrawable;
    /**
     * Thickness in pixels of the divider strip drawn at the bottom, inside the padding.
     */
    private int mDividerHeight = 1;

    /**
     * Shared by every instance; its color is set again before each divider draw, so no instance
     * relies on an earlier value.
     */
    private static Paint sPaint = new Paint();

    private StateListDrawable mBackgroundStateListDrawable;

    private Drawable mFocusBgDrawable;

    /**
     * Integer.MAX_VALUE means no color filter; any other value is applied with SRC_ATOP to the
     * current background.
     */
    int mMaskColor = Integer.MAX_VALUE;

    // cover color
    int mCoverColor = DEFAULT_SHOW_COLOR;
    boolean mNeedShowColor = false;

    // for night mode
    public boolean mUseMaskForNightMode = false;

    private QBValueAnimator mColorAnimator;

    /**
     * Guards so the pressed and disabled drawables load only once;
     * buildBackgroundStateListDrawable clears both.
     */
    private boolean mHasBuildPressSelectedBackGround = false;
    private boolean mHasBuildEnabledBackGround = false;

    /**
     * When false, the pressed drawable is not added for the selected state.
     */
    private boolean mNeedSelectedBg = true;

    public QBUpdateIconHelper mUpdateIconHelper;

    public QBFrameLayout mAnsestor;

    /**
     * StateListDrawable picks the first matching entry, and the empty normal set matches any
     * state, so it has to be added last.
     */
    public static int[] mNormalState = new int[] {};
    public static int[] mPressState = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
    public static int[] mDisableState = new int[] { -android.R.attr.state_enabled };
    public static int[] mSelectedState = new int[] { android.R.attr.state_selected, android.R.attr.state_enabled };

    /**
     * A requested show color equal to this means the theme background color is used instead.
     */
    public static int DEFAULT_SHOW_COLOR = 0;
    public static final long DEFAULT_SHOW_DURATION = 150;
    public static String UNDEFINED = "UNDEFINED";
    public static int NONE = 0;
    private int mCoverColorAlpha = 0;

    public static final int NIGHT_MODE_MASK_COLOR = 0x80000000;

    /**
     * Raised only around recreateStateListDrawableBackground in setEnabled and
     * setPressedAndSelected; it is public and is not read in this class.
     */
    public boolean mEateRequestLayout = false;
    
    /**
     * Set by startShowAnimation so the animator starts in the next drawDecorations call.
     */
    private boolean mNeedStartAnim;

    private QBValueAnimator.AnimatorUpdateListener mUpdateListener;

    private QBAnimatorListenerAdapter mAnimatorListenerAdapter;

    public boolean mSupportSkin = true;
    
    /**
     * Bounds of the previous state list, copied to its replacement so it has a size before the
     * next layout.
     */
    private Rect mPreviousBounds = null;

    public boolean canDraw = true;

    /**
     * Pressed and selected mask ids, only loaded when no pressed background is defined; the
     * drawable wins over the color when both exist.
     */
    private String mPressedSelectedMaskId = UNDEFINED;
    private String mPressedSelectedMaskColorId = UNDEFINED;

    /**
     * Integer.MAX_VALUE means no mask color is drawn.
     */
    private int mPressedSelectedMaskColor = Integer.MAX_VALUE;
    private Drawable mPressedSelectedMask;


    /**
     * Card background types for setCardBackground; they count down from Integer.MAX_VALUE minus
     * 100 so each is distinct.
     */
    public static final int DEFAULT_ITEM = 0x7FFFFFFF - 104;
    public static final int CARD_ITEM_TYPE_FULL = 0x7FFFFFFF - 103;
    public static final int CARD_ITEM_TYPE_BOTTOM = 0x7FFFFFFF - 102;
    public static final int CARD_ITEM_TYPE_MIDDLE = 0x7FFFFFFF - 101;
    public static final int CARD_ITEM_TYPE_TOP = 0x7FFFFFFF - 100;
    protected View mAttatchedView;

    public QBViewResourceManager(View view) {
        this(view, true);
    }

    /**
     * Stores the view, records its current orientation, and creates the two animator listeners
     * once so each show animation can reuse them.
     */
    public QBViewResourceManager(View view, boolean supportSkin) {
        mSupportSkin = supportSkin;
        mAttatchedView = view;
        mOrientation = mAttatchedView.getContext().getResources().getConfiguration().orientation;
        mUpdateListener = new QBValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(QBValueAnimator animation) {
                int currentInt = (Integer)animation.getAnimatedValue();
                // Replaces only the alpha byte: with mCoverColor 0xFF202020 and an animated value
                // of 128 the result is 0x80202020.
                mCoverColor = (mCoverColor & 0x00FFFFFF) | (currentInt << 24);
                if (mAttatchedView != null) {
                    mAttatchedView.invalidate();
                }
            }
        };

        mAnimatorListenerAdapter = new QBAnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(QBAnimator animation) {
                // After the fade ends the cover stops being drawn, even though its alpha is
                // already zero.
                mNeedShowColor = false;
            }
        };
    }

    /**
     * Only takes effect when the state list is next recreated.
     */
    public void deleteSelectedBg() {
        mNeedSelectedBg = false;
    }

    public void setDividerIds(String dividerId, String dividerColorId) {
        this.mDividerId = dividerId;
        this.mDividerColorId = dividerColorId;
        buildDivider();
    }

    /**
     * Drawable and color dividers are independent, and both are drawn when set. The color is read
     * only when its id is defined, so a stale color stays if the id is later reset.
     */
    private void buildDivider() {
        mDividerDrawable = TESResources.getDrawable(mDividerId);
        mAttatchedView.invalidate();

        if (!mDividerColorId.equals(UNDEFINED)) {
            mDividerColor = TESResources.getColor(mDividerColorId);
            mAttatchedView.invalidate();
        }
    }

    public void onPreDraw(Canvas canvas) {
        if (mDrawListener != null) {
            mDrawListener.onPreDraw(canvas);
        }
    }

    public void onPostDraw(Canvas canvas) {
        if (mDrawListener != null) {
            mDrawListener.onPostDraw(canvas);
        }
    }

    /**
     * Uses icon type 1.
     */
    public void setNeedtopRightIcon(boolean needtoprighticon, String tricolor, int margintop, int marginright, int pos) {
        setNeedtopRightIcon(needtoprighticon, tricolor, margintop, marginright, pos,
                (byte) 1);
    }

    public void setNeedtopRightIcon(boolean needtoprighticon, String tricolor, int margintop, int marginright, int pos,
            byte iconType) {
        if (needtoprighticon) {
            mUpdateIconHelper = new QBUpdateIconHelper(tricolor, margintop, marginright,
                    iconType, this.mSupportSkin);
            mUpdateIconHelper.setPosition(pos);
            // Makes sure the view's own draw runs so drawDecorations can paint the icon.
            mAttatchedView.setWillNotDraw(false);
        } else {
            mUpdateIconHelper = null;
        }
        mAttatchedView.invalidate();
    }

    /**
     * The color is kept so recreateStateListDrawableBackground applies it again to any new
     * background.
     */
    public void setMaskColor(int maskColor) {
        mMaskColor = maskColor;
        Drawable layer = mAttatchedView.getBackground();
        if (layer != null) {
            if (mMaskColor == Integer.MAX_VALUE) {
                layer.clearColorFilter();
            } else {
                layer.setColorFilter(mMaskColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * On a BackgoundStateListDrawable this alpha is remembered and restored after a disabled-state
     * override.
     */
    public void setBackgroundAlpha(int alpha) {
        Drawable layer = mAttatchedView.getBackground();
        if (layer != null) {
            layer.setAlpha(alpha);
        }
    }

    public void setBackgroundNormalPressDisableIds(String background_normal_id, String background_normal_color_id,
            String background_press_id, String background_press_color_id, String background_disable_id,
            int disableAlpha) {
        mBackgroundNormalId = background_normal_id;
        mBackgroundNormalColorId = background_normal_color_id;
        mBackgroundPressId = background_press_id;
        mBackgroundPressColorId = background_press_color_id;

        // Clears any earlier mask ids so a previous mask does not linger under the new
        // backgrounds.
        mPressedSelectedMaskId = UNDEFINED;
        mPressedSelectedMaskColorId = UNDEFINED;

        mBackgroundDisableId = background_disable_id;
        mBackgroundDisableAlpha = disableAlpha;
        buildBackgroundStateListDrawable();
    }

    public void setBackgroundNormalPressMaskDisableIds(String background_normal_id, String background_normal_color_id,
            String background_press_id, String background_press_color_id, String pressSelectedMaskId,
            String pressSelectedMaskColorId, String background_disable_id, int disableAlpha) {
        mBackgroundNormalId = background_normal_id;
        mBackgroundNormalColorId = background_normal_color_id;
        mBackgroundPressId = background_press_id;
        mBackgroundPressColorId = background_press_color_id;

        mPressedSelectedMaskId = pressSelectedMaskId;
        mPressedSelectedMaskColorId = pressSelectedMaskColorId;

        mBackgroundDisableId = background_disable_id;
        mBackgroundDisableAlpha = disableAlpha;
        buildBackgroundStateListDrawable();
    }

    /**
     * Uses the same colors for the pressed gradient.
     */
    public void setBackgroundNormalGradientColorIds(String[] normalColorIds) {
        setBackgroundNormalGradientColorIds(normalColorIds, normalColorIds);
    }

    public void setBackgroundNormalGradientColorIds(String[] normalColorIds, String[] pressColorIds) {
        mBackgroundNormalGradientColorIds = normalColorIds;
        mBackgroundPressGradientColorIds = pressColorIds;
        buildBackgroundStateListDrawable();
    }

    /**
     * No rebuild is done; the flag is read on the next state change of the state list.
     */
    public void enablePressGradient(boolean enable) {
        mEnablePressGradient = enable;
    }

    /**
     * Resets every cached drawable and mask, then always builds normal. Before Jelly Bean all
     * three states are built up front; otherwise pressed and disabled are built only if the view
     * is already in that state, and later by setPressedAndSelected or setEnabled.
     */
    public void buildBackgroundStateListDrawable() {
        mHasBuildPressSelectedBackGround = false;
        mHasBuildEnabledBackGround = false;
        this.normal = null;
        this.press = null;
        this.disable = null;
        mPressedSelectedMask = null;
        mPressedSelectedMaskColor = Integer.MAX_VALUE;
        buildNormalBackground();
        if (mAttatchedView.isPressed() || mAttatchedView.isSelected()
                || UIDeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
            buildSelectedAndPressedBackground();
        }
        if (!mAttatchedView.isEnabled() || UIDeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
            buildDisableBackground();
        }
        recreateStateListDrawableBackground();
    }

    /**
     * True when any id differs from its UNDEFINED default, or the disable int id or alpha was
     * changed; gradient ids do not count.
     */
    public boolean hasStandardBackground() {
        return mBackgroundNormalId != UNDEFINED || mBackgroundNormalColorId != UNDEFINED
                || mBackgroundPressId != UNDEFINED || mBackgroundPressColorId != UNDEFINED
                || mPressedSelectedMaskId != UNDEFINED || mPressedSelectedMaskColorId != UNDEFINED
                || mBackgroundDisableId != UNDEFINED || mBackgroundDisableIntId != 0 || mBackgroundDisableAlpha != 255;
    }

    /**
     * A type not listed leaves the current background unchanged.
     */
    public void setCardBackground(int type) {
        switch (type) {
            case DEFAULT_ITEM:
                setBackgroundNormalPressDisableIds(UNDEFINED, "theme_common_color_d2", UNDEFINED,
                        "theme_list_item_bg_pressed", UNDEFINED, 255);
                break;
            case CARD_ITEM_TYPE_FULL:
                setBackgroundNormalPressDisableIds("uifw_card_recycler_item_full_bg", UNDEFINED,
                        "uifw_card_recycler_item_full_bg_press", UNDEFINED, "uifw_card_recycler_item_full_bg", 255);
                break;
            case CARD_ITEM_TYPE_BOTTOM:
                setBackgroundNormalPressDisableIds("uifw_card_recycler_item_bottom_bg", UNDEFINED,
                        "uifw_card_recycler_item_bottom_bg_press", UNDEFINED,
                        "uifw_card_recycler_item_bottom_bg", 255);
                break;
            case CARD_ITEM_TYPE_MIDDLE:
                setBackgroundNormalPressDisableIds("uifw_card_recycler_item_mid_bg", UNDEFINED,
                        "uifw_card_recycler_item_mid_bg_press", UNDEFINED, "uifw_card_recycler_item_mid_bg", 255);
                break;
            case CARD_ITEM_TYPE_TOP:
                setBackgroundNormalPressDisableIds("uifw_card_recycler_item_top_bg", UNDEFINED,
                        "uifw_card_recycler_item_top_bg_press", UNDEFINED, "uifw_card_recycler_item_top_bg", 255);
                break;
            default:
                break;
        }
    }

    /**
     * Layers go from masks to focus, icon and divider, with the cover color last so it covers all
     * of them. A view both pressed and selected gets the mask drawn twice.
     */
    public void drawDecorations(Canvas canvas) {
        if (mAttatchedView.isPressed()) {
            if (mPressedSelectedMask != null) {
                mPressedSelectedMask.setBounds(0, 0, mAttatchedView.getWidth(), mAttatchedView.getHeight());
                mPressedSelectedMask.draw(canvas);
            } else if (mPressedSelectedMaskColor != Integer.MAX_VALUE) {
                canvas.drawColor(mPressedSelectedMaskColor);
            }
        }

        if (mAttatchedView.isSelected()) {
            if (mPressedSelectedMask != null) {
                mPressedSelectedMask.setBounds(0, 0, mAttatchedView.getWidth(), mAttatchedView.getHeight());
                mPressedSelectedMask.draw(canvas);
            } else if (mPressedSelectedMaskColor != Integer.MAX_VALUE) {
                canvas.drawColor(mPressedSelectedMaskColor);
            }
        }

        if (mAttatchedView.isFocused() && UIDeviceUtils.isSupportFocusUI()) {
            // Loaded on first use and dropped on a skin switch so the next draw reloads it.
            if (this.mFocusBgDrawable == null) {
                this.mFocusBgDrawable = TESResources.getDrawable("focus_bg");
            }

            this.mFocusBgDrawable.setBounds(0, 0, mAttatchedView.getWidth(), mAttatchedView.getHeight());
            this.mFocusBgDrawable.draw(canvas);
        }

        if (mUpdateIconHelper != null) {
            mUpdateIconHelper.draw(mAttatchedView, canvas);
        }

        if (mDividerDrawable != null) {
            // With height 100, paddingBottom 10 and mDividerHeight 1, the strip spans y 89 to 90
            // between the left and right padding.
            mDividerDrawable.setBounds(mAttatchedView.getPaddingLeft(), mAttatchedView.getHeight()
                    - mAttatchedView.getPaddingBottom() - mDividerHeight,
                    mAttatchedView.getWidth() - mAttatchedView.getPaddingRight(), mAttatchedView.getHeight()
                            - mAttatchedView.getPaddingBottom());
            mDividerDrawable.draw(canvas);
        }

        if (mDividerColor != 0) {
            sPaint.setColor(mDividerColor);
            canvas.drawRect(mAttatchedView.getPaddingLeft(), mAttatchedView.getHeight()
                    - mAttatchedView.getPaddingBottom() - mDividerHeight, mAttatchedView.getWidth()
                    - mAttatchedView.getPaddingRight(), mAttatchedView.getHeight() - mAttatchedView.getPaddingBottom(),
                    sPaint);
        }

        // The animator starts here rather than in startShowAnimation, so it begins on the first
        // draw after the request.
        if (mNeedStartAnim) {
            mNeedStartAnim = false;
            mColorAnimator.start();
        }

        if (mNeedShowColor) {
            canvas.drawColor(mCoverColor);
        }

    }

    /**
     * Drops the cached focus drawable, refreshes the icon and reloads divider resources for the
     * new skin.
     */
    public void decorationsSwitchSkin() {
        this.mFocusBgDrawable = null;
        if (this.mUpdateIconHelper != null) {
            this.mUpdateIconHelper.onSwitchSkin();
            mAttatchedView.invalidate();
        }

        buildDivider();
    }

    /**
     * Shows an opaque cover that fades out over showDuration. A zero theme fallback, or any color
     * whose alpha is not 255, returns with nothing shown; for example 0x80FFFFFF has alpha 128 and
     * is ignored.
     */
    public void startShowAnimation(long showDuration, int showColor) {
        mCoverColor = showColor;
        if (mCoverColor == DEFAULT_SHOW_COLOR) {
            mCoverColor = TESResources.getColor("theme_common_color_bg");
            if (mCoverColor == 0) {
                return;
            }
        }
        mCoverColorAlpha = (mCoverColor & 0xFF000000) >>> 24;
        if (mCoverColorAlpha == 255) {
            mNeedShowColor = true;
        } else {
            return;
        }

        // Animates the cover alpha from 255 down to 0; each update rewrites mCoverColor and
        // invalidates.
        mColorAnimator = QBValueAnimator.ofInt(255, 0);
        mColorAnimator.addUpdateListener(mUpdateListener);
        mColorAnimator.addListener(mAnimatorListenerAdapter);
        mColorAnimator.setDuration(showDuration);
        mNeedStartAnim = true;
        mAttatchedView.invalidate();
    }

    /**
     * Only disabling does work, and only on Jelly Bean and above; re-enabling is left to the state
     * list already in place.
     */
    public void setEnabled(boolean enable) {
        if (UIDeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!enable) {
                boolean builded = buildDisableBackground();
                // built before will not built again
                // so if built before, do not need to recreate background
                if (builded && (this.disable != null || mBackgroundDisableAlpha != 255)) {
                    // Padding is saved and restored because setting a new background drawable can
                    // replace the view's padding with the drawable's.
                    final int px = mAttatchedView.getPaddingLeft();
                    final int py = mAttatchedView.getPaddingTop();
                    final int qx = mAttatchedView.getPaddingRight();
                    final int qy = mAttatchedView.getPaddingBottom();
                    this.mEateRequestLayout = true;
                    recreateStateListDrawableBackground();
                    this.mEateRequestLayout = false;
                    mAttatchedView.setPadding(px, py, qx, qy);
                }
            }
        }
    }

    /**
     * Loads the pressed drawable on first use and swaps in a state list containing it. The pressed
     * argument is passed only to the icon helper.
     */
    public void setPressedAndSelected(boolean pressed) {
        if ((UIDeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)) {
            boolean builded = buildSelectedAndPressedBackground();
            if (this.press != null) {
                if (builded) {
                    final int px = mAttatchedView.getPaddingLeft();
                    final int py = mAttatchedView.getPaddingTop();
                    final int qx = mAttatchedView.getPaddingRight();
                    final int qy = mAttatchedView.getPaddingBottom();
                    this.mEateRequestLayout = true;
                    recreateStateListDrawableBackground();
                    mAttatchedView.setPadding(px, py, qx, qy);
                    this.mEateRequestLayout = false;
                }
            }
            mAttatchedView.invalidate();
        }

        if (mUpdateIconHelper != null) {
            mUpdateIconHelper.onPressed(pressed);
            mAttatchedView.invalidate();
        }
    }

    /**
     * With no drawable at all the background is removed. Otherwise a state list is used before
     * Jelly Bean, when the view is disabled, pressed or selected, or when pressed or disabled
     * drawables exist. It is also kept once one has been made, so later rebuilds stay state aware;
     * only a lone normal drawable in the default state is set directly.
     */
    private void recreateStateListDrawableBackground() {
        if (this.normal == null && this.press == null && this.disable == null) {
            mBackgroundStateListDrawable = null;
            mAttatchedView.setBackgroundDrawable(null);
        } else {
            boolean needStateList = (UIDeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) ? true
                    : false;
            needStateList |= !mAttatchedView.isEnabled();
            needStateList |= mAttatchedView.isPressed();
            needStateList |= mAttatchedView.isSelected();
            // if there is only mNormal state then dont need state list
            if (!needStateList) {
                // whether recreate StateListDrawable
                // when pressed/selected/disabled bg changed
                needStateList |= (this.normal == null || this.press != null || this.disable != null);
                if(!needStateList){
                    // whether recreate StateListDrawable
                    // when normal bg changed
                    needStateList |= mBackgroundStateListDrawable != null;
                }
            }
            if (needStateList) {
                if(mBackgroundStateListDrawable != null){
                    mPreviousBounds = mBackgroundStateListDrawable.getBounds();
                }
                // A new instance is made each time so the added states match the current drawables
                // exactly.
                mBackgroundStateListDrawable = new BackgoundStateListDrawable();
                if(mPreviousBounds != null){
                    mBackgroundStateListDrawable.setBounds(mPreviousBounds);
                }
                // Entries are added as pressed, selected, disabled and then normal, since the
                // first match wins.
                if (this.press != null) {
                    mBackgroundStateListDrawable.addState(mPressState, this.press);
                    if (mNeedSelectedBg) {
                        mBackgroundStateListDrawable.addState(mSelectedState, this.press);
                    }
                }
                if (this.disable != null) {
                    mBackgroundStateListDrawable.addState(mDisableState, this.disable);
                }
                if (this.normal != null) {
                    mBackgroundStateListDrawable.addState(mNormalState, this.normal);
                }
            }
            // The mask filter goes on whichever drawable becomes the background, so a plain normal
            // drawable is filtered directly.
            if (mMaskColor == Integer.MAX_VALUE) {
                if (needStateList) {
                    mBackgroundStateListDrawable.clearColorFilter();
                } else {
                    this.normal.clearColorFilter();
                }
            } else {
                if (needStateList) {
                    mBackgroundStateListDrawable.setColorFilter(mMaskColor,
                            PorterDuff.Mode.SRC_ATOP);
                } else {
                    this.normal.setColorFilter(mMaskColor,
                            PorterDuff.Mode.SRC_ATOP);
                }
            }
            if (needStateList) {
                mAttatchedView.setBackgroundDrawable(mBackgroundStateListDrawable);
            } else {
                mAttatchedView.setBackgroundDrawable(this.normal);
            }
        }
    }

    /**
     * Priority is drawable id, then color id, then gradient; with none set, normal stays null from
     * the caller's reset.
     */
    private void buildNormalBackground() {
        if (!mBackgroundNormalId.equals(UNDEFINED)) {
            this.normal = TESResources.getDrawable(mBackgroundNormalId);
        } else if (!mBackgroundNormalColorId.equals(UNDEFINED)) {
            this.normal = new ColorDrawable(TESResources.getColor(mBackgroundNormalColorId));
        } else if (mBackgroundNormalGradientColorIds != null && mBackgroundNormalGradientColorIds.length > 0) {
            int[] colors = new int[mBackgroundNormalGradientColorIds.length];
            for (int i = 0; i < mBackgroundNormalGradientColorIds.length; i++) {
                colors[i] = TESResources.getColor(mBackgroundNormalGradientColorIds[i]);
            }
            this.normal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        }
    }

    /**
     * Returns true only on the first call after a reset. Mask ids are read only when no pressed
     * background source is set, so a pressed background and a mask never both load.
     */
    private boolean buildSelectedAndPressedBackground() {
        boolean builded = false;
        if (!mHasBuildPressSelectedBackGround) {
            builded = true;
            if (!mBackgroundPressId.equals(UNDEFINED)) {
                this.press = TESResources.getDrawable(mBackgroundPressId);
            } else if (!mBackgroundPressColorId.equals(UNDEFINED)) {
                this.press = new ColorDrawable(TESResources.getColor(mBackgroundPressColorId));
            } else if (mBackgroundPressGradientColorIds != null && mBackgroundPressGradientColorIds.length > 0) {
                int[] colors = new int[mBackgroundPressGradientColorIds.length];
                for (int i = 0; i < mBackgroundPressGradientColorIds.length; i++) {
                    colors[i] = TESResources.getColor(mBackgroundPressGradientColorIds[i]);
                }
                this.press = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            } else if(!mPressedSelectedMaskId.equals(UNDEFINED)){
                mPressedSelectedMask = TESResources.getDrawable(mPressedSelectedMaskId);
            } else if(!mPressedSelectedMaskColorId.equals(UNDEFINED)){
                mPressedSelectedMaskColor = TESResources.getColor(mPressedSelectedMaskColorId);
            }
            mHasBuildPressSelectedBackGround = true;
        }
        return builded;
    }

    /**
     * Returns true only on the first call after a reset; without a disable id, disable stays null
     * but the call still counts as built.
     */
    private boolean buildDisableBackground() {
        boolean builded = false;
        if (!mHasBuildEnabledBackGround) {
            builded = true;
            if (mBackgroundDisableId != UNDEFINED) {
                this.disable = TESResources.getDrawable(mBackgroundDisableId);
            }
            mHasBuildEnabledBackGround = true;
        }
        return builded;
    }

    /**
     * Remembers the alpha given by callers so a disabled-state alpha override can be undone on the
     * next state change.
     */
    public class BackgoundStateListDrawable extends StateListDrawable {
        int mAlphaBackup = 255;

        @Override
        public void setAlpha(int alpha) {
            super.setAlpha(alpha);
            mAlphaBackup = alpha;
        }

        @Override
        protected boolean onStateChange(int[] stateSet) {
            // Restores the caller's alpha first, so leaving the disabled state drops the override.
            super.setAlpha(mAlphaBackup);
            if (stateSet != null && stateSet.length > 0 && StateSet.stateSetMatches(mPressState, stateSet)) {
                // The exit fade stays set afterwards, since this class never resets it.
                if (mEnablePressGradient && UIDeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                        setExitFadeDuration(200);
                }
            } else if (stateSet != null && stateSet.length > 0 && StateSet.stateSetMatches(mDisableState, stateSet)) {
                // On a disabled state the alpha is replaced by mBackgroundDisableAlpha, leaving
                // mAlphaBackup intact.
                if (mBackgroundDisableAlpha != 255) {
                    super.setAlpha(mBackgroundDisableAlpha);
                }
            } else if (UIDeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                        setEnterFadeDuration(0);
                    }
            return super.onStateChange(stateSet);
        }

    }

    /**
     * Before Honeycomb only: marks the parent as drawing. It parks an AnimatorProxy animation when
     * the view is hidden and puts it back when the view becomes visible.
     */
    public void onVisibilityChanged(int visibility) {
        if (mAttatchedView.getVisibility() != visibility && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (mAttatchedView.getParent() != null && mAttatchedView.getParent() instanceof ViewGroup) {
                ((ViewGroup)mAttatchedView.getParent()).setWillNotDraw(false);
            }
            if (visibility == View.VISIBLE) {
                if (mCachedAnimator != null) {
                    mAttatchedView.setAnimation(mCachedAnimator);
                    mCachedAnimator = null;
                }
            } else {
                Animation anim = mAttatchedView.getAnimation();
                if (anim != null && anim instanceof AnimatorProxy) {
                    mCachedAnimator = anim;
                    mAttatchedView.clearAnimation();
                }
            }
        }
    }

    /**
     * Animation parked while the view is hidden, restored by onVisibilityChanged.
     */
    private Animation mCachedAnimator;
    /**
     * Returns true when an AnimatorProxy animation is parked instead of applied, which happens
     * only before Honeycomb while the view is not visible.
     */
    public boolean setAnimation(Animation animation) {
        boolean isDisabled = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && mAttatchedView.getVisibility() != View.VISIBLE) {
            if (animation instanceof AnimatorProxy) {
                mCachedAnimator = animation;
                isDisabled = true;
            }
        }
        return isDisabled;
    }

}
