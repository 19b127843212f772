/*
 * Holds the view of a single MidPageWebView and, on each touch down, tells that web view's
 * window-manager proxy before normal dispatch.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.IWindowManagerProxy;
import com.tencent.mtt.miniqb.base.MidPageWebView;

public class MidPageWebViewFrame extends FrameLayout {
    private static final String TAG = "MidPageWebViewFrame";
    private MidPageWebView mMidPageWebView;

    public MidPageWebViewFrame(Context context) {
        super(context);
    }

    /**
     * Keeps the reference even if the view is null; a view already here is left alone, otherwise
     * it is taken from any other ViewGroup parent and inserted at index 0, below the other
     * children.
     */
    public void addWebView(MidPageWebView midPageWebView) {
        mMidPageWebView = midPageWebView;
        if (mMidPageWebView == null) {
            return;
        }
        View view = midPageWebView.getView();
        if (view == null) {
            return;
        } else if (view.getParent() == this) {
            // do nothing
            return;
        } else {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, 0);
        }

    }

    /**
     * Forgets the reference only for the current web view, and removes the view only if this frame
     * is its parent.
     */
    public void removeWebView(MidPageWebView webView) {
        if (webView != null) {
            if (webView == mMidPageWebView) {
                mMidPageWebView = null;
            }
            if (webView.getView() != null && webView.getView().getParent() == this) {
                removeView(webView.getView());
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mMidPageWebView != null) {
            IWindowManagerProxy proxy = mMidPageWebView.getWindowManagerProxy();
            if (proxy != null) {
                // Masking with 255 drops the pointer-index bits before checking for a down.
                int action = ev.getAction() & 255;
                if (action == MotionEvent.ACTION_DOWN) {
                    proxy.onTouchDown(mMidPageWebView);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
