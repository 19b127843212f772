/*
 * Handles long presses on a MidPageWebView. Each long click makes sure an X5Selection overlay is
 * attached, hit-tests the page and shows a MidPagePopupMenu anchored at the pressed point.
 * savePopupMenu records a menu through a weak reference, so destroy or clearPopupMenu can dismiss
 * it later without keeping the dialog alive.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.lang.ref.WeakReference;

public class MidPageWebViewLongClickHandler implements View.OnLongClickListener {
    private static final String TAG = "MidPageWebViewLongClickHandler";

    private MidPageWebView mMidPageWebView;

    private WeakReference<Dialog> mPopMenuDialog;

    public MidPageWebViewLongClickHandler(MidPageWebView webView) {
        mMidPageWebView = webView;
    }

    /**
     * Returns true, consuming the event, only when a menu was shown; it returns false when there
     * is no web view or no host activity.
     */
    @Override
    public boolean onLongClick(View v) {
        if (mMidPageWebView != null) {
            initX5SelectionIfNeeded();
            IX5WebViewBase.HitTestResult hitResult = mMidPageWebView.getHitTestResult();
            Context context = BaseUiManager.getInstance().getHostActivity();
            if (context != null) {
                // The menu is built on the host activity wrapped in the named theme.
                Context themeContext = TESResources.getThemeContextWrapper(context, "x5_MttFuncWindowTheme");
                MidPagePopupMenu popupMenu = new MidPagePopupMenu(themeContext, mMidPageWebView,
                        hitResult, this);
                // The anchor is null when there is no hit result, the web view's single-press
                // point when the hit came from a single press, and otherwise the hit-test point.
                popupMenu.setLongClickPoint(hitResult == null ? null : hitResult.isFromSinglePress()
                        ? mMidPageWebView.getSinglePressPoint() : hitResult.getHitTestPoint());
                popupMenu.show();
                return true;
            }
        }
        return false;
    }

    private void initX5SelectionIfNeeded() {
        // Runs only while the web view has no selection listener, so each web view gets one
        // overlay.
        if (mMidPageWebView != null && mMidPageWebView.getSelectionListener() == null) {
            View view = mMidPageWebView.getView();
            if (view instanceof ViewGroup) {
                ViewGroup parentView = (ViewGroup) view;
                X5Selection x5Selection = new X5Selection(parentView.getContext(), mMidPageWebView);

                // Placed at 0,0 with wrap-content size inside the web view's own view group.
                parentView.addView(x5Selection,
                        new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                                AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0));

                mMidPageWebView.setSelectionListener(x5Selection);

                IX5WebViewBase webView = mMidPageWebView.getWebView();
                // The owner web view is set only when the underlying web view implements the
                // extension interface.
                if (webView instanceof IX5WebViewExtension) {
                    x5Selection.setOwnerWebView((IX5WebViewExtension) webView);
                }
            }
        }
    }

    public void destroy() {
        clearPopupMenu();
    }

    public void clearPopupMenu() {
        if (null != mPopMenuDialog && mPopMenuDialog.get() != null && mPopMenuDialog.get().getContext() != null) {
            // Dismisses only when the dialog's application context matches the host activity's;
            // otherwise the reference is kept.
            if (BaseUiManager.getInstance().getHostActivity() != null
                    && mPopMenuDialog.get().getContext().getApplicationContext() == BaseUiManager.getInstance()
                            .getHostActivity().getApplicationContext()) {
                mPopMenuDialog.get().dismiss();
                mPopMenuDialog.clear();
                mPopMenuDialog = null;
            }
        }
    }

    public void savePopupMenu(MidPagePopupMenu popupMenu) {
        mPopMenuDialog = new WeakReference<Dialog>(popupMenu);
    }
}
