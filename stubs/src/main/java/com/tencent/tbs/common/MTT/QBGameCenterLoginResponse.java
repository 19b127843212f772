/*
 * Stands in for the web engine core's wire struct MTT.QBGameCenterLoginResponse (the servers'
 * tagged format, on the mini browser's JCE base): the game centre's sign-in answer: result, the
 * game account and its key, expiry (s), refresh token, reply signature. Fields are written under
 * tags 0.. in the order they stand here; every field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class QBGameCenterLoginResponse extends JceStruct {

    static QBGameCenterResult cache_stResult;

    static {
        cache_stResult = new QBGameCenterResult();
    }

    public QBGameCenterResult stResult = null;

    public String sQBOpenid = "";

    public String sQBOpenKey = "";

    public int iExpireIn = 0;

    public String sRefreshToken = "";

    public String sRspSig = "";

    public QBGameCenterLoginResponse() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (stResult != null) {
            os.write(stResult, 0);
        }
        if (sQBOpenid != null) {
            os.write(sQBOpenid, 1);
        }
        if (sQBOpenKey != null) {
            os.write(sQBOpenKey, 2);
        }
        os.write(iExpireIn, 3);
        if (sRefreshToken != null) {
            os.write(sRefreshToken, 4);
        }
        if (sRspSig != null) {
            os.write(sRspSig, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        stResult = (QBGameCenterResult) is.read(cache_stResult, 0, false);
        sQBOpenid = is.readString(1, false);
        sQBOpenKey = is.readString(2, false);
        iExpireIn = is.read(iExpireIn, 3, false);
        sRefreshToken = is.readString(4, false);
        sRspSig = is.readString(5, false);
    }
}
