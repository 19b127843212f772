/*
 * Stands in for the web engine core's wire struct MTT.PlayerRecomData (the servers' tagged format, on the
 * mini browser's JCE base): one recommendation setting: which player panel (0 pause ad, 1 end-of-video pages, 4 bottom float bar) and how often it may show. Fields are written under tags 0.. in the order they stand here;
 * every field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class PlayerRecomData extends JceStruct {

    public int ePlayerType = 0;

    public int nShowTimes = 0;

    public PlayerRecomData() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(ePlayerType, 0);
        os.write(nShowTimes, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        ePlayerType = is.read(ePlayerType, 0, false);
        nShowTimes = is.read(nShowTimes, 1, false);
    }
}
