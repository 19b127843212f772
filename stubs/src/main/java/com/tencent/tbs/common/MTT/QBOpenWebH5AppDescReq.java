/*
 * Stands in for the web engine core's wire struct MTT.QBOpenWebH5AppDescReq (the servers' tagged
 * format, on the mini browser's JCE base): asks for a game's description; carries the local
 * resource version and the local tips' time. Fields are written under tags 0.. in the order they
 * stand here; every field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class QBOpenWebH5AppDescReq extends JceStruct {

    public String sAppId = "";

    public int iLocalResVer = 0;

    public long lLocalTime = 0;

    public QBOpenWebH5AppDescReq() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (sAppId != null) {
            os.write(sAppId, 0);
        }
        os.write(iLocalResVer, 1);
        os.write(lLocalTime, 2);
    }

    @Override
    public void readFrom(JceInputStream is) {
        sAppId = is.readString(0, false);
        iLocalResVer = is.read(iLocalResVer, 1, false);
        lLocalTime = is.read(lLocalTime, 2, false);
    }
}
