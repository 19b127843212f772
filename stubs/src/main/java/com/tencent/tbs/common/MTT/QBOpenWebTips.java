/*
 * Stands in for the web engine core's wire struct MTT.QBOpenWebTips (the servers' tagged format,
 * on the mini browser's JCE base): loading-screen tips and the time they were last changed.
 * Fields are written under tags 0.. in the order they stand here; every field is optional on
 * read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;
import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class QBOpenWebTips extends JceStruct {

    static ArrayList<String> cache_vTipContent;

    static {
        cache_vTipContent = new ArrayList<String>();
        cache_vTipContent.add("");
    }

    public ArrayList<String> vTipContent = null;

    public long lLatestUpdateTime = 0;

    public QBOpenWebTips() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (vTipContent != null) {
            os.write(vTipContent, 0);
        }
        os.write(lLatestUpdateTime, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        vTipContent = (ArrayList<String>) is.read(cache_vTipContent, 0, false);
        lLatestUpdateTime = is.read(lLatestUpdateTime, 1, false);
    }
}
