/*
 * A RelativeLayout whose QBViewResourceManager draws around the children. In dispatchDraw it runs
 * pre-draw, then the children, then decorations and post-draw, and that pass is where the draw
 * listener gets called.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout with a QBViewResourceManager, whose draw listener is called before and after
 * the children are drawn.
 */
public class QBRelativeLayout extends RelativeLayout {
    protected QBViewResourceManager mQBViewResourceManager;

    public QBRelativeLayout(Context context) {
        this(context, true);
    }

    public QBRelativeLayout(Context context, boolean supportSkin) {
        super(context);
        mQBViewResourceManager = new QBViewResourceManager(this, supportSkin);
    }

    public void setOnDrawListener(QBOnDrawListener listener) {
        mQBViewResourceManager.mDrawListener = listener;
        // A ViewGroup starts with the will-not-draw flag set; here it is cleared as soon as a
        // listener is attached.
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        mQBViewResourceManager.onPreDraw(canvas);
        super.dispatchDraw(canvas);
        mQBViewResourceManager.drawDecorations(canvas);
        mQBViewResourceManager.onPostDraw(canvas);
    }
}
