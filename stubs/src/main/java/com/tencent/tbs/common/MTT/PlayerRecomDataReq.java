/*
 * Stands in for the web engine core's wire struct MTT.PlayerRecomDataReq (the servers' tagged format, on the
 * mini browser's JCE base): the video player's request for its recommendation and ad settings: the video's length (ms), id, title, page and the host package. Fields are written under tags 0.. in the order they stand here;
 * every field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class PlayerRecomDataReq extends JceStruct {

    public long lTotalTime = 0;

    public long lVideoId = 0;

    public String sTitle = "";

    public String sWebUrl = "";

    public String sPackageName = "";

    public PlayerRecomDataReq() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(lTotalTime, 0);
        os.write(lVideoId, 1);
        if (sTitle != null) {
            os.write(sTitle, 2);
        }
        if (sWebUrl != null) {
            os.write(sWebUrl, 3);
        }
        if (sPackageName != null) {
            os.write(sPackageName, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        lTotalTime = is.read(lTotalTime, 0, false);
        lVideoId = is.read(lVideoId, 1, false);
        sTitle = is.readString(2, false);
        sWebUrl = is.readString(3, false);
        sPackageName = is.readString(4, false);
    }
}
