/*
 * Stands in for the web engine core's wire struct MTT.QBGameCenterLoginRequest (the servers'
 * tagged format, on the mini browser's JCE base): signs a game in at the game centre. Fields are
 * written under tags 0.. in the order they stand here; every field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;
import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class QBGameCenterLoginRequest extends JceStruct {

    static ArrayList<Integer> cache_vPrivilege;
    static QBGameCenterTokenVerify cache_stTokenInfo;

    static {
        cache_vPrivilege = new ArrayList<Integer>();
        cache_vPrivilege.add(Integer.valueOf(0));
        cache_stTokenInfo = new QBGameCenterTokenVerify();
    }

    public String sAppid = "";

    public String sURL = "";

    public String sAppData = "";

    public String sQBID = "";

    public String sID = "";

    public ArrayList<Integer> vPrivilege = null;

    public String sSignature = "";

    public String sChannel = "";

    public String sQBChannel = "";

    public QBGameCenterTokenVerify stTokenInfo = null;

    public QBGameCenterLoginRequest() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (sAppid != null) {
            os.write(sAppid, 0);
        }
        if (sURL != null) {
            os.write(sURL, 1);
        }
        if (sAppData != null) {
            os.write(sAppData, 2);
        }
        if (sQBID != null) {
            os.write(sQBID, 3);
        }
        if (sID != null) {
            os.write(sID, 4);
        }
        if (vPrivilege != null) {
            os.write(vPrivilege, 5);
        }
        if (sSignature != null) {
            os.write(sSignature, 6);
        }
        if (sChannel != null) {
            os.write(sChannel, 7);
        }
        if (sQBChannel != null) {
            os.write(sQBChannel, 8);
        }
        if (stTokenInfo != null) {
            os.write(stTokenInfo, 9);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        sAppid = is.readString(0, false);
        sURL = is.readString(1, false);
        sAppData = is.readString(2, false);
        sQBID = is.readString(3, false);
        sID = is.readString(4, false);
        vPrivilege = (ArrayList<Integer>) is.read(cache_vPrivilege, 5, false);
        sSignature = is.readString(6, false);
        sChannel = is.readString(7, false);
        sQBChannel = is.readString(8, false);
        stTokenInfo = (QBGameCenterTokenVerify) is.read(cache_stTokenInfo, 9, false);
    }
}
