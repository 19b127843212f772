/*
 * Stands in for the web engine core's wire struct MTT.QBOpenWebH5AppResInfo (the servers' tagged
 * format, on the mini browser's JCE base): a game resource package: newest version, zip address
 * and MD5, and whether the local copy is dropped (non-zero). Fields are written under tags 0.. in
 * the order they stand here; every field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class QBOpenWebH5AppResInfo extends JceStruct {

    public int iNewResVer = 0;

    public String sNewResZipUrl = "";

    public String sNewResZipMd5 = "";

    public byte cValidFlag = 0;

    public QBOpenWebH5AppResInfo() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(iNewResVer, 0);
        if (sNewResZipUrl != null) {
            os.write(sNewResZipUrl, 1);
        }
        if (sNewResZipMd5 != null) {
            os.write(sNewResZipMd5, 2);
        }
        os.write(cValidFlag, 3);
    }

    @Override
    public void readFrom(JceInputStream is) {
        iNewResVer = is.read(iNewResVer, 0, false);
        sNewResZipUrl = is.readString(1, false);
        sNewResZipMd5 = is.readString(2, false);
        cValidFlag = is.read(cValidFlag, 3, false);
    }
}
