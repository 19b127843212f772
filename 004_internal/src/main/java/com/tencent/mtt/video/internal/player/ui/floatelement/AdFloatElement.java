/*
 * Sizes an ad overlay to the controller's area and lets touches through only inside a centered
 * band of it. updateLayout takes the overlay width and height from the controller's size according
 * to mode. It then computes a left/top/right/bottom rectangle that spans the short side and is
 * centered along the long side. createLayoutParams builds a TouchRegionLayout with whatever
 * rectangle is current at that moment. Later updateLayout calls push new bounds into it through
 * setBounds before applyLayout, and onScreenChanged reruns the whole computation.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.utils.GdiMeasureImpl;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.internal.player.ui.PrecoController;
import com.tencent.mtt.video.internal.player.ui.VideoMediaController;

public class AdFloatElement extends FloatElement {
    /**
     * A frame whose children receive a touch event only when it lands strictly inside the stored
     * rectangle, which is measured relative to frameView.
     */
    private class TouchRegionLayout extends FrameLayout {
        private int left;
        private int top;
        private int right;
        private int bottom;
        public TouchRegionLayout (Context context, int startX, int startY, int endX, int endY) {
            super(context);
            left = startX;
            top = startY;
            right = endX;
            bottom = endY;
        }

        /**
         * Converts raw screen coordinates into coordinates relative to frameView by subtracting
         * its location in the window; when frameView is null the raw values are compared
         * unchanged. All four edges are exclusive, so a touch exactly on the left or top edge
         * misses.
         */
        private boolean hitTest(float x, float y) {
            float xPos = x;
            float yPos = y;

            if (frameView != null) {
                int[] location = new int[2];
                frameView.getLocationInWindow(location);
                xPos = x - location[0];
                yPos = y - location[1];
            }

            return left < xPos && top < yPos && right > xPos && bottom > yPos;
        }

        public void setBounds(int startX, int startY, int endX, int endY) {
            left = startX;
            top = startY;
            right = endX;
            bottom = endY;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (hitTest(ev.getRawX(), ev.getRawY())) {
                return super.dispatchTouchEvent(ev);
            }
            // Returning false without calling super means neither this layout nor its children
            // consume the event.
            return false;
        }
    }
    public AdFloatElement(VideoMediaController controller, PrecoController preco, Context context,
                          IVideoWebViewProxy element, String pageUrl) {
        super(controller, preco, context, element, 2, pageUrl);
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // The rectangle passed here is the one held at this moment; later changes reach this view
        // only through setBounds in updateLayout.
        frameView = new TouchRegionLayout(context, left, top, right, bottom);
        return params;
    }

    @Override
    public void updateLayout() {
        int sw = GdiMeasureImpl.getScreenWidth(context);
        int sh = GdiMeasureImpl.getScreenHeight(context);
        screenShort = Math.min(sw, sh);
        screenLong = Math.max(sw, sh);
        int w, h;

        // Mode 1 forces a tall box and mode 2 a wide one by ordering the controller's width and
        // height; any other mode keeps them as reported.
        if (mode == 1) {
            // portrait
            w = Math.min(controller.getWidth(), controller.getHeight());
            h = Math.max(controller.getWidth(), controller.getHeight());
        } else if (mode == 2) {
            // landscape
            w = Math.max(controller.getWidth(), controller.getHeight());
            h = Math.min(controller.getWidth(), controller.getHeight());
        } else {
            w = controller.getWidth();
            h = controller.getHeight();
        }

        width = w;
        height = h;
        offsetTop = 0;
        // Tall box: the band spans the full width, and its height is 1.2 times a 640:576 slice of
        // that width, centered vertically. Example: width 720 gives 720/640*576 = 648, then 777,
        // so top = (height - 777) / 2.
        if (width < height) {
            left = 0;
            right = width;
            int adHeight = (int) (width / 640.0 * 576.0);
            adHeight = (int)(adHeight * 1.2);
            top = (height - adHeight) / 2;
            bottom = top + adHeight;
        } else {
            // Wide or square box: the band spans the full height, and its width is 1.2 times a
            // 640:700 slice, centered horizontally. Example: height 720 gives 787, then 944.
            top = 0;
            bottom = height;
            int adWidth = (int) (height / 640.0 * 700.0);
            adWidth = (int)(adWidth * 1.2);
            left = (width - adWidth) / 2;
            right = left + adWidth;
        }

        if (frameView != null) {
            ViewGroup.LayoutParams params = frameView.getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
            }

            if (frameView instanceof TouchRegionLayout) {
                ((TouchRegionLayout) frameView).setBounds(left, top, right, bottom);
            }
        }
        applyLayout();
    }

    @Override
    protected void onScreenChanged() {
        updateLayout();
    }
}
