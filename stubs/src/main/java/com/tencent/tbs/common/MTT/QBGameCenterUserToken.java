/*
 * Stands in for the web engine core's wire struct MTT.QBGameCenterUserToken (the servers' tagged
 * format, on the mini browser's JCE base): a user token sent with a friends request: kind, token,
 * app. Fields are written under tags 0.. in the order they stand here; every field is optional on
 * read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class QBGameCenterUserToken extends JceStruct {

    public int iType = 0;

    public String sToken = "";

    public String sAppID = "";

    public QBGameCenterUserToken() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(iType, 0);
        if (sToken != null) {
            os.write(sToken, 1);
        }
        if (sAppID != null) {
            os.write(sAppID, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        iType = is.read(iType, 0, false);
        sToken = is.readString(1, false);
        sAppID = is.readString(2, false);
    }
}
