/*
 * Stands in for the web engine core's wire struct MTT.IDCenterIdStruct (the servers' tagged
 * format, on the mini browser's JCE base): an account id at the id centre: the id and its kind (1
 * QQ, 2 WeChat). Fields are written under tags 0.. in the order they stand here; every field is
 * optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class IDCenterIdStruct extends JceStruct {

    public String sId = "";

    public int eType = 0;

    public IDCenterIdStruct() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (sId != null) {
            os.write(sId, 0);
        }
        os.write(eType, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        sId = is.readString(0, false);
        eType = is.read(eType, 1, false);
    }
}
