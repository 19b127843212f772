/*
 * Full-size panel layer placed on top of a parent FrameLayout given by setParent. Attaching,
 * detaching and param updates act only when a parent is set and the inherited mAttached flag fits.
 * Key events left unhandled by normal dispatch go to the last child.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MainWindowPanelLayer extends PanelLayer {
    public static final String TAG = "MainWindowPanelLayer";

    private FrameLayout mParentVG;
    public FrameLayout.LayoutParams mLp;

    public MainWindowPanelLayer(Context context) {
        super(context);
    }

    @Override
    protected void initParams() {
        // Fills the parent, anchored top-left; attachToParent adds the layer with these params.
        mLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mLp.gravity = Gravity.LEFT | Gravity.TOP;
    }

    @Override
    public void attachToParent() {
        if (mParentVG != null && !mAttached) {
            mParentVG.addView(this, mLp);
            // Puts the layer above children the parent already holds.
            mParentVG.bringChildToFront(this);
        } else if (mParentVG == null) {
        }
    }

    @Override
    public void setParent(FrameLayout parent) {
        this.mParentVG = parent;
    }

    @Override
    public void detachFromParent() {
        if (mParentVG != null && mAttached) {
            mParentVG.removeView(this);
        } else if (mParentVG == null) {
        }
    }

    @Override
    public void updateParams(ViewGroup.LayoutParams params) {
        if (mParentVG != null && mAttached) {
            mParentVG.updateViewLayout(this, params);
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParameters() {
        return getLayoutParams();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean res = super.dispatchKeyEvent(event);
        if (!res) {
            // The last child is the top of this layer's stack; with no children the event stays
            // unhandled.
            int lastIndex = this.getChildCount() - 1;
            if (lastIndex >= 0) {
                res = this.getChildAt(lastIndex).dispatchKeyEvent(event);
            } else {
                res = false;
            }
        }
        return res;
    }

}
