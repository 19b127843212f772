package com.tencent.mtt.game.internal.gameservice.resource;

public class R {
    public static final class dimen {
        public static String game_coupon_title_width = "game_coupon_title_width";
        public static String game_coupon_round_size = "game_coupon_round_size";
        public static String game_coupon_title_text_size = "game_coupon_title_text_size";
        public static String game_coupon_bkg_padding = "game_coupon_bkg_padding";
    }

    public static final class string {
        public static final String game_player_login_loading = "game_player_login_loading";
        public static final String game_player_coupon_title = "game_player_coupon_title";
        public static final String game_player_coupon_desc_dedicated = "game_player_coupon_desc_dedicated";
        public static final String game_player_coupon_desc_multiple = "game_player_coupon_desc_multiple";
        public static final String game_player_coupon_desc_general = "game_player_coupon_desc_general";
        public static final String game_player_coupon_deadline = "game_player_coupon_deadline";
        public static final String game_player_coupon_explanation = "game_player_coupon_explanation";

        public static final String game_player_paying = "game_player_paying";

        public static final String game_player_space_not_enough = "game_player_space_not_enough";
        public static final String game_player_plugin_installing = "game_player_plugin_installing";
        public static final String game_player_plugin_downloading = "game_player_plugin_downloading";
        public static final String game_player_plugin_loading = "game_player_plugin_loading";
        public static final String game_player_plugin_loading_error = "game_player_plugin_loading_error";
        public static final String game_player_runtime_game_init = "game_player_runtime_game_init";
        public static final String game_player_runtime_game_loading = "game_player_runtime_game_loading";
        public static final String game_player_runtime_game_loading_retry = "game_player_runtime_game_loading_retry";
        public static final String game_player_plugin_loading_retry = "game_player_plugin_loading_retry";
        public static final String game_player_plugin_loading_continue = "game_player_plugin_loading_continue";
        public static final String game_player_plugin_loading_click = "game_player_plugin_loading_click";
        public static final String game_player_plugin_loading_pause = "game_player_plugin_loading_pause";

    }


    public static final class color {
        public static String game_coupon_general_text_color = "game_coupon_general_text_color";
        public static String game_coupon_normal_bg_color = "game_coupon_normal_bg_color";
        public static String game_coupon_select_bg_color = "game_coupon_select_bg_color";
        public static String game_coupon_mutiple_text_color = "game_coupon_mutiple_text_color";
        public static String game_coupon_dedicate_text_color = "game_coupon_dedicate_text_color";
    }

    public static final class drawable {
        public static String game_icon = "game_icon";
        public static String game_player_loading_thumb = "game_player_loading_thumb";
        public static String game_player_loading_logo = "game_player_loading_logo";
        public static String game_player_loading_slogan = "game_player_loading_slogan";
        public static String game_player_menu_red_dot = "game_player_menu_red_dot";

        public static String game_player_login_loading = "game_player_login_loading";
        public static String game_player_account_icon = "game_player_account_icon";

        public static String game_player_coupon_unselected = "game_player_coupon_unselected";
        public static String game_player_coupon_selected = "game_player_coupon_selected";
        public static String game_player_coupon_dropdown = "game_player_coupon_dropdown";


        public static String game_player_coupon_title_back = "game_player_coupon_title_back";
        public static String game_player_coupon_bg_dedicated = "game_player_coupon_bg_dedicated";
        public static String game_player_coupon_bg_multiple = "game_player_coupon_bg_multiple";
        public static String game_player_coupon_bg_general = "game_player_coupon_bg_general";
        public static String game_player_coupon_highlight_bg_dedicated = "game_player_coupon_highlight_bg_dedicated";
        public static String game_player_coupon_highlight_bg_multiple = "game_player_coupon_highlight_bg_multiple";
        public static String game_player_coupon_highlight_bg_general = "game_player_coupon_highlight_bg_general";


        public static String game_player_game_share = "game_player_game_share";
        public static String game_player_game_community = "game_player_game_community";
        public static String game_player_game_exit = "game_player_game_exit";

        public static String game_player_hover = "game_player_hover";
        public static String game_player_hover_half_alpha = "game_player_hover_half_alpha";

        public static String game_player_button_close_down = "game_player_button_close_down";
        public static String game_player_confirmpay_close = "game_player_confirmpay_close";
        public static String game_player_confirmpay_coin = "game_player_confirmpay_coin";

        public static String game_account_titlebar_back_fg_normal = "account_titlebar_back_fg_normal";

        public static String game_authview_border = "game_authview_border";
        public static String game_authview_checkbox = "game_authview_checkbox";
        public static String game_authview_button_border = "game_authview_button_border";

        public static String video_transparent = "video_transparent";
    }

    public static class id {
        public static final String game_player_confirmpay_close = "game_player_confirmpay_close";
        public static final String game_player_coupon_dropdown = "game_player_coupon_dropdown";
        public static final String game_player_coupon_selected = "game_player_coupon_selected";
        public static final String game_player_coupon_unselected = "game_player_coupon_unselected";

        public static final String game_player_loading_thumb = "game_player_loading_thumb";
        public static final String game_player_loading_logo = "game_player_loading_logo";
        public static final String game_player_loading_slogan = "game_player_loading_slogan";

        public static final String game_player_game_share = "game_player_game_share";
        public static final String game_player_game_community = "game_player_game_community";
        public static final String game_player_game_exit = "game_player_game_exit";
        public static final String game_player_hover = "game_player_hover";
        public static final String game_player_hover_half_alpha = "game_player_hover_half_alpha";

        public static final String game_player_menu_package = "game_player_menu_package";
        public static final String game_player_menu_red_dot = "game_player_menu_red_dot";

        public static final String game_engine_downloading = "game_player_downloading";
        public static final String game_player_button_close_down = "game_player_button_close_down";

    }


}
