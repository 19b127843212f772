/*
 * Stands in for the web engine core's wire struct MTT.QBOpenToastMsgInfo (the servers' tagged
 * format, on the mini browser's JCE base): a message pushed to running games: menu item, action,
 * which games (2 = those listed), title, parameter, icon, account. Fields are written under tags
 * 0.. in the order they stand here; every field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;
import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class QBOpenToastMsgInfo extends JceStruct {

    static ArrayList<String> cache_vGameIdList;

    static {
        cache_vGameIdList = new ArrayList<String>();
        cache_vGameIdList.add("");
    }

    public int eMenuItem = 0;

    public int eActionType = 0;

    public int eGameFilter = 0;

    public String sShowTitle = "";

    public String sParam = "";

    public String sIconUrl = "";

    public String sQbid = "";

    public ArrayList<String> vGameIdList = null;

    public QBOpenToastMsgInfo() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(eMenuItem, 0);
        os.write(eActionType, 1);
        os.write(eGameFilter, 2);
        if (sShowTitle != null) {
            os.write(sShowTitle, 3);
        }
        if (sParam != null) {
            os.write(sParam, 4);
        }
        if (sIconUrl != null) {
            os.write(sIconUrl, 5);
        }
        if (sQbid != null) {
            os.write(sQbid, 6);
        }
        if (vGameIdList != null) {
            os.write(vGameIdList, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        eMenuItem = is.read(eMenuItem, 0, false);
        eActionType = is.read(eActionType, 1, false);
        eGameFilter = is.read(eGameFilter, 2, false);
        sShowTitle = is.readString(3, false);
        sParam = is.readString(4, false);
        sIconUrl = is.readString(5, false);
        sQbid = is.readString(6, false);
        vGameIdList = (ArrayList<String>) is.read(cache_vGameIdList, 7, false);
    }
}
