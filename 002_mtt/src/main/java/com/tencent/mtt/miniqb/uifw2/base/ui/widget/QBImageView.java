/*
 * Wraps an ImageView so that the QBImageViewResourceManager it creates owns its image, background,
 * decorations and night mask. Every id-based setter ends in one six-argument manager call. The
 * shorter setters fill the press and disable states they don't take with UNDEFINED and use a
 * disable alpha of 255. Enabled, selected, pressed and visibility changes reach the manager before
 * the view itself. Drawing wraps ImageView's own pass between the manager's pre-draw, decoration
 * and post-draw steps. switchSkin rebuilds only the drawables that were built from resource ids.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.QBViewInterface;

/**
 * ImageView whose image and background are built from resource names by a
 * QBImageViewResourceManager, for the normal, pressed and disabled states and for the current
 * skin. The state setters update the manager before the view; the superSet* methods bypass it.
 */
public class QBImageView extends ImageView implements QBViewInterface {
    /**
     * Assigned in the constructor. This class reads it but never replaces it.
     */
    public QBImageViewResourceManager mQBImageViewResourceManager;

    /**
     * Holds the value saved by saveDrawingCacheStatus until restoreDrawingCacheStatus is called. A
     * restore with no earlier save turns the drawing cache off, because the field starts as false.
     */
    private boolean mIsDrawingCacheEnable;

    public QBImageView(Context context) {
        this(context, true);
    }

    public QBImageView(Context context, boolean enableSkin) {
        // No attribute set and no default style, so nothing comes from XML.
        super(context, null, 0);
        // CENTER shows drawables at their own size, unscaled.
        setScaleType(ScaleType.CENTER);
        mQBImageViewResourceManager = new QBImageViewResourceManager(this, enableSkin);
    }

    /**
     * Only a normal-state background: there is no pressed or disabled drawable, and the disable
     * alpha is 255, which is opaque.
     */
    @Override
    public void setBackgroundNormalIds(String bgNormalId, String bgNormalColorId) {
        setBackgroundNormalPressDisableIds(bgNormalId, bgNormalColorId, QBViewResourceManager.UNDEFINED,
                QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 255);
    }

    @Override
    public void setBackgroundNormalPressIds(String bgNormalId, String bgNormalColorId, String bgPressId,
            String bgPressColorId) {
        setBackgroundNormalPressDisableIds(bgNormalId, bgNormalColorId, bgPressId, bgPressColorId,
                QBViewResourceManager.UNDEFINED, 255);
    }

    /**
     * All three background setters end here, so only this call hands background ids to the
     * manager.
     */
    @Override
    public void setBackgroundNormalPressDisableIds(String bgNormalId, String bgNormalColorId, String bgPressId,
            String bgPressColorId, String bgDisableId, int bgDisableAlpha) {
        mQBImageViewResourceManager.setBackgroundNormalPressDisableIds(bgNormalId, bgNormalColorId, bgPressId,
                bgPressColorId, bgDisableId, bgDisableAlpha);
    }

    public void setImageNormalIds(String imageNormalId) {
        setImageNormalIds(imageNormalId, QBViewResourceManager.UNDEFINED);
    }

    /** The colour, when given, tints the image. */
    public void setImageNormalIds(String imageNormalId, String imageNormalColorId) {
        setImageNormalPressDisableIds(imageNormalId, imageNormalColorId, QBViewResourceManager.UNDEFINED,
                QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 255);
    }

    public void setImageNormalPressIds(String imageNormalId, String imageNormalColorId, String imagePressId,
            String imagePressColorId) {
        setImageNormalPressDisableIds(imageNormalId, imageNormalColorId, imagePressId, imagePressColorId,
                QBViewResourceManager.UNDEFINED, 255);
    }

    /**
     * All image id setters end here, so only this call hands image ids to the manager.
     */
    public void setImageNormalPressDisableIds(String imageNormalId, String imageNormalColorId,
            String imagePressId, String imagePressColorId, String imageDisableId, int imageDisableAlpha) {
        mQBImageViewResourceManager.setImageNormalPressDisableIds(imageNormalId, imageNormalColorId, imagePressId,
                imagePressColorId, imageDisableId, imageDisableAlpha);
    }

    @Override
    public QBViewResourceManager getQBViewResourceManager() {
        return mQBImageViewResourceManager;
    }

    public void enablePressGradient(boolean isNeedGradient) {
        mQBImageViewResourceManager.enablePressGradient(isNeedGradient);
    }

    /**
     * @param disableAlpha alpha of the image while disabled, 0 (clear) to 255 (opaque)
     */
    public void setImageNormalDisableDrawables(Drawable normalDrawable, int disableAlpha) {
        // A press alpha of -1 keeps the default for the pressed state.
        setImageNormalPressDisableDrawables(normalDrawable, -1, disableAlpha);
    }

    /**
     * @param pressAlpha   alpha of the image while pressed, -1 for the default
     * @param disableAlpha alpha of the image while disabled
     */
    public void setImageNormalPressDisableDrawables(Drawable normalDrawable, int pressAlpha, int disableAlpha) {
        mQBImageViewResourceManager.buildNormalDisableDrawables(normalDrawable, pressAlpha, disableAlpha);
    }

    public void superSetImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    public void superSetImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    /**
     * The order is manager pre-draw, then the image, then the manager's decorations over it, then
     * post-draw. If one step throws a RuntimeException, the steps after it are skipped for this
     * frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            mQBImageViewResourceManager.onPreDraw(canvas);
            super.onDraw(canvas);
            mQBImageViewResourceManager.drawDecorations(canvas);
            mQBImageViewResourceManager.onPostDraw(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A RuntimeException while drawing drops this frame instead of propagating.
        try {
            super.dispatchDraw(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }

    /**
     * This is ignored unless the manager reports a standard background, that is, one it built
     * itself.
     */
    public void setBackgroundAlpha(int alpha) {
        if (mQBImageViewResourceManager.hasStandardBackground()) {
            mQBImageViewResourceManager.setBackgroundAlpha(alpha);
        }
    }

    public void setImageAlpha(int alpha) {
        mQBImageViewResourceManager.setImageAlpha(alpha);
    }

    /**
     * The background and image are rebuilt only when the manager reports it built them, so
     * drawables that were set directly are left as they are. The night mask is refreshed last.
     */
    @Override
    public void switchSkin() {
        if (mQBImageViewResourceManager.hasStandardBackground()) {
            mQBImageViewResourceManager.buildBackgroundStateListDrawable();
        }
        if (mQBImageViewResourceManager.hasStandardImage()) {
            mQBImageViewResourceManager.buildImageStateListDrawable();
        }
        mQBImageViewResourceManager.decorationsSwitchSkin();
        reFreshNightModeMask();
    }

    @Override
    public void setUseMaskForNightMode(boolean isUse) {
        mQBImageViewResourceManager.mUseMaskForNightMode = isUse;
        reFreshNightModeMask();
    }

    /**
     * While the manager's mask flag is off, the mask colour is left untouched.
     */
    private void reFreshNightModeMask() {
        if (mQBImageViewResourceManager.mUseMaskForNightMode) {
            if (!QBUIAppEngine.sIsDayMode) {
                mQBImageViewResourceManager.setMaskColor(QBViewResourceManager.NIGHT_MODE_MASK_COLOR);
            } else {
                mQBImageViewResourceManager.setMaskColor(Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void startShowAnimation() {
        // The manager's default duration and colour are used.
        startShowAnimation(QBViewResourceManager.DEFAULT_SHOW_DURATION, QBViewResourceManager.DEFAULT_SHOW_COLOR);
    }

    @Override
    public void startShowAnimation(long duration, int color) {
        mQBImageViewResourceManager.startShowAnimation(duration, color);
    }

    @Override
    public void saveDrawingCacheStatus() {
        mIsDrawingCacheEnable = isDrawingCacheEnabled();
    }

    @Override
    public void restoreDrawingCacheStatus() {
        setDrawingCacheEnabled(mIsDrawingCacheEnable);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // The manager goes first so its rebuilt drawables are installed before the state changes.
        mQBImageViewResourceManager.setEnabled(isEnabled);
        super.setEnabled(isEnabled);
    }

    /**
     * Selected and pressed are handed to the manager through the same call, so it treats them
     * alike.
     */
    @Override
    public void setSelected(boolean isSelected) {
        mQBImageViewResourceManager.setPressedAndSelected(isSelected);
        super.setSelected(isSelected);
    }

    @Override
    public void setPressed(boolean isPressed) {
        mQBImageViewResourceManager.setPressedAndSelected(isPressed);
        super.setPressed(isPressed);
    }

    /**
     * The manager hears about the visibility before the view changes.
     */
    @Override
    public void setVisibility(int visibility) {
        mQBImageViewResourceManager.onVisibilityChanged(visibility);
        super.setVisibility(visibility);
    }

    /**
     * When the manager accepts the animation, it takes it over; only when it returns false does
     * the view run the animation itself.
     */
    @Override
    public void setAnimation(Animation animation) {
        if (!mQBImageViewResourceManager.setAnimation(animation)) {
            super.setAnimation(animation);
        }
    }

    /**
     * The null check sends any call made before the constructor assigns the manager straight to
     * ImageView.
     */
    @Override
    public void requestLayout() {
        // Swapping the background drawable asks for a layout that the manager drops once.
        if (mQBImageViewResourceManager != null && mQBImageViewResourceManager.mEateRequestLayout) {
            mQBImageViewResourceManager.mEateRequestLayout = false;
        } else {
            super.requestLayout();
        }
    }

    /**
     * The superSet* state methods change only the view's state. The manager is not told, so its
     * drawables are not rebuilt for the new state.
     */
    public void superSetEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
    }

    public void superSetSelected(boolean isSelected) {
        super.setSelected(isSelected);
    }

    public void superSetPressed(boolean isPressed) {
        super.setPressed(isPressed);
    }

    public void deleteSelectedBg() {
        mQBImageViewResourceManager.deleteSelectedBg();
    }
}
