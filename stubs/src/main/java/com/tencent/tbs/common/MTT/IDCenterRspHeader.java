/*
 * Stands in for the web engine core's wire struct MTT.IDCenterRspHeader (the servers' tagged
 * format, on the mini browser's JCE base): the id centre's reply header: its code (200 ok).
 * Fields are written under tags 0.. in the order they stand here; every field is optional on
 * read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class IDCenterRspHeader extends JceStruct {

    public int iCode = 0;

    public IDCenterRspHeader() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(iCode, 0);
    }

    @Override
    public void readFrom(JceInputStream is) {
        iCode = is.read(iCode, 0, false);
    }
}
