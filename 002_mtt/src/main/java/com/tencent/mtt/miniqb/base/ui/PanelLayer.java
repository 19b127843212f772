/*
 * Abstract full-frame layer whose subclasses define their own layout parameters and how they
 * attach to and detach from a parent. The constructor calls initParams before any subclass field
 * initializers run. mAttached records window attachment.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class PanelLayer extends FrameLayout {
	protected boolean mAttached;
	
	public PanelLayer(Context context) {
		super(context);
		initParams();
	}
	
	protected abstract void initParams();
	
	public abstract void updateParams(ViewGroup.LayoutParams params);
	
	public abstract ViewGroup.LayoutParams getLayoutParameters();
	
	public abstract void attachToParent();
	public void setParent(FrameLayout parent) {
		
	}
	public abstract void detachFromParent();
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttached = false;
	}
}
