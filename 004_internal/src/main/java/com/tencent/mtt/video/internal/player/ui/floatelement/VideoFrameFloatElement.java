/*
 * Sizes a floating video frame so it fits between a top and a bottom margin inside the controller,
 * with height 0.56 times width. updateLayout derives the available box from the controller's size
 * and mode and shrinks whichever side breaks the ratio. On tablets it scales both sides, then sets
 * offsetTop to center the frame vertically. Finally it updates frameView's params and calls
 * applyLayout. createLayoutParams creates a plain FrameLayout as frameView, and initContent hands
 * off to setupContent.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.utils.GdiMeasureImpl;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.internal.player.ui.PrecoController;
import com.tencent.mtt.video.internal.player.ui.VideoMediaController;
import com.tencent.mtt.video.internal.util.ScreenUtils;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

public class VideoFrameFloatElement extends FloatElement {
    public VideoFrameFloatElement(VideoMediaController parent, PrecoController preco, Context context,
                                  IVideoWebViewProxy element, String pageUrl) {
        super(parent, preco, context, element, 1, pageUrl);
    }

    @Override
    protected FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        frameView = new FrameLayout(context);
        return params;
    }

    @Override
    protected void initContent() {
        setupContent();
    }

    @Override
    public void updateLayout() {
        int sw = GdiMeasureImpl.getScreenWidth(context);
        int sh = GdiMeasureImpl.getScreenHeight(context);
        screenShort = Math.min(sw, sh);
        screenLong = Math.max(sw, sh);
        VideoMediaController mediator = controller;
        // In fullscreen the top margin is the value from getSeekBarProgress, otherwise 20dp;
        // bottom comes from getSeekBarMax.
        int top = mediator.isFullscreen() ? mediator.getSeekBarProgress() :
                TESResources.getDimensionPixelSize("video_dp_20");
        int bottom = mediator.getSeekBarMax();
        int w, h;

        if (mode == 1) {
            // Portrait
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

        // The available height loses both margins plus 6dp above and below; the available width
        // loses 20dp on each side.
        height = h - bottom - top - TESResources.getDimensionPixelSize("video_dp_6") * 2;
        width = w - TESResources.getDimensionPixelSize("video_dp_20") * 2;
        // Shrinks one side to keep height = 0.56 × width. Example: height 504 and width 1000 give
        // tempH 900, so width becomes 900. Height 600 and width 800 give tempH 1071, so height
        // becomes 448.
        int tempH = Math.round(height / 0.56f);
        if (tempH < width) {
            width = tempH;
        } else {
            height = Math.round(width * 0.56f);
        }

        if (ScreenUtils.isTablet(context)) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int displayWidth = wm.getDefaultDisplay().getWidth();
            int displayHeight = wm.getDefaultDisplay().getHeight();
            int max = Math.min(displayWidth, displayHeight);
            // This is the display's shorter side in dp, and the frame is scaled by 600 over it.
            // Example: a 1200px side at 320 dpi gives 600 and a ratio of 1.
            int dpi = 160 * max / ScreenUtils.getDensityDpi(context);
            float ratio = 600 / (float) dpi;
            // The compound multiply truncates the float result back to int.
            width *= ratio;
            height *= ratio;
        }

        // Wide box: centered in the space between the margins and shifted down by top. Tall box:
        // centered in the full height.
        if (w > h) {
            offsetTop = (h - top - bottom - height) / 2 + top;
        } else {
            offsetTop = (h - height) / 2;
        }

        if (frameView != null) {
            ViewGroup.LayoutParams params = frameView.getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
            }
        }
        applyLayout();
    }
}
