/*
 * Wraps a ClarityListView of quality options in a popup window placed at an explicit point. The
 * constructor builds the list with the current selection and fixes its width to a 75dp resource.
 * It also attaches the enter and exit animations to the list. Callers set anchorPoint before show,
 * which pins the window's top-left corner there; getMenuHeight and getPopupWidth let them compute
 * that point.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.base.VideoBaseViewFactory;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

import java.util.ArrayList;

public class ClarityPopupWindow extends VideoBaseViewFactory {
    private ClarityListView listView;
    private FrameLayout container;
    /**
     * Top-left position used by show; it defaults to the origin.
     */
    public Point anchorPoint = new Point(0, 0);
    private int popupWidth = 0;

    public ClarityPopupWindow(IH5VideoMediaController controller, Context ctx,
                       int sel, ArrayList<String> list,
                       ArrayList<Integer> idList, View.OnClickListener cb, int maxHeight) {
        super(controller, ctx);
        popupWidth = TESResources.getDimensionPixelSize("video_dp_75");
        listView = new ClarityListView(ctx, list, idList, cb, maxHeight);
        listView.setSelectedId(sel);
        listView.refreshItems();
        listView.setBackgroundDrawable(TESResources.getDrawable("video_pop_clarity_bg"));

        container = new FrameLayout(ctx);
        // The list gets the fixed popup width while the container matches its parent, so show
        // narrows the window itself to the same width.
        container.addView(listView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(container,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Animation enterAnim = createEnterAnimation();
        Animation exitAnim = createExitAnimation();
        setAnimations(enterAnim, exitAnim);
        // Only the list is animated, not the surrounding container.
        setAnimationTarget(listView);
    }

    private Animation createEnterAnimation() {
        Animation anim = TESResources.getAnimation("video_clarity_showing_enter_anim");
        // A repeat count of 0 makes the enter animation play once.
        anim.setRepeatCount(0);
        return anim;
    }

    private Animation createExitAnimation() {
        return TESResources.getAnimation("video_clarity_showing_exit_anim");
    }

    public int getMenuHeight() {
        return listView.getContentHeight();
    }
    public void setSelectedId(int index) {
        listView.setSelectedId(index);
    }

    public void setAnchorPoint(Point point) {
        anchorPoint = point;
    }

    @Override
    public void show() {
        WindowManager.LayoutParams wmParams = getWindowParams();
        // TOP|LEFT gravity makes x and y offsets from the top-left corner, so the anchor is the
        // window's top-left corner.
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;
        wmParams.x = anchorPoint.x;
        wmParams.y = anchorPoint.y;
        wmParams.width = popupWidth;
        super.show();
    }

    public int getPopupWidth() {
        return popupWidth;
    }
}
