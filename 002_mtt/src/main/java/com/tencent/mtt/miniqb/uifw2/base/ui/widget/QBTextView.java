/*
 * A TextView that hands skin-dependent background, text color, decorations, night mask and show
 * animation to a QBTextViewResourceManager created in the constructor, and forwards enable, press,
 * select, visibility, animation and draw events to it. When file-name truncation is on, setText
 * records the caller's text and onLayout replaces the shown text with a version that keeps the
 * tail and extension visible. The manager's mEateRequestLayout flag makes requestLayout drop the
 * one layout request that this replacement causes. hightLight wraps each literal match of a key in
 * a span colored by press state. On older platform versions the view can register with an ancestor
 * QBFrameLayout and stop drawing itself.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.TextView;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.IndeeptreeView;
import com.tencent.mtt.miniqb.uifw2.base.resource.QBViewInterface;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIDeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIStringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QBTextView extends TextView implements QBViewInterface,IndeeptreeView
{
    /**
     * Sentinel passed as both icon offsets by the two shortest setNeedTopRightIcon overloads.
     */
    public static final int INVALID_MARGIN = Integer.MAX_VALUE;
    public static final int TOP_RIGHT_ICON_ALIGN_CENTER = 0;
    public static final int TOP_RIGHT_ICON_ALIGN_RIGHT = 1;
    public static final int TOP_RIGHT_ICON_ALIGH_CENTER_LEFT = 2;
    public static final int TOP_RIGHT_ICON_ALIGH_CENTER_RIGHT = 3;
    private static final String TAG = "QBTextView";

    public QBTextViewResourceManager mQBTextViewResourceManager;
    
    /**
     * These values reach the paint only when setTextShadow(true) runs, so call setTextShadowLayer
     * before it.
     */
    public float mTextShadowOffsetX = 0;
    public float mTextShadowOffsetY = 1f;
    public int   mTextShadowColor  = 0x80000000;
    public float mTextShadowRadius = 1;
    
    public QBTextView(Context context, boolean supportSkin)
    {
        super(context, null,0);
        // Every other method dereferences this manager, so it must exist before any of them is
        // called.
        mQBTextViewResourceManager = new QBTextViewResourceManager(this, supportSkin);
        
        // Clear the background on E800 devices
        if(UIDeviceUtils.isE800)
            this.setBackgroundColor(0);
    }
    
    public QBTextView(Context context)
    {
        this(context,true);
    }

    /**
     * With a null ancestor the two-argument form skips its whole body, so this call leaves
     * deep-tree state as it was.
     */
    public void setIsInDeepViewTree(boolean isindeepTree)
    {
        setIsInDeepViewTree(isindeepTree, null);
    }

    /**
     * Holds the key after regex escaping, and computeHightLight compiles it as a pattern.
     */
    private String mHeightLightText;
    /**
     * Read by each highlight span every time it draws, so changing these recolors existing spans
     * on the next redraw without rebuilding them.
     */
    int mHeightLightTextColor;
    int mHeightLightTextPressColor;

    private boolean mTruncateAtStyleFileName = false;
    /**
     * Last text set by a caller rather than by onLayout. It is the source for truncation and for
     * the equality test that decides whether layout may replace the shown text.
     */
    private CharSequence mOrininalString;
    /**
     * Written only through the setMaxLines override; a value of zero or less turns truncation off.
     */
    private int  mQBMaxLines;
    /**
     * True only while onLayout sets the truncated text, so that text does not overwrite
     * mOrininalString.
     */
    private boolean mSetTextFromLayout = false;
    private boolean mIsDrawingCacheEnable;

    
    public void setTruncateAtStyleFileName(boolean isTruncate)
    {
        mTruncateAtStyleFileName = isTruncate;
    }

    @Override
    public void setText(CharSequence text, BufferType type)
    {
        // Exceptions from TextView are swallowed, but the text is still recorded below as the
        // original.
        try
        {
            super.setText(text, type);
        }
        catch (Exception e)
        {
        }
        if (mSetTextFromLayout == false)
            mOrininalString = text;

    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Truncation runs after a size change, or while the shown text still equals the caller's
        // text. Once the truncated text is shown the equality fails, so later layouts skip this
        // block until onSizeChanged sets mForceSetText again.
        if ((mTruncateAtStyleFileName) && (mForceSetText || (!TextUtils.isEmpty(mOrininalString) && (mOrininalString.equals(getText())))))
        {
            mSetTextFromLayout = true;
            // Set before setText so the requestLayout that setText triggers is dropped once,
            // avoiding another layout pass. It is cleared afterwards in case no request came.
            mQBTextViewResourceManager.mEateRequestLayout = true;
            setText(getTruncateString());

            mQBTextViewResourceManager.mEateRequestLayout = false;
            mSetTextFromLayout = false;
            mForceSetText = false;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        try
        {
            // Unregisters from the ancestor before detaching. Any exception, including one from
            // super, is swallowed.
            if (mQBTextViewResourceManager.mIsInDeepTree)
                mQBTextViewResourceManager.mAnsestor.removeInDeepTreeView(this);

            super.onDetachedFromWindow();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Forces the next onLayout to re-truncate from the original even though the shown text is
     * already shortened.
     */
    private boolean mForceSetText = false;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        mForceSetText = true;
    }

    /**
     * Returns the original when max lines is zero or less, when the original is empty, or when
     * ellipsizing leaves the text unchanged or empty. Otherwise it trims the ellipsized result and
     * appends "..." plus the original's last characters.
     */
    private CharSequence getTruncateString()
    {
        String result = null;
        if (mQBMaxLines > 0)
        {
            if (TextUtils.isEmpty(mOrininalString))
                return mOrininalString;
                
            String copy = mOrininalString.toString();
            TextPaint paint = getPaint();
            float width = getWidth();
            
            // Takes two text sizes off the width on each line before scaling by line count. For
            // example, width 300, text size 20 and 2 lines give (300 - 40) * 2 = 520.
            width -= (paint.getTextSize() + paint.getTextSize());
            width *= mQBMaxLines;
            result = (String) TextUtils.ellipsize(copy, paint, width, TextUtils.TruncateAt.END);
            if (result.length() > 0 && !result.equals(copy))
            {
                // Keep the file extension visible at the end of the truncated text
                String strExt = UIStringUtils.getFileExt(copy);
                String strTail = "...";
                // The tail is "..." plus the extension length plus 3 of the original's last
                // characters, used only if that is shorter than the original. Otherwise it falls
                // back to the last 3 characters, or to plain "..." for originals of 3 characters
                // or fewer.
                if(!TextUtils.isEmpty(strExt) && (strExt.length()+3) < copy.length())
                {
                    strTail = copy.substring(copy.length() - (strExt.length()+3));
                    strTail = "..." +strTail;
                }
                else if(copy.length() > 3)
                {
                    strTail = "..." + copy.substring(copy.length() - 3);
                }
                
                // Removes twice the tail length to leave room, or once if that would leave
                // nothing. Example: a tail of 10 characters on a 25-character result keeps 5
                // characters plus the tail (15 in total). On a 20-character result it keeps 10
                // plus the tail. A result of 10 characters or fewer stays as ellipsized.
                if(result.length() - strTail.length()*2 >0)
                {
                    result = result.substring(0, result.length() - strTail.length()*2);
                    result = result + strTail;
                }
                else if(result.length() - strTail.length() > 0)
                {
                    result = result.substring(0, result.length() - strTail.length());
                    result = result + strTail;
                }
            }
            else 
                return mOrininalString;
        }
        else
        {
            return mOrininalString;
        }
        return result;
    }

    @Override
    public void setMaxLines(int maxlines)
    {
        // Also stored in mQBMaxLines so getTruncateString can scale the available width by the
        // line count.
        super.setMaxLines(maxlines);
        mQBMaxLines = maxlines;
    }

    /**
     * Shorter overloads fill the states they don't take with QBViewResourceManager.UNDEFINED and
     * pass 255 as the last argument.
     */
    public void setBackgroundNormalIds(String homeEntryBg1, String string)
    {
        setBackgroundNormalPressDisableIds(homeEntryBg1, string, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 255);
    }

    public void setBackgroundNormalPressIds(String normalid, String normalcolorid, String pressid, String presscolorid)
    {
        setBackgroundNormalPressDisableIds(normalid, normalcolorid, pressid, presscolorid, QBViewResourceManager.UNDEFINED, 255);
    }

    public void setBackgroundNormalPressDisableIds(String normalId, String normalcolorId, String pressId, String presscolorId, String disableid, int returnid)
    {
        mQBTextViewResourceManager.setBackgroundNormalPressDisableIds(normalId, normalcolorId, pressId, presscolorId, disableid, returnid);
    }
    
    public void setBackgroundNormalGradientColorIds(String[] gradientIds)
    {
        mQBTextViewResourceManager.setBackgroundNormalGradientColorIds(gradientIds);
    }
    
    public void setBackgroundNormalMaskPressIds( String normalid, String normalcolorid, String pressmaskid, String pressmaskcolorid)
    {
        mQBTextViewResourceManager.setBackgroundNormalPressMaskDisableIds(normalid, normalcolorid, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, pressmaskid, pressmaskcolorid, QBViewResourceManager.UNDEFINED, 255);
    }

    /**
     * Same pattern for text colors: missing states become UNDEFINED and alpha is 255.
     */
    public void setTextColorNormalIds(String homeEntryTextColor)
    {
        setTextColorNormalPressDisableIds(homeEntryTextColor, QBViewResourceManager.UNDEFINED,  QBViewResourceManager.UNDEFINED, 255);
    }

    public void setTextColorNormalPressIds(String string, String string2)
    {
        setTextColorNormalPressDisableIds(string, string2,  QBViewResourceManager.UNDEFINED, 255);
    }

    public void setTextColorNormalPressDisableIds(String normalId, String pressId, String disableid, int alpha)
    {
        mQBTextViewResourceManager.setTextColorNormalPressDisableIds(normalId, pressId, disableid, alpha);
    }

    void setHeightLightTextColor(int heightlightColor, int heightlightPressColor)
    {
        mHeightLightTextColor = heightlightColor;
        mHeightLightTextPressColor = heightlightPressColor;
    }

    /**
     * Overrides the one-argument form so sizes are taken in pixels instead of TextView's default
     * scaled units.
     */
    public void setTextSize(float size)
    {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
    
    public void setTextShadowLayer(float radius, float dx, float dy, int shadowColor)
    {
        mTextShadowRadius = radius;
        mTextShadowOffsetX = dx;
        mTextShadowOffsetY = dy;
        mTextShadowColor = shadowColor;
    }
    
    public void setTextShadow(boolean needShadow)
    {
        if(needShadow)
            getPaint().setShadowLayer(mTextShadowRadius, mTextShadowOffsetX, mTextShadowOffsetY, mTextShadowColor);
        else
            getPaint().clearShadowLayer();
    }
    
    public void switchSkin()
    {
        // Each rebuild is gated by the manager's own check. The night mask is refreshed last so it
        // follows the current day or night flag.
        if(mQBTextViewResourceManager.hasStandardBackground())
            mQBTextViewResourceManager.buildBackgroundStateListDrawable();
        
        if(mQBTextViewResourceManager.hasStandardImage())
            mQBTextViewResourceManager.buildTextColorStateList();
        
        if(mQBTextViewResourceManager.hasStandardBackground())
            mQBTextViewResourceManager.buildHeightLightTextColor();
        
        mQBTextViewResourceManager.decorationsSwitchSkin();
        reFreshNightModeMask();
    }

    /**
     * The overload chain ends in the six-argument form. Its defaults are INVALID_MARGIN for both
     * offsets, pos 1 and posType 1.
     */
    public void setNeedTopRightIcon(boolean needTopRightIcon)
    {
        setNeedTopRightIcon(needTopRightIcon, null);
    }

    public void setNeedTopRightIcon(boolean needtopRightIcon, String toprightIconText)
    {
        setNeedtopRightIcon(needtopRightIcon, toprightIconText, INVALID_MARGIN, INVALID_MARGIN);
    }

    public void setNeedtopRightIcon(boolean needTopRightIcon, String toprightIconText, int toprighticontop, int toprighticonLeft)
    {
        setNeedtopRightIcon(needTopRightIcon, toprightIconText, toprighticontop, toprighticonLeft, 1);
    }

    public void setNeedtopRightIcon(boolean needTopRightIcon, String toprightIconText, int toprighticontop, int toprighticonLeft, int pos)
    {
        setNeedtopRightIcon(needTopRightIcon, toprightIconText, toprighticontop, toprighticonLeft, pos, (byte) 1);
    }
    
    public void setNeedtopRightIcon(boolean needTopRightIcon, String toprightIconText, int toprighticontop, int toprighticonleft, int pos, byte posType)
    {
        mQBTextViewResourceManager.setNeedtopRightIcon(needTopRightIcon, toprightIconText, toprighticontop, toprighticonleft, pos, posType);
    }
    
    public void hightLight(String key, String heilightNormalColorId) {
        // Uses the normal color id for the pressed state too, so pressing doesn't change the
        // highlight color.
        hightLight(key, heilightNormalColorId, heilightNormalColorId);
    }

    public void hightLight(String key, String heilightNormalColorId, String heilightPressColorId) {
        // The key is escaped so it matches literally. The spans are applied to the current text
        // right away, and text set later is not re-highlighted unless this is called again.
        mHeightLightText = replaceEscapedCharacter(key);
        mQBTextViewResourceManager.setHeightLightTextColorId(heilightNormalColorId, heilightPressColorId);
        computeHightLight();
        
    }

    /**
     * Copies the current text into a SpannableString and adds one span per match. A ClickableSpan
     * is used because its updateDrawState picks the color from the view's pressed state, with
     * underline turned off. Exceptions and Errors, such as a bad pattern, are swallowed and leave
     * the shown text unchanged. The setText call also makes the spanned copy the new
     * mOrininalString.
     */
    private void computeHightLight()
    {
    	if(!TextUtils.isEmpty(mHeightLightText)){
	    	SpannableString spannableString = new SpannableString(getText());
	        try
	        {
	            try
	            {
	                Pattern p = Pattern.compile(mHeightLightText);
	                Matcher m = p.matcher(spannableString);
	                while (m.find())
	                {
	                ClickableSpan colorSpan = new ClickableSpan()
	                            {
	                                @Override
	                                public void onClick(View widget)
	                                {
	
	                                }
	
	                                @Override
	                                public void updateDrawState(TextPaint ds)
	                                {
	                                    // isPressed here is the enclosing text view's state, not
	                                    // the span's.
	                                    if (isPressed())
	                                    {
	                                        ds.setColor(mHeightLightTextPressColor);
	                                    }
	                                    else
	                                    {
	                                        ds.setColor(mHeightLightTextColor);
	                                    }
	                                    ds.setUnderlineText(false);
	                                }
	                            };
	                    int start = m.start();
	                    int end = m.end();
	                    spannableString.setSpan(colorSpan, start, end,
	                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
	                }
	                setText(spannableString);
	            } catch (Exception e)
	            {
	            }
	        } catch (Error e)
	        {
	        }
    	}
    }

    private String replaceEscapedCharacter(String strInput)
    {
        // Backslash is escaped first so the backslashes added by the later replacements are not
        // doubled. For example, "a.b(1)" becomes "a\.b\(1\)".
        if (!TextUtils.isEmpty(strInput))
        {
            strInput = strInput.replace("\\", "\\\\");
            strInput = strInput.replace("(", "\\(");
            strInput = strInput.replace(")", "\\)");
            strInput = strInput.replace("$", "\\$");
            strInput = strInput.replace("*", "\\*");
            strInput = strInput.replace("+", "\\+");
            strInput = strInput.replace(".", "\\.");
            strInput = strInput.replace("?", "\\?");
            strInput = strInput.replace("/", "\\/");
            strInput = strInput.replace("^", "\\^");
            strInput = strInput.replace("{", "\\{");
            strInput = strInput.replace("}", "\\}");
            strInput = strInput.replace("|", "\\|");
            strInput = strInput.replace("[", "\\[");
            strInput = strInput.replace("]", "\\]");
        }
        return strInput;
    }

    public int getPreMeasureheight(int constraint)
    {
        // Width is fixed at the constraint and height is bounded only by Integer.MAX_VALUE, so the
        // result is the height the text needs. This overwrites the view's measured size as a side
        // effect.
        measure(MeasureSpec.makeMeasureSpec(constraint, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST));
        return getMeasuredHeight();
    }
    
    public void enablePressGradient(boolean enable)
    {
        mQBTextViewResourceManager.enablePressGradient(enable);
    }
    
    @Override
    public QBViewResourceManager getQBViewResourceManager()
    {
        return mQBTextViewResourceManager;
    }
    
    private void enableMask(int color)
    {
        mQBTextViewResourceManager.setMaskColor(color);
    }
    
    private void disableMask()
    {
        // Integer.MAX_VALUE is passed to the manager in place of a mask color.
        mQBTextViewResourceManager.setMaskColor(Integer.MAX_VALUE);
    }

    @Override
    protected void onDraw(Canvas dc)
    {
        try
        {
            // Order matters: manager pre-draw, then the text, then decorations on top, then
            // post-draw. Any listed exception or a StackOverflowError ends the frame silently at
            // whatever step it reached.
            mQBTextViewResourceManager.onPreDraw(dc);
            super.onDraw(dc);
            mQBTextViewResourceManager.drawDecorations(dc);
            mQBTextViewResourceManager.onPostDraw(dc);
        }
        catch (IllegalArgumentException e)
        {
        }
        catch (RuntimeException | StackOverflowError e)
        {
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        try
        {
            super.dispatchDraw(canvas);
        }
        catch (IllegalArgumentException e)
        {
        }
        catch (RuntimeException e)
        {
        }
    }
    
    public void setUseMaskForNightMode(boolean b)
    {
        mQBTextViewResourceManager.mUseMaskForNightMode = b;
        reFreshNightModeMask();
    }
    
    private void reFreshNightModeMask()
    {
        // Does nothing unless mask mode is on; then the day flag chooses between enabling and
        // disabling the mask.
        if(mQBTextViewResourceManager.mUseMaskForNightMode)
        {
            if(!QBUIAppEngine.sIsDayMode)
                enableMask(Integer.MIN_VALUE);
            else
                disableMask();
        }
    }

    public void setDividerIds(String dividerId, String dividerColorId)
    {
        mQBTextViewResourceManager.setDividerIds(dividerId, dividerColorId);
    }

    public void setBackgroundAlpha(int alpha)
    {
    	// The alpha is applied only when the manager reports a standard background.
    	if(mQBTextViewResourceManager.hasStandardBackground()) {
    	    mQBTextViewResourceManager.setBackgroundAlpha(alpha);
    	}
    }
    
    public void setTextAlpha(int alpha)
    {
    	mQBTextViewResourceManager.withAlpha(alpha);
    }
    
    @Override
    public void startShowAnimation() {
    	// Default show animation of 150 ms with the manager's default mask color.
    	startShowAnimation(150, QBViewResourceManager.DEFAULT_SHOW_COLOR);
    }
    
    @Override
    public void startShowAnimation(long duration, int alphaMask) {
        mQBTextViewResourceManager.startShowAnimation(duration, alphaMask);
    }

    @Override
    public void setEnabled(boolean enabled) {
    	super.setEnabled(enabled);
    	mQBTextViewResourceManager.setEnabled(enabled);
    }
    
    @Override
    public void setPressed(boolean pressed) {
    	// Pressed and selected both go to the same manager method, which is told before the
    	// platform state changes.
    	mQBTextViewResourceManager.setPressedAndSelected(pressed);
    	super.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
    	mQBTextViewResourceManager.setPressedAndSelected(selected);
    	super.setSelected(selected);
    }
    
    @Override
    public void setVisibility(int visibility) {
    	mQBTextViewResourceManager.onVisibilityChanged(visibility);
    	super.setVisibility(visibility);
    }
    
    @Override
    public void setAnimation(Animation animation)
    {
    	// The manager may take the animation itself; TextView gets it only when the manager
    	// returns false.
    	if(!mQBTextViewResourceManager.setAnimation(animation))
    		super.setAnimation(animation);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean res = super.onTouchEvent(event);
    	// Below Jelly Bean, a down event schedules checkPress after the tap timeout and every
    	// other action runs it at once. This re-applies the pressed state through setPressed so
    	// the manager sees it.
    	if(UIDeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN)
    	{
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    postDelayed(mCheckPressRunnable, ViewConfiguration.getTapTimeout());
            } else {
                    checkPress();
            }
    	}
        return res;
    }
    
    private Runnable mCheckPressRunnable = new Runnable() {
        public void run() {
                checkPress();
        }
    };
    
    void checkPress() {
    	// Only active when the manager's mDulplicatePressToChild is set. It passes the view's
    	// current pressed state back into setPressed.
    	if(mQBTextViewResourceManager.mDulplicatePressToChild) {
            if (isPressed())
                setPressed(true);
            else
                setPressed(false);
        }
    }
    
    @Override
    public void requestLayout() {
    	// The field is still null while the TextView constructor runs, so requests then always go
    	// to super. Otherwise one request is dropped per set flag, and the flag is cleared as it
    	// is dropped.
    	if(mQBTextViewResourceManager != null && mQBTextViewResourceManager.mEateRequestLayout)
    		mQBTextViewResourceManager.mEateRequestLayout = false;
    	else
    		super.requestLayout();
    }

	public void setIsReUsed(boolean reUsed) {
		
	}

	@Override
	public void saveDrawingCacheStatus() {
		// Paired with restoreDrawingCacheStatus, which puts back the cache setting saved here.
		mIsDrawingCacheEnable = isDrawingCacheEnabled();
	}

	@Override
	public void restoreDrawingCacheStatus() {
		setDrawingCacheEnabled(mIsDrawingCacheEnable);
	}
	
	protected void onAttachedToWindow() {
		// Registers with the ancestor before the platform attach, mirroring the removal in
		// onDetachedFromWindow.
		if (mQBTextViewResourceManager.mIsInDeepTree)
			mQBTextViewResourceManager.mAnsestor.addInDeepTreeView(this);

		super.onAttachedToWindow();
	}
	
	@Override
	public void draw(Canvas canvas) {
		// While canDraw is false the whole draw, background included, is skipped.
		if (mQBTextViewResourceManager.canDraw) {
			super.draw(canvas);
		}
	}
	
	public void setIsInDeepViewTree(boolean isindeepTree, QBFrameLayout ansestor) {
		// Ignored without an ancestor. Deep-tree mode turns on only when requested on Honeycomb or
		// older; any other case clears the state, restores drawing and unregisters.
		if (ansestor != null) {
			if (isindeepTree && UIDeviceUtils.getSdkVersion() <= Build.VERSION_CODES.HONEYCOMB) {
				mQBTextViewResourceManager.mIsInDeepTree = true;
				mQBTextViewResourceManager.mAnsestor = ansestor;
				mQBTextViewResourceManager.canDraw = false;

				// A view that already has a parent is not registered here; it registers in
				// onAttachedToWindow on its next attach.
				if (getParent() == null)
					ansestor.addInDeepTreeView(this);
			}
			else {
				mQBTextViewResourceManager.mIsInDeepTree = false;
				mQBTextViewResourceManager.mAnsestor = null;
				mQBTextViewResourceManager.canDraw = true;
				ansestor.removeInDeepTreeView(this);
			}
		}
	}
	
    public void setCanDraw(boolean canDraw) {
		// Sets drawing directly, without changing the deep-tree registration.
		mQBTextViewResourceManager.canDraw = canDraw;
	}
    
    public boolean isVisible()
    {
        // Returns false for both INVISIBLE and GONE.
        return getVisibility() == View.VISIBLE;
    }
    
}
