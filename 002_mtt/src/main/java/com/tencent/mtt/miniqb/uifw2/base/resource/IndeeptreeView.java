package com.tencent.mtt.miniqb.uifw2.base.resource;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;

/**
 * A view deep in a view tree that is drawn by an ancestor QBFrameLayout, after the ancestor's
 * children, instead of by its own parent: the ancestor asks whether it is visible, lets it draw
 * (setCanDraw) and draws it at its drawing rect.
 */
public interface IndeeptreeView {

    /** Registers the view with ancestor (true) or takes it back from the ancestor it had. */
    void setIsInDeepViewTree(boolean isInDeepTree, QBFrameLayout ancestor);

    boolean isVisible();

    void setCanDraw(boolean canDraw);

    void draw(Canvas canvas);

    void getDrawingRect(Rect outRect);
}
