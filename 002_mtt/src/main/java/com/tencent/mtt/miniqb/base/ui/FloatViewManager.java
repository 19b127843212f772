/*
 * Manages one full-screen panel layer that serves as the overlay for the toolbar's more menu.
 * Callers add, update or remove views in it, and the first time it has no parent it is given
 * BaseUiManager's web view frame as parent, attached and brought to the front. A click on the
 * layer itself hides the toolbar's more menu. Other methods adjust its layout size, its touch and
 * focus flags, its visibility and its background.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.ui.toolbar.ToolBar;
import com.tencent.mtt.miniqb.basemodule.utils.GdiMeasureImpl;

/**
 * 浮层控制类，可另加一层浮层做浮层的统一管理
 */
public class FloatViewManager {
    private PanelLayer mMenuPanelLayer = null; // 更多菜单的浮层，用于显示完以后，获取焦点并拦截外部事件
    private FrameLayout.LayoutParams mMenuRootViewLayoutParams = null;

    public FloatViewManager(Context context) {
        // The anonymous subclass makes the layer's own params match the parent in both dimensions
        // after the base setup.
        mMenuPanelLayer = new MainWindowPanelLayer(context) {
            @Override
            protected void initParams() {
            	super.initParams();
                mLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        };
        mMenuPanelLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != ToolBar.getInstance()) {
                    ToolBar.getInstance().hideMoreMenu();
                }

            }
        });
        // A ViewGroup skips its own drawing by default; clearing the flag lets the layer draw
        // itself, for example its background.
        mMenuPanelLayer.setWillNotDraw(false);
    }

    /**
     * A view already in the layer only gets its layout updated; otherwise it is added. Exceptions
     * from either call are swallowed, so a view that belongs to another parent is silently left
     * out.
     */
    public void addViewToMenuLayer(View view, FrameLayout.LayoutParams lp) {
    	if(this.mMenuPanelLayer!=null){
    		try {
    			if(view.getParent() ==  mMenuPanelLayer) {
    				mMenuPanelLayer.updateViewLayout(view, lp);
    			}else {
    				mMenuPanelLayer.addView(view, lp);
    			}
    		}catch(Exception e){
    			// addView 可能抛异常，这里忽略
    		}

            // Attaching happens only while the layer has no parent, so later adds reuse the
            // existing attachment.
            if(mMenuPanelLayer.getParent() == null) {// 浮层尚未加入parent
            	// 1.设置parent
				resetMenuParent();
				// 2. 加入到parent
				mMenuPanelLayer.attachToParent();
				// 3. 设置成最前显示
				brintToFontBefore();
				// 4. 增加式的处理
				brintToFontAfter();
            }
    	}
    }
    
    private void resetMenuParent(){
    	mMenuPanelLayer.setParent(BaseUiManager.getInstance().getWebViewFrame());
    }

    public void removeViewFromMenuLayer(View view) {
    	if(view != null && view.getParent() ==  mMenuPanelLayer) {
			mMenuPanelLayer.removeView(view);
    	}
    }

    /**
     * Does nothing until a host activity is set. The height is the larger of the screen's width
     * and height, so the layer covers the full height in either orientation, anchored bottom-left.
     * For example, 1080 by 1920 gives 1920 in portrait and in landscape. The width stays
     * MATCH_PARENT.
     */
    public void updateMenuViewRootLayoutParams() {

        Activity a = BaseUiManager.getInstance().getHostActivity();
        if(a != null) {
            if (mMenuRootViewLayoutParams == null) {
                mMenuRootViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            final int usableHeightSansKeyboard = GdiMeasureImpl.getScreenHeight(a);
            final int usableWidthSansKeyboard = GdiMeasureImpl.getScreenWidth(a);
            // 取屏幕宽高中的较大值
            int height = Math.max(usableHeightSansKeyboard, usableWidthSansKeyboard);

            mMenuRootViewLayoutParams.gravity = Gravity.LEFT
                    | Gravity.BOTTOM;
            mMenuRootViewLayoutParams.height = height;
            mMenuPanelLayer.updateParams(mMenuRootViewLayoutParams);
        }
    }

    public void updateMenuView(View view, FrameLayout.LayoutParams lp) {
    	if(view != null && view.getParent() ==  mMenuPanelLayer) {
			mMenuPanelLayer.updateViewLayout(view, lp);
    	}
    }

    /**
     * Expects the layer's parameters to be WindowManager.LayoutParams. Disabling sets both
     * NOT_FOCUSABLE and NOT_TOUCHABLE, enabling clears both, and all other flags are kept.
     */
    public void enableMenuLayer(boolean enable) {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mMenuPanelLayer
                .getLayoutParameters();
        if (!enable) {
            layoutParams.flags = layoutParams.flags
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.flags = layoutParams.flags
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            layoutParams.flags = layoutParams.flags
                    & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.flags = layoutParams.flags
                    & ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        mMenuPanelLayer.updateParams(layoutParams);
    }

    /**
     * When showing a layer that is not attached, it is first removed from any ViewGroup parent it
     * still has, then re-parented, attached and brought to the front. Other visibility values are
     * just applied.
     */
    public void setMenuRootViewVisibity(int visibility) {
    	if(visibility == View.VISIBLE){
    		if(!mMenuPanelLayer.mAttached){
    			if(mMenuPanelLayer.getParent() instanceof ViewGroup){
    				((ViewGroup)mMenuPanelLayer.getParent()).removeView(mMenuPanelLayer);
    			}
    			resetMenuParent();
				 // 2. 加入到parent
				 mMenuPanelLayer.attachToParent();
				 // 3. 设置成最前显示
				 brintToFontBefore();
				 // 4. 增加式的处理
				 brintToFontAfter();
    		}
    	}
    	
        mMenuPanelLayer.setVisibility(visibility);
    }

    public void setMenuLayerBackgroundColor(int color) {
        if(mMenuPanelLayer != null) {
            mMenuPanelLayer.setBackgroundColor(color);
        }
    }

    /**
     * Only changes an existing background drawable, with alpha in the Drawable range of 0 to 255;
     * without a background the call does nothing.
     */
    public void setMenuLayerBackgroundAlpha(int alpha) {
        if(mMenuPanelLayer != null) {
            if(mMenuPanelLayer.getBackground() != null) {
                mMenuPanelLayer.getBackground().setAlpha(alpha);
                mMenuPanelLayer.invalidate();
            }
        }
    }
    
	public void brintToFontBefore() {
		if (mMenuPanelLayer != null) {
			mMenuPanelLayer.bringToFront();
		}
	}

	// 置顶后的附加处理，当前为空
	public void brintToFontAfter() {
	}

}
