/*
 * Stands in for the web engine core's wire struct MTT.QBGameCenterRefreshRequest (the servers'
 * tagged format, on the mini browser's JCE base): renews a game account's key with its refresh
 * token. Fields are written under tags 0.. in the order they stand here; every field is optional
 * on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class QBGameCenterRefreshRequest extends JceStruct {

    static QBGameCenterTokenVerify cache_stTokenInfo;

    static {
        cache_stTokenInfo = new QBGameCenterTokenVerify();
    }

    public String sAppid = "";

    public String sQBOpenid = "";

    public String sRefreshToken = "";

    public String sSignature = "";

    public String sChannel = "";

    public String sQBID = "";

    public String sID = "";

    public QBGameCenterTokenVerify stTokenInfo = null;

    public QBGameCenterRefreshRequest() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (sAppid != null) {
            os.write(sAppid, 0);
        }
        if (sQBOpenid != null) {
            os.write(sQBOpenid, 1);
        }
        if (sRefreshToken != null) {
            os.write(sRefreshToken, 2);
        }
        if (sSignature != null) {
            os.write(sSignature, 3);
        }
        if (sChannel != null) {
            os.write(sChannel, 4);
        }
        if (sQBID != null) {
            os.write(sQBID, 5);
        }
        if (sID != null) {
            os.write(sID, 6);
        }
        if (stTokenInfo != null) {
            os.write(stTokenInfo, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        sAppid = is.readString(0, false);
        sQBOpenid = is.readString(1, false);
        sRefreshToken = is.readString(2, false);
        sSignature = is.readString(3, false);
        sChannel = is.readString(4, false);
        sQBID = is.readString(5, false);
        sID = is.readString(6, false);
        stTokenInfo = (QBGameCenterTokenVerify) is.read(cache_stTokenInfo, 7, false);
    }
}
