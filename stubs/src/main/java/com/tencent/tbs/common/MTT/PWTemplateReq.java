/*
 * Stands in for the web engine core's wire struct MTT.PWTemplateReq (the servers' tagged format, on the
 * mini browser's JCE base): a request for the items of a push template: template id, channel, QUA and GUID. Fields are written under tags 0.. in the order they stand here;
 * every field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class PWTemplateReq extends JceStruct {

    public long iTemplateId = 0;

    public String sChannelId = "";

    public String sQua = "";

    public String sGuid = "";

    public PWTemplateReq() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(iTemplateId, 0);
        if (sChannelId != null) {
            os.write(sChannelId, 1);
        }
        if (sQua != null) {
            os.write(sQua, 2);
        }
        if (sGuid != null) {
            os.write(sGuid, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        iTemplateId = is.read(iTemplateId, 0, false);
        sChannelId = is.readString(1, false);
        sQua = is.readString(2, false);
        sGuid = is.readString(3, false);
    }
}
