/*
 * Holds fixed Chinese UI labels, messages and ARGB colors for the popup menus. The strings are
 * used as literal text, not looked up as resources.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

public class PopupMenuConsts {

    /* copy 2 clipboard info */
    public static final String STRING_COPY_LINK = "复制链接地址";
    /**
     * Labels for copying, select-all, font size choices and text tools such as search and
     * translate.
     */
    public static final String STRING_COPY = "复制";
    public static final String STRING_COPIED_2_CLIPBOARD = "已复制到剪贴板";
    public static final String STRING_SELECT_COPY = "选择复制";
    public static final String STRING_SELECT_ALL = "全选";
    public static final String STRING_FONTSIZE = "字体大小";
    public static final String STRING_FONTSIZE_SMALL = "小号";
    public static final String STRING_FONTSIZE_MID = "中号";
    public static final String STRING_FONTSIZE_LARGE = "大号";
    public static final String STRING_FONTSIZE_SUPER_LARGE = "超大号";
    public static final String STRING_TOOLBOX = "工具箱";
    public static final String STRING_SEARCH = "搜索";
    public static final String STRING_GOTO = "转到";
    public static final String STRING_TRANSLATE = "翻译";

    /**
     * Title, six-line feature description and button label of an upgrade prompt; each description
     * line ends in a newline except the last.
     */
    public static final String STRING_PROMOTE_TITLE = "升级最新版QQ浏览器";
    public static final String STRING_PROMOTE_DESC =
            "1. 页内查找、整页截图，更便捷；\n" +
                    "2. 快捷翻译、护眼色，更舒心；\n" +
                    "3. 保存离线网页功能，省流量；\n" +
                    "4. 汇聚全网热门视频，尽情看；\n" +
                    "5. 百万小说一搜就有，追新快；\n" +
                    "6. 热门手机游戏，免安装，送礼包。";
    public static final String STRING_PROMOTE_BTN = "立即升级";

    /**
     * Label for the cut action.
     */
    public static final String STRING_CUT = "剪切";

    /**
     * Labels for link actions, such as opening in a new or background window, collecting and
     * sharing, plus an invalid-link notice and paste.
     */
    public static final String STRING_OPEN_NEW = "新窗口打开";
    public static final String STRING_OPEN_BACK = "后台打开";
    public static final String STRING_COLLECT = "收藏";
    public static final String STRING_SHARE = "分享";
    public static final String STRING_INVALID_URL = "无效链接";
    public static final String STRING_PASTE = "粘贴";

    /**
     * Folder name, action label and result messages for saving an image, including a prompt to
     * insert an SD card.
     */
    public static final String STRING_PIC_DIR_NAME = "图片收藏";
    public static final String STRING_SAVE_PIC = "保存图片";
    public static final String STRING_PIC_SAVED_AT = "图片保存在";
    public static final String STRING_PIC_SAVE_FAILED = "图片保存失败";
    public static final String STRING_PLZ_INSERT_SD_CARD = "请插入SD卡";
    public static final String STRING_SAVE_OFFLINE_PAGE = "保存离线网页";

    /**
     * Opaque white text, opaque gray disabled text, and a half-transparent black night-mode mask.
     */
    public static final int COLOR_X5_POPUP_TEXT_COLOR = 0xFFFFFFFF;
    public static final int COLOR_X5_POPUP_TEXT_DISABLE_COLOR = 0xFFAAAAAA;
    public static final int COLOR_NIGHTMODE_MASK = 0x80000000;
}
