/*
 * Shows the clarity picker above an anchor rectangle and switches the video's quality when an
 * option is tapped. request reads the current clarity and the count from the media controller,
 * builds the popup with createHDMenu, places it with calcPopupPoint and shows it. It then sets
 * button 40 to status 3, and onDismiss clears popup and resets that status to 0. While popup is
 * showing, further requests return without doing anything.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

import java.util.ArrayList;

public class HDClarityMenuController extends VideoMediaAbilityControllerBase
        implements DialogInterface.OnDismissListener, View.OnClickListener {
    private int selectedId;
    public ClarityPopupWindow popup = null;

    public HDClarityMenuController(Context context, IH5VideoMediaController controller) {
        super(context, controller);
    }

    /**
     * Centers the popup horizontally over the rectangle and puts its bottom edge at the
     * rectangle's top; popup must already be assigned. Example: popup width 150 and rect 100..160
     * give leftm = (150 - 60) / 2 = 45, so x = 55.
     */
    public Point calcPopupPoint(Rect rect) {
        int popWidth = popup.getPopupWidth();
        int left = rect.left;
        int right = rect.right;
        int width = right - left;
        Point curPoint = new Point();
        int leftm = (popWidth - width) / 2;
        curPoint.x = left-leftm;
        curPoint.y = rect.top - popup.getMenuHeight();

        return curPoint;
    }

    @Override
    public void cancel() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }

    public ClarityPopupWindow createHDMenu(int curClarity, int count) {
        // Only 1 to 4 clarities are handled; otherwise no popup is built and request shows
        // nothing.
        if (count <= 0 || count > 4) return null;
        selectedId = curClarity;
        ArrayList<String> stringList = new ArrayList<String>();
        ArrayList<Integer> idList = new ArrayList<Integer>();
        String[] titles = TESResources.getStringArray("video_hd_items_list");
        // Items are added from the highest index down, and each id equals its title's index.
        // Example: count 3 gives ids 2, 1, 0, and onClick passes the tapped id to
        // doSwitchHDWithClarity.
        for (int i = count-1; i >= 0; i--)  {
            stringList.add(titles[i]);
            idList.add(i + 0);
        }
        Context ctx = mMediaController.getActivityContext();
        // Falls back to the construction context when the controller has no activity context.
        if (ctx == null) ctx = mContext;
        return new ClarityPopupWindow(mMediaController, ctx, curClarity,
                        stringList, idList, this, mMediaController.getHeight());
    }

    @Override
    public void destory() {
        popup = null;
    }

    @Override
    public void onClick(View v) {
        // Tapping the already selected clarity does nothing.
        if (v.getId() != selectedId) {
            mMediaController.doSwitchHDWithClarity(v.getId());
            // With no popup the switch still happens, but selectedId is left unchanged.
            if (popup != null) {
                selectedId = v.getId();
                popup.setSelectedId(selectedId);
                popup.dismiss();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        popup = null;
        mMediaController.setControllerBtnStatus(40, 0);
    }

    public void onVideoStartShowing() {
    }

    @Override
    public void request(Object param) {
        super.request(param);
        if (popup != null && popup.isShowing()) {
            return;
        }
        // param must be a Rect; it is cast without a check.
        Rect anchor = (Rect) param;

        int current = mMediaController.getCurrentHDClarity();
        int count = mMediaController.getHDClarityCount();

        popup = createHDMenu(current, count);
        if (popup != null) {
            popup.setAnchorPoint(calcPopupPoint(anchor));
            popup.setOnDismissListener(this);
            popup.show();
        } else {
            return;
        }

        mMediaController.setControllerBtnStatus(40, 3);
    }


}
