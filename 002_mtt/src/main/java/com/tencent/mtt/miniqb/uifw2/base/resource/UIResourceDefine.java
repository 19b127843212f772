/*
 * Collects UI resource names as constants in three nested holders, string, drawable and color, so
 * callers pass a field instead of typing the literal. Every field is a public static final String,
 * and nothing here turns a name into an actual resource. Most values equal their field names, but
 * several drop the uifw_ prefix or use a shorter name. Callers receive the value, not the field
 * name, so a rename has to change the literal and not just the field.
 */
package com.tencent.mtt.miniqb.uifw2.base.resource;

/**
 * The nested holders are static, so a constant is reached as UIResourceDefine.string.uifw_app_name
 * with no instance of any class.
 */
public final class UIResourceDefine {
	
	/**
	 * Names for text: a general tip and the app name, the states of a list's loading footer, the
	 * phases of pull-down refresh, and a delete label.
	 */
	public static class string {
		
		public static final String uifw_oom_tip = "uifw_oom_tip";
		public static final String uifw_app_name = "uifw_app_name";

        /**
         * This key shares the loading_ prefix with the footer keys below but sits on its own line
         * ahead of them.
         */
        public final static String uifw_recycler_list_item_loading_clickbackwards ="uifw_recycler_list_item_loading_clickbackwards"; 
		
        /**
         * Loading-footer keys split into loading, pullup, retry, error (with networkdisconnected
         * and networkerror variants) and finish (with number1 and number2 variants), each value
         * identical to its field name.
         */
        public final static String uifw_recycler_list_item_loading ="uifw_recycler_list_item_loading"; 
        public final static String uifw_recycler_list_item_loading_pullup ="uifw_recycler_list_item_loading_pullup";
        public final static String uifw_recycler_list_item_loading_retry ="uifw_recycler_list_item_loading_retry";
        public final static String uifw_recycler_list_item_loading_error ="uifw_recycler_list_item_loading_error";
        public final static String uifw_recycler_list_item_loading_error_networkdisconnected ="uifw_recycler_list_item_loading_error_networkdisconnected";
        public final static String uifw_recycler_list_item_loading_error_networkerror ="uifw_recycler_list_item_loading_error_networkerror";
        public final static String uifw_recycler_list_item_loading_finish ="uifw_recycler_list_item_loading_finish"; 
        public final static String uifw_recycler_list_item_loading_finish_number1 ="uifw_recycler_list_item_loading_finish_number1";
        public final static String uifw_recycler_list_item_loading_finish_number2 ="uifw_recycler_list_item_loading_finish_number2";
        
        /**
         * Pull-down refresh keys follow the order pull, release, ing, suc, fail, one per phase,
         * with each value matching its field name.
         */
        public static final String uifw_recycler_pull_down_refresh_pull = "uifw_recycler_pull_down_refresh_pull";
        public static final String uifw_recycler_pull_down_refresh_release = "uifw_recycler_pull_down_refresh_release";
        public static final String uifw_recycler_pull_down_refresh_ing = "uifw_recycler_pull_down_refresh_ing";
        public static final String uifw_recycler_pull_down_refresh_suc = "uifw_recycler_pull_down_refresh_suc";
        public static final String uifw_recycler_pull_down_refresh_fail = "uifw_recycler_pull_down_refresh_fail";
        public static final String uifw_recycler_list_item_delete = "uifw_recycler_list_item_delete";
		
	}
	
	/**
	 * Names for drawables, mostly with a uifw_ prefix, several in normal and pressed pairs.
	 */
	public static class drawable {
		/**
		 * Card item backgrounds come in four positions, top, mid, full and bottom, each followed
		 * by a _press partner, so eight keys cover the set.
		 */
		public static final String uifw_card_recycler_item_top_bg = "uifw_card_recycler_item_top_bg";
		public static final String uifw_card_recycler_item_top_bg_press = "uifw_card_recycler_item_top_bg_press";
		public static final String uifw_card_recycler_item_mid_bg = "uifw_card_recycler_item_mid_bg";
		public static final String uifw_card_recycler_item_mid_bg_press = "uifw_card_recycler_item_mid_bg_press";
		public static final String uifw_card_recycler_item_full_bg = "uifw_card_recycler_item_full_bg";
		public static final String uifw_card_recycler_item_full_bg_press = "uifw_card_recycler_item_full_bg_press";
		public static final String uifw_card_recycler_item_bottom_bg = "uifw_card_recycler_item_bottom_bg";
		public static final String uifw_card_recycler_item_bottom_bg_press = "uifw_card_recycler_item_bottom_bg_press";
		public static final String uifw_fast_scroller = "uifw_fast_scroller";
		/**
		 * The value is focus_bg, unlike the field name, so a caller of uifw_focus_background
		 * receives the string focus_bg.
		 */
		public static final String uifw_focus_background = "focus_bg";
		/**
		 * Hollow button backgrounds by colour: blue adds a progress foreground, and red is listed
		 * with only the normal background.
		 */
		public static final String uifw_hollow_blue_button_bg = "uifw_hollow_blue_button_bg";
		public static final String uifw_hollow_blue_button_press_bg = "uifw_hollow_blue_button_press_bg";
		public static final String uifw_hollow_blue_button_progress_fg = "uifw_hollow_blue_button_progress_fg";
		public static final String uifw_hollow_green_button_bg = "uifw_hollow_green_button_bg";
		public static final String uifw_hollow_green_button_press_bg = "uifw_hollow_green_button_press_bg";
		public static final String uifw_hollow_grey_button_bg = "uifw_hollow_grey_button_bg";
		public static final String uifw_hollow_grey_button_press_bg = "uifw_hollow_grey_button_press_bg";
		public static final String uifw_hollow_red_button_bg = "uifw_hollow_red_button_bg";
		public static final String uifw_hollow_yellow_button_bg = "uifw_hollow_yellow_button_bg";
		public static final String uifw_hollow_yellow_button_press_bg = "uifw_hollow_yellow_button_press_bg";
		
		
		/**
		 * Menu prompt and refresh-indicator keys; each value matches its field name.
		 */
		public static final String uifw_menu_intercalate_right_prompt = "uifw_menu_intercalate_right_prompt";
		public static final String uifw_menu_intercalate_right_prompt_stroke = "uifw_menu_intercalate_right_prompt_stroke";
		public static final String uifw_recycler_refresh_fail = "uifw_recycler_refresh_fail";
		public static final String uifw_recycler_refresh_progress = "uifw_recycler_refresh_progress";
		public static final String uifw_recycler_refresh_suc = "uifw_recycler_refresh_suc";
		
		/**
		 * Theme icon, switch, checkbox, indicator and radio button keys; all of these keep the
		 * uifw_ prefix in their values.
		 */
		public static final String uifw_theme_icon_new_bkg_normal_stroke = "uifw_theme_icon_new_bkg_normal_stroke";
		public static final String uifw_theme_setting_switch_btn_normal = "uifw_theme_setting_switch_btn_normal";
		public static final String uifw_theme_checkbox_off_fg_normal = "uifw_theme_checkbox_off_fg_normal";
		public static final String uifw_theme_checkbox_on_fg_normal = "uifw_theme_checkbox_on_fg_normal";
		public static final String uifw_theme_indicator_unchecked_fg_normal = "uifw_theme_indicator_unchecked_fg_normal";
		public static final String uifw_theme_indicator_checked_fg_normal = "uifw_theme_indicator_checked_fg_normal";
		public static final String uifw_theme_radiobutton_on_fg = "uifw_theme_radiobutton_on_fg";
		
		/**
		 * The horizontal scrollbar value has no uifw_ prefix, while the vertical one on the next
		 * line keeps it, so the two fields map to differently formed strings.
		 */
		public static final String uifw_theme_scrollbar_horizontal_fg_normal = "theme_scrollbar_horizontal_fg_normal";
		public static final String uifw_theme_scrollbar_vertical_fg_normal = "uifw_theme_scrollbar_vertical_fg_normal";
		
		
		
		//theme
		public final static String uifw_theme_icon_new_bkg_normal = "theme_icon_new_bkg_normal";
		/**
		 * Here the field name itself has no uifw_ prefix and matches its value exactly.
		 */
		public final static String theme_item_bg_normal ="theme_item_bg_normal";
		
		/**
		 * Switch background and front, plus the styled-button disabled and pressed backgrounds;
		 * values equal field names.
		 */
		public static final String uifw_theme_setting_switch_bkg_normal = "uifw_theme_setting_switch_bkg_normal";
		public static final String uifw_theme_setting_switch_front_normal = "uifw_theme_setting_switch_front_normal";
		public static final String uifw_theme_styledbtn_bg_disable = "uifw_theme_styledbtn_bg_disable";
		public static final String uifw_theme_styledbtn_bg_pressed = "uifw_theme_styledbtn_bg_pressed";
	}
	
	/**
	 * Names for colours: a common palette, button text colours, refresh colours, progress button
	 * colours and list or theme colours.
	 */
	public static class color {
		/**
		 * The palette runs a1 to a5, b1 to b8, c1 to c5 and d1 to d4, 22 keys; every value drops
		 * the uifw_ prefix, so the field uifw_theme_common_color_b3 yields theme_common_color_b3.
		 */
		public final static String uifw_theme_common_color_a1 = "theme_common_color_a1";
		public final static String uifw_theme_common_color_a2 = "theme_common_color_a2";
		public final static String uifw_theme_common_color_a3 = "theme_common_color_a3";
		public final static String uifw_theme_common_color_a4 = "theme_common_color_a4";
		public final static String uifw_theme_common_color_a5 = "theme_common_color_a5";
		public final static String uifw_theme_common_color_b1 = "theme_common_color_b1";
		public final static String uifw_theme_common_color_b2 = "theme_common_color_b2";
		public final static String uifw_theme_common_color_b3 = "theme_common_color_b3";
		public final static String uifw_theme_common_color_b4 = "theme_common_color_b4";
		public final static String uifw_theme_common_color_b5 = "theme_common_color_b5";
		public final static String uifw_theme_common_color_b6 = "theme_common_color_b6";
		public final static String uifw_theme_common_color_b7 = "theme_common_color_b7";
		public final static String uifw_theme_common_color_b8 = "theme_common_color_b8";
		public final static String uifw_theme_common_color_c1 = "theme_common_color_c1";
		public final static String uifw_theme_common_color_c2 = "theme_common_color_c2";
		public final static String uifw_theme_common_color_c3 = "theme_common_color_c3";
		public final static String uifw_theme_common_color_c4 = "theme_common_color_c4";
		public final static String uifw_theme_common_color_c5 = "theme_common_color_c5";
		public final static String uifw_theme_common_color_d1 = "theme_common_color_d1";
		public final static String uifw_theme_common_color_d2 = "theme_common_color_d2";
		public final static String uifw_theme_common_color_d3 = "theme_common_color_d3";
		public final static String uifw_theme_common_color_d4 = "theme_common_color_d4";
		/**
		 * Focus colour and text colours for the green, grey and yellow hollow buttons; values keep
		 * the uifw_ prefix and match the field names.
		 */
		public static final String uifw_focus_ui_focused_color = "uifw_focus_ui_focused_color";
		public static final String uifw_hollow_green_button_text_color_normal = "uifw_hollow_green_button_text_color_normal";
		public static final String uifw_hollow_grey_button_text_color_normal = "uifw_hollow_grey_button_text_color_normal";
		public static final String uifw_hollow_yellow_button_text_color_normal = "uifw_hollow_yellow_button_text_color_normal";

		/**
		 * Refresh colours come in pairs where one entry has a _native suffix, followed by ball
		 * colours (yellow, red, green) and two loading variants; each value equals its field name.
		 */
		public static final String uifw_theme_refresh_bg = "uifw_theme_refresh_bg";
		public static final String uifw_theme_refresh_bg_native = "uifw_theme_refresh_bg_native";
		public static final String uifw_theme_refresh_tips_bg = "uifw_theme_refresh_tips_bg";
		public static final String uifw_theme_refresh_tips_bg_native = "uifw_theme_refresh_tips_bg_native";
		public static final String uifw_theme_refresh_ball_yellow = "uifw_theme_refresh_ball_yellow";
		public static final String uifw_theme_refresh_ball_red = "uifw_theme_refresh_ball_red";
		public static final String uifw_theme_refresh_ball_green = "uifw_theme_refresh_ball_green";
		public static final String uifw_theme_refresh_ball_loading = "uifw_theme_refresh_ball_loading";
		public static final String uifw_theme_refresh_ball_loading_header = "uifw_theme_refresh_ball_loading_header";
		
		public static final String uifw_theme_recyclerview_refresh_text_color = "uifw_theme_recyclerview_refresh_text_color";
		/**
		 * The value is new_icon_text_color, without the uifw_ prefix the field name carries.
		 */
		public static final String uifw_new_icon_text_color = "new_icon_text_color";
		/**
		 * The annulus progress button has a background and two foregrounds, one named paused and
		 * one named ongong, spelled as the value string shows.
		 */
		public static final String uifw_annulus_progress_button_bg = "uifw_annulus_progress_button_bg";
		public static final String uifw_annulus_progress_button_paused_fg = "uifw_annulus_progress_button_paused_fg";
		public static final String uifw_annulus_progress_button_ongong_fg = "uifw_annulus_progress_button_ongong_fg";
		/**
		 * Both list item background values drop the uifw_ prefix, giving theme_list_item_bg_normal
		 * and theme_list_item_bg_pressed.
		 */
		public static final String uifw_theme_list_item_bg_normal = "theme_list_item_bg_normal";
		public static final String uifw_theme_list_item_bg_pressed = "theme_list_item_bg_pressed";
		/**
		 * From here to the end of the class, the field names already start with theme_ and each
		 * value matches its field name exactly.
		 */
		public static final String theme_color_divider = "theme_color_divider";
		public static final String theme_color_setting_item_explain_text = "theme_color_setting_item_explain_text";
				
		public static final String theme_common_color_bg = "theme_common_color_bg";
		
		public static final String theme_dialog_btn_pressed = "theme_dialog_btn_pressed";
				
		/**
		 * The last three keys cover a feeds colour and a list water mark, given as an alpha key
		 * and a colour key.
		 */
		public static final String theme_home_feeds_qb_color_b1 = "theme_home_feeds_qb_color_b1";
		public static final String theme_list_water_mark_alpha = "theme_list_water_mark_alpha";
		public static final String theme_list_water_mark_color = "theme_list_water_mark_color";
	}
	
}
