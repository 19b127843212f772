/*
 * Holds the result of a software safety analysis and serializes it to and from a Jce stream,
 * pairing each field with a fixed numeric tag from 0 to 5. writeTo and readFrom must use the same
 * tag for each field.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

public final class SoftAnalyseInfo extends JceStruct {
    public int safeTypeID;
    public String safeTypeDesc;
    public String checkAdvise;
    public String checkDesc;
    public String softSha1;
    public int analyseState;

    public SoftAnalyseInfo() {
        safeTypeID = 0;
        safeTypeDesc = "";
        checkAdvise = "";
        checkDesc = "";
        softSha1 = "";
        analyseState = 0;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(safeTypeID, 0);
        _os.write(safeTypeDesc, 1);
        _os.write(checkAdvise, 2);
        _os.write(checkDesc, 3);
        // softSha1 is the only field checked for null before writing. When it is null, tag 4 is
        // left out, which readFrom allows by reading that tag as not required.
        if (null != softSha1) {
            _os.write(softSha1, 4);
        }
        _os.write(analyseState, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.safeTypeID = _is.read(safeTypeID, 0, true);
        this.safeTypeDesc = _is.readString(1, true);
        this.checkAdvise = _is.readString(2, true);
        this.checkDesc = _is.readString(3, true);
        this.softSha1 = _is.readString(4, false);
        this.analyseState = _is.read(analyseState, 5, false);
    }
}
