/*
 * Stands in for the web engine core's wire struct MTT.QBGameCenterTokenVerify (the servers'
 * tagged format, on the mini browser's JCE base): a host login token for the game centre to
 * verify: kind (5 QQ, 2 WeChat), token, the app it was issued to. Fields are written under tags
 * 0.. in the order they stand here; every field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class QBGameCenterTokenVerify extends JceStruct {

    public int iTokenType = 0;

    public String sToken = "";

    public String sAppID = "";

    public QBGameCenterTokenVerify() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(iTokenType, 0);
        if (sToken != null) {
            os.write(sToken, 1);
        }
        if (sAppID != null) {
            os.write(sAppID, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        iTokenType = is.read(iTokenType, 0, false);
        sToken = is.readString(1, false);
        sAppID = is.readString(2, false);
    }
}
