/*
 * Stands in for the web engine core's wire struct MTT.PlayerRecommDataRsp (the servers' tagged format, on the
 * mini browser's JCE base): the recommendation settings: the recommendation page address and the panels switched on. Fields are written under tags 0.. in the order they stand here;
 * every field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class PlayerRecommDataRsp extends JceStruct {

    static ArrayList<PlayerRecomData> cache_vPlayerRecomData;

    static {
        cache_vPlayerRecomData = new ArrayList<PlayerRecomData>();
        cache_vPlayerRecomData.add(new PlayerRecomData());
    }

    public String sVideoRecomUrl = "";

    public ArrayList<PlayerRecomData> vPlayerRecomData = null;

    public PlayerRecommDataRsp() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (sVideoRecomUrl != null) {
            os.write(sVideoRecomUrl, 0);
        }
        if (vPlayerRecomData != null) {
            os.write(vPlayerRecomData, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        sVideoRecomUrl = is.readString(0, false);
        vPlayerRecomData = (ArrayList<PlayerRecomData>) is.read(cache_vPlayerRecomData, 1, false);
    }
}
