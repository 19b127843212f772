package com.tencent.mtt.miniqb.uifw2.base.resource;

import android.content.res.Resources;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

/**
 * Sizes of the QB widgets in pixels of the device screen: each is the dimension resource of the
 * same name, read once when the sizes are first used (after the module's resources are set up),
 * or, where the resource is missing, its size in dp converted. Beside UIResourceDefine, which
 * names the string, drawable and colour resources.
 */
public final class UIResourceDimen {

    /** Rounds to the nearest pixel, as Android does for dimension resources. */
    public static int dip2px(float dip) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    private static int value(String name, float dip) {
        int px = TESResources.getDimensionPixelSize(name);
        return px > 0 ? px : dip2px(dip);
    }

    public static class dimen {
        public static final int text_paint_offset_y = value("text_paint_offset_y", 2);
        public static final int uifw_control_scrollbar_left_offset = value("uifw_control_scrollbar_left_offset", 2);
        public static final int uifw_control_scrollbar_min_height = value("uifw_control_scrollbar_min_height", 24);
        public static final int uifw_control_scrollbar_width = value("uifw_control_scrollbar_width", 3);
        public static final int uifw_control_switch_btn_button_width = value("uifw_control_switch_btn_button_width", 26);
        public static final int uifw_control_switch_btn_height = value("uifw_control_switch_btn_height", 28);
        public static final int uifw_control_switch_btn_width = value("uifw_control_switch_btn_width", 48);
        public static final int uifw_divider_marginleft = value("uifw_divider_marginleft", 16);
        public static final int uifw_list_loading_height = value("uifw_list_loading_height", 48);
        public static final int uifw_list_speedup_threshold = value("uifw_list_speedup_threshold", 100);
        public static final int uifw_listitem_contentbase_marginTopandBottom = value("uifw_listitem_contentbase_marginTopandBottom", 8);
        public static final int uifw_listitem_contentbase_marginleftandright = value("uifw_listitem_contentbase_marginleftandright", 16);
        public static final int uifw_recycler_item_checkbox_width = value("uifw_recycler_item_checkbox_width", 48);
        public static final int uifw_recycler_item_customerview_width = value("uifw_recycler_item_customerview_width", 72);
        public static final int uifw_recycler_item_height = value("uifw_recycler_item_height", 56);
        public static final int uifw_recycler_refresh_icon_distance_between_icon_text = value("uifw_recycler_refresh_icon_distance_between_icon_text", 8);
        public static final int uifw_recycler_refresh_text_height = value("uifw_recycler_refresh_text_height", 20);
        public static final int uifw_style_btn_hollow_padding = value("uifw_style_btn_hollow_padding", 1);
        public static final int uifw_textsize_10 = value("uifw_textsize_10", 10);
        public static final int uifw_textsize_14 = value("uifw_textsize_14", 14);
        public static final int uifw_textsize_16 = value("uifw_textsize_16", 16);
        public static final int uifw_updateicon_margin = value("uifw_updateicon_margin", 4);
        public static final int uifw_updateicon_size = value("uifw_updateicon_size", 8);
        public static final int uifw_updateicon_size_withtext = value("uifw_updateicon_size_withtext", 16);
        public static final int uifw_updateicon_text_margin = value("uifw_updateicon_text_margin", 2);
    }
}
