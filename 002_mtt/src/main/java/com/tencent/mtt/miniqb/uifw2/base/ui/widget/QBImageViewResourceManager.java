/*
 * Keeps the image of an attached view as a StateListDrawable with normal, pressed/selected and
 * disabled variants, built either from TESResources ids or from a bitmap or drawable passed in
 * directly. Resource ids go through buildImageStateListDrawable: it builds the normal image at
 * once, and on API 16 and up builds the pressed and disabled images only when the view is in that
 * state. recreateStateListDrawable then assembles them into a QBImageStateListDrawable and hands
 * it to a QBImageView. Direct images are first scaled to mImageWidth by mImageHeight, so those
 * fields must be set beforehand. They are then wrapped by buildNormalDisableDrawables. Both list
 * types reapply the mask color, a blended press mask and any state-specific alpha on every state
 * change.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIBitmapUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIDeviceUtils;

public class QBImageViewResourceManager extends QBViewResourceManager {
    /**
     * Sentinel for an unset target size; while either dimension holds it, direct images are not
     * scaled.
     */
    public static int INVALIDATE_SIZE = Integer.MIN_VALUE;
    private String mImageNormalId = UNDEFINED;
    private String mImageNormalColorId = UNDEFINED;
    private String mImagePressId = UNDEFINED;
    private String mImagePressColorId = UNDEFINED;
    private String mImageDisableId = UNDEFINED;
    private int mImageDisableAlpha = 255;
    private int mImageAlpha = 255;
    public Bitmap mImageBitmap = null;
    public Drawable mImageDrawable = null;
    public int mImageWidth = INVALIDATE_SIZE;
    public int mImageHeight = INVALIDATE_SIZE;
    private StateListDrawable mImageStateListDrawable;
    //drawables
    private Drawable normal;
    private Drawable press;
    private Drawable disable;
    //dirty flag
    private boolean mHasBuildPressSelectedImage = false;
    private boolean mHasBuildEnabledImage = false;
    private String mImagePressMaskColorId = UNDEFINED;
    /**
     * Held in a field, so bounds from an earlier list are reused even after the list was set to
     * null.
     */
    private Rect mPreviousBounds = null;

    public void setImageMaskColorId(String colorId) {
        mImagePressMaskColorId = colorId;
    }

    public QBImageViewResourceManager(View attatchedView) {
        super(attatchedView);
    }

    public QBImageViewResourceManager(View attatchedView, boolean supportSkin) {
        super(attatchedView, supportSkin);
    }

    /**
     * Rebuilds the drawable right away, so a later id change takes effect only through another
     * call here or to buildImageStateListDrawable.
     */
    public void setImageNormalPressDisableIds(String imageNormalId, String imageNormalColorId, String imagePressId, String imagePressColorId, String imageDisableId, int imageDisableAlpha) {
        mImageNormalId = imageNormalId;
        mImageNormalColorId = imageNormalColorId;
        mImagePressId = imagePressId;
        mImagePressColorId = imagePressColorId;
        mImageDisableId = imageDisableId;
        mImageDisableAlpha = imageDisableAlpha;
        buildImageStateListDrawable();

    }

    /**
     * Applies the new mask to the current list at once instead of waiting for the next state
     * change; this code treats Integer.MAX_VALUE as no mask and clears the filter.
     */
    @Override
    public void setMaskColor(int maskColor) {
        super.setMaskColor(maskColor);
        if (null != mImageStateListDrawable) {
            if (mMaskColor == Integer.MAX_VALUE) {
                mImageStateListDrawable.clearColorFilter();
            } else {
                mImageStateListDrawable.setColorFilter(mMaskColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public void buildImageStateListDrawable() {
        // Resetting the flags and drawables makes the lazy builders reload from the new ids
        // instead of keeping images from the previous ids.
        mHasBuildPressSelectedImage = false;
        mHasBuildEnabledImage = false;
        normal = null;
        press = null;
        disable = null;
        buildNormal();
        //API 16 以上通过setPressAndSelected 触发状态切换来过滤状态
        if (mAttatchedView.isPressed() || mAttatchedView.isSelected() || UIDeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
            buildSelectedAndPressed();
        }
        if (!mAttatchedView.isEnabled() || UIDeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
            buildDisable();
        }
        recreateStateListDrawable();
    }


    /**
     * Uses the plain drawable when no normal color id is set or the color resolves to 0; otherwise
     * it passes the bitmap and color to UIBitmapUtils.getColorImage. Both size branches make the
     * same call, so the target size does not change the result here.
     */
    private void buildNormal() {
        if (mImageNormalColorId.equals(UNDEFINED) || (0 == TESResources.getColor(mImageNormalColorId))) {
            if (mImageWidth == INVALIDATE_SIZE || mImageHeight == INVALIDATE_SIZE) {
                normal = TESResources.getDrawable(mImageNormalId);
            } else {
                normal = TESResources.getDrawable(mImageNormalId);
            }
        } else {
            if (mImageWidth == INVALIDATE_SIZE || mImageHeight == INVALIDATE_SIZE) {
                normal = UIBitmapUtils.getColorImage(TESResources.getBitmap(mImageNormalId), TESResources.getColor(mImageNormalColorId));
            } else {
                normal = UIBitmapUtils.getColorImage(TESResources.getBitmap(mImageNormalId), TESResources.getColor(mImageNormalColorId));
            }
        }
    }

    /**
     * Handles only a switch to disabled on API 16 and up, where the disabled image is built
     * lazily; on older versions buildImageStateListDrawable has already built it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (UIDeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN && enabled == false) {
            super.setEnabled(enabled);
            buildDisable();
            recreateStateListDrawable();
        }
    }

    /**
     * An explicit disable id wins. Without one, a disable alpha other than 255 reuses the normal
     * image, colored the same way as in buildNormal, and QBImageStateListDrawable applies the
     * alpha when the state is disabled. With neither, disable stays null and no disabled entry is
     * added.
     */
    private void buildDisable() {
        if (!mHasBuildEnabledImage) {
            mHasBuildEnabledImage = true;
            if (!mImageDisableId.equals(UNDEFINED)) {
                if (mImageWidth == INVALIDATE_SIZE || mImageHeight == INVALIDATE_SIZE) {
                    disable = TESResources.getDrawable(mImageDisableId);
                } else {
                    disable = TESResources.getDrawable(mImageDisableId);
                }
            } else if (mImageDisableAlpha != 255) {
                if (!mImageNormalColorId.equals(UNDEFINED)) {
                    if (mImageWidth == INVALIDATE_SIZE || mImageHeight == INVALIDATE_SIZE) {
                        disable = UIBitmapUtils.getColorImage(TESResources.getBitmap(mImageNormalId), TESResources.getColor(mImageNormalColorId));
                    } else {
                        disable = UIBitmapUtils.getColorImage(TESResources.getBitmap(mImageNormalId), TESResources.getColor(mImageNormalColorId));
                    }
                } else {
                    if (mImageWidth == INVALIDATE_SIZE || mImageHeight == INVALIDATE_SIZE) {
                        disable = TESResources.getDrawable(mImageNormalId);
                    } else {
                        disable = TESResources.getDrawable(mImageNormalId);
                    }
                }
            }
        }
    }

    /**
     * On API 16 and up the first press or select builds the pressed image and rebuilds the list.
     * Below 16 it was built eagerly, and this override does nothing.
     */
    @Override
    public void setPressedAndSelected(boolean pressed) {
        if (UIDeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            super.setPressedAndSelected(pressed);
            buildSelectedAndPressed();
            recreateStateListDrawable();
        }
    }


    /**
     * An explicit press id wins. Otherwise a press color id passes the normal image and that color
     * to UIBitmapUtils.getColorImage, and with neither, press stays null.
     */
    private void buildSelectedAndPressed() {
        if (!mHasBuildPressSelectedImage) {
            mHasBuildPressSelectedImage = true;
            if (!mImagePressId.equals(UNDEFINED)) {
                if (mImageWidth == INVALIDATE_SIZE || mImageHeight == INVALIDATE_SIZE) {
                    press = TESResources.getDrawable(mImagePressId);
                } else {
                    press = TESResources.getDrawable(mImagePressId);
                }
            } else if (!mImagePressColorId.equals(UNDEFINED)) {
                if (mImageWidth == INVALIDATE_SIZE || mImageHeight == INVALIDATE_SIZE) {
                    press = UIBitmapUtils.getColorImage(TESResources.getDrawable(mImageNormalId), TESResources.getColor(mImagePressColorId));
                } else {
                    press = UIBitmapUtils.getColorImage(TESResources.getDrawable(mImageNormalId), TESResources.getColor(mImagePressColorId));
                }
            }
        }
    }

    /**
     * Creates a new list each time instead of changing the old one. Entries go in the order press,
     * selected, disable, normal, and StateListDrawable uses the first entry that matches, so
     * pressed or selected wins over disabled and normal.
     */
    private void recreateStateListDrawable() {
        if (normal != null || press != null || disable != null) {
            if (null != mImageStateListDrawable) {
                // Copying the old bounds lets the new drawable draw in the same place before the
                // view sets bounds again.
                mPreviousBounds = mImageStateListDrawable.getBounds();
            }
            mImageStateListDrawable = (new QBImageStateListDrawable());
            // mImageAlpha goes through the overridden setAlpha, so it becomes the alpha that
            // onStateChange restores.
            if (mImageAlpha != 255) {
                mImageStateListDrawable.setAlpha(mImageAlpha);
            }
            if (null != mPreviousBounds) {
                mImageStateListDrawable.setBounds(mPreviousBounds);
            }
            if (press != null) {
                mImageStateListDrawable.addState(mPressState, press);
                mImageStateListDrawable.addState(mSelectedState, press);
            }
            if (disable != null) {
                mImageStateListDrawable.addState(mDisableState, disable);
            }
            if (normal != null) {
                mImageStateListDrawable.addState(mNormalState, normal);
            }
            if (mMaskColor == Integer.MAX_VALUE) {
                mImageStateListDrawable.clearColorFilter();
            } else {
                mImageStateListDrawable.setColorFilter(mMaskColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (mAttatchedView instanceof QBImageView) {
                ((QBImageView) mAttatchedView).superSetImageDrawable(mImageStateListDrawable);
            }
        } else {
            // With no resource images and no direct image, the list is dropped and the view's
            // drawable is cleared; a direct image keeps its own list.
            if (mImageBitmap == null && mImageDrawable == null) {
                mImageStateListDrawable = null;
                if (mAttatchedView instanceof QBImageView) {
                    QBImageView viewQBImageView = (QBImageView) mAttatchedView;
                    if (viewQBImageView.getDrawable() != null) {
                        ((QBImageView)mAttatchedView).superSetImageDrawable(null);
                    }
                }
            }
        }
    }

    /**
     * Null or recycled bitmaps are ignored. Scaling happens only when both target dimensions are
     * set and differ from the bitmap, for example 96x96 becomes 48x48 for a 48x48 target. If
     * scaling throws OutOfMemoryError, the original bitmap is used.
     */
    public void setImageBitmap(Bitmap bm) {
        if (bm == null || bm.isRecycled()) {
            return;
        }

        Bitmap finalBitmap = bm;
        if (mImageWidth != INVALIDATE_SIZE && mImageHeight != INVALIDATE_SIZE && (bm.getWidth() != mImageWidth || bm.getHeight() != mImageHeight)) {
            try {
                if (bm.getWidth() > 0 && bm.getHeight() > 0) {
                    finalBitmap = Bitmap.createScaledBitmap(bm, mImageWidth, mImageHeight, true);
                }
            } catch (OutOfMemoryError e) {
            }
        }
        mImageBitmap = finalBitmap;
        // -1 selects the press mask color behavior and 255 leaves disabled images undimmed.
        buildNormalDisableDrawables(new BitmapDrawable(mAttatchedView.getContext().getResources(), mImageBitmap), -1, 255);

    }

    /**
     * Only a BitmapDrawable is scaled, and only when the target size is set, non-zero and differs
     * from its intrinsic size. Other drawables, including null, are stored unchanged, and null
     * yields a list with no entries.
     */
    public void setImageDrawable(Drawable drawable) {
        Drawable finalDrawable = drawable;
        if (drawable != null && (drawable instanceof BitmapDrawable)
                && mImageWidth != INVALIDATE_SIZE && mImageHeight != INVALIDATE_SIZE
                && mImageWidth != 0 && mImageHeight != 0
                && (drawable.getIntrinsicWidth() != mImageWidth
                || drawable.getIntrinsicHeight() != mImageHeight)) {

            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if(null != bitmap &&!bitmap.isRecycled()
                    && bitmap.getWidth() * bitmap.getHeight() != 0){
                try {
                    bitmap = Bitmap.createScaledBitmap(bitmap, mImageWidth, mImageHeight, true);
                    finalDrawable = new BitmapDrawable(mAttatchedView.getContext().getResources(), bitmap);
                } catch (OutOfMemoryError e) {
                }
            }
        }
        mImageDrawable = finalDrawable;
        buildNormalDisableDrawables(mImageDrawable, -1, 255);
    }


    /**
     * Compares each id with UNDEFINED by reference and the disable alpha with 255. The result is
     * true when any of them differs.
     */
    public boolean hasStandardImage() {
        return mImageNormalId != UNDEFINED || mImageNormalColorId != UNDEFINED || mImagePressId != UNDEFINED ||
                mImagePressColorId != UNDEFINED || mImageDisableId != UNDEFINED || mImageDisableAlpha != 255;
    }

    /**
     * Replaces any resource-built list with a single normal entry for the given drawable.
     * pressAlpha and disableAlpha are captured by the anonymous list and applied in its
     * onStateChange.
     */
    public void buildNormalDisableDrawables(Drawable d, final int pressAlpha, final int disableAlpha) {
        mImageDrawable = d;

        mImageStateListDrawable = new StateListDrawable() {
            // Remembers the last alpha set from outside. State-specific alphas call super.setAlpha
            // directly, which bypasses this override, so leaving a state can restore the
            // remembered value.
            int mAlphaBackup = 255;

            @Override
            public void setAlpha(int alpha) {
                super.setAlpha(alpha);
                mAlphaBackup = alpha;
            }

            @Override
            protected boolean onStateChange(int[] stateSet) {
                // Restores the external alpha first. For example, after setImageAlpha(128), a
                // disabled state with disableAlpha 100 draws at 100, and re-enabling draws at 128
                // again.
                super.setAlpha(mAlphaBackup);
                if (stateSet != null && stateSet.length > 0 && StateSet.stateSetMatches(mDisableState, stateSet)) {
                    if (disableAlpha != 255) {
                        super.setAlpha(disableAlpha);
                    }
                } else if (stateSet != null && stateSet.length > 0 && StateSet.stateSetMatches(mPressState, stateSet)) {
                    // -1 means press feedback comes from the press mask color rather than from an
                    // alpha change.
                    if (pressAlpha == -1) {
                        if (!mImagePressMaskColorId.equals(UNDEFINED)) {
                            if (mMaskColor == Integer.MAX_VALUE) {
                                setColorFilter(TESResources.getColor(mImagePressMaskColorId), PorterDuff.Mode.SRC_ATOP);
                            } else {
                                // Composites the press mask color over the mask color: alpha =
                                // 1-(1-a1)(1-a2), and each channel is (top*aTop +
                                // bottom*aBottom*(1-aTop))/alpha. For example, a press mask of
                                // white at alpha 128 over a mask of black at alpha 128 gives alpha
                                // 0.752 and a channel value of about 128/0.752 = 170, so the
                                // result is argb(191,170,170,170).
                                float alpha = 1 - (1 - Color.alpha(mMaskColor) / 255f) * (1 - Color.alpha(TESResources.getColor(mImagePressMaskColorId)) / 255f);
                                int red = (int) ((Color.red(TESResources.getColor(mImagePressMaskColorId)) * (Color.alpha(TESResources.getColor(mImagePressMaskColorId)) / 255f) + Color.red(mMaskColor) * (Color.alpha(mMaskColor) / 255f) * (1 - Color.alpha(TESResources.getColor(mImagePressMaskColorId)) / 255f)) / alpha);
                                int green = (int) ((Color.green(TESResources.getColor(mImagePressMaskColorId)) * (Color.alpha(TESResources.getColor(mImagePressMaskColorId)) / 255f) + Color.green(mMaskColor) * (Color.alpha(mMaskColor) / 255f) * (1 - Color.alpha(TESResources.getColor(mImagePressMaskColorId)) / 255f)) / alpha);
                                int blue = (int) ((Color.blue(TESResources.getColor(mImagePressMaskColorId)) * (Color.alpha(TESResources.getColor(mImagePressMaskColorId)) / 255f) + Color.blue(mMaskColor) * (Color.alpha(mMaskColor) / 255f) * (1 - Color.alpha(TESResources.getColor(mImagePressMaskColorId)) / 255f)) / alpha);
                                setColorFilter(Color.argb((int) (alpha * 255), red, green, blue), PorterDuff.Mode.SRC_ATOP);
                            }
                        }

                    } else if (pressAlpha != 255) {
                        super.setAlpha(pressAlpha);
                    }

                } else {
                    // Any other state, including normal, goes back to the plain mask color, which
                    // clears the press tint.
                    if (mMaskColor == Integer.MAX_VALUE) {
                        clearColorFilter();
                    } else {
                        setColorFilter(mMaskColor, PorterDuff.Mode.SRC_ATOP);
                    }
                }
                return super.onStateChange(stateSet);
            }
        };
        if (d != null) {
            mImageStateListDrawable.addState(mNormalState, d);
        }
        if (mMaskColor == Integer.MAX_VALUE) {
            mImageStateListDrawable.clearColorFilter();
        } else {
            mImageStateListDrawable.setColorFilter(mMaskColor, PorterDuff.Mode.SRC_ATOP);
        }
        if (mAttatchedView instanceof QBImageView) {
            ((QBImageView) mAttatchedView).superSetImageDrawable(mImageStateListDrawable);

        }
    }

    /**
     * Stored so that lists built later by recreateStateListDrawable start with this alpha, and
     * applied to the current list at once.
     */
    public void setImageAlpha(int alpha) {
        mImageAlpha = alpha;
        if (mImageStateListDrawable != null) {
            mImageStateListDrawable.setAlpha(alpha);
        }
    }

    public StateListDrawable getImageStateListDrawable() {
        return mImageStateListDrawable;
    }


    /**
     * List type used for resource-based images. It reads the disable alpha and the press mask id
     * from the manager's fields when a state changes, so changes to those fields reach the
     * existing list without a rebuild.
     */
    public class QBImageStateListDrawable extends StateListDrawable {
        int mAlphaBackup = 255;

        @Override
        public void setAlpha(int alpha) {
            super.setAlpha(alpha);
            mAlphaBackup = alpha;
        }

        @Override
        protected boolean onStateChange(int[] stateSet) {
            // Restores the external alpha before a disabled state can lower it. The direct super
            // call leaves mAlphaBackup unchanged.
            super.setAlpha(mAlphaBackup);
            if (stateSet != null && stateSet.length > 0 && StateSet.stateSetMatches(mDisableState, stateSet)) {
                if (mImageDisableAlpha != 255) {
                    super.setAlpha(mImageDisableAlpha);
                }
            } else if (stateSet != null && stateSet.length > 0 && StateSet.stateSetMatches(mPressState, stateSet)) {
                // The press mask applies only when a press mask id is set. With a mask color
                // present, the two colors are combined by the same compositing as in
                // buildNormalDisableDrawables.
                if (!mImagePressMaskColorId.equals(UNDEFINED)) {
                    if (mMaskColor == Integer.MAX_VALUE) {
                        setColorFilter(TESResources.getColor(mImagePressMaskColorId), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        float alpha = 1 - (1 - Color.alpha(mMaskColor) / 255f) * (1 - Color.alpha(TESResources.getColor(mImagePressMaskColorId)) / 255f);
                        int red = (int) ((Color.red(TESResources.getColor(mImagePressMaskColorId)) * (Color.alpha(TESResources.getColor(mImagePressMaskColorId)) / 255f) + Color.red(mMaskColor) * (Color.alpha(mMaskColor) / 255f) * (1 - Color.alpha(TESResources.getColor(mImagePressMaskColorId)) / 255f)) / alpha);
                        int green = (int) ((Color.green(TESResources.getColor(mImagePressMaskColorId)) * (Color.alpha(TESResources.getColor(mImagePressMaskColorId)) / 255f) + Color.green(mMaskColor) * (Color.alpha(mMaskColor) / 255f) * (1 - Color.alpha(TESResources.getColor(mImagePressMaskColorId)) / 255f)) / alpha);
                        int blue = (int) ((Color.blue(TESResources.getColor(mImagePressMaskColorId)) * (Color.alpha(TESResources.getColor(mImagePressMaskColorId)) / 255f) + Color.blue(mMaskColor) * (Color.alpha(mMaskColor) / 255f) * (1 - Color.alpha(TESResources.getColor(mImagePressMaskColorId)) / 255f)) / alpha);
                        setColorFilter(Color.argb((int) (alpha * 255), red, green, blue), PorterDuff.Mode.SRC_ATOP);
                    }
                }

            } else {
                // Leaving the pressed state, or any state other than disabled, resets the filter
                // to the plain mask color, or clears it when the mask is Integer.MAX_VALUE.
                if (mMaskColor == Integer.MAX_VALUE) {
                    clearColorFilter();
                } else {
                    setColorFilter(mMaskColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
            return super.onStateChange(stateSet);
        }
    }
}
