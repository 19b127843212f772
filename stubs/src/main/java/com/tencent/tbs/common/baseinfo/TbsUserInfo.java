/*
 * Stands in for the web engine core's user/config record. Its game allow list (the ids an
 * embedded page may start: "-id" blocks, "+id" or "id" allows, "*" matches any run of
 * characters, first match decides) is a host setting: the host preference
 * KEY_GAME_ALLOW_START_LIST, entries separated by commas. null when the setting is empty.
 */
package com.tencent.tbs.common.baseinfo;

import com.tencent.tbs.x5core.SmttServiceFactory;

import java.util.ArrayList;

public class TbsUserInfo {

    /** Host preference holding the game allow list, e.g. "-blocked_game,*". */
    public static final String KEY_GAME_ALLOW_START_LIST = "game_allow_start_list";

    private static TbsUserInfo sInstance = null;

    private TbsUserInfo() {
    }

    public static synchronized TbsUserInfo getInstance() {
        if (sInstance == null) {
            sInstance = new TbsUserInfo();
        }
        return sInstance;
    }

    public ArrayList<String> getGameAllowStartList() {
        String setting = SmttServiceFactory.getSmttService((byte) 1).getPreference(KEY_GAME_ALLOW_START_LIST);
        if (setting == null || setting.trim().length() == 0) {
            return null;
        }
        ArrayList<String> list = new ArrayList<String>();
        for (String item : setting.split(",")) {
            item = item.trim();
            if (item.length() > 0) {
                list.add(item);
            }
        }
        return list;
    }
}
