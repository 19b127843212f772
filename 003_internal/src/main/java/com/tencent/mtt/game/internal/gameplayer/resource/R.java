package com.tencent.mtt.game.internal.gameplayer.resource;

public class R {
    public static final class string {
        public static final String game_player_default_game_engine_name="game_player_default_game_engine_name";
        public static final String game_player_game_engine_name_suffix="game_player_game_engine_name_suffix";
        public static final String game_player_imformation_parse="game_player_imformation_parse";
        public static final String game_player_plugin_loading="game_player_plugin_loading";
        public static final String game_player_plugin_loading_click="game_player_plugin_loading_click";
        public static final String game_player_plugin_loading_error="game_player_plugin_loading_error";
        public static final String game_player_runtime_game_init="game_player_runtime_game_init";
        public static final String game_player_plugin_loading_retry="game_player_plugin_loading_retry";
        public static final String game_player_plugin_loading_pause="game_player_plugin_loading_pause";
        public static final String game_player_plugin_loading_continue="game_player_plugin_loading_continue";
        public static final String game_player_plugin_downloading="game_player_plugin_downloading";
        public static final String game_player_plugin_installing="game_player_plugin_installing";
        public static final String game_player_space_not_enough="game_player_space_not_enough";
        public static final String game_player_menu_community="game_player_menu_community";
        public static final String game_player_menu_shortcut="game_player_menu_shortcut";
        public static final String game_player_menu_notice="game_player_menu_notice";
        public static final String game_player_menu_share="game_player_menu_share";
        public static final String game_player_menu_usercenter="game_player_menu_usercenter";
        public static final String game_player_menu_exit="game_player_menu_exit";
        public static final String game_player_runtime_game_loading="game_player_runtime_game_loading";
        public static final String game_player_runtime_game_loading_retry="game_player_runtime_game_loading_retry";
        public static final String game_player_minimize_text="game_player_minimize_text";
    }
    public static final class drawable {
        public static final String game_player_btn_hover_back="game_player_btn_hover_back";
        public static final String game_player_menu_popup_msg="game_player_menu_popup_msg";
        public static final String game_player_game_community="game_player_game_community";
        public static final String game_player_game_exit="game_player_game_exit";
        public static final String game_player_game_share="game_player_game_share";
        public static final String game_player_game_shortcut="game_player_game_shortcut";
        public static final String game_player_game_usercenter="game_player_game_usercenter";
        public static final String game_player_game_wallet="game_player_game_wallet";
        public static final String game_player_loading_slogan="game_player_loading_slogan";
        public static final String game_player_loading_logo="game_player_loading_logo";
        public static final String game_player_loading_thumb="game_player_loading_thumb";
        public static final String game_player_menu_red_dot="game_player_menu_red_dot";
        public static final String game_player_hover="game_player_hover";
        public static final String game_player_hover_half_alpha="game_player_hover_half_alpha";
        public static final String game_player_button_close_down="game_player_button_close_down";
        public static final String game_player_menu_popup_msg_mirror="game_player_menu_popup_msg_mirror";
    }
    public static final class dimin {
        public static final String game_player_min_tips_text_size="game_player_min_tips_text_size";
        public static final String game_player_min_tips_text_left_padding="game_player_min_tips_text_left_padding";
        public static final String game_player_min_btn_size="game_player_min_btn_size";
        public static final String game_player_menu_height="game_player_menu_height";
        public static final String game_player_menu_width="game_player_menu_width";
        public static final String game_player_menu_first_pos="game_player_menu_first_pos";
        public static final String game_player_loading_text_size="game_player_loading_text_size";
    }
}
