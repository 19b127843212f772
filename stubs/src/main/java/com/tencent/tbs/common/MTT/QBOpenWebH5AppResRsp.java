/*
 * Stands in for the web engine core's wire struct MTT.QBOpenWebH5AppResRsp (the servers' tagged
 * format, on the mini browser's JCE base): a game resource package's information. Fields are
 * written under tags 0.. in the order they stand here; every field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class QBOpenWebH5AppResRsp extends JceStruct {

    static QBOpenWebH5AppResInfo cache_stResInfo;

    static {
        cache_stResInfo = new QBOpenWebH5AppResInfo();
    }

    public int iResult = 0;

    public QBOpenWebH5AppResInfo stResInfo = null;

    public QBOpenWebH5AppResRsp() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(iResult, 0);
        if (stResInfo != null) {
            os.write(stResInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        iResult = is.read(iResult, 0, false);
        stResInfo = (QBOpenWebH5AppResInfo) is.read(cache_stResInfo, 1, false);
    }
}
