/*
 * Stands in for the web engine core's wire struct MTT.QBIdResponse (the servers' tagged format,
 * on the mini browser's JCE base): the id centre's answer: header and the browser account id.
 * Fields are written under tags 0.. in the order they stand here; every field is optional on
 * read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class QBIdResponse extends JceStruct {

    static IDCenterRspHeader cache_stRspHeader;
    static IDCenterQBIdStruct cache_stQBId;

    static {
        cache_stRspHeader = new IDCenterRspHeader();
        cache_stQBId = new IDCenterQBIdStruct();
    }

    public IDCenterRspHeader stRspHeader = null;

    public IDCenterQBIdStruct stQBId = null;

    public QBIdResponse() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (stRspHeader != null) {
            os.write(stRspHeader, 0);
        }
        if (stQBId != null) {
            os.write(stQBId, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        stRspHeader = (IDCenterRspHeader) is.read(cache_stRspHeader, 0, false);
        stQBId = (IDCenterQBIdStruct) is.read(cache_stQBId, 1, false);
    }
}
