/*
 * Stands in for the web engine core's wire struct MTT.QBGameCenterFriendsResponse (the servers'
 * tagged format, on the mini browser's JCE base): the friends' game accounts. Fields are written
 * under tags 0.. in the order they stand here; every field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;
import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class QBGameCenterFriendsResponse extends JceStruct {

    static QBGameCenterResult cache_stResult;
    static ArrayList<String> cache_vQBOpenid;

    static {
        cache_stResult = new QBGameCenterResult();
        cache_vQBOpenid = new ArrayList<String>();
        cache_vQBOpenid.add("");
    }

    public QBGameCenterResult stResult = null;

    public String sQBOpenid = "";

    public ArrayList<String> vQBOpenid = null;

    public QBGameCenterFriendsResponse() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (stResult != null) {
            os.write(stResult, 0);
        }
        if (sQBOpenid != null) {
            os.write(sQBOpenid, 1);
        }
        if (vQBOpenid != null) {
            os.write(vQBOpenid, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        stResult = (QBGameCenterResult) is.read(cache_stResult, 0, false);
        sQBOpenid = is.readString(1, false);
        vQBOpenid = (ArrayList<String>) is.read(cache_vQBOpenid, 2, false);
    }
}
