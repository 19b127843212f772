package com.tencent.mtt.miniqb.basemodule.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

/**
 * ImageView whose image and background are built by QBImageViewResourceManager. State setters
 * update the manager before the view.
 */
public class QBImageView extends ImageView implements QBViewInterface
{
	public QBImageViewResourceManager mQBImageViewResourceManager;	

	public QBImageView(Context context)
	{
		this(context, true);
	}
	public QBImageView(Context context, boolean enableSkin)
	{
		super(context, null, 0);
		// CENTER shows drawables at their own size, unscaled.
		setScaleType(ScaleType.CENTER);
		mQBImageViewResourceManager = new QBImageViewResourceManager(this);
	}
	public void setBackgroundNormalIds(String bgNormalId, String bgNormalColorId)
	{
		setBackgroundNormalPressDisableIds(bgNormalId, bgNormalColorId, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 255);
	}
	public void setBackgroundNormalPressIds(	String bgNormalId, 
																					String bgNormalColorId, 
																					String bgPressId, 
																					String bgPressColorId)
	{
		setBackgroundNormalPressDisableIds(bgNormalId, bgNormalColorId, bgPressId, bgPressColorId, QBViewResourceManager.UNDEFINED, 255);
	}
	public void setBackgroundNormalPressDisableIds(	String bgNormalId,
																									String bgNormalColorId,
																									String bgPressId,
																									String bgPressColorId,
																									String bgDisableId,
																									int bgDisableAlpha)
	{
		mQBImageViewResourceManager.setBackgroundNormalPressDisableIds(	bgNormalId, 
																																		bgNormalColorId, 
																																		bgPressId, 
																																		bgPressColorId, 
																																		bgDisableId, 
																																		bgDisableAlpha);
	}
	
	public void setImageNormalIds(String imageNormalId)
	{
		setImageNormalIds(imageNormalId, QBViewResourceManager.UNDEFINED);
	}
	public void setImageNormalIds(String imageNormalId, String imageNormalColorId)
	{
		setImageNormalPressDisableIds(imageNormalId, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 255);
	}	
	public void setImageNormalPressIds(String imageNormalId, 
																			String imageNormalColorId, 
																			String imagePressId, 
																			String imagePressColorId)
	{
		setImageNormalPressDisableIds(imageNormalId, imagePressId, QBViewResourceManager.UNDEFINED, 255);
	}	
	public void setImageNormalPressDisableIds(	String imageNormalId,
																						String imagePressId,
																						String imageDisableId, 
																						int imageDisableAlpha)
	{
		mQBImageViewResourceManager.setImageNormalPressDisableIds(imageNormalId,
																																imagePressId,
																																imageDisableId,
																																imageDisableAlpha);
	}
	
	/**
	 * Returns the same manager instance that is held in mQBImageViewResourceManager.
	 */
	public QBViewResourceManager getQBViewResourceManager()
	{
		return mQBImageViewResourceManager;
	}
	
	public void enablePressGradient(boolean isNeedGradient)
	{
		mQBImageViewResourceManager.enablePressGradient(isNeedGradient);
	}
	
	/**
	 * 设置默认和不可以状态的Drawable对象
	 * @param normalDrawable 		默认状态的Drawable对象
	 * @param disableAlpha 			不可点击状态的透明度 范围从0到255，255表示完全不透明，0完全透明
	 */
	public void setImageNormalDisableDrawables(Drawable normalDrawable, int disableAlpha)
	{
		setImageNormalPressDisableDrawables(normalDrawable, -1, disableAlpha);
	}
	/**
	 * 设置默认,按下和不可以状态的Drawable对象
	 * @param normalDrawable 		默认状态的Drawable对象
	 * @param pressAlpha 				按下状态的透明度 范围从0到255，255表示完全不透明，0完全透明.-1使用默认的透明度
	 * @param disableAlpha 			不可点击状态的透明度 范围从0到255，255表示完全不透明，0完全透明
	 */
	public void setImageNormalPressDisableDrawables(Drawable normalDrawable, int pressAlpha, int disableAlpha)
	{
		mQBImageViewResourceManager.buildNormalDisableDrawables(normalDrawable, pressAlpha, disableAlpha);
	}
	
	/**
	 * The super* methods bypass the manager. The manager uses superSetImageDrawable to install its
	 * StateListDrawable.
	 */
	public void superSetImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
	}
	
	public void superSetImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
	}
	
	@Override 
	protected void dispatchDraw(Canvas canvas)
	{
		try
		{
			// Any RuntimeException thrown while drawing, including IllegalArgumentException, is
			// dropped for this frame instead of propagating.
			super.dispatchDraw(canvas);
		}
		catch(java.lang.IllegalArgumentException e)
		{
		}
		catch (java.lang.RuntimeException e) {
		}
	}
	
	public void setBackgroundAlpha(int alpha)
	{
		// Without standard background ids set, this call does nothing.
		if(mQBImageViewResourceManager.hasStandardBackground())
		{
			mQBImageViewResourceManager.setBackgroundAlpha(alpha);
		}
	}
	
	/**
	 * The alpha applies only to the current state list drawable. A later rebuild creates a new
	 * drawable that starts at 255.
	 */
	public void setImageAlpha(int alpha)
	{
		mQBImageViewResourceManager.setImageAlpha(alpha);
	}


	/**
	 * Sets whether this view is enabled.  The function of the enabled
	 * state varies by subclass.  By default, the enabled state is visible.
	 * @attr ref android.R.styleable#View_enabled
	 * @param isEnabled True if this view is enabled, false otherwise.
	 */
	@Override
	public void setEnabled(boolean isEnabled)
	{
		// The manager goes first so its rebuilt state list drawable is installed before super
		// changes the state. It then picks the disabled entry.
		mQBImageViewResourceManager.setEnabled(isEnabled);
		super.setEnabled(isEnabled);
	}

	/**
	 * Changes the selection state of this view.  A view can be selected or not.
	 * Note that selection is not the same as focus.  Views are typically
	 * selected in the context of an AdapterView like ListView or GridView;
	 * the selected view is the view that is highlighted.
	 *
	 * @param isSelected true if the view must be selected, false otherwise
	 */
	@Override
	public void setSelected(boolean isSelected)
	{
		// Pressed and selected share one image, so both go through setPressedAndSelected.
		mQBImageViewResourceManager.setPressedAndSelected(isSelected);
		super.setSelected(isSelected);
	}
	/**
	 * Sets the pressed state for this view.
	 *
	 * @see #isClickable()
	 * @see #setClickable(boolean)
	 *
	 * @param isPressed Pass true to set the View's internal state to "pressed", or false to reverts
	 *        the View's internal state from a previously set "pressed" state.
	 */
	@Override
	public void setPressed(boolean isPressed)
	{
		// Same order as setEnabled: rebuild first, then let super refresh the drawable state.
		mQBImageViewResourceManager.setPressedAndSelected(isPressed);
		super.setPressed(isPressed);
	}
	
	public void superSetEnabled(boolean isEnabled)
	{
		super.setEnabled(isEnabled);
	}
	
	public void superSetSelected(boolean isSelected)
	{
		super.setSelected(isSelected);
	}
	
	public void superSetPressed(boolean isPressed)
	{
		super.setPressed(isPressed);
	}
	public void deleteSelectedBg()
	{
		mQBImageViewResourceManager.deleteSelectedBg();
	}
	

}
