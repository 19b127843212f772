/*
 * Holds string codes for user-behaviour statistics events as constants on one interface, so
 * callers pass a shared code instead of a literal when they record an action. Every field is
 * implicitly public, static and final and is a compile-time constant, so its value is inlined into
 * each class that reads it; a changed value reaches a caller only after that caller is recompiled.
 * Many features get a triple of keys whose numeric suffixes run in order: the base action, its
 * _INSTALLING key one higher, and its _INSTALLED key two higher. All values here are distinct, and
 * a new key must keep that so two events never share a code.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

/**
 * Declares no methods, so a class may implement it just to use the names unqualified; writing
 * UserBehaviorStatKeys.NAME works the same way.
 */
public interface UserBehaviorStatKeys {
    /**
     * The dialog keys take suffixes 01 and 02, while the my-file keys below are declared as 04 and
     * 05 before their click key 03; the suffix order, not the line order, gives the click,
     * installing, installed triple.
     */
    public final static  String STAT_KEY_CREATE_DOWNLOAD_DIALOG="AWTQB01";
    public final static  String STAT_KEY_DOWNLOAD_DIALOG_SURE="AWTQB02";
    public final static  String STAT_KEY_MY_FILE_INSTALLING="AWTQB04";
    public final static  String STAT_KEY_MY_FILE_INSTALLED="AWTQB05";
    public final static  String STAT_KEY_MY_FILE_CLICK="AWTQB03";

    /**
     * The file download triple is 34 for the base key and 35 and 36 for installing and installed,
     * with the base key declared after both.
     */
    public final static  String STAT_KEY_TQB_FILE_DOWNLOAD_INSTALLING="AATQB35";
    public final static  String STAT_KEY_TQB_FILE_DOWNLOAD_INSTALLED="AATQB36";

    public final static  String STAT_KEY_TQB_FILE_DOWNLOAD="AATQB34";

    /**
     * These mid-page keys take 40 to 42 in the same prefix as the later mid-page keys 67, 74 and
     * 75, which form a separate range.
     */
    public final static  String STAT_KEY_TQB_MIDPAGE_ALL="AATQB40";
    //打开中间页点击（主要是搜索框）
    public final static  String STAT_KEY_TQB_MIDPAGE_SEARCH_ONLONGCLICK="AATQB41";
    public final static  String STAT_KEY_TQB_MIDPAGE_OPENINBROWSER_ONLONGCLICK="AATQB42";

    /**
     * Menu groups follow the triple rule: toolbox 19/20/21, setting 15/16/17, bookmark 10/11/12,
     * add-bookmark 7/8/9 and private browsing 4/5/6. A lone key such as share or fullscreen has no
     * install follow-ups.
     */
    public final static  String STAT_KEY_TQB_MENU_TOOLBOX_INSTALLING="AATQB20";
    public final static  String STAT_KEY_TQB_MENU_TOOLBOX_INSTALLED="AATQB21";
    public final static  String STAT_KEY_TQB_MENU_TOOLBOX="AATQB19";

    public final static  String STAT_KEY_TQB_MENU_SETTING_INSTALLING="AATQB16";
    public final static  String STAT_KEY_TQB_MENU_SETTING_INSTALLED="AATQB17";
    public final static  String STAT_KEY_TQB_MENU_SETTING="AATQB15";

    public final static  String STAT_KEY_TQB_MENU_BACK_GOHOME="AATQB14";

    public final static  String STAT_KEY_TQB_MENU_BOOKMARK_INSTALLING="AATQB11";
    public final static  String STAT_KEY_TQB_MENU_BOOKMARK_INSTALLED="AATQB12";
    public final static  String STAT_KEY_TQB_MENU_BOOKMARK="AATQB10";

    public final static  String STAT_KEY_TQB_MENU_SHARE="AATQB18";
    /**
     * Suffixes in this prefix carry no leading zero, while the AWTQB keys use two digits such as
     * 01; codes are compared as whole strings, so the padding is part of each value.
     */
    public final static  String STAT_KEY_TQB_MENU_FULLSCREEN="AATQB3";
    public final static  String STAT_KEY_TQB_MENU_ADD_BOOKMARK_INSTALLING="AATQB8";
    public final static  String STAT_KEY_TQB_MENU_ADD_BOOKMARK_INSTALLED="AATQB9";
    public final static  String STAT_KEY_TQB_MENU_ADD_BOOKMARK="AATQB7";
    public final static  String STAT_KEY_TQB_MENU_PRIVATEBROWSING_INSTALLING="AATQB5";
    public final static  String STAT_KEY_TQB_MENU_PRIVATEBROWSING_INSTALLED="AATQB6";
    public final static  String STAT_KEY_TQB_MENU_PRIVATEBROWSING="AATQB4";
    public final static  String STAT_KEY_TQB_MENU_NOIMAGE="AATQB2";

    public final static  String STAT_KEY_TQB_MENU_NIGHTMODE="AATQB1";
    public final static  String STAT_KEY_TQB_MENU_EXIT="AATQB22";
    public final static  String STAT_KEY_TQB_MENU_HOME="AATQB23";

    //QB开始安装
    public final static String STAT_KEY_QB_INSTALLING="AWTQB40";
    //QB完成安装
    public final static String STAT_KEY_QB_INSTALLED="AWTQB41";
    /**
     * The CALL_MINI_QB keys share one prefix with the gapped numbers 12, 13, 14, 17, 18 and 29, so
     * a new key placed in a gap must first be checked against every other AZTQB value.
     */
    public final static  String STAT_KEY_WEBVIEW_BUBBLE_CALL_MINI_QB="AZTQB18";
    public final static  String STAT_KEY_WEBVIEW_SPLICE_CALL_MINI_QB="AZTQB17";
    //长按菜单启动翻译 启动迷你QB
    public final static  String STAT_KEY_LONGPRESS_TRANSLATE_CALL_MINI_QB="AZTQB13";
    //中间页面打开下载
    public final static  String STAT_KEY_MIDPAGE_DOWNLOAD_CALL_MINI_QB="AZTQB14";
    public final static  String STAT_KEY_SHORTICON_CALL_MINI_QB="AZTQB12";
    public final static  String STAT_KEY_LONGCLICK_URL_CALL_MINI_QB="AZTQB29";

    /**
     * This key and the night-mode key below each use a prefix that appears nowhere else in the
     * interface.
     */
    public final static  String DOWNLOAD_DOWNLOADCENTER_APK_DOWNLOAD_SUCC="ZZH1";
    //夜间模式入口统计
    public final static  String STAT_KEY_LONGPRESS_NIGHTMODE_CALL_MINI_QB="APTBS13";
    //下载完成后弹出tips
    public final static  String STAT_KEY_DOWNLOAD_TIP_CLICK="AWTQB06";
    /**
     * Installing 07 and installed 08 sit one and two above the tip click key 06, the same offsets
     * the other triples use.
     */
    public final static  String STAT_KEY_DOWNLOAD_TIP_INSTALLING="AWTQB07";  //download_tips_installing
    public final static  String STAT_KEY_DOWNLOAD_TIP_INSTALLED="AWTQB08";  //download_tips_installed
    //下载完成
    public final static  String STAT_KEY_DOWNLOAD_FINISH="AWTQB09"; //download finish
    //完成后继续安装
    public final static  String STAT_KEY_DOWNLOAD_GOTO_INSTALL="AWTQB10"; //install_later
    //下载过APK文件
    public final static  String STAT_KEY_DOWNLOAD_APK_CLICK="AWTQB12"; //download_apk_clicked
    //下载过非APK文件
    public final static  String STAT_KEY_DOWNLOAD_NON_APK_CLICK="AWTQB11"; //downloaed_files_clicked
    //点击下载过的文件
    public final static  String STAT_KEY_DOWNLOAD_OPEN_FILE_WITH_QB="AWTQB13"; //downloaed_file_clicked_qb
    public final static  String STAT_KEY_DOWNLOAD_OPEN_FILE_INSTALLING="AWTQB14"; //downloaed_file_clicked_start_install
    public final static  String STAT_KEY_DOWNLOAD_OPEN_FILE_INSTALLED="AWTQB15"; //downloaed_file_clicked_finish_install
    public final static  String STAT_KEY_DOWNLOAD_OPEN_FILE_WITH_OTHER="AWTQB16"; //downloaed_file_clicked_no_qb
    /**
     * 91 is the first number past the popup-menu block, which runs up to 90, because the numbers
     * just after 16 are already taken by the clear, global tip, menu and toast keys that follow.
     */
    public final static  String STAT_KEY_DOWNLOAD_OPEN_FILE_DIRECT_TO_SYS="AWTQB91"; //点击后直接到系统安装页
    //清理包点击
    public final static  String STAT_KEY_DOWNLOAD_CLEAR_CLICK="AWTQB17";
    public final static  String STAT_KEY_DOWNLOAD_GLOBAL_TIP_CLICK="AWTQB18";
    public final static  String STAT_KEY_MENU_DOWNLOAD_CLICK="AWTQB19";


        /**
         * The deeper indentation of these keys does not nest them; they are members of the
         * interface like the rest.
         */
        public final static String STAT_KEY_DOWNLOAD_TOAST_CLICK="AWTQB20";
        public final static String STAT_KEY_DOWNLOAD_CLEAR_DIALOG_CLEAR_FILE="AWTQB21";  //download_clear_clear_file_show
        public final static String STAT_KEY_DOWNLOAD_CLEAR_DIALOG_NO_CLEAR_FILE="AWTQB22";  //download_clear_no_clear_file_show
        public final static String STAT_KEY_DOWNLOAD_PUSHTIPS_SHOW="AWTQB23";  //download_pushtips_show
        public final static String STAT_KEY_DOWNLOAD_VIEW_SHOW="AWTQB24";  //download_view_show

        /**
         * Popup-menu keys use numbers between 74 and 90, leaving 77 to 79 and 84 unused, and are
         * declared out of order: 76 and 83 are here, while 74 and 75 are the type-shown keys
         * further down.
         */
        public final static String STAT_KEY_POPUP_MENU_ITEM_SAVE_OFFLINE_PAGE_SHOW="AWTQB83";  //menu_popupmenu_saveofflinepage_show
        public final static String STAT_KEY_POPUP_MENU_ITEM_TOOLBOX_SHOW="AWTQB76";  //menu_popupmenu_toolbox_show

        public final static String STAT_KEY_POPUP_MENU_ITEM_SELECT_COPY_CLICK="AWTQB81";  //menu_popupmenu_selectcopy_click
        public final static String STAT_KEY_POPUP_MENU_ITEM_SAVE_PIC_CLICK="AWTQB85";  //menu_popupmenu_savepic_click
        public final static String STAT_KEY_POPUP_MENU_ITEM_SAVE_PIC_SUCC="AWTQB86";  //menu_popupmenu_savepic_succ
        public final static String STAT_KEY_POPUP_MENU_ITEM_SELECT_COPY_THEN_COPY_CLICK="AWTQB87";  //menu_popupmenu_selectfromtext_copy_click
        public final static String STAT_KEY_POPUP_MENU_ITEM_SELECT_COPY_THEN_SEARCH_CLICK="AWTQB88";  //menu_popupmenu_selectfromtext_search_click
        public final static String STAT_KEY_POPUP_MENU_ITEM_TOOLBOX_PROMOTION_DIALOG_CLICK="AWTQB89";  //menu_popupmenu_tools_dialog_click
        public final static String STAT_KEY_POPUP_MENU_ITEM_SAVE_OFFLINE_PAGE_PROMOTION_DIALOG_CLICK="AWTQB90";  //menu_popupmenu_saveofflinepage_dialog_click
        public final static String STAT_KEY_POPUP_MENU_ITEM_FONTSIZE_CLICK="AWTQB80";
        public final static String STAT_KEY_POPUP_MENU_ITEM_COPY_LINK_CLICK="AWTQB82";


        public final static String STAT_KEY_POPUP_MENU_TYPE_PIC_SHOW="AWTQB74";  //menu_popupmenu_pictype_show
        public final static String STAT_KEY_POPUP_MENU_TYPE_PIC_LINK_SHOW="AWTQB75";  //menu_popupmenu_picorlinketype_show

        /**
         * The toolbar and long-click keys 34 to 36 use the AWTQB prefix, so they do not clash with
         * the AATQB keys 34 to 36 for file download; only the prefix tells them apart.
         */
        public final static String STAT_KEY_TQB_TOOLBAR_MENU="AWTQB34";

    public final static String STAT_KEY_LONGCLICK_LINK="AWTQB35";
    public final static String STAT_KEY_LONGCLICK_TEXT="AWTQB36";

    /**
     * Both prefixes split the has-file and no-file cases, but in a different order: exit uses 74
     * for has and 75 for no, while the AWTQB pair uses 37 for has and 38 for no.
     */
    public final static String STAT_KEY_MID_PAGE_PV="AATQB67"; //midPage_PV
    public final static String STAT_KEY_EXIT_MID_PAGE_NO_QB_FILE="AATQB75"; //midPage_qb_install_nofile
    public final static String STAT_KEY_EXIT_MID_PAGE_HAS_QB_FILE="AATQB74"; //midPage_qb_install_exists

    public final static String STAT_KEY_MID_PAGE_HAS_QB_FILE="AWTQB37";
    public final static String STAT_KEY_MID_PAGE_NO_QB_FILE="AWTQB38";
    public final static String STAT_KEY_MID_HOMEPAGE_PV="AWTQB31";  //midPage_qb_home


    /**
     * The name lacks the underscore after KEY that the other names have, and callers must spell it
     * exactly as it stands.
     */
    public final static String STAT_KEYBACK_EXIT_MIDPAGE="AWTQB42";  //backbtn_finish



    /**
     * The dialog set runs show 59, installing 60, installed 61 and close 62. In the global tips
     * set after it, show is 63 and click is 64, and installing 65 and installed 66 follow the
     * click key, not the show key.
     */
    public final static String STAT_KEY_AUTO_INST_DIALOG_ACT_SHOW="AATQB59"; //autoinst_dialog_create
    public final static String STAT_KEY_AUTO_INST_DIALOG_INSTALLING="AATQB60"; //autoinst_dialog_installing
    public final static String STAT_KEY_AUTO_INST_DIALOG_INSTALLED="AATQB61";  //autoinst_dialog_installed
    public final static String STAT_KEY_AUTO_INST_DIALOG_CLOSE_CLICK="AATQB62";  //autoinst_dialog_close_click

    public final static String STAT_KEY_AUTO_INSTALL_QB_GLOBLE_TIPS_SHOW="AATQB63"; //kbdlg_install_auto_show
    //点击安装提示中的[安装]按钮
    public final static String STAT_KEY_AUTO_INSTALL_QB_GLOBLE_TIPS_CLICK="AATQB64"; //QB安装提示点击  click install
    public final static String STAT_KEY_AUTO_INSTALL_QB_GLOBLE_TIPS_INSTALLING="AATQB65"; //QB安装提示点击 installing
    public final static String STAT_KEY_AUTO_INSTALL_QB_GLOBLE_TIPS_INSTALLED="AATQB66"; //QB安装提示点击 installed

    /**
     * Confirm forms a triple from 24 to 26. Cancel is 27 and has no install follow-ups.
     */
    public final static String STAT_KEY_TQB_MENU_MULTI_CONFIRM="AATQB24";  //menu_multi_confirm
    public final static String STAT_KEY_TQB_MENU_MULTI_CONFIRM_INSTALLING="AATQB25";  //menu_multi_confirm_installing
    public final static String STAT_KEY_TQB_MENU_MULTI_CONFIRM_INSTALLED="AATQB26";  //menu_multi_confirm_installed
    public final static String STAT_KEY_TQB_MENU_MULTI_CANCEL="AATQB27";  //menu_multi_cancel

    //地址栏点击次数
    public final static String STAT_KEY_TQB_ADDRESSBAR_INPUTURL="AATQB29";  //addressbar_inputurl
    /**
     * The address bar numbers are out of declaration order: search is 28 and input URL is 29, with
     * back at 30.
     */
    public final static String STAT_KEY_TQB_ADDRESSBAR_SEARCH="AATQB28";  //addressbar_search
    //地址栏退出按钮
    public final static String STAT_KEY_TQB_ADDRESSBAR_BACK="AATQB30";  //addressbar_back
    //QB内置阅读器页
    public final static String STAT_KEY_FILE_READER_OPEN="AHNG700";  //filereader_open
    /**
     * File reader keys use their own prefix with three-digit suffixes, one number each from 700 to
     * 712 in declaration order.
     */
    public final static String STAT_KEY_FILE_READER_PLUGIN_SUCC="AHNG701";  //filereader_plugin_success
    //正文显示页面成功率
    public final static String STAT_KEY_FILE_READER_READ_SUCC="AHNG702";  //filereader_docread_success
    //导航区点击
    public final static String STAT_KEY_FILE_READER_CLICK_TOP_MENU="AHNG703";  //filereader_top_menu_click
    //菜单区点击
    public final static String STAT_KEY_FILE_READER_CLICK_MENU_MORE="AHNG704";  //filereader_menu_more_click
    //侧滑关闭
    public final static String STAT_KEY_FILE_READER_SLIDE_EXIT="AHNG705";  //filereader_exit_left_back_slide
    //下载包显示
    public final static String STAT_KEY_FILE_READER_DOWNLOAD_SHOW="AHNG706";  //filereader_download_show
    //下载包点击
    public final static String STAT_KEY_FILE_READER_DOWNLOAD_CLICK="AHNG707";
    //安装包显示
    public final static String STAT_KEY_FILE_READER_INSTALL_SHOW="AHNG708";  //filereader_install_show
    //安装包点击
    public final static String STAT_KEY_FILE_READER_INSTALL_CLICK="AHNG709";  //filereader_install_click
    public final static String STAT_KEY_FILE_READER_SHOW_ERROR="AHNG710";  //filereader_show_error
    public final static String STAT_KEY_FILE_READER_FILE_STYLE="AHNG711";  //文件样式
    public final static String STAT_KEY_FILE_READER_CLICK_RETURN="AHNG712";  //点击返回button区域


    /**
     * The long-click groups declare installing and installed before the base key: toolbox
     * 56/57/58, save offline page 53/54/55 and open back 47/48/49. Open new, at 50, stands alone.
     */
    public final static String STAT_KEY_TQB_LONGCLICK_TOOLS_BOX_INSTALLING="AATQB57"; //longclick_toolsbox_installing
    public final static String STAT_KEY_TQB_LONGCLICK_TOOLS_BOX_INSTALLED="AATQB58"; //longclick_toolsbox_installed
    public final static String STAT_KEY_TQB_LONGCLICK_TOOLS_BOX="AATQB56"; //longclick_toolsbox

    public final static String STAT_KEY_TQB_LONGCLICK_SAVE_OFFLINE_PAGE_INSTALLING="AATQB54"; //longclick_saveofflinepage_installing
    public final static String STAT_KEY_TQB_LONGCLICK_SAVE_OFFLINE_PAGE_INSTALLED="AATQB55"; //longclick_saveofflinepage_installed
    public final static String STAT_KEY_TQB_LONGCLICK_SAVE_OFFLINE_PAGE="AATQB53"; //longclick_saveofflinepage

    public final static String STAT_KEY_TQB_LONGCLICK_OPEN_NEW="AATQB50"; //longclick_opennewWindow
    public final static String STAT_KEY_TQB_LONGCLICK_OPEN_BACK_INSTALLING="AATQB48"; //longclick_openbackWindow_installing
    public final static String STAT_KEY_TQB_LONGCLICK_OPEN_BACK_INSTALLED="AATQB49"; //longclick_openbackWindow_installed
    public final static String STAT_KEY_TQB_LONGCLICK_OPEN_BACK="AATQB47"; //longclick_openbackWindow
    /**
     * The account centre triple uses a CLICK key, 44, as its base with 45 and 46 after it.
     * Back-key go-home, 43, stands alone, and the back-key professional edition triple is
     * 31/32/33.
     */
    public final static String STAT_KEY_TQB_ACCOUNT_CENTER_INSTALLING="AATQB45"; //accountcener_installing
    public final static String STAT_KEY_TQB_ACCOUNT_CENTER_INSTALLED="AATQB46"; //accountcener_installed
    public final static String STAT_KEY_TQB_ACCOUNT_CENTER_CLICK="AATQB44"; //accountcener_click
    public final static String STAT_KEY_TQB_KEYBACK_GOHOME="AATQB43"; //keyback_gohome
    public final static String STAT_KEY_TQB_KEYBACK_PROFESSIONALEDITION_INSTALLING="AATQB32"; //keyback_professionaledition_installing
    public final static String STAT_KEY_TQB_KEYBACK_PROFESSIONALEDITION_INSTALLED="AATQB33"; //keyback_professionaledition_installed

    public final static String STAT_KEY_TQB_KEYBACK_PROFESSIONALEDITION="AATQB31"; //keyback_professionaledition


    /**
     * The multi-window triple uses a dialog-shown key, 71, as its base, with installing 72 and
     * installed 73.
     */
    public final static String STAT_KEY_MULTI_WND_MAX_INSTALLING="AATQB72"; //multi_window_guide_installing
    public final static String STAT_KEY_MULTI_WND_MAX_INSTALLED="AATQB73"; //multi_window_guide_installed
    public final static String STAT_KEY_MULTI_WND_MAX_DLG_SHOW="AATQB71"; //multi_window_guide_show

    /**
     * The menu update triple is 68 for the base key and 69 and 70 for installing and installed.
     */
    public final static String STAT_KEY_TQB_MENU_UPDATE_INSTALLING="AATQB69";  //menu_update_installing
    public final static String STAT_KEY_TQB_MENU_UPDATE_INSTALLED="AATQB70";  //menu_update_installed
    public final static String STAT_KEY_TQB_MENU_UPDATE="AATQB68";  //menu_update

    /**
     * 13 fills the gap between bookmark 12 and back-go-home 14, so every AATQB number from 1 to 36
     * is now taken once; the free numbers left in the used range are 37 to 39, 51 and 52, and the
     * next number after the range is 76.
     */
    public final static String STAT_KEY_TQB_FILE_DOWNLOAD_CONFIRM="AATQB13"; //filedownload_confirm
}
