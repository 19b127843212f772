/*
 * Stands in for the web engine core's wire struct MTT.QBGameCenterResult (the servers' tagged
 * format, on the mini browser's JCE base): a game centre result: code (0 ok) and message. Fields
 * are written under tags 0.. in the order they stand here; every field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class QBGameCenterResult extends JceStruct {

    public int iResult = 0;

    public String sMessage = "";

    public QBGameCenterResult() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(iResult, 0);
        if (sMessage != null) {
            os.write(sMessage, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        iResult = is.read(iResult, 0, false);
        sMessage = is.readString(1, false);
    }
}
