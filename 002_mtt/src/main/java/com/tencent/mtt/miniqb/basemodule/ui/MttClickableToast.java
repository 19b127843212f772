/*
 * Wraps a PopupWindow as a toast-like popup that can take clicks, placed relative to a parent view
 * by gravity and offsets. show() displays it at the stored location. For the short or long length,
 * it also posts a delayed dismiss message to a main-looper Handler that is created on first use,
 * and handleMessage answers that message by dismissing. dismiss() removes any pending dismiss
 * message before closing. Any other length, including the permanent one, stays up until dismiss()
 * is called.
 */
package com.tencent.mtt.miniqb.basemodule.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tencent.mtt.miniqb.utils.UIUtils;

/**
 * 可以点击的toast的封装
 * 自封装toast，支持点击，系统toast不支持
 */
public class MttClickableToast extends PopupWindow implements Handler.Callback{
	Handler mHander;
	int mGravity = Gravity.BOTTOM;
	int mXOffset;
	int mYOffset;
	View mParent;

	public static final int TOAST_LENGTH_SHORT=0;	//对应平台短toast为1.5s
	public static final int TOAST_LENGTH_LONG=1;	//对应平台长toast为3s
	public static final int TOAST_LENGTH_PERMANENT=-1;//一直显示
	
	public MttClickableToast(View parent, View toastLayout) {
		super(parent.getContext());
		mParent = parent;
		mXOffset = 0;
		// The default vertical offset is 68dp, converted with the content view's context when one
		// is given and with the parent's otherwise.
		mYOffset = UIUtils.dp2px(68f, toastLayout != null ? toastLayout.getContext() : parent.getContext());//默认值
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if(toastLayout != null){
			setContentView(toastLayout);		
		}
	}

	/**
	 * 设置toast的显示位置
	 * @param parent 相对的控件，一般是显示toast所在的activity的根view
	 * @param gravity 对齐方式
	 * @param xOffset x偏移值
	 * @param yOffset y偏移
	 */
	public void setLocation(View parent,int gravity,int xOffset,int yOffset){
		mParent = parent;
		mGravity = gravity;
		mXOffset = xOffset;
		mYOffset = yOffset;
	}

	public void show(int toastLength){
		// Any exception from showing is swallowed, so a failed show leaves the popup hidden
		// without telling the caller.
		try{
			showAtLocation(mParent, mGravity, mXOffset,mYOffset);
			if(toastLength == TOAST_LENGTH_SHORT){
				if(mHander == null){
					mHander = new Handler(Looper.getMainLooper(),this);
				}
				// Earlier dismiss messages are not removed here, so repeated shows each schedule
				// their own timer and the first to fire closes the popup.
				mHander.sendEmptyMessageDelayed(MSG_DIMISS,1500);
			}else if(toastLength == TOAST_LENGTH_LONG){
				if(mHander == null){
					mHander = new Handler(Looper.getMainLooper(),this);
				}
				mHander.sendEmptyMessageDelayed(MSG_DIMISS,3000);
			}
		}catch (Exception e){
		}
	}

	public static final int MSG_DIMISS = 0x0a;
	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = false;
		switch (msg.what)
		{
            case MSG_DIMISS:
                dismiss();
                handled = true;
                break;

            default:
                break;
		}
		return handled;
	}

	/**
	 * 关闭时移除尚未处理的自动关闭消息
	 */
	@Override
	public void dismiss() {
		if(mHander != null){
			// This clears a pending auto-dismiss, so a timer left from an earlier show cannot
			// close a later one early.
			mHander.removeMessages(MSG_DIMISS);
		}
		super.dismiss();
	}

}
