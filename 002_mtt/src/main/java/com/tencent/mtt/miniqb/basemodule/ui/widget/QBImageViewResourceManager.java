/*
 * Builds the attached view's image as a state list from resource ids, with a normal, a
 * pressed/selected and a disabled drawable loaded through TESResources. On JELLY_BEAN and above,
 * the pressed and disabled drawables are loaded lazily, only when the view is already in that
 * state or when setPressedAndSelected or setEnabled(false) is called. Below that SDK, all three
 * are loaded at build time. Each rebuild makes a new QBImageStateListDrawable, carries over the
 * previous bounds and image alpha, and hands it to a QBImageView through superSetImageDrawable.
 * buildNormalDisableDrawables is a separate path that wraps one given drawable and applies alpha
 * for the pressed and disabled states.
 */
package com.tencent.mtt.miniqb.basemodule.ui.widget;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

public class QBImageViewResourceManager extends QBViewResourceManager
{
	private String mImageNormalId = UNDEFINED;
	private String mImagePressId = UNDEFINED;	
	private String mImageDisableId = UNDEFINED;	
	/**
	 * 255 means no dimming when disabled.
	 */
	private int mImageDisableAlpha = 255;
	private int mImageAlpha = 255;
	
	/**
	 * Load-once flags for the pressed and disabled drawables; buildImageStateListDrawable resets
	 * them.
	 */
	private boolean mHasBuildPressSelectedImage = false;
	private boolean mHasBuildEnabledImage = false;
	
	private StateListDrawable mImageStateListDrawable;
	
	private Drawable normal, press, disable;
	
	/**
	 * Bounds of the last drawable, copied onto each replacement so it starts at the same size.
	 */
	private Rect mPreviousBounds = null;
	
	public QBImageViewResourceManager(View v)
	{
		super(v);
	}
	
	public void setImageNormalPressDisableIds(String imageNormalId, 
																				String imPressId, 
																				String imDisableId, 
																				int imDisableAlpha)
	{
		mImageNormalId = imageNormalId;
		mImagePressId = imPressId;
		mImageDisableId = imDisableId;
		mImageDisableAlpha = imDisableAlpha;
		
		buildImageStateListDrawable();
	}
	
	public void buildImageStateListDrawable()
	{
		mHasBuildPressSelectedImage = false;
		mHasBuildEnabledImage = false;
		normal = null;
		press = null;
		disable = null;
		buildNormal();
		// Below JELLY_BEAN, the pressed image is always loaded, since the lazy setters do nothing
		// there.
		if(mAttatchedView.isPressed() || mAttatchedView.isSelected() || DeviceUtils.getSdkVersion()<Build.VERSION_CODES.JELLY_BEAN )
		{
			buildSelectedAndPressed();
		}
		if(mAttatchedView.isEnabled() == false || DeviceUtils.getSdkVersion()<Build.VERSION_CODES.JELLY_BEAN)
		{
			buildDisable();
		}
		recreateStateListDrawable();
	}
	
	private void buildNormal()
	{
		if(!mImageNormalId.equals(UNDEFINED))
		{
			normal = TESResources.getDrawable(mImageNormalId);
		}
	}
	public boolean hasStandardImage()
	{
		// Compares by reference with UNDEFINED, unlike the equals checks elsewhere.
		if(mImageNormalId != UNDEFINED || 
			 mImagePressId != UNDEFINED || 
			 mImageDisableId != UNDEFINED || 
			 mImageDisableAlpha != 255)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	public void buildNormalDisableDrawables(Drawable normalDrawable, int pressAlpha, int disableAlpha)
	{
		// Keeps the alpha set from outside in mAlphaBackup and applies per-state alpha on top,
		// e.g. pressAlpha 128 draws pressed at 128 while other states go back to the stored value.
		mImageStateListDrawable = new StateListDrawable()
																	{
																		int mAlphaBackup = 255;
																		@Override
																		public void setAlpha(int alpha) 
																		{
																			super.setAlpha(alpha);
																			mAlphaBackup = alpha;
																		}
																		@Override
																		protected boolean onStateChange(int[] states) 
																		{
																			// Resets to the stored alpha first, so a state's
																			// alpha does not carry over into the next state;
																			// super.setAlpha leaves the backup unchanged.
																			super.setAlpha(mAlphaBackup);
																			// Disabled is tested before pressed, so when both
																			// specs match, the disable alpha wins.
																			if(states != null && states.length > 0 && StateSet.stateSetMatches(mDisableState, states))
																			{
																				if(disableAlpha!=255)
																				{
																					super.setAlpha(disableAlpha);
																				}
																			}
																			else if(states != null && states.length > 0 && StateSet.stateSetMatches(mPressState, states))
																			{
																				if(pressAlpha!=255)
																				{
																					super.setAlpha(pressAlpha);
																				}
																			}
																			return super.onStateChange(states);
																		}
																	};
		if(normalDrawable!= null)
		{
			mImageStateListDrawable.addState(mNormalState, normalDrawable);
		}
		
		if(mAttatchedView instanceof QBImageView){
			((QBImageView)mAttatchedView).superSetImageDrawable(mImageStateListDrawable);
		}
		
	}

	/**
	 * Stored so that drawables rebuilt later get the same alpha.
	 */
	public void setImageAlpha(int alpha)
	{
		mImageAlpha = alpha;
		if(mImageStateListDrawable != null)
		{
			mImageStateListDrawable.setAlpha(alpha);
		}
	}


	/**
	 * Like the anonymous drawable, but only the disabled state changes alpha, read from
	 * mImageDisableAlpha when the state changes.
	 */
	public class QBImageStateListDrawable extends StateListDrawable
	{
		int mAlphaBackup = 255;
		@Override
		public void setAlpha(int alpha) 
		{
			super.setAlpha(alpha);
			mAlphaBackup = alpha;
		}
		@Override
		protected boolean onStateChange(int[] states) 
		{
			super.setAlpha(mAlphaBackup);
			if(states != null && states.length > 0 && StateSet.stateSetMatches(mDisableState, states) && mImageDisableAlpha != 255)
			{
				super.setAlpha(mImageDisableAlpha);
			}
			return super.onStateChange(states);
		}
	}
	
	public StateListDrawable getImageStateListDrawable()
	{
		return mImageStateListDrawable;
	}

	/**
	 * On SDK 16 and above, builds the disabled image when the view becomes disabled.
	 * @param isEnabled True if the view is enabled, false otherwise.
	 */
	public void setEnabled(boolean isEnabled)
	{
		// Only disabling triggers a rebuild; enabling again leaves the disabled drawable in place.
		if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)
		{
			if(isEnabled == false)
			{
				super.setEnabled(isEnabled);
				buildDisable();	
				recreateStateListDrawable();
			}
		}
	}
	
	/**
	 * With no disable id but an alpha below 255, e.g. 100, the normal image is loaded again as the
	 * disabled entry and drawn at alpha 100.
	 */
	private void buildDisable()
	{
		if(mHasBuildEnabledImage == false)
		{
			mHasBuildEnabledImage = true;
			if(!mImageDisableId.equals(UNDEFINED))
			{
				disable = TESResources.getDrawable(mImageDisableId);
			}
			else if(mImageDisableAlpha != 255)
			{
				disable = TESResources.getDrawable(mImageNormalId);
			}
		}
	}

	/**
	 * On SDK 16 and above, builds the pressed/selected image when the state changes.
	 *
	 * @param isPressedAndSelected true if the view is pressed or selected, false otherwise
	 */
	public void setPressedAndSelected(boolean isPressedAndSelected)
	{
		// Rebuilds on both true and false on JELLY_BEAN and above, though the pressed image loads
		// only once.
		if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)
		{
			super.setPressedAndSelected(isPressedAndSelected);
			buildSelectedAndPressed();
			recreateStateListDrawable();
		}
	}
	
	private void buildSelectedAndPressed()
	{
		if(mHasBuildPressSelectedImage == false)
		{
			mHasBuildPressSelectedImage = true;
			if(!mImagePressId.equals(UNDEFINED))
			{
				press = TESResources.getDrawable(mImagePressId);
			}		
		}
	}
	
	/**
	 * Nothing changes when no drawable was loaded. StateListDrawable uses the first entry whose
	 * spec matches, so pressed/selected go first, then disabled, with normal last.
	 */
	private void recreateStateListDrawable()
	{
		if(normal!= null || press!= null || disable != null)
		{
			if(mImageStateListDrawable != null)
			{
				mPreviousBounds = mImageStateListDrawable.getBounds();
			}
			mImageStateListDrawable = new QBImageStateListDrawable();
			if(mImageAlpha != 255)
			{
				mImageStateListDrawable.setAlpha(mImageAlpha);
			}
			if(mPreviousBounds != null)
			{
				mImageStateListDrawable.setBounds(mPreviousBounds);
			}
			if(press != null)
			{
				mImageStateListDrawable.addState(mPressState, press);
				mImageStateListDrawable.addState(mSelectedState, press);
			}
			if(disable != null)
			{
			  mImageStateListDrawable.addState(mDisableState, disable);
			}
			if(normal!=null)
			{
				mImageStateListDrawable.addState(mNormalState, normal);
			}
			if(mAttatchedView instanceof QBImageView){
				((QBImageView)mAttatchedView).superSetImageDrawable(mImageStateListDrawable);
			}
		}
	}
}
