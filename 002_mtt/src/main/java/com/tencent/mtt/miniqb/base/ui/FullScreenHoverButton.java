/*
 * Floating button that switches MidPageView between full screen and normal on click. Its movement
 * area is the screen size minus 26dp at the bottom. updateArea and onScreenChange reset that area
 * and move the button to its current translation, and onScreenChange then also moves it to the
 * edge. The last position is kept in fields so restorePosition can move it back.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.MotionEvent;

import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

public class FullScreenHoverButton extends HoverButton{

    private MidPageView mParentView = null;
    private Context mContext = null;
    private int mPosx;
    private int mPosy;
    private int mHeight;
    private int mWidth;

    public FullScreenHoverButton(final Context context, MidPageView pv) {
        super(context);
        mParentView = pv;
        mContext = context;
        if(mContext != null){
            Configuration conf = mContext.getResources().getConfiguration();
            if(conf != null && conf.orientation == Configuration.ORIENTATION_PORTRAIT){
                // In portrait the area is screen width by screen height less 26dp; otherwise the
                // two measurements are swapped.
                setArea(0, 0, DeviceUtils.getWidth(context), DeviceUtils.getHeight(context)-MidPageUtils.dp2px(26.0F));
            }else{
                setArea(0, 0, DeviceUtils.getHeight(context), DeviceUtils.getWidth(context)-MidPageUtils.dp2px(26.0F));
            }
        } else {
            // Without a context the area falls back to a fixed 200 by 200.
            setArea(0, 0, 200, 200);
        }

        restorePosition();
    }

    // 软键盘升起时更新可用区域
    @SuppressLint("NewApi")
    public void updateArea(int width, int height) {
    	// Uses the caller's size as is, without the 26dp reduction, and moves the button again to
    	// its current translation so that it fits the new area.
    	setArea(0, 0, width, height);
    	
    	//需要把当前的悬浮球定位到 若如果超出了表面积变动后的区域，那么吸附到屏幕边缘 
		int translationX = (int) getTranslationX();
		int translationY = (int) getTranslationY();
		this.moveTo(translationX, translationY);
    }
    
    

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch event here, without passing it to HoverButton's handler.
        return true;
    }

    @SuppressLint("NewApi")
    public void  onScreenChange() {
        if(mContext != null){
            // Unlike the constructor, this does not swap width and height by orientation.
            setArea(0, 0, DeviceUtils.getWidth(mContext), DeviceUtils.getHeight(mContext)-MidPageUtils.dp2px(26.0F));
        } else {
            setArea(0, 0, 200, 200);
        }

        //需要把当前的悬浮球定位到 若如果超出了表面积变动后的区域，那么吸附到屏幕边缘
		int translationX = (int) getTranslationX();
		int translationY = (int) getTranslationY();
		this.moveTo(translationX, translationY);
		moveToEdge();
    }

	@Override
	protected void onClick() {
		if(mParentView != null){
			if(mParentView.isFullScreen()){
				mParentView.exitFullScreen();
			}else{
		      mParentView.enterFullScreen();
			}
		}

	}

    @Override
    protected void savePosition(int x, int y) {
        mPosx = x;
        mPosy = y;
    }

    @Override
    protected void restorePosition() {
        Point position = new Point(mPosx, mPosy);
        // -1 in either coordinate means no saved position, and the button is placed at the area's
        // right and bottom edges less its own width and height.
        if (position.x == -1 || position.y == -1) { // default position
            position.x = mArea.right - mWidth;
            position.y = mArea.bottom - mHeight;
        }
        moveTo(position.x, position.y);
    }
}
