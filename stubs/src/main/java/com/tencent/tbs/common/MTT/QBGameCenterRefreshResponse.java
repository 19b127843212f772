/*
 * Stands in for the web engine core's wire struct MTT.QBGameCenterRefreshResponse (the servers'
 * tagged format, on the mini browser's JCE base): the renewed key, its expiry (s) and the reply
 * signature. Fields are written under tags 0.. in the order they stand here; every field is
 * optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class QBGameCenterRefreshResponse extends JceStruct {

    static QBGameCenterResult cache_stResult;

    static {
        cache_stResult = new QBGameCenterResult();
    }

    public QBGameCenterResult stResult = null;

    public String sQBOpenKey = "";

    public int iExpireIn = 0;

    public String sRspSig = "";

    public QBGameCenterRefreshResponse() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (stResult != null) {
            os.write(stResult, 0);
        }
        if (sQBOpenKey != null) {
            os.write(sQBOpenKey, 1);
        }
        os.write(iExpireIn, 2);
        if (sRspSig != null) {
            os.write(sRspSig, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        stResult = (QBGameCenterResult) is.read(cache_stResult, 0, false);
        sQBOpenKey = is.readString(1, false);
        iExpireIn = is.read(iExpireIn, 2, false);
        sRspSig = is.readString(3, false);
    }
}
