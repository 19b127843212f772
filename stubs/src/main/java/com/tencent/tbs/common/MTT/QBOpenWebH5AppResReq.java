/*
 * Stands in for the web engine core's wire struct MTT.QBOpenWebH5AppResReq (the servers' tagged
 * format, on the mini browser's JCE base): asks for a game resource package's information. Fields
 * are written under tags 0.. in the order they stand here; every field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class QBOpenWebH5AppResReq extends JceStruct {

    public String sAppId = "";

    public int iLocalResVer = 0;

    public String sResName = "";

    public QBOpenWebH5AppResReq() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (sAppId != null) {
            os.write(sAppId, 0);
        }
        os.write(iLocalResVer, 1);
        if (sResName != null) {
            os.write(sResName, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        sAppId = is.readString(0, false);
        iLocalResVer = is.read(iLocalResVer, 1, false);
        sResName = is.readString(2, false);
    }
}
