/*
 * Lays out and draws one image and one block of text as two rectangles inside a single view,
 * placed side by side or stacked according to the layout type. Measuring runs first: onMeasure
 * picks measureHorizontal or measureVertical, which call measureImage and measureText for each
 * part that is not GONE and store the sizes in the mImageReal* and mTextReal* fields. onLayout
 * then records each part's rectangle through layoutImage and layoutText, sets mHaveFrame, fits the
 * drawable with configureBounds and runs any pending FrameSetCallback. onDraw reads those
 * rectangles to paint the drawable through mDrawMatrix and the text through a BoringLayout or
 * StaticLayout built by makeSingleLayout. The image and text resource managers supply the state
 * drawable and text colors used when press, selection, skin or mask change.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Selection;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tencent.mtt.miniqb.uifw2.base.resource.IndeeptreeView;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIDeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIGdiMeasure;
import android.support.v4.view.GravityCompat;

/**
 * getQBViewResourceManager is overridden below to return the text manager, so any inherited code
 * that reaches the manager through that method gets mTextViewResourceManager.
 */
public class SimpleImageTextView extends QBView implements
		IndeeptreeView {

	/**
	 * Run by onLayout after every layout pass, once the part rectangles are known;
	 * setNeedTopRightIcon stores one in mCallback when the icon position is asked for before the
	 * first frame.
	 */
	public interface FrameSetCallback {
		void onFrameSet();
	}

	/**
	 * nativeInt minus one indexes sS2FArray, so only FIT_XY through FIT_END (1 to 4) map to a
	 * Matrix.ScaleToFit; MATRIX and the three center types are handled directly in
	 * configureBounds.
	 */
	public enum ScaleType {
		MATRIX(0), FIT_XY(1), FIT_START(2), FIT_CENTER(3), FIT_END(4), CENTER(
				5), CENTER_CROP(6), CENTER_INSIDE(7);

		final int nativeInt;

		private ScaleType(int ni) {
			nativeInt = ni;
		}

	}

	/**
	 * Holds View.VISIBLE, INVISIBLE or GONE for the text part alone: GONE takes no space in
	 * measure and layout, INVISIBLE keeps its space but onDraw skips it.
	 */
	int mTextVisibility = View.VISIBLE;

	int mImageVisibility = View.VISIBLE;

	/**
	 * Scratch rectangles reused by configureBounds as the source and destination of setRectToRect.
	 */
	RectF mTempSrc = new RectF();

	RectF mTempDst = new RectF();

	/**
	 * Text manager; switchSkin takes the text color list from it, and getQBViewResourceManager
	 * returns it.
	 */
	QBTextViewResourceManager mTextViewResourceManager; // textview
														// manager

	QBImageViewResourceManager mImageViewResourceManager; // imageview
															// manager

	public int mOrientation;

	/**
	 * Current text layout; null means it must be rebuilt, which measureText does during measure or
	 * drawText does through assumeLayout. Setters that change font metrics call nullLayouts to
	 * clear it.
	 */
	Layout mLayout;

	TextPaint mTextPaint;

	Paint mHighlightPaint;

	/**
	 * Text colors per drawable state; updateTextColors resolves it into mCurTextColor, which
	 * drawText paints with. It stays null until setTextColor or switchSkin sets it, and
	 * setTextAlpha does nothing before then.
	 */
	ColorStateList mTextColor;

	int mCurTextColor;

	/**
	 * Text height the layout asked for at the last measure whose height mode was not EXACTLY.
	 */
	int mDesiredHeightAtMeasure;

	/**
	 * mText after the transformation method; this, not mText, is what gets measured and laid out.
	 */
	CharSequence mTransformed = "";

	/**
	 * Null turns ellipsizing off; when set, makeSingleLayout builds ellipsized layouts and
	 * measureText stops taking the width from the old layout's lines.
	 */
	TextUtils.TruncateAt mEllipsize;

	/**
	 * Extra pixels added to every line; with mSpacingMul at 1 and this at 0 the font's own line
	 * spacing is used unchanged.
	 */
	private float mSpacingAdd;

	private float mSpacingMul;

	/**
	 * Drawable currently painted; updateDrawable swaps it and registers this view as its callback.
	 */
	Drawable mDrawable;

	/**
	 * Intrinsic size of mDrawable, or -1 when there is none; a width or height of exactly 0 makes
	 * drawImage skip drawing.
	 */
	int mDrawableWidth;

	int mDrawableHeight;

	/**
	 * Reused by configureBounds for every scale type that needs a transform; for MATRIX it is also
	 * the user matrix applied as it is.
	 */
	Matrix mMatrix = new Matrix();

	/**
	 * Null means the drawable's bounds already place it and it is drawn without a transform;
	 * otherwise it refers to mMatrix.
	 */
	Matrix mDrawMatrix;

	/**
	 * Defaults to FIT_CENTER, which configureBounds maps to Matrix.ScaleToFit.CENTER.
	 */
	ScaleType mScaleType = ScaleType.FIT_CENTER;

	/**
	 * Becomes true at the first onLayout; before that configureBounds returns at once and
	 * setNeedTopRightIcon defers its placement to mCallback.
	 */
	boolean mHaveFrame;

	/**
	 * Text width from the last measureText; layout uses it as the width of the text rectangle.
	 */
	int mTextRealWidth;

	int mTextRealHeight;

	/**
	 * Width for single-line text so it never wraps; measureText and assumeLayout write the same
	 * value as a literal.
	 */
	static final int VERY_WIDE = 1048576;

	private static final String TAG = "SimpleImageTextView";

	/**
	 * Values of mOrientation, which setLayoutType derives from the layout type.
	 */
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;

	/**
	 * Layout types: setLayoutType compares against IMAGE_TOP_TEXT_BOTTOM, so the first two give
	 * HORIZONTAL orientation and the last two VERTICAL.
	 */
	public static final int IMAGE_LEFT_TEXT_RIGHT = 0;
	public static final int IMAGE_RIGHT_TEXT_LEFT = 1;
	public static final int IMAGE_TOP_TEXT_BOTTOM = 2;
	public static final int IMAGE_BOTTOM_TEXT_TOP = 3;

	public SimpleImageTextView(Context context) {
		this(context, true);
	}

	/**
	 * Builds the paints and the two resource managers, then sets both parts to WRAP_CONTENT and
	 * the image-left layout. mLayoutType starts at -1, so the setLayoutType call here always takes
	 * effect and sets mOrientation to HORIZONTAL. setWillNotDraw(false) is needed for onDraw to be
	 * called at all.
	 */
	public SimpleImageTextView(Context context, boolean inSkinGroup) {
		super(context, inSkinGroup);
		mQBViewResourceManager.mDulplicatePressToChild = true;
		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.density = context.getResources().getDisplayMetrics().density;
		mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextViewResourceManager = new QBTextViewResourceManager(this,
				inSkinGroup);
		mImageViewResourceManager = new QBImageViewResourceManager(this,
				inSkinGroup);
		setImageViewSize(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setTextViewSize(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutType(IMAGE_LEFT_TEXT_RIGHT);
		mSpacingAdd = 0.0f;
		mSpacingMul = 1.0f;
		setWillNotDraw(false);
	}

	/**
	 * For example IMAGE_BOTTOM_TEXT_TOP (3) is at least 2 and gives VERTICAL, while
	 * IMAGE_RIGHT_TEXT_LEFT (1) gives HORIZONTAL. Setting the same type again does nothing and
	 * requests no layout.
	 */
	public void setLayoutType(int type) {
		if (mLayoutType != type) {
			mLayoutType = type;
			mOrientation = mLayoutType >= IMAGE_TOP_TEXT_BOTTOM ? VERTICAL
					: HORIZONTAL;
			requestLayout();	
		}
	}

	/**
	 * Compares by reference, so passing the same Typeface object does nothing. The layout is
	 * dropped only if one exists, because without one the next measure or draw builds it with the
	 * new font anyway.
	 */
	public void setTypeface(Typeface tf) {
		if (mTextPaint.getTypeface() != tf) {
			mTextPaint.setTypeface(tf);
			if (mLayout != null) {
				nullLayouts();
				requestLayout();
				invalidate();
			}
		}
	}

	/**
	 * A named family wins when Typeface.create returns non-null. Otherwise the index picks SANS,
	 * SERIF or MONOSPACE, and any other index leaves tf null, so setTypeface(tf, style) falls back
	 * to the default face for the style.
	 */
	void setTypefaceFromAttrs(String familyName, int typefaceIndex,
			int styleIndex) {
		Typeface tf = null;
		if (familyName != null) {
			tf = Typeface.create(familyName, styleIndex);
			if (tf != null) {
				setTypeface(tf);
				return;
			}
		}
		switch (typefaceIndex) {
		case SANS:
			tf = Typeface.SANS_SERIF;
			break;

		case SERIF:
			tf = Typeface.SERIF;
			break;

		case MONOSPACE:
			tf = Typeface.MONOSPACE;
			break;
		}

		setTypeface(tf, styleIndex);
	}

	/**
	 * Any bold or italic the chosen face lacks is faked on the paint. Example: style BOLD_ITALIC
	 * on a face whose own style is BOLD gives need = ITALIC, so skew -0.25 is set and fake bold is
	 * cleared. A style of 0 or less clears both fakes.
	 */
	public void setTypeface(Typeface tf, int style) {
		if (style > 0) {
			if (tf == null) {
				tf = Typeface.defaultFromStyle(style);
			} else {
				tf = Typeface.create(tf, style);
			}

			setTypeface(tf);
			// now compute what (if any) algorithmic styling is needed
			int typefaceStyle = tf != null ? tf.getStyle() : 0;
			int need = style & ~typefaceStyle;
			mTextPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
			mTextPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f
					: 0.0f);
		} else {
			mTextPaint.setFakeBoldText(false);
			mTextPaint.setTextSkewX(0.0f);
			setTypeface(tf);
		}
	}

	/**
	 * 设置imageview的margin
	 */
	public void setImageMargins(int left, int top, int right, int bottom) {
		mImageMarginLeft = left;
		mImageMarginRight = right;
		mImageMarginBottom = bottom;
		mImageMarginTop = top;
		// Margins enter both the measure sums and the layout offsets, so a new measure and layout
		// pass is requested.
		requestLayout();
	}

	/**
	 * 设置textview的margin
	 */
	public void setTextMargins(int left, int top, int right, int bottom) {
		mTextMarginLeft = left;
		mTextMarginRight = right;
		mTextMarginBottom = bottom;
		mTextMarginTop = top;
		requestLayout();
	}

	/**
	 * get the margin of the imageview
	 */
	public void getImageMargins(Rect outRect) {
		outRect.left = mImageMarginLeft;
		outRect.right = mImageMarginRight;
		outRect.top = mImageMarginTop;
		outRect.bottom = mImageMarginBottom;
	}

	/**
	 * get the margin of the textview
	 */
	public void getTextMargins(Rect outRect) {
		outRect.left = mTextMarginLeft;
		outRect.right = mTextMarginRight;
		outRect.top = mTextMarginTop;
		outRect.bottom = mTextMarginBottom;
	}

	/**
	 * imageview的缩放类型
	 */
	public void setImageScaleType(ScaleType scaleType) {
		if (scaleType == null) {
			throw new NullPointerException();
		}

		if (mScaleType != scaleType) {
			mScaleType = scaleType;

			// Drawing cache is turned off only while the scale type is CENTER.
			setWillNotCacheDrawing(mScaleType == ScaleType.CENTER);

			// The matrix itself is rebuilt by configureBounds in the next onLayout, not here.
			requestLayout();
			invalidate();
		}
	}

	/**
	 * 设置image在布局中(长方形)的相对位置
	 * 
	 * @para gravity, Gravity.CENTER_HORIZONTAL (center_vertical)
	 */
	public void setImageViewGravity(int gravity) {
		// Overrides the minor axis of mGravity for the image only; layout reads it through
		// mImageViewGravity.
		mImageViewGravity = gravity;
		requestLayout();
	}

	/**
	 * 设置text在布局中(长方形)的相对位置
	 * 
	 * @para gravity, Gravity.CENTER_HORIZONTAL (center_vertical)
	 * 
	 */
	public void setTextViewGravity(int gravity) {
		mTextViewGravity = gravity;
		requestLayout();
	}

	/**
	 * Works on the flags bitwise: GONE (8) and INVISIBLE (4) are single bits. A changed GONE bit
	 * alters the space taken and needs requestLayout; becoming VISIBLE or toggling INVISIBLE only
	 * needs a redraw. Example: VISIBLE to GONE gives changed = 8, so invalidate is skipped and
	 * requestLayout runs.
	 */
	void changeVisibility(int newflags, int oldflags) {
		int changed = newflags ^ oldflags;

		if (changed != 0) {
			if (newflags == View.VISIBLE || (changed & View.INVISIBLE) != 0) {
				/*
				 * Redraw immediately to reflect the visibility change.
				 */
				invalidate();
			}
			if ((changed & View.GONE) != 0) {
				requestLayout();
			}
		}
	}

	/**
	 * 设置image view的大小
	 */
	public void setImageViewSize(int w, int h) {
		mImageWidth = w;
		mImageHeight = h;
		requestLayout();
	}

	/**
	 * 设置text view的大小
	 */
	public void setTextViewSize(int w, int h) {
		mTextHeight = h;
		mTextWidth = w;
		requestLayout();
	}

	/**
	 * Changes only the image part; the view's own visibility stays as it is.
	 */
	public void setImageVisibility(int visibility) {
		int old = mImageVisibility;
		mImageVisibility = visibility;
		changeVisibility(mImageVisibility, old);
	}

	public void setTextVisisbility(int visibility) {
		int old = mTextVisibility;
		mTextVisibility = visibility;
		changeVisibility(mTextVisibility, old);
	}

	/**
	 * 禁用MASK
	 */
	@Override
	protected void disableMask() {
		mImageViewResourceManager.setMaskColor(Integer.MAX_VALUE);
		mTextViewResourceManager.setMaskColor(Integer.MAX_VALUE);
		super.disableMask();
	}

	@Override
	public void invalidateDrawable(Drawable dr) {
		// mDrawable has this view as its callback (see updateDrawable), so its redraw requests
		// repaint the whole view; other drawables go to the inherited handler.
		if (dr == mDrawable) {
			invalidate();
		} else {
			super.invalidateDrawable(dr);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (mTextColor != null && mTextColor.isStateful())
			updateTextColors();

		Drawable d = mDrawable;
		if (d != null && d.isStateful()) {
			d.setState(getDrawableState());
			invalidate();
		}
	}

	/**
	 * 使能MASK
	 */
	@Override
	protected void enableMask(int maskColor) {
		// Both part managers get the same mask color before the inherited handling runs, so image
		// and text follow the view's mask together.
		mImageViewResourceManager.setMaskColor(maskColor);
		mTextViewResourceManager.setMaskColor(maskColor);
		super.enableMask(maskColor);
	}

	@Override
	public QBViewResourceManager getQBViewResourceManager() {
		// Returns the text manager in place of the inherited one.
		return mTextViewResourceManager;
	}

	/**
	 * Updates the matrix...
	 */
	void configureBounds() {
		// Needs both a drawable and a finished layout, because it reads mImageRealWidth and
		// mImageRealHeight. A drawable without intrinsic size, or FIT_XY, is stretched through its
		// bounds with no matrix; otherwise it keeps its intrinsic bounds and mDrawMatrix maps it
		// into the image box.
		if (mDrawable == null || !mHaveFrame) {
			return;
		}

		int dwidth = mDrawableWidth;
		int dheight = mDrawableHeight;

		int vwidth = mImageRealWidth;
		int vheight = mImageRealHeight;

		// True when on each axis the intrinsic size is unknown (negative) or equals the box size.
		boolean fits = (dwidth < 0 || vwidth == dwidth)
				&& (dheight < 0 || vheight == dheight);

		if (dwidth <= 0 || dheight <= 0 || ScaleType.FIT_XY == mScaleType) {
			mDrawable.setBounds(0, 0, vwidth, vheight);
			mDrawMatrix = null;
		} else {
			// We need to do the scaling ourself, so have the drawable
			// use its native size.
			mDrawable.setBounds(0, 0, dwidth, dheight);

			if (ScaleType.MATRIX == mScaleType) {
				// Use the specified matrix as-is.
				if (mMatrix.isIdentity()) {
					mDrawMatrix = null;
				} else {
					mDrawMatrix = mMatrix;
				}
			} else if (fits) {
				// The bitmap fits exactly, no transform needed.
				mDrawMatrix = null;
			} else if (ScaleType.CENTER == mScaleType) {
				// Center bitmap in view, no scaling.
				mDrawMatrix = mMatrix;
				// Centers without scaling, rounded by adding 0.5 and truncating. Example: a 100x50
				// drawable in a 60x60 box gives (int)(-19.5) = -19 and (int)(5.5) = 5, so the
				// translate is (-19, 5) and drawImage's clip cuts the overflow.
				mDrawMatrix.setTranslate((int) ((vwidth - dwidth) * 0.5f + 0.5f),
						(int) ((vheight - dheight) * 0.5f + 0.5f));
			} else if (ScaleType.CENTER_CROP == mScaleType) {
				mDrawMatrix = mMatrix;

				float scale;
				float dx = 0, dy = 0;

				// Scales by the larger ratio so the box is covered. Example: 200x100 in a 50x50
				// box: 200*50 > 50*100, so scale = 50/100 = 0.5 and dx = (50 - 100) * 0.5 = -25,
				// translated by (int)(-24.5) = -24.
				if (dwidth * vheight > vwidth * dheight) {
					scale = (float) vheight / (float) dheight;
					dx = (vwidth - dwidth * scale) * 0.5f;
				} else {
					scale = (float) vwidth / (float) dwidth;
					dy = (vheight - dheight * scale) * 0.5f;
				}

				mDrawMatrix.setScale(scale, scale);
				mDrawMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
			} else if (ScaleType.CENTER_INSIDE == mScaleType) {
				mDrawMatrix = mMatrix;
				float scale;
				float dx;
				float dy;

				// Only ever shrinks: a drawable that already fits keeps scale 1. Example: 200x100
				// in a 100x100 box gives scale min(0.5, 1.0) = 0.5, a 100x50 image, dx =
				// (int)(0.5) = 0 and dy = (int)(25.5) = 25.
				if (dwidth <= vwidth && dheight <= vheight) {
					scale = 1.0f;
				} else {
					scale = Math.min((float) vwidth / (float) dwidth,
							(float) vheight / (float) dheight);
				}

				dx = (int) ((vwidth - dwidth * scale) * 0.5f + 0.5f);
				dy = (int) ((vheight - dheight * scale) * 0.5f + 0.5f);

				mDrawMatrix.setScale(scale, scale);
				mDrawMatrix.postTranslate(dx, dy);
			} else {
				// Generate the required transform.
				mTempSrc.set(0, 0, dwidth, dheight);
				mTempDst.set(0, 0, vwidth, vheight);

				mDrawMatrix = mMatrix;
				mDrawMatrix.setRectToRect(mTempSrc, mTempDst,
						scaleTypeToScaleToFit(mScaleType));
			}
		}
	}

	/**
	 * Maps by nativeInt - 1: FIT_XY (1) to FILL, FIT_START (2) to START, FIT_CENTER (3) to CENTER,
	 * FIT_END (4) to END. It is valid only for those four types.
	 */
	static Matrix.ScaleToFit scaleTypeToScaleToFit(ScaleType st) {
		return sS2FArray[st.nativeInt - 1];
	}

	static final Matrix.ScaleToFit[] sS2FArray = { Matrix.ScaleToFit.FILL,
			Matrix.ScaleToFit.START, Matrix.ScaleToFit.CENTER, Matrix.ScaleToFit.END, };

	public void setImageAlpha(int alpha) {
		mImageViewResourceManager.setImageAlpha(alpha);
	}

	public void setImageBitmap(Bitmap bm) {
		// The manager's state-list drawable, not the bitmap itself, becomes mDrawable;
		// superSetImageDrawable relayouts only if the intrinsic size changed.
		mImageViewResourceManager.setImageBitmap(bm);
		superSetImageDrawable(mImageViewResourceManager.getImageStateListDrawable());
	}

	public void setImageDrawable(Drawable drawable) {
		mImageViewResourceManager.setImageDrawable(drawable);
		superSetImageDrawable(mImageViewResourceManager.getImageStateListDrawable());
	}

	public void setImageMaskColorId(String colorId) {
		mImageViewResourceManager.setImageMaskColorId(colorId);
	}

	public void setImageNormalDisableDrawables(Drawable normal, int alpha) {
		// The manager builds normal and disabled drawables from one source, and its resulting
		// state-list drawable is installed as with setImageDrawable.
		mImageViewResourceManager.buildNormalDisableDrawables(normal, -1, alpha);
		superSetImageDrawable(mImageViewResourceManager.getImageStateListDrawable());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	@Override
	public void setSelected(boolean selected) {
		// Both managers are updated before the image state drawable is installed again; installing
		// does nothing when the manager hands back the same drawable object.
		if (mImageViewResourceManager != null)
			mImageViewResourceManager.setPressedAndSelected(selected);
		if (mTextViewResourceManager != null)
			mTextViewResourceManager.setPressedAndSelected(selected);
		this.superSetImageDrawable(mImageViewResourceManager
				.getImageStateListDrawable());
		super.setSelected(selected);
	}

	@Override
	public void setNeedtopRightIcon(boolean need, String text, int margintop, int marginright,
			int imageViewGravity, byte type) {
		// After the inherited setup, custom icon ids and text size saved while no icon helper
		// existed are applied to the new helper; a size of -1 means none was saved. mLastNeed and
		// mLastText then let setNeedTopRightIcon skip repeated requests.
		super.setNeedtopRightIcon(need, text, margintop, marginright,
				imageViewGravity, type);
		if (mQBViewResourceManager.mUpdateIconHelper != null) {
			if (!TextUtils.isEmpty(mUpdateCustomIconId)
					|| !TextUtils.isEmpty(mUpdateCustomPressIconId)) {
				mQBViewResourceManager.mUpdateIconHelper.setTopRightIconWithText(
						mUpdateCustomIconId, mUpdateCustomPressIconId);
			}
			if (mUpdateCustomIconTextSize != -1) {
				mQBViewResourceManager.mUpdateIconHelper
						.setTopRightIconTextSize(mUpdateCustomIconTextSize);
			}
		}

		mLastNeed = need;
		mLastText = text;
	}

	/**
	 * Applies at once when the helper exists; otherwise the ids are kept for the next
	 * setNeedtopRightIcon call.
	 */
	public void setTopRightCustomIconId(String iconId, String pressIconId) {
		if (mQBViewResourceManager.mUpdateIconHelper != null) {
			mQBViewResourceManager.mUpdateIconHelper.setTopRightIconWithText(iconId,
					pressIconId);
		} else {
			mUpdateCustomPressIconId = pressIconId;
			mUpdateCustomIconId = iconId;
		}
	}

	/**
	 * Same deferral as setTopRightCustomIconId, for the badge text size.
	 */
	public void setTopRightCustomTextSize(int size) {
		if (mQBViewResourceManager.mUpdateIconHelper != null) {
			mQBViewResourceManager.mUpdateIconHelper.setTopRightIconTextSize(size);
		} else {
			mUpdateCustomIconTextSize = size;
		}
	}

	/**
	 * Last text and need flag passed to setNeedtopRightIcon, compared by setNeedTopRightIcon to
	 * ignore repeats.
	 */
	String mLastText;

	boolean mLastNeed;

	/**
	 * Measures the badge text so setNeedTopRightIcon can size the icon; mTopRightIconSize receives
	 * the width and height.
	 */
	UIGdiMeasure mTopRightIconGM = new UIGdiMeasure();

	QBUISize mTopRightIconSize = new QBUISize();

	/**
	 * -1 means no custom badge text size was saved.
	 */
	private int mUpdateCustomIconTextSize = -1;

	private String mUpdateCustomIconId;

	private String mUpdateCustomPressIconId;

	/**
	 * Shows or hides the top right icon; if the view has not been laid out
	 * yet, the placement is deferred until the frame is set.
	 */
	public void setNeedTopRightIcon(final boolean need, final String text,
			final byte type) {
		if (mLastNeed != need || !TextUtils.equals(text, mLastText)) {
			if (need) {
				boolean hastext = !TextUtils.isEmpty(text);
				int iconw, iconh;
				if (hastext) {
					mTopRightIconGM
							.setFontSize(UIResourceDimen.dimen.uifw_textsize_10);
					mTopRightIconGM.getStringWidthHeight(text, mTopRightIconSize);
					// sizeIntrinsic is twice the with-text dimen, so halving it gives that dimen
					// back. Example: dimen 16 and text width 40 give sizeIntrinsic 32; 40 is not
					// below 16, so iconw = 8 + 20 = 28 and iconh = 16. Text narrower than 16 would
					// get iconw 16.
					int sizeIntrinsic = UIResourceDimen.dimen.uifw_updateicon_size_withtext * 2;
					if (mTopRightIconSize.mWidth < sizeIntrinsic / 2) {
						iconw = sizeIntrinsic / 2;
					} else {
						iconw = sizeIntrinsic / 4 + mTopRightIconSize.mWidth / 2;
					}
					iconh = sizeIntrinsic / 2;
				} else {
					iconh = iconw = UIResourceDimen.dimen.uifw_updateicon_size;
				}
				if (mImageVisibility == View.VISIBLE) {
					int margin = hastext ? UIResourceDimen.dimen.uifw_updateicon_text_margin
							: UIResourceDimen.dimen.uifw_updateicon_margin;
					if (mHaveFrame) {
						// A part whose declared width or height is 0 gets no icon.
						if (mImageWidth != 0 && mImageHeight != 0) {
							// Right margin is the gap from the image's right edge to the view's
							// right edge plus the margin dimen; top margin sits two icon heights
							// above the image top plus that dimen. Example: width 100, image right
							// 80, margin 4, image top 10, iconh 16 give marginright 24 and
							// margintop -18.
							int marginright = getWidth() - mImageRealRight + margin;
							int margintop = mImageRealTop + margin - iconh * 2;
							setNeedtopRightIcon(need, text, margintop, marginright, 1,
									type);
						}
					} else {
						final int iconH = iconh;
						final int iconW = type;
						final int imageMargin = margin;
						mCallback = new FrameSetCallback() {
							@Override
							public void onFrameSet() {
								if (mImageWidth != 0 && mImageHeight != 0) {
									int marginright = getWidth() - mImageRealRight
											+ imageMargin;
									int margintop = mImageRealTop + imageMargin - iconH
											* 2;
									setNeedtopRightIcon(need, text, margintop,
											marginright, 1, (byte) iconW);
								}
							}
						};
					}
				} else if (mTextVisibility == View.VISIBLE) {
					if (mHaveFrame) {
						if (mTextWidth != 0 && mTextHeight != 0) {
							// For text the icon is pushed one icon width left of the text's right
							// edge gap and one icon height above the text top.
							int marginright = getWidth() - mTextRealRight + iconw;
							int margintop = mTextRealTop - iconh;
							setNeedtopRightIcon(need, text, margintop, marginright, 1,
									type);
						}
					} else {
						final int iconH = iconh;
						final int iconW = iconw;
						mCallback = new FrameSetCallback() {
							@Override
							public void onFrameSet() {
								if (mTextWidth != 0 && mTextHeight != 0) {
									int marginright = getWidth() - mTextRealRight + iconW;
									int margintop = mTextRealTop - iconH;
									setNeedtopRightIcon(need, text, margintop,
											marginright, 1, type);
								}
							}
						};
					}
				} else {
					// Neither part visible: the icon size itself becomes the margin from the
					// view's corner.
					if (mHaveFrame) {
						if (getWidth() != 0 && getHeight() != 0) {
							int marginright = iconw;
							int margintop = iconh;
							setNeedtopRightIcon(need, text, margintop, marginright, 1,
									type);
						}
					} else {
						final int iconH = iconh;
						final int iconW = iconw;
						mCallback = new FrameSetCallback() {
							@Override
							public void onFrameSet() {
								if (getWidth() != 0 && getHeight() != 0) {
									int marginright = iconW;
									int margintop = iconH;
									setNeedtopRightIcon(need, text, margintop,
											marginright, 1, type);
								}
							}
						};
					}
				}
			} else {
				// Hiding also clears a pending placement so a later layout cannot show the icon
				// again.
				super.setNeedTopRightIcon(false, text);
				mCallback = null;
			}
		}
	}
	
	@Override 
	public void setNeedTopRightIcon(boolean need, String text) {
		// Uses type 1 for every request made through the two-argument form.
		setNeedTopRightIcon(need, text, (byte) 1);
	}

	@Override
	public void setPressed(boolean pressed) {
		// Same sequence as setSelected, for the pressed flag.
		if (mImageViewResourceManager != null)
			mImageViewResourceManager.setPressedAndSelected(pressed);
		if (mTextViewResourceManager != null)
			mTextViewResourceManager.setPressedAndSelected(pressed);

		this.superSetImageDrawable(mImageViewResourceManager
				.getImageStateListDrawable());
		super.setPressed(pressed);
	}

	/**
	 * 修改图片大小
	 */
	@Deprecated
	public void setImageSize(int w, int h) {
		// Changes the manager's image size and rebuilds what it holds: standard resources are
		// rebuilt, and a stored bitmap or drawable is passed back through setImageBitmap or
		// setImageDrawable, before the final state drawable is installed.
		mImageViewResourceManager.mImageWidth = w;
		mImageViewResourceManager.mImageHeight = h;
		// 修改所有的资源Drawable
		if (mImageViewResourceManager.hasStandardImage())
			mImageViewResourceManager.buildImageStateListDrawable();

		if (mImageViewResourceManager.mImageBitmap != null)
			mImageViewResourceManager
					.setImageBitmap(mImageViewResourceManager.mImageBitmap);
		if (mImageViewResourceManager.mImageDrawable != null)
			mImageViewResourceManager
					.setImageDrawable(mImageViewResourceManager.mImageDrawable);
		superSetImageDrawable(mImageViewResourceManager.getImageStateListDrawable());
	}

	/**
	 * 设置文本透明度
	 */
	public void setTextAlpha(int alpha) {
		// Replaces the alpha of every state's color in the list; before any text color is set
		// nothing happens.
		if (mTextColor != null) {
			mTextColor = mTextColor.withAlpha(alpha);
			updateTextColors();
		}
	}

	/**
	 * 设置文本大小
	 */
	public void setTextSize(float size) {
		// The size goes straight to the paint in pixels. The layout is dropped only when one
		// exists and the size really changed; the final invalidate runs in either case.
		if (size != mTextPaint.getTextSize()) {
			mTextPaint.setTextSize(size);

			if (mLayout != null) {
				nullLayouts();
				requestLayout();
				invalidate();
			}
		}
		invalidate();
	}

	public void superSetImageDrawable(Drawable drawable) {
		// Same object does nothing. Relayout is requested only when the intrinsic size differs, so
		// swapping a 24x24 icon for another 24x24 icon only redraws.
		if (mDrawable != drawable) {
			int oldWidth = mDrawableWidth;
			int oldHeight = mDrawableHeight;

			updateDrawable(drawable);

			if (oldWidth != mDrawableWidth || oldHeight != mDrawableHeight) {
				requestLayout();
			}
			invalidate();
		}
	}

	@Override
	public void switchSkin() {
		// Text colors and the image drawable are rebuilt only when their manager reports standard
		// resources; the inherited skin handling runs last.
		if (mTextViewResourceManager.hasStandardImage()) {
			mTextViewResourceManager.buildTextColorStateList();
			mTextColor = mTextViewResourceManager.getTextColor();
			updateTextColors();
		}

		if (mImageViewResourceManager.hasStandardImage()) {
			mImageViewResourceManager.buildImageStateListDrawable();
			superSetImageDrawable(mImageViewResourceManager.getImageStateListDrawable());
		}

		super.switchSkin();
	}

	void updateDrawable(Drawable d) {
		// The old drawable's callback and scheduled actions are detached first, so a replaced
		// drawable can no longer redraw or animate this view. A null drawable sets both intrinsic
		// sizes to -1, which configureBounds and measureImage treat as having no size.
		if (mDrawable != null) {
			mDrawable.setCallback(null);

			unscheduleDrawable(mDrawable);
		}

		mDrawable = d;

		if (d != null) {
			d.setCallback(this);
			if (d.isStateful()) {
				d.setState(getDrawableState());
			}
			mDrawableWidth = d.getIntrinsicWidth();
			mDrawableHeight = d.getIntrinsicHeight();
			configureBounds();
		} else {
			mDrawableHeight = mDrawableWidth = -1;
		}
	}

	/**
	 * Needs mTextColor to be set. The color is looked up for the current drawable state,
	 * transparent 0 when no entry matches, and the view is redrawn only when it differs from
	 * mCurTextColor.
	 */
	void updateTextColors() {
		boolean inval = false;
		int color = mTextColor
				.getColorForState(getDrawableState(), 0x00000000);
		if (color != mCurTextColor) {
			mCurTextColor = color;
			inval = true;
		}
		if (inval) {
			// Text needs to be redrawn with the new color
			invalidate();
		}
	}

	/**
	 * Uses a prebuilt text layout; while it is set, measuring takes its width
	 * as the text width.
	 */
	public void setText(Layout layout) {
		// mLayoutValid is only ever set, never cleared; while it is true and a layout exists,
		// measureText takes that layout's width and builds nothing.
		mLayout = layout;
		if (mLayout != null) {
			mLayoutValid = true;
		}
	}

	/**
	 * Sets the text to display, applying the current transformation method.
	 * A null text is treated as empty.
	 */
	public void setText(String text) {
		// Without an existing layout nothing more is done, since measureText or drawText build
		// one; with one, checkForRelayout chooses between a redraw and a new measure.
		if (text == null) {
			text = "";
		}
		mText = text;

		if (mTransformation == null) {
			mTransformed = text;
		} else {
			mTransformed = mTransformation.getTransformation(text, this);
		}

		if (mLayout != null) {
			checkForRelayout();
		}
	}

	public int getTextBaseLine() {
		// Bottom edge of the text rectangle from the last layout, not the font's baseline.
		return mTextRealBottom;
	}

	void checkForRelayout() {
		// If we have a fixed width, we can just swap in a new text layout
		// if the text height stays the same or if the view height is fixed.

		if (mTextWidth != ViewGroup.LayoutParams.WRAP_CONTENT) {
			int oldht = mLayout.getHeight();
			int want = mLayout.getWidth();

			/*
			 * No need to bring the text into view, since the size is not
			 * changing (unless we do the requestLayout(), in which case it will
			 * happen at measure).
			 */
			makeNewLayout(want, UNKNOWN_BORING, mTextRealRight - mTextRealLeft);

			if (mTextHeight != ViewGroup.LayoutParams.WRAP_CONTENT
					&& mTextHeight != ViewGroup.LayoutParams.MATCH_PARENT) {
				invalidate();
				return;
			}

			if (mLayout.getHeight() == oldht) {
				invalidate();
				return;
			}

			/*
			 * We lose: the height has changed and we have a WRAP_CONTENT:
			 * change the height and invalidate to make sure it all gets
			 * redrawn.
			 */
			requestLayout();
			invalidate();
		} else {
			/*
			 * Dang, we can't keep the constraints with WRAP_CONTENT, so we'll
			 * have to do a full layout, both to update the size of the layout
			 * in the View, and to make sure that the scroll is still OK.
			 */
			nullLayouts();
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Causes the TextView to invalidate the layout its text is displayed with,
	 * so that it remeasures the current text on the next layout pass.
	 * 
	 */
	void nullLayouts() {
		if (mLayout instanceof BoringLayout && mSavedLayout == null)
			mSavedLayout = (BoringLayout) mLayout;

		mLayout = null;
		mBoring = null;
	}

	/**
	 * Sets the text alignment.
	 */
	public void setTextGravity(int gravity) {
		// Horizontal bits choose the layout alignment and vertical bits the offset in drawText.
		// Only TOP and BOTTOM are tested vertically, so a vertical part of 0 is treated as
		// centered.
		mTextGravity = gravity;
		requestLayout();
	}

	Layout.Alignment getLayoutAlignment() {
		Layout.Alignment alignment;
		// The relative mask keeps START and END, which carry the relative bit, apart from LEFT and
		// RIGHT; any other value falls back to ALIGN_NORMAL.
		switch (mTextGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
		case Gravity.CENTER_HORIZONTAL:
			alignment = Layout.Alignment.ALIGN_CENTER;
			break;
		case Gravity.RIGHT:
			alignment = Layout.Alignment.ALIGN_RIGHT;
			break;
		case Gravity.LEFT:
			alignment = Layout.Alignment.ALIGN_LEFT;
			break;
		case Gravity.START:
			alignment = Layout.Alignment.ALIGN_NORMAL;
			break;
		case Gravity.END:
			alignment = Layout.Alignment.ALIGN_OPPOSITE;
			break;
		default:
			alignment = Layout.Alignment.ALIGN_NORMAL;
		}
		return alignment;
	}

	/**
	 * Sets the single line flag.
	 * 
	 */
	public void setTextSingleLine(boolean singleline) {
		// Only records the flag, which decides in onCreateDrawableState whether state_multiline is
		// added; unlike setSingleLine it changes neither the line cap nor the transformation.
		mSingleLine = singleline;
		requestLayout();
		invalidate();
	}

	public void setEllipsize(TextUtils.TruncateAt where) {
		mEllipsize = where;
		if (mLayout != null) {
			nullLayouts();
			requestLayout();
			invalidate();
		}
	}

	public void setSingleLine(boolean singleLine) {
		applySingleLine(singleLine);
	}

	protected void makeNewLayout(int wantWidth, BoringLayout.Metrics boring,
			int ellipsisWidth) {
		// Negative widths are clamped to 0 before building.
		if (wantWidth < 0) {
			wantWidth = 0;
		}

		Layout.Alignment alignment = getLayoutAlignment();
		final boolean shouldEllipsize = mEllipsize != null;
		TextUtils.TruncateAt effectiveEllipsize = mEllipsize;

		// The last argument compares effectiveEllipsize with mEllipsize, which were just set
		// equal, so a saved BoringLayout may be reused.
		mLayout = makeSingleLayout(wantWidth, boring, ellipsisWidth, alignment,
				shouldEllipsize, effectiveEllipsize,
				effectiveEllipsize == mEllipsize);
	}

	void applySingleLine(boolean singleLine) {
		mSingleLine = singleLine;
		// Single line caps lines at 1 and installs the single-line transformation; turning it off
		// removes the cap and the transformation. mTransformed is only recomputed in setText, so
		// the change affects text set afterwards.
		if (singleLine) {
			setLines(1);
			setTransformationMethod(SingleLineTransformationMethod.getInstance());
		} else {
			setMaxLines(Integer.MAX_VALUE);
			setTransformationMethod(null);
		}
	}

	/**
	 * Values of typefaceIndex accepted by setTypefaceFromAttrs.
	 */
	static final int MONOSPACE = 3;

	static final int SERIF = 2;

	static final int SANS = 1;

	/**
	 * Merged into the drawable state when mSingleLine is false.
	 */
	static final int[] MULTILINE_STATE_SET = { android.R.attr.state_multiline };

	void setTransformationMethod(TransformationMethod method) {
		mTransformation = method;
	}

	/**
	 * Sets the maximum number of lines.
	 * 
	 */
	public void setMaxLines(int maxlines) {
		// The cap is read by getDesiredHeight, the ellipsizing StaticLayout and the extended
		// paddings; a value of 1 also makes measureText and assumeLayout lay out on a very wide
		// line.
		mMaximum = maxlines;
		requestLayout();
		invalidate();
	}

	/**
	 * Set spacing between lines of text. This value is added to the natural
	 * line spacing of the font in use.
	 * 
	 */
	public void setLineSpacing(float add, float mult) {
		// A rebuild is needed only when a value changes and a layout exists.
		if (mSpacingAdd != add || mSpacingMul != mult) {
			mSpacingAdd = add;
			mSpacingMul = mult;

			if (mLayout != null) {
				nullLayouts();
				requestLayout();
				invalidate();
			}
		}
	}


	/**
	 * Sets the number of lines to display.
	 * 
	 */
	public void setLines(int lines) {
		// Sets only the cap, exactly as setMaxLines does; no minimum line count is enforced.
		mMaximum = lines;
		requestLayout();
		invalidate();
	}

	Layout makeSingleLayout(int wantWidth, BoringLayout.Metrics boring,
			int ellipsisWidth, Layout.Alignment alignment, boolean shouldEllipsize,
			TextUtils.TruncateAt effectiveEllipsize, boolean useSaved) {
		Layout result = null;
		// UNKNOWN_BORING means the text has not been checked yet, so isBoring runs here; a null
		// argument means it is already known not to be boring and skips straight to StaticLayout.
		if (boring == UNKNOWN_BORING) {
			boring = BoringLayout.isBoring(mTransformed, mTextPaint,
					TextDirectionHeuristics.FIRSTSTRONG_LTR, mBoring);
			if (boring != null) {
				mBoring = boring;
			}
		}

		// Boring text that fits both widths uses a plain BoringLayout. Boring text wider than the
		// ellipsis width but within wantWidth gets an ellipsized BoringLayout. Example: width 120,
		// wantWidth 1048576, ellipsisWidth 100, END: the first test fails (120 > 100), the second
		// passes. Anything else uses StaticLayout, ellipsized with line cap mMaximum when
		// mEllipsize is set.
		if (boring != null) {
			if (boring.width <= wantWidth
					&& (effectiveEllipsize == null || boring.width <= ellipsisWidth)) {
				if (useSaved && mSavedLayout != null) {
					result = mSavedLayout
							.replaceOrMake(mTransformed, mTextPaint,
									wantWidth, alignment, mSpacingMul,
									mSpacingAdd, boring, false);
				} else {
					result = BoringLayout.make(mTransformed, mTextPaint,
							wantWidth, alignment, mSpacingMul, mSpacingAdd,
							boring, false);
				}

				// The saved layout now refers to the plain BoringLayout just made; the ellipsized
				// branch below leaves it unchanged.
				if (useSaved) {
					mSavedLayout = (BoringLayout) result;
				}
			} else if (shouldEllipsize && boring.width <= wantWidth) {
				if (useSaved && mSavedLayout != null) {
					result = mSavedLayout
							.replaceOrMake(mTransformed, mTextPaint,
									wantWidth, alignment, mSpacingMul,
									mSpacingAdd, boring, false,
									effectiveEllipsize, ellipsisWidth);
				} else {
					result = BoringLayout.make(mTransformed, mTextPaint,
							wantWidth, alignment, mSpacingMul, mSpacingAdd,
							boring, false, effectiveEllipsize,
							ellipsisWidth);
				}
			} else if (shouldEllipsize) {
				result = new StaticLayout(mTransformed, 0,
						mTransformed.length(), mTextPaint, wantWidth,
						alignment, TextDirectionHeuristics.FIRSTSTRONG_LTR,
						mSpacingMul, mSpacingAdd, false,
						effectiveEllipsize, ellipsisWidth, mMaximum);
			} else {
				result = new StaticLayout(mTransformed, mTextPaint,
						wantWidth, alignment,
						mSpacingMul, mSpacingAdd, false);
			}
		} else if (shouldEllipsize) {
			result = new StaticLayout(mTransformed, 0,
					mTransformed.length(), mTextPaint, wantWidth,
					alignment, TextDirectionHeuristics.FIRSTSTRONG_LTR,
					mSpacingMul, mSpacingAdd, false, effectiveEllipsize,
					ellipsisWidth, mMaximum);
		} else {
			result = new StaticLayout(mTransformed, mTextPaint, wantWidth,
					alignment,
					mSpacingMul, mSpacingAdd, false);
		}
		return result;
	}

	static int desired(Layout layout) {
		int n = layout.getLineCount();
		CharSequence text = layout.getText();
		float max = 0;

		// if any line was wrapped, we can't use it.
		// but it's ok for the last line not to have a newline

		for (int i = 0; i < n - 1; i++) {
			if (text.charAt(layout.getLineEnd(i) - 1) != '\n')
				return -1;
		}

		for (int i = 0; i < n; i++) {
			max = Math.max(max, layout.getLineWidth(i));
		}

		return (int) FloatMath.ceil(max);
	}

	int getDesiredHeight() {
		return getDesiredHeight(mLayout, true);
	}

	/**
	 * Height of all lines, or of only the first mMaximum lines when cap is set and there are more;
	 * never below the suggested minimum height. A null layout gives 0 without that minimum.
	 */
	int getDesiredHeight(Layout layout, boolean cap) {
		if (layout == null) {
			return 0;
		}
		int linecount = layout.getLineCount();

		int desired = layout.getLineTop(linecount);

		if (cap) {
			if ((linecount > mMaximum)) {
				desired = layout.getLineTop(mMaximum);
				linecount = mMaximum;
			}
		}

		return Math.max(desired, getSuggestedMinimumHeight());
	}

	/**
	 * Metrics from the last isBoring call in measureText: UNKNOWN_BORING until then, null once the
	 * text is found not boring.
	 */
	BoringLayout.Metrics boring = UNKNOWN_BORING;

	BoringLayout.Metrics hintBoring = UNKNOWN_BORING;

	/**
	 * Sentinel compared by reference, meaning boring-ness is not yet known; its contents are never
	 * used as real metrics.
	 */
	static final BoringLayout.Metrics UNKNOWN_BORING = new BoringLayout.Metrics();

	/** 文本 */
	String mText = "";

	/** 最大行数 */
	int mMaximum = Integer.MAX_VALUE;

	/**
	 * Measures the text part and builds its layout when needed.
	 */
	void measureText(int widthMeasureSpec, int heightMeasureSpec) {
		int width;
		int height;
		int want = -1;
		boolean fromexisting = false;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// A valid prebuilt layout gives the width directly and nothing is built. Otherwise the
		// width comes from the spec when EXACTLY, else from the old layout's widest unwrapped
		// line, the boring metrics, or the text's full desired width, capped by AT_MOST.
		if (mLayoutValid && mLayout != null) {
			mTextRealWidth = mLayout.getWidth();
		} else {
			if (widthMode == MeasureSpec.EXACTLY) {
				// Parent has told us how big to be. So be it.
				width = widthSize;
			} else {
				// The old layout's line widths are reused only when it was not ellipsized.
				if (mLayout != null && mEllipsize == null) {
					want = desired(mLayout);
				}

				if (want < 0) {
					boring = BoringLayout.isBoring(mTransformed, mTextPaint,
							TextDirectionHeuristics.FIRSTSTRONG_LTR, mBoring);
					if (boring != null) {
						mBoring = boring;
					}
				} else {
					fromexisting = true;
				}

				// Text that is not boring, or never checked, uses the computed desired width;
				// boring text uses its metrics width.
				if (boring == null || boring == UNKNOWN_BORING) {
					if (want < 0) {
						want = (int) FloatMath.ceil(Layout.getDesiredWidth(mTransformed,
								mTextPaint));
					}
					width = want;
				} else {
					width = boring.width;
				}
			}

			// AT_MOST caps the natural width: natural 300 with AT_MOST 200 gives 200, and 200 also
			// becomes the ellipsis width and mTextRealWidth.
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(widthSize, width);
			}

			int unpaddedWidth = width;

			// One-line text is laid out on a very wide line so it never wraps; unpaddedWidth keeps
			// the real width for ellipsizing and for mTextRealWidth.
			if (mMaximum == 1) {
				width = 1048576;
			}

			if (mLayout == null) {
				makeNewLayout(width, boring, unpaddedWidth);
			} else {
				// Rebuilds when the layout width or the ellipsis width differs. A wider,
				// non-ellipsized layout is instead widened in place when it is a BoringLayout or
				// its lines came from explicit newlines that fit the new width.
				boolean layoutChanged = (mLayout.getWidth() != width)
						|| (mLayout.getEllipsizedWidth() != unpaddedWidth);
				boolean widthChanged = (mEllipsize == null)
						&& (width > mLayout.getWidth())
						&& ((mLayout instanceof BoringLayout) || (fromexisting
								&& want >= 0 && want <= width));

				if (layoutChanged) {
					if (widthChanged) {
						mLayout.increaseWidthTo(width);
					} else {
						makeNewLayout(width, boring, unpaddedWidth);
					}
				}
			}
			mTextRealWidth = unpaddedWidth;
		}

		// Height comes from the spec when EXACTLY, else from the layout's capped line height,
		// limited by AT_MOST.
		if (heightMode == MeasureSpec.EXACTLY) {
			// Parent has told us how big to be. So be it.
			height = heightSize;
		} else {
			int desired = getDesiredHeight();

			height = desired;
			mDesiredHeightAtMeasure = desired;

			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(desired, heightSize);
			}
		}
		mTextRealHeight = height;
	}

	boolean mSingleLine;

	BoringLayout mSavedLayout;

	private boolean mLayoutValid;

	TransformationMethod mTransformation;

	/**
	 * Without a drawable the image measures 0x0 and the intrinsic sizes are reset to -1. A
	 * drawable with no intrinsic size counts as 1x1, so WRAP_CONTENT still gets 1 px. The results
	 * come from resolveSizeAndState; the sizes are stored without the state bits, which go to
	 * mImageMeasuredState for onMeasure.
	 */
	void measureImage(int widthMeasureSpec, int heightMeasureSpec) {
		int w;
		int h;
		if (mDrawable == null) {
			mDrawableWidth = mDrawableHeight = -1;
			w = h = 0;
		} else {
			w = mDrawableWidth;
			h = mDrawableHeight;
			if (w <= 0)
				w = 1;
			if (h <= 0)
				h = 1;
		}
		mImageRealWidth = resolveSizeAndState(w, widthMeasureSpec, 0);
		mImageRealHeight = resolveSizeAndState(h, heightMeasureSpec, 0);
		mImageMeasuredState = getMeasuredState(mImageRealWidth, mImageRealHeight);
		mImageRealWidth &= MEASURED_SIZE_MASK;
		mImageRealHeight &= MEASURED_SIZE_MASK;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Dispatches on mOrientation, which setLayoutType keeps in step with the layout type.
		if (mOrientation == VERTICAL) {
			measureVertical(widthMeasureSpec, heightMeasureSpec);
		} else {
			measureHorizontal(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * 水平方向测量自身大小
	 * 
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	void measureHorizontal(int widthMeasureSpec, int heightMeasureSpec) {
		// Works like a two-child horizontal LinearLayout in layout-type order: each part is
		// measured with the width already used (mTotalLength) taken away, so the second part gets
		// only what is left. Width is the sum of parts, margins and padding; height is the tallest
		// part with its vertical margins. Parts with MATCH_PARENT height under a non-EXACTLY
		// height spec are measured again by forceUniformHeight once the view height is known.
		mTotalLength = 0;
		int maxHeight = 0;
		int childState = 0;
		int alternativeMaxHeight = 0;
		boolean allFillParent = true;

		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		// True only for nonzero EXACTLY width and height.
		mStable = widthMode == MeasureSpec.EXACTLY
				&& heightMode == MeasureSpec.EXACTLY && widthSize != 0
				&& heightSize != 0;

		boolean matchHeight = false;
		boolean matchHeightLocally = false;
		if (mLayoutType == IMAGE_LEFT_TEXT_RIGHT) {
			if (mImageVisibility != View.GONE) {
				mTotalLength = measureImageHorizontal(mTotalLength,
						widthMeasureSpec, heightMeasureSpec);
				matchHeightLocally = false;
				allFillParent = allFillParent && mImageHeight == ViewGroup.LayoutParams.MATCH_PARENT;
				if (heightMode != MeasureSpec.EXACTLY
						&& mImageHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
					matchHeight = true;
					matchHeightLocally = true;
				}

				final int margin = mImageMarginTop + mImageMarginBottom;
				final int totalLength = margin + mImageRealHeight;

				maxHeight = Math.max(maxHeight, totalLength);
				childState = combineMeasuredStates(
						childState,
						mImageMeasuredState);
				// A part that will be stretched to the final height counts only its margins here,
				// so its own measured height does not raise the height it will later fill.
				alternativeMaxHeight = Math.max(alternativeMaxHeight,
						matchHeightLocally ? margin : totalLength);
			}

			if (mTextVisibility != View.GONE) {
				mTotalLength = measureTextHorizontal(mTotalLength,
						widthMeasureSpec, heightMeasureSpec);
				matchHeightLocally = false;
				allFillParent = allFillParent && mTextHeight == ViewGroup.LayoutParams.MATCH_PARENT;
				if (heightMode != MeasureSpec.EXACTLY
						&& mTextHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
					matchHeight = true;
					matchHeightLocally = true;
				}

				final int margin = mTextMarginTop + mTextMarginBottom;
				final int totalLength = margin + mTextRealHeight;

				maxHeight = Math.max(maxHeight, totalLength);
				childState = combineMeasuredStates(childState,
						getMeasuredState(mTextRealWidth, mTextRealHeight));
				alternativeMaxHeight = Math.max(alternativeMaxHeight,
						matchHeightLocally ? margin : totalLength);
			}
		} else {
			if (mTextVisibility != View.GONE) {
				mTotalLength = measureTextHorizontal(mTotalLength,
						widthMeasureSpec, heightMeasureSpec);
				matchHeightLocally = false;
				allFillParent = allFillParent && mTextHeight == ViewGroup.LayoutParams.MATCH_PARENT;
				if (heightMode != MeasureSpec.EXACTLY
						&& mTextHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
					matchHeight = true;
					matchHeightLocally = true;
				}

				final int margin = mTextMarginTop + mTextMarginBottom;
				final int totalLength = margin + mTextRealHeight;

				maxHeight = Math.max(maxHeight, totalLength);
				childState = combineMeasuredStates(childState,
						getMeasuredState(mTextRealWidth, mTextRealHeight));
				alternativeMaxHeight = Math.max(alternativeMaxHeight,
						matchHeightLocally ? margin : totalLength);
			}

			if (mImageVisibility != View.GONE) {
				mTotalLength = measureImageHorizontal(mTotalLength,
						widthMeasureSpec, heightMeasureSpec);
				matchHeightLocally = false;
				allFillParent = allFillParent && mImageHeight == ViewGroup.LayoutParams.MATCH_PARENT;
				if (heightMode != MeasureSpec.EXACTLY
						&& mImageHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
					matchHeight = true;
					matchHeightLocally = true;
				}

				final int margin = mImageMarginTop + mImageMarginBottom;
				final int totalLength = margin + mImageRealHeight;

				maxHeight = Math.max(maxHeight, totalLength);
				childState = combineMeasuredStates(
						childState,
						mImageMeasuredState);
				alternativeMaxHeight = Math.max(alternativeMaxHeight,
						matchHeightLocally ? margin : totalLength);
			}
		}

		// Add in our padding
		mTotalLength += getPaddingLeft() + getPaddingRight();

		// resolveSizeAndState here is this class's static version, which adds
		// MEASURED_STATE_TOO_SMALL when AT_MOST is smaller than the content.
		int widthSizeAndState = mTotalLength;
		widthSizeAndState = Math.max(widthSizeAndState,
				getSuggestedMinimumWidth());
		widthSizeAndState = resolveSizeAndState(widthSizeAndState,
				widthMeasureSpec, 0);

		// Unless every visible part matches the parent height, a non-fixed height uses the
		// alternative maximum. Example, no margins or padding: a 40 px WRAP image and a
		// MATCH_PARENT text measured at 60 under AT_MOST give maxHeight 60 but alternative 40, so
		// the view is 40 high and forceUniformHeight then measures the text at exactly 40.
		if (!allFillParent && heightMode != MeasureSpec.EXACTLY) {
			maxHeight = alternativeMaxHeight;
		}

		maxHeight += getPaddingTop() + getPaddingBottom();
		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

		setMeasuredDimension(widthSizeAndState,
				resolveSizeAndState(maxHeight, heightMeasureSpec, childState));

		if (matchHeight) {
			forceUniformHeight(widthMeasureSpec);
		}
	}

	/**
	 * The used width is added to padding and margins, so getChildMeasureSpec gives the image only
	 * the remaining width; the return adds the image width and its horizontal margins. Example:
	 * parent EXACTLY 200, length 50, margins 5 and 5, no padding: a WRAP_CONTENT image gets
	 * AT_MOST 140. The max keeps the total from shrinking when margins are negative.
	 */
	int measureImageHorizontal(int length, int widthMeasureSpec,
			int heightMeasureSpec) {
		final int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
				getPaddingLeft() + getPaddingRight() + mImageMarginLeft
						+ mImageMarginRight + length, mImageWidth);
		final int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(
				heightMeasureSpec, getPaddingTop() + getPaddingBottom()
						+ mImageMarginTop + mImageMarginBottom, mImageHeight);
		measureImage(childWidthMeasureSpec, childHeightMeasureSpec);

		final int childWidth = mImageRealWidth;
		return Math.max(length, length + childWidth + mImageMarginLeft
				+ mImageMarginRight);
	}

	/**
	 * Same scheme as measureImageHorizontal, applied to the text with its own margins and declared
	 * size.
	 */
	int measureTextHorizontal(int length, int widthMeasureSpec,
			int heightMeasureSpec) {
		final int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
				getPaddingLeft() + getPaddingRight() + mTextMarginLeft
						+ mTextMarginRight + length, mTextWidth);
		final int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(
				heightMeasureSpec, getPaddingTop() + getPaddingBottom()
						+ mTextMarginTop + mTextMarginBottom, mTextHeight);
		measureText(childWidthMeasureSpec, childHeightMeasureSpec);

		final int childWidth = mTextRealWidth;
		return Math.max(length,
				length + childWidth + mTextMarginLeft + mTextMarginRight);
	}

	/**
	 * Vertical counterpart: the used length is taken from the height, and the return adds the
	 * image height and vertical margins.
	 */
	int measureImageVertical(int length, int widthMeasureSpec,
			int heightMeasureSpec) {
		final int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
				getPaddingLeft() + getPaddingRight() + mImageMarginLeft
						+ mImageMarginRight, mImageWidth);
		final int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(
				heightMeasureSpec, getPaddingTop() + getPaddingBottom()
						+ mImageMarginTop + mImageMarginBottom + length,
				mImageHeight);
		measureImage(childWidthMeasureSpec, childHeightMeasureSpec);

		final int childHeight = mImageRealHeight;
		return Math.max(length,
				length + childHeight + mImageMarginTop + mImageMarginBottom);
	}

	/**
	 * Vertical counterpart for the text part, consuming height in the same way.
	 */
	int measureTextVertical(int length, int widthMeasureSpec,
			int heightMeasureSpec) {
		final int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
				getPaddingLeft() + getPaddingRight() + mTextMarginLeft
						+ mTextMarginRight, mTextWidth);
		final int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(
				heightMeasureSpec, getPaddingTop() + getPaddingBottom()
						+ mTextMarginTop + mTextMarginBottom + length,
				mTextHeight);
		measureText(childWidthMeasureSpec, childHeightMeasureSpec);

		final int childHeight = mTextRealHeight;
		return Math.max(length,
				length + childHeight + mTextMarginTop + mTextMarginBottom);
	}

	/**
	 * Same packing as View's measured state: the top byte holds state bits and the low 24 bits the
	 * size; height state is shifted down 16 bits when packed with width state.
	 */
	public static final int MEASURED_HEIGHT_STATE_SHIFT = 16;

	static final int MEASURED_STATE_TOO_SMALL = 0x01000000;

	public static final int MEASURED_STATE_MASK = 0xff000000;

	public static final int MEASURED_SIZE_MASK = 0x00ffffff;

	/**
	 * Example: size 300 with AT_MOST 200 gives 200 with MEASURED_STATE_TOO_SMALL; UNSPECIFIED
	 * gives 300; EXACTLY 200 gives 200 whatever the size. Only the top byte of childMeasuredState
	 * is kept.
	 */
	public static int resolveSizeAndState(int size, int measureSpec,
			int childMeasuredState) {
		int result = size;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (specMode) {
		case MeasureSpec.UNSPECIFIED:
			result = size;
			break;
		case MeasureSpec.AT_MOST:
			if (specSize < size) {
				result = specSize | MEASURED_STATE_TOO_SMALL;
			} else {
				result = size;
			}
			break;
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		}
		return result | (childMeasuredState & MEASURED_STATE_MASK);
	}

	public static int combineMeasuredStates(int curState, int newState) {
		return curState | newState;
	}

	/**
	 * The parameters are packed size-and-state values: width state stays in the top byte and
	 * height state moves down 16 bits, so a TOO_SMALL height becomes bit 8.
	 */
	public final int getMeasuredState(int mMeasuredWidth, int mMeasuredHeight) {
		return (mMeasuredWidth & MEASURED_STATE_MASK)
				| ((mMeasuredHeight >> MEASURED_HEIGHT_STATE_SHIFT) & (MEASURED_STATE_MASK >> MEASURED_HEIGHT_STATE_SHIFT));
	}

	/**
	 * 测量自身大小
	 * 
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	void measureVertical(int widthMeasureSpec, int heightMeasureSpec) {
		// Vertical counterpart of measureHorizontal: heights add up in mTotalLength, width is the
		// widest part plus its horizontal margins, and parts with MATCH_PARENT width under a
		// non-EXACTLY width spec are measured again by forceUniformWidth.
		mTotalLength = 0;
		int maxWidth = 0;
		int childState = 0;
		int alternativeMaxWidth = 0;
		boolean allFillParent = true;

		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		mStable = widthMode == MeasureSpec.EXACTLY
				&& heightMode == MeasureSpec.EXACTLY && widthSize != 0
				&& heightSize != 0;

		// See how wide everyone is. Also remember max width.
		boolean matchWidth = false;
		// Ends up true only for a part that will be stretched to the final width; then only its
		// margins count toward alternativeMaxWidth.
		boolean measured = false;
		if (mLayoutType == IMAGE_TOP_TEXT_BOTTOM) {
			if (mImageVisibility != View.GONE) {
				mTotalLength = measureImageVertical(mTotalLength,
						widthMeasureSpec, heightMeasureSpec);
				measured = true;
				allFillParent = allFillParent && mImageWidth == ViewGroup.LayoutParams.MATCH_PARENT;
				if (widthMode != MeasureSpec.EXACTLY
						&& mImageWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
					matchWidth = true;

				} else {
					measured = false;
				}

				final int totalLength = mImageMarginLeft + mImageMarginRight
						+ mImageRealWidth;

				maxWidth = Math.max(maxWidth, totalLength);
				childState = combineMeasuredStates(
						childState,
						mImageMeasuredState);
				alternativeMaxWidth = Math.max(alternativeMaxWidth,
						measured ? mImageMarginLeft + mImageMarginRight : totalLength);
			}

			if (mTextVisibility != View.GONE) {
				mTotalLength = measureTextVertical(mTotalLength,
						widthMeasureSpec, heightMeasureSpec);
				measured = true;
				allFillParent = allFillParent && mTextWidth == ViewGroup.LayoutParams.MATCH_PARENT;
				if (widthMode != MeasureSpec.EXACTLY
						&& mTextWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
					matchWidth = true;
				} else {
					measured = false;
				}
				final int totalLength = mTextMarginLeft + mTextMarginRight
						+ mTextRealWidth;

				maxWidth = Math.max(maxWidth, totalLength);
				childState = combineMeasuredStates(childState,
						getMeasuredState(mTextRealWidth, mTextRealHeight));
				alternativeMaxWidth = Math.max(alternativeMaxWidth,
						measured ? mTextMarginLeft + mTextMarginRight : totalLength);
			}
		} else {
			if (mTextVisibility != View.GONE) {
				mTotalLength = measureTextVertical(mTotalLength,
						widthMeasureSpec, heightMeasureSpec);
				measured = true;
				allFillParent = allFillParent && mTextWidth == ViewGroup.LayoutParams.MATCH_PARENT;
				if (widthMode != MeasureSpec.EXACTLY
						&& mTextWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
					matchWidth = true;
				} else {
					measured = false;
				}
				final int totalLength = mTextMarginLeft + mTextMarginRight
						+ mTextRealWidth;

				maxWidth = Math.max(maxWidth, totalLength);
				childState = combineMeasuredStates(childState,
						getMeasuredState(mTextRealWidth, mTextRealHeight));
				alternativeMaxWidth = Math.max(alternativeMaxWidth,
						measured ? mTextMarginLeft + mTextMarginRight : totalLength);
			}

			if (mImageVisibility != View.GONE) {
				mTotalLength = measureImageVertical(mTotalLength,
						widthMeasureSpec, heightMeasureSpec);
				measured = true;
				allFillParent = allFillParent && mImageWidth == ViewGroup.LayoutParams.MATCH_PARENT;
				if (widthMode != MeasureSpec.EXACTLY
						&& mImageWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
					matchWidth = true;
				} else {
					measured = false;
				}
				final int totalLength = mImageMarginLeft + mImageMarginRight
						+ mImageRealWidth;

				maxWidth = Math.max(maxWidth, totalLength);
				childState = combineMeasuredStates(
						childState,
						mImageMeasuredState);
				alternativeMaxWidth = Math.max(alternativeMaxWidth,
						measured ? mImageMarginLeft + mImageMarginRight : totalLength);
			}
		}

		// Add in our padding
		mTotalLength += getPaddingTop() + getPaddingBottom();

		int heightSizeAndState = mTotalLength;
		heightSizeAndState = Math.max(heightSizeAndState,
				getSuggestedMinimumHeight());
		heightSizeAndState = resolveSizeAndState(heightSizeAndState,
				heightMeasureSpec, 0);
		int delta = heightSize - mTotalLength;

		// Same choice as in measureHorizontal: unless all visible parts match the parent width, a
		// non-fixed width ignores the stretched parts' own widths.
		if (!allFillParent && widthMode != MeasureSpec.EXACTLY) {
			maxWidth = alternativeMaxWidth;
		}

		maxWidth += getPaddingLeft() + getPaddingRight();
		maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

		setMeasuredDimension(
				resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
				heightSizeAndState);

		if (matchWidth) {
			forceUniformWidth(heightMeasureSpec);
		}
	}

	/**
	 * Each visible MATCH_PARENT-width part is measured again against the view's measured width as
	 * an EXACTLY spec; its measured height is passed as an exact size, so only the width changes.
	 */
	void forceUniformWidth(int heightMeasureSpec) {
		// Pretend that the linear layout has an exact size. This is the measured
		// width of
		// ourselves. The measured height should be the max height of the
		// children, changed
		// to accomodate the heightMesureSpec from the parent
		int uniformMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
				MeasureSpec.EXACTLY);
		if (mImageVisibility != View.GONE) {
			if (mImageWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
				final int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(
						uniformMeasureSpec, getPaddingLeft()
								+ getPaddingRight() + mImageMarginLeft
								+ mImageMarginRight, mImageWidth);
				final int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(
						heightMeasureSpec, getPaddingTop() + getPaddingBottom()
								+ mImageMarginTop + mImageMarginBottom,
						mImageRealHeight);
				measureImage(childWidthMeasureSpec, childHeightMeasureSpec);
			}
		}
		if (mTextVisibility != View.GONE) {
			if (mTextWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
				final int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(
						uniformMeasureSpec, getPaddingLeft()
								+ getPaddingRight() + mTextMarginLeft
								+ mTextMarginRight, mTextWidth);
				final int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(
						heightMeasureSpec, getPaddingTop() + getPaddingBottom()
								+ mTextMarginTop + mTextMarginBottom,
						mTextRealHeight);
				measureText(childWidthMeasureSpec, childHeightMeasureSpec);
			}
		}
	}

	/**
	 * Use when all children are set to have an EXACTLY measure spec; this pass
	 * simply sets the child to the correct height.
	 * 
	 * @param widthMeasureSpec
	 */
	void forceUniformHeight(int widthMeasureSpec) {
		// Pretend that the linear layout has an exact size. This is the measured
		// width of
		// ourselves. The measured height should be the max height of the
		// children, changed
		// to accomodate the heightMesureSpec from the parent
		int uniformMeasureSpec = MeasureSpec.makeMeasureSpec(
				getMeasuredHeight(), MeasureSpec.EXACTLY);
		if (mImageVisibility != View.GONE) {
			if (mImageHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
				// Temporarily force children to reuse their old measured
				// height
				// FIXME: this may not be right for something like wrapping text?
				final int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(
						uniformMeasureSpec, getPaddingLeft()
								+ getPaddingRight() + mImageMarginLeft
								+ mImageMarginRight, mImageRealWidth);
				final int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(
						uniformMeasureSpec, getPaddingTop() + getPaddingBottom()
								+ mImageMarginTop + mImageMarginBottom,
						mImageHeight);
				measureImage(childWidthMeasureSpec, childHeightMeasureSpec);
			}
		}
		if (mTextVisibility != View.GONE) {
			if (mTextHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
				final int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(
						uniformMeasureSpec, getPaddingLeft()
								+ getPaddingRight() + mTextMarginLeft
								+ mTextMarginRight, mTextRealWidth);
				final int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(
						uniformMeasureSpec, getPaddingTop() + getPaddingBottom()
								+ mTextMarginTop + mTextMarginBottom,
						mTextHeight);
				measureText(childWidthMeasureSpec, childHeightMeasureSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The rectangles must be stored before the callback runs, since it reads the image and
		// text edges to place the top-right icon; configureBounds also needs mHaveFrame set.
		if (mOrientation == VERTICAL) {
			layoutVertical(l, t, r, b);
		} else {
			layoutHorizontal(l, t, r, b);
		}
		mHaveFrame = true;
		configureBounds();
		if (mCallback != null)
			mCallback.onFrameSet();
	}

	public void setGravity(int gravity) {
		// The major axis moves the whole group (vertical for VERTICAL orientation, horizontal for
		// HORIZONTAL); the minor axis aligns each part unless that part has its own gravity.
		mGravity = gravity;
		requestLayout();
	}

	/**
	 * Alignment of text inside its own rectangle, read by getLayoutAlignment and the vertical
	 * offset helpers.
	 */
	int mTextGravity;

	/**
	 * -1 means follow the minor axis of mGravity; any value of 0 or above, 0 included, replaces it
	 * for the image.
	 */
	int mImageViewGravity = -1;

	/**
	 * Same rule as mImageViewGravity, for the text part.
	 */
	int mTextViewGravity = -1;

	/**
	 * -1 until the constructor runs setLayoutType, so that first call always applies.
	 */
	int mLayoutType = -1;

	/**
	 * Total length of the laid out parts, including padding.
	 */
	int mTotalLength;

	int mGravity;

	boolean mStable;

	/**
	 * Declared image size in pixels or WRAP_CONTENT/MATCH_PARENT, fed to getChildMeasureSpec;
	 * measureImage writes the result to mImageRealWidth and mImageRealHeight.
	 */
	int mImageWidth;

	int mImageHeight;

	int mImageRealWidth;

	int mImageRealHeight;

	/**
	 * State bits from the last measureImage, combined into the view's measured state.
	 */
	int mImageMeasuredState;

	/**
	 * Stacks the visible parts top to bottom in layout-type order. The first top comes from the
	 * vertical gravity: with CENTER_VERTICAL, a 100 px tall view with mTotalLength 60 and top
	 * padding 0 starts at 20. Each part is then placed horizontally by its own gravity, resolved
	 * for the layout direction, and shifted by its margins.
	 */
	void layoutVertical(int l, int t, int r, int b) {
		final int paddingLeft = getPaddingLeft();

		int childTop;
		int childLeft;

		// Where right end of child should go
		final int width = r - l;
		int childRight = width - getPaddingRight();

		// Space available for child
		int childSpace = width - paddingLeft - getPaddingRight();

		final int majorGravity = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
		final int minorGravity = mGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;

		switch (majorGravity) {
		case Gravity.BOTTOM:
			// mTotalLength contains the padding already
			childTop = getPaddingTop() + b - t - mTotalLength;
			break;

		// mTotalLength contains the padding already
		case Gravity.CENTER_VERTICAL:
			childTop = getPaddingTop() + (b - t - mTotalLength) / 2;
			break;

		case Gravity.TOP:
		default:
			childTop = getPaddingTop();
			break;
		}
		boolean imageFirst = mLayoutType == IMAGE_TOP_TEXT_BOTTOM;
		if (imageFirst) {
			if (mImageVisibility != GONE) {
				int childWidth = mImageRealWidth;
				int childHeight = mImageRealHeight;
				int gravity = mImageViewGravity;
				if (gravity < 0) {
					gravity = minorGravity;
				}

				final int layoutDirection = ViewCompat.getLayoutDirection(this);
				int absoluteGravity = GravityCompat.getAbsoluteGravity(gravity,
						layoutDirection);

				switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL:
					// In the centered case the margins shift the part; equal left and right
					// margins cancel out.
					childLeft = paddingLeft + ((childSpace - childWidth) / 2)
							+ mImageMarginLeft - mImageMarginRight;
					break;

				case Gravity.RIGHT:
					childLeft = childRight - childWidth - mImageMarginRight;
					break;

				case Gravity.LEFT:
				default:
					childLeft = paddingLeft + mImageMarginLeft;
					break;
				}

				childTop += mImageMarginTop;
				layoutImage(childLeft, childTop, childLeft + childWidth,
						childTop + childHeight);
				childTop += mImageMarginBottom + childHeight;
			}

			if (mTextVisibility != GONE) {
				int childWidth = mTextRealWidth;
				int childHeight = mTextRealHeight;
				int gravity = mTextViewGravity;
				if (gravity < 0) {
					gravity = minorGravity;
				}

				final int layoutDirection = ViewCompat.getLayoutDirection(this);
				int absoluteGravity = GravityCompat.getAbsoluteGravity(gravity,
						layoutDirection);

				switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL:
					childLeft = paddingLeft + ((childSpace - childWidth) / 2)
							+ mTextMarginLeft - mTextMarginRight;
					break;

				case Gravity.RIGHT:
					childLeft = childRight - childWidth - mTextMarginRight;
					break;

				case Gravity.LEFT:
				default:
					childLeft = paddingLeft + mTextMarginLeft;
					break;
				}

				childTop += mTextMarginTop;
				layoutText(childLeft, childTop, childLeft + childWidth,
						childTop + childHeight);
				childTop += mTextMarginBottom + childHeight;
			}
		} else {
			if (mTextVisibility != GONE) {
				int childWidth = mTextRealWidth;
				int childHeight = mTextRealHeight;
				int gravity = mTextViewGravity;
				if (gravity < 0) {
					gravity = minorGravity;
				}

				final int layoutDirection = ViewCompat.getLayoutDirection(this);
				int absoluteGravity = GravityCompat.getAbsoluteGravity(gravity,
						layoutDirection);

				switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL:
					childLeft = paddingLeft + ((childSpace - childWidth) / 2)
							+ mTextMarginLeft - mTextMarginRight;
					break;

				case Gravity.RIGHT:
					childLeft = childRight - childWidth - mTextMarginRight;
					break;

				case Gravity.LEFT:
				default:
					childLeft = paddingLeft + mTextMarginLeft;
					break;
				}

				childTop += mTextMarginTop;
				layoutText(childLeft, childTop, childLeft + childWidth,
						childTop + childHeight);
				childTop += mTextMarginBottom + childHeight;
			}

			if (mImageVisibility != GONE) {
				int childWidth = mImageRealWidth;
				int childHeight = mImageRealHeight;
				int gravity = mImageViewGravity;
				if (gravity < 0) {
					gravity = minorGravity;
				}

				final int layoutDirection = ViewCompat.getLayoutDirection(this);
				int absoluteGravity = GravityCompat.getAbsoluteGravity(gravity,
						layoutDirection);

				switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL:
					childLeft = paddingLeft + ((childSpace - childWidth) / 2)
							+ mImageMarginLeft - mImageMarginRight;
					break;

				case Gravity.RIGHT:
					childLeft = childRight - childWidth - mImageMarginRight;
					break;

				case Gravity.LEFT:
				default:
					childLeft = paddingLeft + mImageMarginLeft;
					break;
				}

				childTop += mImageMarginTop;
				layoutImage(childLeft, childTop, childLeft + childWidth,
						childTop + childHeight);
				childTop += mImageMarginBottom + childHeight;
			}
		}
	}

	/**
	 * Part rectangles in view coordinates from the last layout; drawText and drawImage translate
	 * to their top-left, and the top-right icon placement reads them.
	 */
	int mImageRealRight;

	int mImageRealLeft;

	int mImageRealBottom;

	int mImageRealTop;

	int mTextRealRight;

	int mTextRealLeft;

	int mTextRealBottom;

	int mTextRealTop;

	/**
	 * Per-part margins set by setImageMargins and setTextMargins, counted in both measuring and
	 * layout.
	 */
	int mImageMarginBottom;

	int mImageMarginTop;

	int mImageMarginRight;

	int mImageMarginLeft;

	int mTextMarginBottom;

	int mTextMarginTop;

	int mTextMarginRight;

	int mTextMarginLeft;

	/**
	 * Declared text size in pixels or WRAP_CONTENT/MATCH_PARENT; a width other than WRAP_CONTENT
	 * lets checkForRelayout swap the layout without a new measure.
	 */
	int mTextWidth;

	int mTextHeight;

	void layoutImage(int l, int t, int r, int b) {
		mImageRealLeft = l;
		mImageRealTop = t;
		mImageRealRight = r;
		mImageRealBottom = b;
	}

	void layoutText(int l, int t, int r, int b) {
		mTextRealLeft = l;
		mTextRealTop = t;
		mTextRealRight = r;
		mTextRealBottom = b;
	}

	/**
	 * Horizontal counterpart of layoutVertical: the horizontal gravity sets the first left edge,
	 * parts go left to right in layout-type order, and each is aligned vertically by its own
	 * gravity plus margins.
	 */
	void layoutHorizontal(int l, int t, int r, int b) {
		final int paddingTop = getPaddingTop();

		int childTop;
		int childLeft;

		// Where bottom of child should go
		final int height = b - t;
		int childBottom = height - getPaddingBottom();

		// Space available for child
		int childSpace = height - paddingTop - getPaddingBottom();

		final int majorGravity = mGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
		final int minorGravity = mGravity & Gravity.VERTICAL_GRAVITY_MASK;

		switch (majorGravity) {
		case Gravity.RIGHT:
			// mTotalLength contains the padding already
			childLeft = getPaddingLeft() + r - l - mTotalLength;
			break;

		case Gravity.CENTER_HORIZONTAL:
			// mTotalLength contains the padding already
			childLeft = getPaddingLeft() + (r - l - mTotalLength) / 2;
			break;

		case Gravity.LEFT:
		default:
			childLeft = getPaddingLeft();
			break;
		}
		boolean imageFirst = mLayoutType == IMAGE_LEFT_TEXT_RIGHT;
		if (imageFirst) {
			if (mImageVisibility != GONE) {
				int childWidth = mImageRealWidth;
				int childHeight = mImageRealHeight;
				int gravity = mImageViewGravity;
				if (gravity < 0) {
					gravity = minorGravity;
				}

				switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL:
					childTop = paddingTop + ((childSpace - childHeight) / 2)
							+ mImageMarginTop - mImageMarginBottom;
					break;

				case Gravity.BOTTOM:
					childTop = childBottom - childHeight - mImageMarginBottom;
					break;

				case Gravity.TOP:
				default:
					childTop = paddingTop + mImageMarginTop;
					break;
				}

				childLeft += mImageMarginLeft;
				layoutImage(childLeft, childTop, childLeft + childWidth,
						childTop + childHeight);
				childLeft += mImageMarginRight + childWidth;
			}

			if (mTextVisibility != GONE) {
				int childWidth = mTextRealWidth;
				int childHeight = mTextRealHeight;
				int gravity = mTextViewGravity;
				if (gravity < 0) {
					gravity = minorGravity;
				}

				switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL:
					childTop = paddingTop + ((childSpace - childHeight) / 2)
							+ mTextMarginTop - mTextMarginBottom;
					break;

				case Gravity.BOTTOM:
					childTop = childBottom - childHeight - mTextMarginBottom;
					break;

				case Gravity.TOP:
				default:
					childTop = paddingTop + mTextMarginTop;
					break;
				}

				childLeft += mTextMarginLeft;
				layoutText(childLeft, childTop, childLeft + childWidth,
						childTop + childHeight);
				childLeft += mTextMarginRight + childWidth;
			}
		} else {
			if (mTextVisibility != GONE) {
				int childWidth = mTextRealWidth;
				int childHeight = mTextRealHeight;
				int gravity = mTextViewGravity;
				if (gravity < 0) {
					gravity = minorGravity;
				}

				switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL:
					childTop = paddingTop + ((childSpace - childHeight) / 2)
							+ mTextMarginTop - mTextMarginBottom;
					break;

				case Gravity.BOTTOM:
					childTop = childBottom - childHeight - mTextMarginBottom;
					break;

				case Gravity.TOP:
				default:
					childTop = paddingTop + mTextMarginTop;
					break;
				}

				childLeft += mTextMarginLeft;
				layoutText(childLeft, childTop, childLeft + childWidth,
						childTop + childHeight);
				childLeft += mTextMarginRight + childWidth;
			}

			if (mImageVisibility != GONE) {
				int childWidth = mImageRealWidth;
				int childHeight = mImageRealHeight;
				int gravity = mImageViewGravity;
				if (gravity < 0) {
					gravity = minorGravity;
				}

				switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL:
					childTop = paddingTop + ((childSpace - childHeight) / 2)
							+ mImageMarginTop - mImageMarginBottom;
					break;

				case Gravity.BOTTOM:
					childTop = childBottom - childHeight - mImageMarginBottom;
					break;

				case Gravity.TOP:
				default:
					childTop = paddingTop + mImageMarginTop;
					break;
				}

				childLeft += mImageMarginLeft;
				layoutImage(childLeft, childTop, childLeft + childWidth,
						childTop + childHeight);
				childLeft += mImageMarginRight + childWidth;
			}
		}
	}

	/**
	 * Metrics object reused by isBoring calls; nullLayouts clears it.
	 */
	BoringLayout.Metrics mBoring;

	/**
	 * Pending top-right icon placement, run after every layout until setNeedTopRightIcon hides the
	 * icon.
	 */
	FrameSetCallback mCallback;

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			superOnDraw(canvas);
			// Image-top and image-left types draw the image first, the others the text first, so
			// the later part paints over the earlier where they overlap. Only VISIBLE parts draw.
			if (mLayoutType == IMAGE_TOP_TEXT_BOTTOM
					|| mLayoutType == IMAGE_LEFT_TEXT_RIGHT) {
				if (mImageVisibility == View.VISIBLE) {
					drawImage(canvas);
				}
				if (mTextVisibility == View.VISIBLE) {
					drawText(canvas);
				}
			} else {
				if (mTextVisibility == View.VISIBLE) {
					drawText(canvas);
				}
				if (mImageVisibility == View.VISIBLE) {
					drawImage(canvas);
				}
			}
		} catch (StackOverflowError e) {
			if (mQBViewResourceManager.mAnsestor != null) {

			}
		}
		// Decorations from the view's resource manager are painted last, above both parts.
		mQBViewResourceManager.drawDecorations(canvas);
	}

	/**
	 * Builds a layout from the laid-out text rectangle when drawText finds none, using the same
	 * very-wide-line rule as measureText for a cap of 1; widths below 1 become 0.
	 */
	void assumeLayout() {
		int width = mTextRealRight - mTextRealLeft;

		if (width < 1) {
			width = 0;
		}

		int physicalWidth = width;

		if (mMaximum == 1) {
			width = 1048576;
		}

		makeNewLayout(width, UNKNOWN_BORING, physicalWidth);
	}

	/**
	 * Matters only when the layout has more lines than mMaximum: the space left below the first
	 * mMaximum lines is then split by vertical gravity. Example: text box 100 high, capped lines
	 * reach 70, CENTER_VERTICAL gives 15. With mMaximum lines or fewer it returns 0. Needs mLayout
	 * set.
	 */
	public int getExtendedPaddingTop() {
		if (mLayout.getLineCount() <= mMaximum) {
			return 0;
		}

		int top = 0;
		int bottom = 0;
		int viewht = mTextRealHeight - top - bottom;
		int layoutht = mLayout.getLineTop(mMaximum);
		if (layoutht >= viewht) {
			return top;
		}

		final int gravity = mTextGravity & Gravity.VERTICAL_GRAVITY_MASK;
		if (gravity == Gravity.TOP)
			return top;
		else if (gravity == Gravity.BOTTOM)
			return top + viewht - layoutht;
		else
			// (gravity == Gravity.CENTER_VERTICAL)
			return top + (viewht - layoutht) / 2;
	}

	/**
	 * Mirror of the top value: with TOP gravity the whole leftover goes below, 30 for the box in
	 * the example above, and with BOTTOM none does.
	 */
	public int getExtendedPaddingBottom() {
		if (mLayout.getLineCount() <= mMaximum) {
			return 0;
		}

		int top = 0;
		int bottom = 0;
		int viewht = mTextRealHeight - top - bottom;
		int layoutht = mLayout.getLineTop(mMaximum);
		if (layoutht >= viewht) {
			return bottom;
		}

		final int gravity = mTextGravity & Gravity.VERTICAL_GRAVITY_MASK;
		if (gravity == Gravity.TOP)
			return bottom + viewht - layoutht;
		else if (gravity == Gravity.BOTTOM)
			return bottom;
		else
			// (gravity == Gravity.CENTER_VERTICAL)
			return bottom + (viewht - layoutht) / 2;
	}

	/**
	 * Text box height less both extended paddings, which is mTextRealHeight whenever the line cap
	 * is not exceeded.
	 */
	int getBoxHeight(Layout l) {
		int padding = getExtendedPaddingTop() + getExtendedPaddingBottom();
		return mTextRealHeight - padding;
	}

	/**
	 * Moves text down inside its box by vertical gravity when it is shorter than the box: BOTTOM
	 * gives the whole gap, any other non-TOP value half, rounded down by the shift. Example: box
	 * 50, text 21, CENTER_VERTICAL gives (50 - 21) >> 1 = 14.
	 */
	int getVerticalOffset(boolean forceNormal) {
		int voffset = 0;
		final int gravity = mTextGravity & Gravity.VERTICAL_GRAVITY_MASK;

		Layout l = mLayout;

		if (gravity != Gravity.TOP) {
			int boxht = getBoxHeight(l);
			int textht = l.getHeight();

			if (textht < boxht) {
				if (gravity == Gravity.BOTTOM)
					voffset = boxht - textht;
				else
					// (gravity == Gravity.CENTER_VERTICAL)
					voffset = (boxht - textht) >> 1;
			}
		}
		return voffset;
	}

	/**
	 * Space left under the text for the same cases: TOP leaves the whole gap below, other
	 * gravities except BOTTOM half.
	 */
	int getBottomVerticalOffset(boolean forceNormal) {
		int voffset = 0;
		final int gravity = mTextGravity & Gravity.VERTICAL_GRAVITY_MASK;

		Layout l = mLayout;

		if (gravity != Gravity.BOTTOM) {
			int boxht = getBoxHeight(l);
			int textht = l.getHeight();

			if (textht < boxht) {
				if (gravity == Gravity.TOP)
					voffset = boxht - textht;
				else
					// (gravity == Gravity.CENTER_VERTICAL)
					voffset = (boxht - textht) >> 1;
			}
		}
		return voffset;
	}

	public int getSelectionStart() {
		// mText is a plain String, not a Spanned, so Selection finds no selection and returns -1.
		return Selection.getSelectionStart(getText());
	}

	public int getSelectionEnd() {
		return Selection.getSelectionEnd(getText());
	}

	public String getText() {
		return mText;
	}

	/**
	 * Draws in text-rectangle coordinates: the canvas is moved to the rectangle's top-left and
	 * clipped to it, a missing layout is built, and the text is shifted down by the extended top
	 * padding plus the gravity offset. When the layout height differs from the box, the inner clip
	 * also removes the extended bottom padding. restoreToCount(count) undoes both nested saves.
	 */
	void drawText(Canvas canvas) {
		final int count = canvas.save();
		canvas.translate(mTextRealLeft, mTextRealTop);
		canvas.clipRect(0, 0, mTextRealRight - mTextRealLeft,
				mTextRealBottom - mTextRealTop);

		int left = mTextRealLeft;
		int right = mTextRealRight;
		int top = mTextRealTop;
		int bottom = mTextRealBottom;
		int color = mCurTextColor;

		if (mLayout == null) {
			assumeLayout();
		}

		Layout layout = mLayout;
		mTextPaint.setColor(color);
		mTextPaint.drawableState = getDrawableState();

		canvas.save();

		int cursorOffsetVertical = 0;
		int paddingTop = getExtendedPaddingTop();
		int paddingBottom = getExtendedPaddingBottom();
		int vspace = mTextRealBottom - mTextRealTop;
		int maxScrollY = mLayout.getHeight() - vspace;
		canvas.clipRect(
				0,
				0,
				right - left,
				(maxScrollY == 0) ? (bottom - top) : (bottom - top - paddingBottom));

		int selectionStart = getSelectionStart();
		int selectionEnd = getSelectionEnd();
		int voffsetText = 0;
		int voffsetCursor = 0;

		if ((mTextGravity & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.TOP) {
			voffsetText = getVerticalOffset(false);
			voffsetCursor = getVerticalOffset(true);
		}
		canvas.translate(0, paddingTop + voffsetText);
		cursorOffsetVertical = voffsetCursor - voffsetText;

		// Passing a null highlight path draws only the text.
		layout.draw(canvas, null, mHighlightPaint, cursorOffsetVertical);
		canvas.restore();

		canvas.restoreToCount(count);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Draws the image.
	 * 
	 */
	void drawImage(Canvas canvas) {
		// A missing drawable or one with intrinsic width or height 0 is skipped; -1 still draws,
		// since configureBounds then stretched it to the box. The clip to the image rectangle cuts
		// any CENTER or CENTER_CROP overflow.
		Drawable dr = mDrawable;
		if (dr == null || mDrawableWidth == 0 || mDrawableHeight == 0) {
			return;
		}

		int left = mImageRealLeft;
		int right = mImageRealRight;
		int top = mImageRealTop;
		int bottom = mImageRealBottom;

		int count = canvas.save();

		canvas.translate(left, top);
		canvas.clipRect(0, 0, right - left, bottom - top);

		if (mDrawMatrix == null) {
			dr.draw(canvas);
		} else {
			int saveCount = canvas.getSaveCount();
			canvas.save();

			if (mDrawMatrix != null)
				canvas.concat(mDrawMatrix);
			dr.draw(canvas);
			canvas.restoreToCount(saveCount);
		}

		canvas.restoreToCount(count);
	}

	@Override
	public void jumpDrawablesToCurrentState() {
		Drawable bg = getBackground();
		// jumpToCurrentState exists on drawables from Honeycomb on, hence the SDK check; it ends
		// any state transition animation of the background and the image at once.
		if (UIDeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			if (bg != null) {
				bg.jumpToCurrentState();
			}

			if (mDrawable != null) {
				mDrawable.jumpToCurrentState();
			}
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState;

		// One extra slot is reserved when the view is not single line, so mergeDrawableStates has
		// room for state_multiline.
		if (mSingleLine) {
			drawableState = super.onCreateDrawableState(extraSpace);
		} else {
			drawableState = super.onCreateDrawableState(extraSpace + 1);
			mergeDrawableStates(drawableState, MULTILINE_STATE_SET);
		}

		return drawableState;
	}

	/** 设置文本颜色 */
	public void setTextColor(int color) {
		// A single color becomes a state list that gives it for every state, so the text no longer
		// changes color with press or selection.
		mTextColor = ColorStateList.valueOf(color);
		updateTextColors();
	}

	public final ColorStateList getTextColors() {
		return mTextColor;
	}

	public final int getCurrentTextColor() {
		return mCurTextColor;
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		// Reports mText, the untransformed text, both as event text and as content description.
		super.onInitializeAccessibilityEvent(event);
		event.getText().add(mText);
		event.setContentDescription(mText);
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(
			AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setText(mText);
	}

	@Override
	protected void onAttachedToWindow() {
		// When marked as in a deep tree, the view registers with its stored ancestor before the
		// inherited attach; onDetachedFromWindow removes it the same way.
		if (mQBViewResourceManager.mIsInDeepTree)
			mQBViewResourceManager.mAnsestor.addInDeepTreeView(this);
		super.onAttachedToWindow();
	}

	@Override
	public void draw(final Canvas canvas) {
		// canDraw false suppresses this view's whole draw, background included;
		// setIsInDeepViewTree sets it false when entering a deep tree.
		if (mQBViewResourceManager.canDraw)
			super.draw(canvas);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mQBViewResourceManager.mIsInDeepTree)
			mQBViewResourceManager.mAnsestor.removeInDeepTreeView(this);
		super.onDetachedFromWindow();
	}

	public void setIsInDeepViewTree(boolean indeepTree) {
		setIsInDeepViewTree(indeepTree, null);
	}

	@Override
	public void setIsInDeepViewTree(boolean inDeepTree, QBFrameLayout parent) {
		// Deep-tree mode is entered only when asked and the SDK is Honeycomb or lower; otherwise
		// the flags are reset, drawing is enabled again and the view is taken off the given
		// parent's list. Entering stores parent as the ancestor, disables drawing, and adds the
		// view to that list at once only while it has no parent.
		if (!inDeepTree || UIDeviceUtils.getSdkVersion() > Build.VERSION_CODES.HONEYCOMB) {
			mQBViewResourceManager.mIsInDeepTree = false;
			mQBViewResourceManager.mAnsestor = null;
			mQBViewResourceManager.canDraw = true;
			if (parent != null)
				parent.removeInDeepTreeView(this);
		} else {
			mQBViewResourceManager.mIsInDeepTree = true;
			mQBViewResourceManager.mAnsestor = parent;
			mQBViewResourceManager.canDraw = false;
			if (getParent() == null)
				parent.addInDeepTreeView(this);
		}
	}

	@Override
	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	@Override
	public void setCanDraw(boolean canDraw) {
		mQBViewResourceManager.canDraw = canDraw;
	}

}
