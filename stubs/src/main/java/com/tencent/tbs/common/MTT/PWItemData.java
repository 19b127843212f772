/*
 * Stands in for the web engine core's wire struct MTT.PWItemData (the servers' tagged format, on the
 * mini browser's JCE base): one template item: its data (JSON text) and the UI kind it is for. Fields are written under tags 0.. in the order they stand here;
 * every field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class PWItemData extends JceStruct {

    public String sData = "";

    public long iUiId = 0;

    public PWItemData() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (sData != null) {
            os.write(sData, 0);
        }
        os.write(iUiId, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        sData = is.readString(0, false);
        iUiId = is.read(iUiId, 1, false);
    }
}
