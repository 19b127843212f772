/*
 * Owns the single address-search panel: showPanel() builds an AddressSearchView and adds it to
 * BaseUiManager's root view, the update and insert methods pass data to it while it is shown, and
 * dismiss() removes it and disconnects the shared SmartBoxManager. mIsShowing is set in
 * showPanel() and cleared in dismiss(), and it guards against building a second panel.
 * releaseMemory() releases the smart box and drops the singleton, but it leaves a showing panel
 * attached to the root view.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.content.Context;
import android.view.MotionEvent;

import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalWordInfo;

import java.util.ArrayList;

public class AddressSearchController {

    /**
     * Built with double-checked locking in getInstance(); cleared by releaseMemory().
     */
    private static AddressSearchController mInstance;

    private AddressSearchView mAdressSearchWindowView;

    /**
     * Smart box:
     */
    private static SmartBoxManager mSmartBoxManager = null;

    private boolean mIsShowing = false;// 用于标记搜索面板是否正在显示，防止重复创建界面

    private AddressSearchController() {
    }

    public static AddressSearchController getInstance() {
        if (null == mInstance) {
            synchronized (AddressSearchController.class) {
                if (null == mInstance) {
                    mInstance = new AddressSearchController();
                }
            }
        }
        return mInstance;
    }

    /**
     * init the SmartBoxManager
     */
    public void setSmartBoxManagerHandle(SmartBoxManager smartBoxManager) {
        mSmartBoxManager = smartBoxManager;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void showPanel(Context context, final MidPageAddressBar.UrlViewStatus viewStatus, boolean bShowWordList,
            String content) {

        // A second call while shown is ignored, including its content. Call dismiss() first to
        // rebuild the panel.
        if (!isShowing()) {
            mIsShowing = true;

            mAdressSearchWindowView = new AddressSearchView(context) {

                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {
                    return super.dispatchTouchEvent(ev);
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    return super.onTouchEvent(event);
                }
            };

            // With bShowWordList false the panel is attached empty, and content waits for
            // updateSearchItemData().
            if (bShowWordList) {
                mAdressSearchWindowView.updateItemData(viewStatus, content, null);
            }

            BaseUiManager.getInstance().getRootView().addView(mAdressSearchWindowView);
        }

    }

    public void updateSearchItemData(Context context, String keyword, MidPageAddressBar.UrlViewStatus dismissStatus,
            ArrayList<SearchDataItem> Itemdatas) {
        // Ignored while the panel is hidden, so data sent before showPanel() or after dismiss() is
        // lost.
        if (isShowing()) {
            mAdressSearchWindowView.updateItemData(dismissStatus, keyword, Itemdatas);
        }
    }

    public void insertDirectorySearchItem(Context context, String hint, ArrayList<AssociationalWordInfo> qb_word,
            ArrayList<AssociationalWordInfo> baidu_word, int count) {
        if (isShowing()) {
            mAdressSearchWindowView.insertItemData(hint, qb_word, baidu_word, count);
        }
    }

    public void removeAllSearchItem() {
        if (null != mAdressSearchWindowView) {
            mAdressSearchWindowView.removeAllSearchView();
        }
    }

    public void removeDirectSearchItem() {
        if (null != mAdressSearchWindowView) {
            mAdressSearchWindowView.removeDirectSearchView();
        }
    }

    /**
     * Order matters: the view is told to dismiss before it is detached, and the reference and flag
     * are reset so the next showPanel() builds a new view.
     */
    public void dismiss() {
        if (isShowing()) {
            mAdressSearchWindowView.dismiss();
            BaseUiManager.getInstance().getRootView().removeView(mAdressSearchWindowView);
            mAdressSearchWindowView = null;
            mIsShowing = false;

            if (null != mSmartBoxManager) {
                mSmartBoxManager.disConnect();
            }
        }
    }

    /**
     * The smart box is recycled, then released, then dropped. A later getInstance() returns a new
     * controller whose smart box is null until setSmartBoxManagerHandle() is called again.
     */
    public static void releaseMemory() {
        if (null != mSmartBoxManager) {
            mSmartBoxManager.recyle();
            mSmartBoxManager.releaseMemory();
        }
        mSmartBoxManager = null;
        mInstance = null;
    }
}
