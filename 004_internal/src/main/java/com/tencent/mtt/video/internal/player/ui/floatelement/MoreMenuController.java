/*
 * Drives the player's popup menus: the main menu (type 0), the aspect ratio menu (type 1) and the
 * subtitle menu (type 4), each built as a PopupMenu. request opens the main menu near the
 * controller's right edge. createMenu fills the labels and ids for a type, and onClick dispatches
 * on the tapped view's id. Picking aspect ratio or subtitles posts a message to handler with the
 * menu type and anchor, then dismisses the open menu. The menu field holds the current menu:
 * showMenu replaces it, onDismiss clears it, and button 35 is set to status 3 on show and 0 on
 * dismiss.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;
import com.tencent.mtt.video.internal.engine.DanmuManager;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.ui.VideoMediaController;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

import java.util.ArrayList;

public class MoreMenuController extends VideoMediaAbilityControllerBase
        implements DialogInterface.OnDismissListener, View.OnClickListener {
    private Context context;
    /**
     * Value in milliseconds; showMenu's parameter of the same name shadows it.
     */
    public final int autoHideDelay = 5000;
    public PopupMenu menu = null;
    private VideoMediaController controller;
    private Handler handler = new MenuHandler(this);

    public MoreMenuController(Context context, VideoMediaController controller) {
        super(context, controller);
        this.context = context;
        this.controller = controller;
    }

    public void dismissMenu() {
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
    }

    public void dismissMenuById(int id) {
        // Dismisses only when the open menu was shown with this menu id.
        if (menu != null && menu.menuId == id) {
            menu.dismiss();
        }
    }

    /**
     * For types 1 and 4 a new point is built, with top taken from getSeekBarProgress. Example:
     * width 1080, 6dp = 18px, menu 300 wide gives x = 762. Other types shift the given point left
     * by the menu width, changing the caller's Point object.
     */
    private Point adjustMenuPoint(int type, Point point, PopupMenu menu) {
        Point curPoint = point;
        // aspect ratio and subtitle menus are aligned to the right edge of the player
        if (type == 1 || type == 4) {
            int top = controller.getSeekBarProgress();
            int width = controller.getWidth();
            int rightMargin = TESResources.getDimensionPixelSize("video_dp_6");
            width = width - rightMargin - menu.getMenuWidth();
            curPoint = new Point(width, top);
        } else {
            curPoint.x = point.x - menu.getMenuWidth();
        }

        return curPoint;
    }

    public PopupMenu createMenu(int type, int index) {
        ArrayList<String> stringList = new ArrayList<String>();
        ArrayList<Integer> idList = new ArrayList<Integer>();

        switch (type) {
            case 4:
                // The subtitle count comes from getBufferPosition. Ids run from -64000 ("off") up
                // to -64000 + count, so 2 subtitles give -64000, -63999, -63998.
                int subTitleCount = controller.getBufferPosition();
                idList.add(-64000);
                stringList.add(TESResources.getString("video_menu_subtitle_off"));
                for (int i = 1; i <= subTitleCount; i++) {
                    idList.add(-64000 + i);
                    String subtitle = TESResources.getString("video_menu_subtitle");
                    stringList.add(subtitle + " " + i);
                }
                // The index argument is replaced: the selection becomes getVideoDefinition() -
                // 64000, so a value of 1 selects the id -63999.
                index = controller.getVideoDefinition() - 64000;
                break;
            case 1:
                // onClick maps these four ids to video modes 2, 3, 4 and 1.
                idList.add(-64512);
                stringList.add(TESResources.getString("video_menu_item_sub_title_adapt_screen"));
                idList.add(-64511);
                stringList.add(TESResources.getString("video_menu_item_sub_title_fullscreen"));
                idList.add(-64510);
                stringList.add(TESResources.getString("video_menu_item_sub_title_crop"));
                idList.add(-64256);
                stringList.add(TESResources.getString("video_menu_item_sub_title_original"));
                break;
            case 0:
                // Main-menu items appear only for enabled features and in this fixed order. Every
                // branch adds exactly one label and then its id, which keeps the two lists aligned
                // by index.
                if (controller.isFeatureEnabled(3)) {
                    if (!controller.isFavorite()) {
                        stringList.add(TESResources.getString("video_add_favorite"));
                    } else {
                        stringList.add(TESResources.getString("video_del_favorite"));
                    }
                    idList.add(-64764);
                }
                if (controller.isFeatureEnabled(0)) {
                    stringList.add(TESResources.getString("video_menu_item_aspect_ratio"));
                    idList.add(-64766);
                }
                if (controller.isFeatureEnabled(4)) {
                    // Host type 3 reads the host-side danmu state instead of the player's own, so
                    // the label matches whichever switch applies.
                    if (VideoManager.getInstance().getVideoHostType() == 3) {
                        if (DanmuManager.getInstance().isHostDanmuOpen()) {
                            stringList.add(TESResources.getString("video_menu_danmu_close"));
                        } else {
                            stringList.add(TESResources.getString("video_menu_danmu_open"));
                        }
                    } else {
                        if (DanmuManager.getInstance().isDanmuOpen()) {
                            stringList.add(TESResources.getString("video_menu_danmu_close"));
                        } else {
                            stringList.add(TESResources.getString("video_menu_danmu_open"));
                        }
                    }
                    idList.add(-64763);
                }
                if (controller.isFeatureEnabled(2)) {
                    stringList.add(TESResources.getString("video_menu_subtitle"));
                    idList.add(-64765);
                }

                if (controller.isFeatureEnabled(5)) {
                    stringList.add(TESResources.getString("video_menu_dlna"));
                    idList.add(-64255);
                }

                if (controller.isFeatureEnabled(6)) {
                    stringList.add(TESResources.getString("video_menu_report"));
                    idList.add(-64762);
                }
                break;
            default:
                break;
        }

        Context ctx = controller.getActivityContext();
        if (ctx == null) ctx = context;

        // For types other than 4, index is the caller's selection; request passes -1.
        PopupMenu popup = new PopupMenu(controller, ctx, index, stringList, idList,
                this, controller.getHeight());
        popup.setMenuStyle(0);
        return popup;
    }

    @Override
    public void cancel() {
        dismissMenu();
    }

    @Override
    public void destory() {

    }

    // maps the current video mode to the matching aspect ratio option id
    private int getMenuColor(int menuType) {
        int color = -1;

        if (menuType == 1) {
            int currentMode = controller.getCurrentVideoMode();
            switch (currentMode) {
                case 1:
                    color = -64256;
                    break;
                case 2:
                    color = -64512;
                    break;
                case 3:
                    color = -64511;
                    break;
                case 4:
                    color = -64510;
                    break;
                default:
                    break;
            }
        }
        return color;
    }

    protected void onMenuItemPicked(int itemId) {
        if (menu != null) {
            menu.setSelectedId(itemId);
        }
    }

    @Override
    public void onClick(View view) {
        // refreshPanel runs before handling any id.
        controller.refreshPanel();

        int id = view.getId();
        switch (id) {
            case -64764:
                controller.requestCollect();
                if (menu != null) {
                    menu.dismiss();
                }
                break;
            case -64767:
                controller.requestShare();
                if (menu != null) {
                    menu.dismiss();
                }
                break;
            case -64763:
                controller.toggleDanmuPanel();
                if (menu != null) {
                    menu.dismiss();
                }
                break;
            case -64765:
                if (menu != null) {
                    // arg1 carries menu type 4 and obj carries the current anchor; both are read
                    // from menu before dismiss, because onDismiss sets menu to null.
                    Message msg = handler.obtainMessage(-64256);
                    msg.arg1 = 4;
                    msg.obj = menu.anchorPoint;
                    handler.sendMessage(msg);
                    controller.hidePanel();
                    menu.dismiss();
                }
                break;
            case -64762:
                controller.reportVideo();
                if (menu != null) {
                    menu.dismiss();
                }
                break;
            case -64766:
                if (menu != null) {
                    Message aspect_msg = handler.obtainMessage(-64256);
                    aspect_msg.arg1 = 1;
                    // arg2 preselects the option for the current video mode, or -1 when the mode
                    // has no option.
                    aspect_msg.arg2 = getMenuColor(1);
                    aspect_msg.obj = menu.anchorPoint;
                    handler.sendMessage(aspect_msg);
                    TBSStatManager.getInstance().userBehaviorStatistics("N359");
                    menu.dismiss();
                }
                break;
            case -64255:
                controller.notifyDlnaShowing();
                if (menu != null) {
                    menu.dismiss();
                }
                break;
            case -64512:
            case -64511:
            case -64510:
            case -64256:
                // Aspect ratio picks leave the menu open and only move its selection.
                if (id == -64512) {
                    controller.setVideoMode(2);
                } else if (id == -64511) {
                    controller.setVideoMode(3);
                } else if (id == -64510) {
                    controller.setVideoMode(4);
                } else if (id == -64256) {
                    controller.setVideoMode(1);
                }
                onMenuItemPicked(id);
                break;
            default:
                // Any other id from -64000 up to -64000 + count is a subtitle item. With 2
                // subtitles that is -64000 to -63998, where -64000 turns subtitles off.
                if (id >= -64000 &&
                        id <= controller.getBufferPosition() - 64000) {
                    controller.selectSubtitle(id);
                    onMenuItemPicked(id);
                }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears menu only if the dismissed dialog is still the current one, so a newer menu set
        // by showMenu is kept when an older one dismisses.
        if (menu == dialog) {
            menu = null;
        }
        controller.setControllerBtnStatus(35, 0);
    }

    public void onVideoStartShowing() {

    }

    @Override
    public void request(Object param) {
        super.request(param);
        Point curPoint = new Point();
        // The anchor is the controller's right edge minus 6dp; adjustMenuPoint then moves it left
        // by the menu width.
        curPoint.x = controller.getWidth() - TESResources.getDimensionPixelSize("video_dp_6");
        curPoint.y = controller.getSeekBarProgress();
        showMenu(0, curPoint, 0, -1);
    }

    public void showMenu(int menuId, Point curPoint, int autoHideDelay, int defaultSelection) {
        // The previous menu is replaced without being dismissed first.
        menu = createMenu(menuId, defaultSelection);
        if (menu != null) {
            Point point = adjustMenuPoint(menuId, curPoint, menu);
            menu.setAnchorPoint(point);
            menu.menuId = menuId;
            menu.setOnDismissListener(this);
            menu.show();
        } else {
            return;
        }

        controller.setControllerBtnStatus(35, 3);
    }

    public boolean isMenuShowing(int menuId) {
        if (menu != null && menu.menuId == menuId && menu.isShowing()) {
            return true;
        }
        return false;
    }

}
