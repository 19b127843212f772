package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;

/**
 * A ViewGroup with a QBViewResourceManager, whose draw listener is called before and after the
 * children are drawn. Subclasses lay out the children.
 */
public abstract class QBViewGroup extends ViewGroup {
    protected QBViewResourceManager mQBViewResourceManager;

    public QBViewGroup(Context context) {
        this(context, true);
    }

    public QBViewGroup(Context context, boolean supportSkin) {
        super(context);
        mQBViewResourceManager = new QBViewResourceManager(this, supportSkin);
    }

    public void setOnDrawListener(QBOnDrawListener listener) {
        mQBViewResourceManager.mDrawListener = listener;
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
