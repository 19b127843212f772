/*
 * Stands in for the web engine core's wire struct MTT.IDCenterTokenStruct (the servers' tagged
 * format, on the mini browser's JCE base): a login token at the id centre: the app it was issued
 * to and the token. Fields are written under tags 0.. in the order they stand here; every field
 * is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class IDCenterTokenStruct extends JceStruct {

    public String sAppID = "";

    public String sToken = "";

    public IDCenterTokenStruct() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (sAppID != null) {
            os.write(sAppID, 0);
        }
        if (sToken != null) {
            os.write(sToken, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        sAppID = is.readString(0, false);
        sToken = is.readString(1, false);
    }
}
