package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds out whether a view under a touch point can itself scroll along with a drag, so that a
 * parent which pages by dragging leaves the drag to it.
 */
public class CanScrollChecker {

    /**
     * A view that says itself whether it scrolls with a drag; delta is the finger's movement
     * (positive to the right or down).
     */
    public interface CanScrollInterface {
        boolean verticalCanScroll(int delta);

        boolean horizontalCanScroll(int delta);
    }

    /**
     * Whether v (when checkV) or one of its descendants under the point (x, y), in v's
     * coordinates, can scroll along with a finger movement of delta pixels on the given axis.
     */
    public static boolean canScroll(View v, boolean checkV, boolean vertical, int delta, int x, int y) {
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();
            // The children drawn last are on top, so they are asked first.
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                int childX = x + scrollX;
                int childY = y + scrollY;
                if (childX >= child.getLeft() && childX < child.getRight() && childY >= child.getTop()
                        && childY < child.getBottom()
                        && canScroll(child, true, vertical, delta, childX - child.getLeft(), childY - child.getTop())) {
                    return true;
                }
            }
        }
        if (!checkV) {
            return false;
        }
        if (v instanceof CanScrollInterface) {
            return vertical ? ((CanScrollInterface) v).verticalCanScroll(delta)
                    : ((CanScrollInterface) v).horizontalCanScroll(delta);
        }
        // A finger moving right or down scrolls the content towards its start.
        return vertical ? v.canScrollVertically(-delta) : v.canScrollHorizontally(-delta);
    }
}
