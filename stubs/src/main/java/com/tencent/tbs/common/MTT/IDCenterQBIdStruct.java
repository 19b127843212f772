/*
 * Stands in for the web engine core's wire struct MTT.IDCenterQBIdStruct (the servers' tagged
 * format, on the mini browser's JCE base): the browser account id the id centre gives for an
 * account. Fields are written under tags 0.. in the order they stand here; every field is
 * optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class IDCenterQBIdStruct extends JceStruct {

    public String sQBId = "";

    public IDCenterQBIdStruct() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (sQBId != null) {
            os.write(sQBId, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        sQBId = is.readString(0, false);
    }
}
