/*
 * Stands in for the web engine core's wire struct MTT.QBGameCenterFriendsRequest (the servers'
 * tagged format, on the mini browser's JCE base): asks for a game account's friends who play the
 * game. Fields are written under tags 0.. in the order they stand here; every field is optional
 * on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class QBGameCenterFriendsRequest extends JceStruct {

    static QBGameCenterUserToken cache_stToken;

    static {
        cache_stToken = new QBGameCenterUserToken();
    }

    public String sAppid = "";

    public String sQBOpenid = "";

    public String sQBOpenKey = "";

    public String sSignature = "";

    public QBGameCenterUserToken stToken = null;

    public QBGameCenterFriendsRequest() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (sAppid != null) {
            os.write(sAppid, 0);
        }
        if (sQBOpenid != null) {
            os.write(sQBOpenid, 1);
        }
        if (sQBOpenKey != null) {
            os.write(sQBOpenKey, 2);
        }
        if (sSignature != null) {
            os.write(sSignature, 3);
        }
        if (stToken != null) {
            os.write(stToken, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        sAppid = is.readString(0, false);
        sQBOpenid = is.readString(1, false);
        sQBOpenKey = is.readString(2, false);
        sSignature = is.readString(3, false);
        stToken = (QBGameCenterUserToken) is.read(cache_stToken, 4, false);
    }
}
