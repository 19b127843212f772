/*
 * Draggable floating image button kept inside a rectangle set by setArea. dispatchTouchEvent
 * drives it: a down records the start point and shows the pressed drawable. Each move shifts the
 * view's translation by the finger's raw delta through moveTo. An up either counts as a tap
 * (onClick, left to subclasses) or docks the button at an edge through moveToEdge, using the fling
 * velocity. moveTo clamps every position into mArea and hands it to the savePosition hook.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

@android.annotation.SuppressLint("NewApi")
public abstract class HoverButton extends ImageView {
	/**
	 * Compared with squared travel in pixels, so an up within 12 px of the down is a tap, e.g.
	 * dx=8, dy=8 gives 128 < 144.
	 */
	protected static final int ACTION_CLICK_CRITICAL = 144;
	/**
	 * 触发移动通知的速度阀值
	 */
	private static final int VELOCITY_THRESHOLD = 1300;
	
	boolean handleTouchEvent = false;
	protected Rect mArea = new Rect();
	protected int mTouchX, mTouchY, mTouchDownX, mTouchDownY;
	/**
	 * Obtained fresh on each down and fed the moves and the up; its pixels-per-second velocity
	 * picks the fling branch in moveToEdge.
	 */
	private VelocityTracker mVelocityTracker;
	
	public HoverButton(Context context) {
		super(context);
		setBackgroundDrawable(TESResources.getDrawable("x5_midpage_fullscreen_btn_normal"));
	}
	
	/**
	 * Turns width and height into edges, e.g. setArea(10, 20, 700, 1200) gives right 710 and
	 * bottom 1220.
	 */
	public void setArea(int left,int top,int width,int height) {
		mArea.left = left;
		mArea.top = top;
		mArea.right = left + width;
		mArea.bottom = top + height;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean bRet = false;
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Below Honeycomb, a hit test against the translation (Y shifted by sysBarHeight)
			// decides whether the gesture is handled; a miss or exception returns false, and
			// handleTouchEvent then makes that gesture's moves and up return false too.
			if(Integer.parseInt(android.os.Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
				try{
					int sysBarHeight = 48;
					if (ev.getX() > getTranslationX() && ev.getX() < getTranslationX() + getWidth() &&
							 ev.getY() > getTranslationY() + sysBarHeight && ev.getY() < getTranslationY() + sysBarHeight + getHeight()) {
						handleTouchEvent = true;
					} else {
						handleTouchEvent = false;
						return false;
					}
				}catch(Throwable e) {
					handleTouchEvent = false;
					return false;
				}
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			mTouchX = mTouchDownX = (int) ev.getRawX();
			mTouchY = mTouchDownY = (int) ev.getRawY();
			setBackgroundDrawable(TESResources.getDrawable("x5_midpage_fullscreen_btn_press"));
			break;
		case MotionEvent.ACTION_UP:
			if(Integer.parseInt(android.os.Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
				if (!handleTouchEvent) {
					return false;
				}
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
				// Units of 1000 make the tracker report pixels per second, the scale
				// VELOCITY_THRESHOLD uses.
				mVelocityTracker.computeCurrentVelocity(1000);
			}
			setBackgroundDrawable(TESResources.getDrawable("x5_midpage_fullscreen_btn_normal"));
			mTouchX = (int) ev.getRawX();
			mTouchY = (int) ev.getRawY();
			int dx = mTouchDownX - mTouchX;
			int dy = mTouchDownY - mTouchY;
			if ((dx * dx + dy * dy) < ACTION_CLICK_CRITICAL) {
				onClick();
			} else {
				moveToEdge();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Cast requires a FrameLayout parent; with gravity cleared, the translation set below
			// alone places the button.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
			params.gravity = Gravity.NO_GRAVITY;
			if(Integer.parseInt(android.os.Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
				if (!handleTouchEvent) {
					return false;
				}
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
			}
			int touchX = (int) ev.getRawX();
			int touchY = (int) ev.getRawY();
			// Current translation plus raw finger delta since the last event, e.g. translation 100
			// and finger 300 to 320 gives 120.
			touchX = (int) getTranslationX() + (touchX - mTouchX);
			touchY = (int) getTranslationY() + (touchY - mTouchY);
			moveTo(touchX, touchY);
			
			// Keeps this point so the next move adds only the new delta.
			mTouchX = (int) ev.getRawX();
			mTouchY = (int) ev.getRawY();
			break;
		}
		bRet = super.dispatchTouchEvent(ev);
		
		return bRet;
	}
	
	protected void moveToEdge() {
		// A fling faster than VELOCITY_THRESHOLD follows its straight line to the first edge of
		// mArea it meets; a slower release docks at the nearest edge.
		int velocity = 0, vx = 0, vy = 0, tx = 0, ty = 0, cx = 0, cy = 0;
		if (mVelocityTracker != null) {
			vx = (int) mVelocityTracker.getXVelocity();
			vy = (int) mVelocityTracker.getYVelocity();
			velocity = (int) Math.sqrt(vx * vx + vy * vy);
		}
		tx = cx = (int)getTranslationX();
		ty = cy = (int)getTranslationY();
		if (velocity > VELOCITY_THRESHOLD) {
			if (vx == 0) {      // 匀速直线上下移动
				if (vy > 0) {
					ty = mArea.bottom - getHeight();
				} else {
					ty = mArea.top;
				}
			} else if (vy == 0) { // 匀速直线左右移动
				if (vx > 0) {
					tx = mArea.right - getWidth();
				} else {
					tx = mArea.left;
				}
			} else {
				int dx = 0, dy = 0;
				if (vx > 0) {
					dx = mArea.right - getWidth() - cx;
				} else {
					dx = cx - mArea.left;
				}
				if (vy > 0) {
					dy = mArea.bottom - getHeight() - cy;
				} else {
					dy = cy - mArea.top;
				}
				// Example with mArea 0..1000 by 0..2000, a 100x100 button at (100, 200) and
				// velocity (2000, 1000): dx=800, dy=1700, absVref=3400 > dx, so the right edge
				// comes first, giving tx=900 and ty=200+400=600.
				int absVref = (int)Math.abs((float)vx / vy * dy);  // <- 理论上到达Y边界的X坐标
				int absHref = (int)Math.abs((float)vy / vx * dx); 
				if (absVref > dx) { // <- 理论上应该从X边界走出屏幕，取到达X边界对应的Y坐标
					if (vx > 0) {
						tx = mArea.right - getWidth();
					} else {
						tx = mArea.left;
					}
					if (vy > 0) {
						ty = cy + absHref;
					} else {
						ty = cy - absHref;
					}
				} else {
					if (vx > 0) {
						tx = cx + absVref;
					} else {
						tx = cx - absVref;
					}
					if (vy > 0) {
						ty = mArea.bottom - getHeight();
					} else {
						ty = mArea.top;
					}
				}
			}
		} else {
			// Edge distances in order left, right, top, bottom; e.g. 30 px from the top and 200
			// from the left gives minVertical 30 < minHorizontal 200, so only ty changes, to the
			// top.
			int left2top = cx - mArea.left;
			int right2bottom = mArea.right - getWidth() - cx;
			int left2bottom = cy - mArea.top;
			int right2top = mArea.bottom - getHeight() - cy;
			int minHorizontal = Math.min(left2top, right2bottom);
			int minVertical = Math.min(left2bottom, right2top);
			if (minHorizontal > minVertical) {
				if (left2bottom < right2top) { // dock at top
					ty = mArea.top;
				} else { // dock at bottom
					ty = mArea.bottom - getHeight();
				}
			} else if (left2top < right2bottom) { // dock at left edge
				tx = mArea.left;
			} else { // dock at right edge
				tx = mArea.right - getWidth();
			}
		}
		moveTo(tx, ty);
	}
	
	/**
	 * Empty hook that moveTo calls with each clamped position.
	 */
	protected void savePosition(int x, int y) {
		
	}
	
	protected void restorePosition() {
		
	}
	
	protected void moveTo(int x, int y) {
		if (x < mArea.left) {
			x = mArea.left;
		} else if ((x + getWidth()) > mArea.right) {
			x = mArea.right - getWidth();
		}
		if (y < mArea.top) {
			y = mArea.top;
		} else if ((y + getHeight()) > mArea.bottom) {
			y = mArea.bottom - getHeight();
		}
		// Translation is applied only from Honeycomb up; savePosition still gets the clamped
		// values.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTranslationX(x);
			setTranslationY(y);
		}
		savePosition(x, y);
		invalidate();
	}
	
	protected abstract void onClick();
}
