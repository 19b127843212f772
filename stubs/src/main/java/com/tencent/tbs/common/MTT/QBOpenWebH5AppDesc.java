/*
 * Stands in for the web engine core's wire struct MTT.QBOpenWebH5AppDesc (the servers' tagged
 * format, on the mini browser's JCE base): a game's description: engine (1..6, or by name),
 * orientation (1 landscape), name, logo, page to open, run address, extra. Fields are written
 * under tags 0.. in the order they stand here; every field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class QBOpenWebH5AppDesc extends JceStruct {

    public byte cEngineName = 0;

    public String sEngineName = "";

    public byte cOrientation = 0;

    public String sAppName = "";

    public String sLogoUrl = "";

    public String sOpenUrl = "";

    public String sAppUrl = "";

    public String sExt = "";

    public QBOpenWebH5AppDesc() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(cEngineName, 0);
        if (sEngineName != null) {
            os.write(sEngineName, 1);
        }
        os.write(cOrientation, 2);
        if (sAppName != null) {
            os.write(sAppName, 3);
        }
        if (sLogoUrl != null) {
            os.write(sLogoUrl, 4);
        }
        if (sOpenUrl != null) {
            os.write(sOpenUrl, 5);
        }
        if (sAppUrl != null) {
            os.write(sAppUrl, 6);
        }
        if (sExt != null) {
            os.write(sExt, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        cEngineName = is.read(cEngineName, 0, false);
        sEngineName = is.readString(1, false);
        cOrientation = is.read(cOrientation, 2, false);
        sAppName = is.readString(3, false);
        sLogoUrl = is.readString(4, false);
        sOpenUrl = is.readString(5, false);
        sAppUrl = is.readString(6, false);
        sExt = is.readString(7, false);
    }
}
