/*
 * Holds, as a lazily created process-wide singleton, the UI objects the midpage code shares: host
 * activity, web view frame, MidPageView, root view, and the download dialog with its view. Setters
 * store references from callers and getters return them, while a few helpers derive state from
 * them. releaseMemory drops the instance, so the next getInstance builds a new one with every
 * field null.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.download.business.DownloadView;

/**
 * 页面操作提供了一些界面相关的必要方法和数据
 */

public class BaseUiManager{
    
    private static BaseUiManager mInstance = null;

    Activity mHostActivity = null;
    FrameLayout mWebViewFrame = null;
    MidPageView mMidpageView = null;
    FrameLayout mRootView = null;
    Dialog mDownloadDialog = null;
    DownloadView mDownloadView = null;

    private BaseUiManager(){
    };
    
    public static void releaseMemory(){
    	mInstance = null;
    }

    public static BaseUiManager getInstance() {
        if (mInstance == null) {
            mInstance = new BaseUiManager();
        }
        return mInstance;
    }
    
    /**
     * Contexts that are not an Activity are ignored, and the previously stored activity is kept.
     */
    public void setHostActivity(final Context activity) {
    	if(activity instanceof Activity) {
    		mHostActivity = (Activity) activity;
    	}
    }
    
    public Activity getHostActivity() {
    	return mHostActivity;
    }
    
    public void setWebViewFrame(FrameLayout wvFrame) {
    	mWebViewFrame = wvFrame;
    }
    
    public FrameLayout getWebViewFrame() {
    	return mWebViewFrame;
    }
    
    public void setMidpageView(MidPageView midpageView) {
    	mMidpageView = midpageView;
    }
    
    public MidPageView getMidpageView() {
    	return mMidpageView;
    }

    public FrameLayout getRootView() {
        return mRootView;
    }

    public void setRootView(FrameLayout rootView) {
        mRootView = rootView;
    }

    /**
     * Dialog and view are stored as a pair; switchNightMode redraws the view and isOtherDialogShow
     * checks the dialog.
     */
    public void setDownloadDialog(Dialog d,DownloadView downloadView){
    	mDownloadDialog = d;
    	mDownloadView = downloadView;
    }

    public Dialog getDownloadDialog() {
        return mDownloadDialog;
    }

    /**
     * Only the download dialog is considered; it counts only while it is showing.
     */
    public boolean isOtherDialogShow() {
        if(mDownloadDialog != null && mDownloadDialog.isShowing()){
            return true;
        }
        return false;
    }
    
    /**
     * 是否日间模式
     */
    public boolean isDayMode() {
    	// Falls back to day mode when no MidPageView has been set.
    	return (getMidpageView()!=null)?(getMidpageView().isDayMode()):true;
    }
    /**
     * 在日夜切换时，通知下载控件的阅读模式(如果显示中)
     */
    public void switchNightMode() {
    	// Needs a MidPageView to be set first. postInvalidate queues a redraw of the download view
    	// from any thread, so the view picks up the new mode.
    	getMidpageView().switchNightMode();
    	if(mDownloadView != null) {
    		mDownloadView.postInvalidate();
    	}
    }

    /**
     * 获取工具栏高度
     */
    public static int getToolBarHeight() {
        // Looked up by resource name through TESResources on every call.
        return TESResources.getDimensionPixelSize("x5_midpage_toolbar_height");
    }
}
