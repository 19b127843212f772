package com.tencent.mtt.miniqb.basemodule.resource;

public final class R {

    public static final class anim {
        public static final String video_clarity_showing_enter_anim = "video_clarity_showing_enter_anim";
        public static final String video_clarity_showing_exit_anim = "video_clarity_showing_exit_anim";
        public static final String video_menu_showing_enter_anim = "video_menu_showing_enter_anim";
        public static final String video_menu_showing_exit_anim = "video_menu_showing_exit_anim";
        public static final String video_sub_menu_showing_enter_anim = "video_sub_menu_showing_enter_anim";
        public static final String video_sub_menu_showing_exit_anim = "video_sub_menu_showing_exit_anim";
    }


    public static final class array {
        public static final String video_hd_items_list = "video_hd_items_list";

        public static final String default_tools_iconpath = "default_tools_iconpath";
        public static final String default_tools_location = "default_tools_location";
        public static final String default_tools_order = "default_tools_order";
        public static final String default_tools_packagename = "default_tools_packagename";
        public static final String default_tools_packagesize = "default_tools_packagesize";
        public static final String default_tools_subtype = "default_tools_subtype";
        public static final String default_tools_title = "default_tools_title";
        public static final String default_tools_url = "default_tools_url";
    }

    public static final class color {
        public static final String video_transparent = "video_transparent";
        public static final String video_pop_line_color1 = "video_pop_line_color1";
        public static final String video_pop_line_color2 = "video_pop_line_color2";

        public static final String video_pop_menu_item_press = "video_pop_menu_item_press";

        public static final String video_menu_text_color = "video_menu_text_color";

        public static final String video_loading_text_normal = "video_loading_text_normal";
        public static final String video_loading_source_text_normal = "video_loading_source_text_normal";
        public static final String video_loading_so_percent_text_normal = "video_loading_so_percent_text_normal";

        public static final String video_loading_error_tips_second_text_normal = "video_loading_error_tips_second_text_normal";
        public static final String video_paused_rate_text_normal = "video_paused_rate_text_normal";
        public static final String video_loading_pb_wait_text_normal = "video_loading_pb_wait_text_normal";
        public static final String video_loading_pb_wait_text_color = "video_loading_pb_wait_text_color";

        public static final String video_controller_view_bg = "video_controller_view_bg";
        public static final String video_info_bar_bg = "video_info_bar_bg";

        public static final String video_battery_color = "video_battery_color";
        public static final String video_radar_btn_color = "video_radar_btn_color";
        public static final String video_lock_progress_bg = "video_lock_progress_bg";

        public static final String x5_midpage_toolbar_item_ripple_bg = "x5_midpage_toolbar_item_ripple_bg";
        public static final String x5_midpage_theme_common_color_a2 = "x5_midpage_theme_common_color_a2";
        public static final String x5_midpage_theme_common_color_a4 = "x5_midpage_theme_common_color_a4";
        public static final String x5_midpage_theme_common_color_b1 = "x5_midpage_theme_common_color_b1";
        public static final String x5_midpage_theme_common_color_b2 = "x5_midpage_theme_common_color_b2";
        public static final String x5_midpage_theme_common_color_b3 = "x5_midpage_theme_common_color_b3";
        public static final String x5_midpage_theme_common_color_b5 = "x5_midpage_theme_common_color_b5";
        public static final String x5_midpage_theme_common_color_c1 = "x5_midpage_theme_common_color_c1";
        public static final String x5_midpage_theme_common_color_c5 = "x5_midpage_theme_common_color_c5";
        public static final String x5_midpage_theme_common_color_c7 = "x5_midpage_theme_common_color_c7";
        public static final String x5_midpage_theme_common_color_c8 = "x5_midpage_theme_common_color_c8";
        public static final String x5_midpage_theme_common_color_d1 = "x5_midpage_theme_common_color_d1";
        public static final String x5_midpage_theme_dialog_btn_pressed = "x5_midpage_theme_dialog_btn_pressed";
        public static final String x5_midpage_download_chooser_editbox_file_name_normal = "x5_midpage_download_chooser_editbox_file_name_normal";
        public static final String x5_midpage_theme_common_color_a1 = "x5_midpage_theme_common_color_a1";
        public static final String x5_midpage_theme_common_color_a3 = "x5_midpage_theme_common_color_a3";
        public static final String x5_midpage_theme_common_color_a5 = "x5_midpage_theme_common_color_a5";
        public static final String x5_midpage_theme_common_color_b4 = "x5_midpage_theme_common_color_b4";
        public static final String x5_midpage_theme_common_color_b6 = "x5_midpage_theme_common_color_b6";
        public static final String x5_midpage_theme_common_color_b7 = "x5_midpage_theme_common_color_b7";
        public static final String x5_midpage_theme_common_color_b8 = "x5_midpage_theme_common_color_b8";
        public static final String x5_midpage_theme_common_color_c2 = "x5_midpage_theme_common_color_c2";
        public static final String x5_midpage_theme_common_color_c3 = "x5_midpage_theme_common_color_c3";
        public static final String x5_midpage_theme_common_color_c4 = "x5_midpage_theme_common_color_c4";
        public static final String x5_midpage_theme_common_color_d2 = "x5_midpage_theme_common_color_d2";
        public static final String x5_midpage_theme_common_color_d3 = "x5_midpage_theme_common_color_d3";
        public static final String x5_midpage_theme_common_color_d4 = "x5_midpage_theme_common_color_d4";
        public static final String x5_midpage_theme_common_color_d5 = "x5_midpage_theme_common_color_d5";
        public static final String x5_midpage_hollow_yellow_button_text_color_normal = "x5_midpage_hollow_yellow_button_text_color_normal";
    }

    public static final class dimen {
        public static final String video_lite_wnd_mid_play_btn_dimen = "video_lite_wnd_mid_play_btn_dimen";

        public static final String video_loading_fulll_text_topoffset = "video_loading_fulll_text_topoffset";
        public static final String x5_midpage_uifw_textsize_14 = "x5_midpage_uifw_textsize_14";
        public static final String video_progresshint_page_topoffset = "video_progresshint_page_topoffset";
        public static final String video_progresshint_full_topoffset = "video_progresshint_full_topoffset";
        public static final String video_loading_progress_bar_height = "video_loading_progress_bar_height";
        public static final String video_loading_progress_bar_width = "video_loading_progress_bar_width";
        public static final String video_loading_source_bottom_margin = "video_loading_source_bottom_margin";
        public static final String video_loading_source_right_margin = "video_loading_source_right_margin";

        public static final String video_loading_text_size = "video_loading_text_size";
        public static final String video_loading_source_text_size = "video_loading_source_text_size";
        public static final String video_loading_pb_wait_text_size = "video_loading_pb_wait_text_size";

        public static final String video_menu_item_text_size = "video_menu_item_text_size";
        public static final String video_small_wnd_zoom_boarder_demin = "video_small_wnd_zoom_boarder_demin";
        public static final String video_small_wnd_zoom_exceed_dimen = "video_small_wnd_zoom_exceed_dimen";
        public static final String video_loading_progress_bar_dimen = "video_loading_progress_bar_dimen";
        public static final String video_move_thresh_dimen = "video_move_thresh_dimen";
        public static final String video_bottom_bar_fullscreen_height = "video_bottom_bar_fullscreen_height";
        public static final String video_bottom_bar_inline_height = "video_bottom_bar_inline_height";

        public static final String video_fullscreen_area_bottom_rightview_rightmargin = "video_fullscreen_area_bottom_rightview_rightmargin";
        public static final String video_lock_progress_padding_top = "video_lock_progress_padding_top";

        public static final String video_failed_img_dimen = "video_failed_img_dimen";
        public static final String video_fail_text_size = "video_fail_text_size";
        public static final String video_so_load_percent_text_width = "video_so_load_percent_text_width";
        public static final String video_so_load_percent_text_height = "video_so_load_percent_text_height";
        public static final String video_loading_error_tips_gap = "video_loading_error_tips_gap";
        public static final String video_paused_rate_text_size = "video_paused_rate_text_size";
        public static final String video_paused_rate_text_top_margin = "video_paused_rate_text_top_margin";
        public static final String video_loading_pb_wait_text_top_margin = "video_loading_pb_wait_text_top_margin";
        public static final String video_loading_rate_text_top_margin = "video_loading_rate_text_top_margin";

        public static final String video_hd_pop_menu_width = "video_hd_pop_menu_width";
        public static final String video_menu_item_width = "video_menu_item_width";
        public static final String video_menu_item_height = "video_menu_item_height";
        public static final String video_menu_popup_y = "video_menu_popup_y";

        public static final String video_text_paint_offset_y = "video_text_paint_offset_y";
        public static final String video_touch_x_range = "video_touch_x_range";
        public static final String video_center_pop_menu_line_height = "video_center_pop_menu_line_height";

        public static final String x5_midpage_uifw_style_btn_hollow_padding = "x5_midpage_uifw_style_btn_hollow_padding";

        public static final String video_small_window_borader_width = "video_small_window_borader_width";

        public static final String video_mid_play_btn_bottom_width = "video_mid_play_btn_bottom_width";
        public static final String video_mid_play_btn_bottom_height = "video_mid_play_btn_bottom_height";
        public static final String video_mid_play_center_image_height = "video_mid_play_center_image_height";
        public static final String video_mid_play_center_image_width = "video_mid_play_center_image_width";

        public static final String video_dp_2 = "video_dp_2";
        public static final String video_dp_8 = "video_dp_8";
        public static final String video_dp_10 = "video_dp_10";
        public static final String video_dp_12 = "video_dp_12";
        public static final String video_dp_16 = "video_dp_16";
        public static final String video_dp_18 = "video_dp_18";
        public static final String video_dp_25 = "video_dp_25";
        public static final String video_dp_26 = "video_dp_26";
        public static final String video_dp_29 = "video_dp_29";
        public static final String video_dp_35 = "video_dp_35";
        public static final String video_dp_40 = "video_dp_40";
        public static final String video_dp_50 = "video_dp_50";
        public static final String video_dp_76 = "video_dp_76";

        public static final String video_battery_left = "video_battery_left";
        public static final String video_battery_top = "video_battery_top";
        public static final String video_battery_right = "video_battery_right";
        public static final String video_battery_bottom = "video_battery_bottom";
        public static final String video_network_right = "video_network_right";
        public static final String video_battery_margin_right = "video_battery_margin_right";

        public static final String video_lock_progress_padding_bottom = "video_lock_progress_padding_bottom";
        public static final String video_lock_progress_thumbOffset = "video_lock_progress_thumbOffset";

        public static final String video_control_loading_default = "video_control_loading_default";
        public static final String video_unlock_progress_padding_top = "video_unlock_progress_padding_top";

        public static final String video_control_textsize_default = "video_control_textsize_default";

        public static final String video_tips_height = "video_tips_height";
        public static final String video_tips_image_width = "video_tips_image_width";
        public static final String video_tips_image_height = "video_tips_image_height";
        public static final String video_tips_padding = "video_tips_padding";
        public static final String video_tips_textsize = "video_tips_textsize";
        public static final String video_tips_top_margin = "video_tips_top_margin";
    }

    public static final class drawable {
        public static final String filesystem_icon_movie = "filesystem_icon_movie";
        public static final String filesystem_icon_music = "filesystem_icon_music";
        public static final String filesystem_icon_photo = "filesystem_icon_photo";

        public static final String video_thirdcall_playing = "video_thirdcall_playing";
        public static final String video_progress_bar_cache = "video_progress_bar_cache";
        public static final String video_progress_bar_played = "video_progress_bar_played";
        public static final String video_pop_menu_bg = "video_pop_menu_bg";
        public static final String video_danmu_input_bg = "video_danmu_input_bg";
        public static final String video_danmu_input_btn_clear_fg_normal = "video_danmu_input_btn_clear_fg_normal";
        public static final String video_can_collect = "video_can_collect";
        public static final String video_has_collected = "video_has_collected";
        public static final String video_btn_press = "video_btn_press";
        public static final String video_gesture_hint_hand = "video_gesture_hint_hand";
        public static final String video_gesture_hint_hand_horizontal = "video_gesture_hint_hand_horizontal";
        public static final String video_gesture_hint_arrow = "video_gesture_hint_arrow";
        public static final String video_gesture_hint_arrow_horizontal = "video_gesture_hint_arrow_horizontal";
        public static final String video_hint_bkg = "video_hint_bkg";
        public static final String video_unlock = "video_unlock";
        public static final String video_lock = "video_lock";
        public static final String video_play_fullscreen = "video_play_fullscreen";
        public static final String video_pause_fullscreen = "video_pause_fullscreen";
        public static final String video_bottom_bar_fullscreen = "video_bottom_bar_fullscreen";
        public static final String video_small_window_bg = "video_small_window_bg";
        public static final String video_small_window_fg = "video_small_window_fg";
        public static final String video_small_window_close = "video_small_window_close";
        public static final String video_lite_wnd_boarder_width = "video_lite_wnd_boarder_width";
        public static final String video_sound_hint = "video_sound_hint";
        public static final String video_sound_no_hint = "video_sound_no_hint";
        public static final String video_brightness_hint = "video_brightness_hint";
        public static final String video_mid_play_fullscreen = "video_mid_play_fullscreen";
        public static final String video_loading_fg_normal = "video_loading_fg_normal";
        public static final String video_load_so_fialed = "video_load_so_fialed";

        public static final String video_do_cache_foreground_normal = "video_do_cache_foreground_normal";
        public static final String video_full_screen = "video_full_screen";
        public static final String video_exit_full_screen = "video_exit_full_screen";
        public static final String video_small_tofullscreen = "video_small_tofullscreen";


        public static final String video_divide = "video_divide";
        public static final String video_transparent = "video_transparent";
        public static final String video_top_bar_bg = "video_top_bar_bg";
        public static final String video_progress_bar_bg = "video_progress_bar_bg";
        public static final String video_danmu_head = "video_danmu_head";
        public static final String video_danmu_send = "video_danmu_send";

        public static final String video_dlna_icon = "video_dlna_icon";
        public static final String video_kuaibo_icon = "video_kuaibo_icon";
        public static final String video_battery_border = "video_battery_border";
        public static final String video_battery_bg_charging = "video_battery_bg_charging";
        public static final String video_network_2g = "video_network_2g";
        public static final String video_network_3g = "video_network_3g";
        public static final String video_network_4g = "video_network_4g";
        public static final String video_network_wifi = "video_network_wifi";

        public static final String video_fast_forward = "video_fast_forward";
        public static final String video_fast_back = "video_fast_back";
        public static final String video_hd_background = "video_hd_background";

        public static final String video_zoom_hint = "video_zoom_hint";

        public static final String x5_midpage_uifw_hollow_blue_button_bg = "x5_midpage_uifw_hollow_blue_button_bg";
        public static final String x5_midpage_uifw_theme_styledbtn_bg_pressed = "x5_midpage_uifw_theme_styledbtn_bg_pressed";
        public static final String x5_midpage_theme_item_bg_normal = "x5_midpage_theme_item_bg_normal";
        public static final String x5_midpage_qbsafety_download_icon = "x5_midpage_qbsafety_download_icon";
        public static final String x5_midpage_uifw_hollow_blue_button_press_bg = "x5_midpage_uifw_hollow_blue_button_press_bg";
        public static final String x5_midpage_uifw_hollow_green_button_bg = "x5_midpage_uifw_hollow_green_button_bg";
        public static final String x5_midpage_uifw_hollow_green_button_press_bg = "x5_midpage_uifw_hollow_green_button_press_bg";
        public static final String x5_midpage_uifw_hollow_red_button_press_bg = "x5_midpage_uifw_hollow_red_button_press_bg";
        public static final String x5_midpage_uifw_hollow_red_button_bg = "x5_midpage_uifw_hollow_red_button_bg";
        public static final String x5_midpage_uifw_hollow_yellow_button_bg = "x5_midpage_uifw_hollow_yellow_button_bg";
        public static final String x5_midpage_uifw_hollow_yellow_button_press_bg = "x5_midpage_uifw_hollow_yellow_button_press_bg";
        public static final String x5_midpage_uifw_hollow_grey_button_bg = "x5_midpage_uifw_hollow_grey_button_bg";
        public static final String x5_midpage_uifw_hollow_grey_button_press_bg = "x5_midpage_uifw_hollow_grey_button_press_bg";
        public static final String x5_midpage_uifw_hollow_blue_button_progress_fg = "x5_midpage_uifw_hollow_blue_button_progress_fg";
        public static final String video_control = "video_control";
        public static final String video_text_btn_bg_pressed = "video_text_btn_bg_pressed";

        public static final String video_back = "video_back";
        public static final String video_next = "video_next";

        public static final String video_control_press = "video_control_press";
    }

    public static final class layout {
        public static final String video_player_from_third_call = "video_player_from_third_call";
        public static final String video_player_toolbar = "video_player_toolbar";
    }


    public static final class id {
        public static final int video_id_mid_play_wrapper = 0;
        public static final int video_id_paused_rate_text = 1;
        public static final int video_iv_mid_play = 2;
        public static final int video_rl_mid_play = 3;
        public static final int video_rl_root = 4;
        public static final int video_btn_bottom = 5;
        public static final int video_progress_bar_loading = 6;
        public static final int video_load_layout = 7;
        public static final int video_pb_wait_text = 9;
        public static final int video_rate_text = 10;
        public static final int video_rl_load_so_failed = 11;
        public static final int video_iv_load_so_failed = 12;
        public static final int video_play_error_tips_first = 13;
        public static final int video_play_error_tips_second = 14;
        public static final int video_play_error_tips_third = 15;
        public static final int video_play_error_tips_four = 16;
        public static final int video_so_load_percent_text = 17;
        public static final int video_loading_center = 18;
        public static final int video_source_url = 19;
        public static final int video_iv_battery_level = 20;
        public static final int video_iv_network_symbol = 21;

        public static final String video_id_qb_icon = "video_id_qb_icon";
        public static final String video_id_dlna_icon = "video_id_dlna_icon";
        public static final String video_id_kuaibo_icon = "video_id_kuaibo_icon";
        public static final String video_id_collect_icon = "video_id_collect_icon";
        public static final String video_rl_text_subttile = "video_rl_text_subttile";
        public static final String video_rl_layout_id_definition = "video_rl_layout_id_definition";
        public static final String video_rl_layout_id_definition_image = "video_rl_layout_id_definition_image";
        public static final String video_iv_do_cache = "video_iv_do_cache";
        public static final String video_iv_exit_full_screen = "video_iv_exit_full_screen";
        public static final String video_iv_unlock = "video_iv_unlock";
        public static final String video_rl_seek_gesture_hint = "video_rl_seek_gesture_hint";
        public static final String video_rl_bright_gesture_hint = "video_rl_bright_gesture_hint";
        public static final String video_rl_unlock = "video_rl_unlock";
        public static final String video_rl_unlock_pressed = "video_rl_unlock_pressed";
        public static final String video_page_error_tips = "video_page_error_tips";
        public static final String video_page_error_tips_text = "video_page_error_tips_text";
        public static final String video_rl_video_toast = "video_rl_video_toast";
        public static final String video_rl_info_bar = "video_rl_info_bar";
        public static final String video_rl_more_area = "video_rl_more_area";
        public static final String video_rl_bar_controller_collect = "video_rl_bar_controller_collect";
        public static final String video_rl_small_close = "video_rl_small_close";
        public static final String video_rl_small_fullscreen = "video_rl_small_fullscreen";
        public static final String video_rl_small_fullscreen_pressed = "video_rl_small_fullscreen_pressed";
        public static final String video_rl_small_close_pressed = "video_rl_small_close_pressed";
        public static final String video_rl_video_small_zoom_hint = "video_rl_video_small_zoom_hint";
        public static final String video_rl_video_small_zoom_hint_image = "video_rl_video_small_zoom_hint_image";
        public static final String video_rl_video_small_zoom_hint_pressed = "video_rl_video_small_zoom_hint_pressed";
        public static final String video_rl_small_close_image = "video_rl_small_close_image";
        public static final String video_rl_small_fullscreen_image = "video_rl_small_fullscreen_image";
        public static final String video_rl_info_bar_bg = "video_rl_info_bar_bg";
        public static final String video_rl_top_container = "video_rl_top_container";
        public static final String video_seek_bar_fullscreen = "video_seek_bar_fullscreen";
        public static final String video_rl_seekbar_fullscreen = "video_rl_seekbar_fullscreen";
        public static final String video_player_id_bottom_layout = "video_player_id_bottom_layout";
        public static final String video_rl_play = "video_rl_play";
        public static final String video_rl_next = "video_rl_next";
        public static final String video_iv_next = "video_iv_next";
        public static final String video_iv_play_pressed = "video_iv_play_pressed";
        public static final String video_tv_video_title = "video_tv_video_title";
        public static final String video_tv_system_time = "video_tv_system_time";
        public static final String video_rl_top = "video_rl_top";
        public static final String video_rl_bottom = "video_rl_bottom";
        public static final String video_tv_video_fromwhere = "video_tv_video_fromwhere";
        public static final String video_iv_video_mask = "video_iv_video_mask";
        public static final String video_rl_controller_kuaibo = "video_rl_controller_kuaibo";
        public static final String video_rl_controller_dlna = "video_rl_controller_dlna";
        public static final String video_rl_do_cache = "video_rl_do_cache";
        public static final String video_rl_exit_full_screen = "video_rl_exit_full_screen";
        public static final String video_iv_seek_gesture_hint_arrow = "video_iv_seek_gesture_hint_arrow";
        public static final String video_iv_seek_gesture_hint_arrow_hand = "video_iv_seek_gesture_hint_arrow_hand";
        public static final String video_iv_bright_gesture_hint_arrow_hand = "video_iv_bright_gesture_hint_arrow_hand";
        public static final String video_rl_sound_gesture_hint = "video_rl_sound_gesture_hint";
        public static final String video_iv_sound_gesture_hint_arrow = "video_iv_sound_gesture_hint_arrow";
        public static final String video_iv_sound_gesture_hint_arrow_hand = "video_iv_sound_gesture_hint_arrow_hand";

        public static final String video_iv_close = "video_iv_close";
        public static final String video_iv_close_press = "video_iv_close_press";
        public static final String video_rl_close = "video_rl_close";
        public static final String video_iv_play = "video_iv_play";
        public static final String video_id_fullscreen_btn_pressed = "video_id_fullscreen_btn_pressed";
        public static final String video_id_hd_btn_pressed = "video_id_hd_btn_pressed";

        public static final String video_topbar_menu_item_episodes = "video_topbar_menu_item_episodes";
        public static final String video_topbar_menu_item_live = "video_topbar_menu_item_live";
        public static final String video_topbar_menu_item_menu = "video_topbar_menu_item_menu";
        public static final String video_topbar_menu_item_switch_win = "video_topbar_menu_item_switch_win";
        public static final String video_topbar_page_inline_switch_win = "video_topbar_page_inline_switch_win";
        public static final String video_topbar_page_pressed = "video_topbar_page_pressed";

        public static final String video_id_dlna_btn_pressed = "video_id_dlna_btn_pressed";
        public static final String video_id_kuaibo_btn_pressed = "video_id_kuaibo_btn_pressed";
        public static final String video_id_collect_btn_pressed = "video_id_collect_btn_pressed";

        public static final String video_id_cache_btn_pressed = "video_id_cache_btn_pressed";

        public static final String video_id_danmu_btn_pressed = "video_id_danmu_btn_pressed";
        public static final String video_id_danmu_send = "video_id_danmu_send";
        public static final String video_rl_danmu_send = "video_rl_danmu_send";
        public static final String video_tv_total_time_fullscreen = "video_tv_total_time_fullscreen";
        public static final String video_tv_text_subtitle = "video_tv_text_subtitle";
        public static final String video_iv_divide = "video_iv_divide";
        public static final String video_iv_divide_2 = "video_iv_divide_2";
        public static final String video_iv_divide_3 = "video_iv_divide_3";
        public static final String video_iv_divide_4 = "video_iv_divide_4";
        public static final String video_iv_divide_5 = "video_iv_divide_5";
        public static final String video_tv_episodes = "video_tv_episodes";
        public static final String video_tv_video_toast = "video_tv_video_toast";
        public static final String video_tv_video_toast_to_download = "video_tv_video_toast_to_download";
        public static final String video_id_definition_text = "video_id_definition_text";
    }


    public static final class string {
        public static final String video_wifi_to_2g3g_msg = "video_wifi_to_2g3g_msg";
        public static final String video_no_data_tips = "video_no_data_tips";
        public static final String video_2g_not_support_tips = "video_2g_not_support_tips";
        public static final String video_from_local = "video_from_local";
        public static final String video_cannot_play_error_message = "video_cannot_play_error_message";
        public static final String video_nonetwork_message_forToast = "video_nonetwork_message_forToast";

        public static final String video_menu_item_sub_title_fullscreen = "video_menu_item_sub_title_fullscreen";
        public static final String video_menu_item_sub_title_crop = "video_menu_item_sub_title_crop";
        public static final String video_menu_item_sub_title_original = "video_menu_item_sub_title_original";
        public static final String video_menu_item_sub_title_adapt_screen = "video_menu_item_sub_title_adapt_screen";
        public static final String video_menu_item_aspect_ratio = "video_menu_item_aspect_ratio";
        public static final String video_menu_subtitle = "video_menu_subtitle";

        public static final String video_menu_subtitle_off = "video_menu_subtitle_off";
        public static final String video_unkown_error_message = "video_unkown_error_message";
        public static final String video_network_error_message = "video_network_error_message";
        public static final String video_format_notsupport_error_message = "video_format_notsupport_error_message";
        public static final String video_no_memory_error_message = "video_no_memory_error_message";
        public static final String video_invalid_url_message = "video_invalid_url_message";
        public static final String video_no_SDcard_error_message = "video_no_SDcard_error_message";
        public static final String video_SDcard_error_message = "video_SDcard_error_message";
        public static final String video_play_start_switching_hd = "video_play_start_switching_hd";

        public static final String video_video_network_invisible = "video_video_network_invisible";
        public static final String video_video_network_notwifi = "video_video_network_notwifi";
        public static final String video_nonetwork_message = "video_nonetwork_message";
        public static final String video_bdhd2qvod_error = "video_bdhd2qvod_error";
        public static final String video_no_data_qvod_tips = "video_no_data_qvod_tips";
        public static final String video_livestreaming = "video_livestreaming";
        public static final String video_from_what = "video_from_what";
        public static final String video_title_episode_no_prefix = "video_title_episode_no_prefix";

        public static final String video_title_episode_no_surfix = "video_title_episode_no_surfix";
        public static final String video_notify_check_img = "video_notify_check_img";
        public static final String video_download_message = "video_download_message";
        public static final String video_format_notsupport_error_message_left = "video_format_notsupport_error_message_left";
        public static final String video_format_notsupport_error_message_right = "video_format_notsupport_error_message_right";

        public static final String video_file_invalid_error_message_left = "video_file_invalid_error_message_left";
        public static final String video_download_start_content = "video_download_start_content";
        public static final String video_download_resume = "video_download_resume";
        public static final String video_download_so_failed_text = "video_download_so_failed_text";
        public static final String video_download_so_failed_end = "video_download_so_failed_end";
        public static final String video_error_adress = "video_error_adress";
        public static final String video_collect_to_tips = "video_collect_to_tips";

        public static final String video_has_discollect_tips = "video_has_discollect_tips";

        public static final String video_request_episode_error = "video_request_episode_error";
        public static final String video_menu_danmu_all = "video_menu_danmu_all";
        public static final String video_menu_danmu_friend = "video_menu_danmu_friend";
        public static final String video_menu_danmu_open = "video_menu_danmu_open";
        public static final String video_menu_danmu_close = "video_menu_danmu_close";
        public static final String video_download_reduce_all_time = "video_download_reduce_all_time";

        public static final String video_download_no_space_moreSD_left = "video_download_no_space_moreSD_left";
        public static final String video_download_no_space_moreSD_center = "video_download_no_space_moreSD_center";
        public static final String video_download_no_space_moreSD_right = "video_download_no_space_moreSD_right";
        public static final String video_download_no_space_oneSD_left = "video_download_no_space_oneSD_left";
        public static final String video_download_no_space_oneSD_center = "video_download_no_space_oneSD_center";
        public static final String video_download_no_space_oneSD_right = "video_download_no_space_oneSD_right";

        public static final String video_p2p_no_data = "video_p2p_no_data";
        public static final String video_download_complete_content = "video_download_complete_content";
        public static final String video_download_complete = "video_download_complete";
        public static final String video_source_url_hunt = "video_source_url_hunt";
        public static final String video_download_start_content_percene = "video_download_start_content_percene";
        public static final String video_btn_videoshare = "video_btn_videoshare";
        public static final String video_from_qvod = "video_from_qvod";
        public static final String video_from_bdhd = "video_from_bdhd";
        public static final String video_p2p_download_slow = "video_p2p_download_slow";
        public static final String video_hint_to_play_next_video = "video_hint_to_play_next_video";
        public static final String video_hint_to_play_next_local_video = "video_hint_to_play_next_local_video";
        public static final String video_url_not_found = "video_url_not_found";

        public static final String video_miui_lite_setting = "video_miui_lite_setting";
        public static final String video_miui_lite_setting_content = "video_miui_lite_setting_content";
        public static final String video_title_myvideo_mycollection_tips_hint = "video_title_myvideo_mycollection_tips_hint";
        public static final String video_btn_episodes = "video_btn_episodes";
        public static final String video_around_place_suspend = "video_around_place_suspend";
        public static final String video_no_title = "video_no_title";
        public static final String video_home = "video_home";
        public static final String video_download_kuaibo = "video_download_kuaibo";
        public static final String video_download_so_failed_retry = "video_download_so_failed_retry";
        public static final String video_unknown = "video_unknown";
        public static final String video_get_so_update_failed = "video_get_so_update_failed";
        public static final String video_2g3g_no_so_tips = "video_2g3g_no_so_tips";
        public static final String video_play_from_weburl = "video_play_from_weburl";
        public static final String video_p2p_server_error = "video_p2p_server_error";
        public static final String video_sniff_failed = "video_sniff_failed";
        public static final String video_error_sniff_failed_head = "video_error_sniff_failed_head";
        public static final String video_error_sniff_failed_tail = "video_error_sniff_failed_tail";
        public static final String video_site_name_qq = "video_site_name_qq";

        public static final String video_site_name_iqiyi = "video_site_name_iqiyi";
        public static final String video_site_name_youku = "video_site_name_youku";
        public static final String video_site_name_pptv = "video_site_name_pptv";
        public static final String video_site_name_letv = "video_site_name_letv";
        public static final String video_site_name_pps = "video_site_name_pps";
        public static final String video_site_name_sohu = "video_site_name_sohu";
        public static final String video_site_name_tudou = "video_site_name_tudou";
        public static final String video_site_name_sina = "video_site_name_sina";
        public static final String video_site_name_56 = "video_site_name_56";
        public static final String video_site_name_ku6 = "video_site_name_ku6";
        public static final String video_site_name_fun = "video_site_name_fun";
        public static final String video_no_so_not_support = "video_no_so_not_support";
        public static final String video_load_so_error = "video_load_so_error";
        public static final String video_subtitle_format_not_support = "video_subtitle_format_not_support";


        public static final String video_no_so_need_download = "video_no_so_need_download";
        public static final String video_no_so_need_retry_download = "video_no_so_need_retry_download";
        public static final String video_progress_hint_text = "video_progress_hint_text";
        public static final String video_progress_wait_for_init = "video_progress_wait_for_init";
        public static final String video_progress_wait_for_decode = "video_progress_wait_for_decode";
        public static final String video_progress_wait_for_play = "video_progress_wait_for_play";
        public static final String video_progress_connect_excepiton = "video_progress_connect_excepiton";

        public static final String dir_movie = "dir_movie";
        public static final String dir_music = "dir_music";
        public static final String dir_doc = "dir_doc";
        public static final String dir_apk = "dir_apk";
        public static final String dir_webpage = "dir_webpage";
        public static final String dir_pic = "dir_pic";
        public static final String dir_other = "dir_other";

        public static final String unknown_error = "unknown_error";
        public static final String error_code_network_error = "error_code_network_error";
        public static final String error_code_unknown = "error_code_unknown";
        public static final String error_code_response_error = "error_code_response_error";
        public static final String error_code_more_302 = "error_code_more_302";
        public static final String error_code_write_exception = "error_code_write_exception";
        public static final String error_code_file_deleted = "error_code_file_deleted";

        public static final String error_code_no_sdcard = "error_code_no_sdcard";
        public static final String error_code_no_space = "error_code_no_space";
        public static final String no_data_space_note = "no_data_space_note";

        public static final String plugin_sign_error = "plugin_sign_error";
        public static final String video_btn_local = "video_btn_local";
        public static final String geo_provider_not_found = "geo_provider_not_found";
    }
}
