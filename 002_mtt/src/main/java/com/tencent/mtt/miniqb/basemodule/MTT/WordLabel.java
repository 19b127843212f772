/*
 * Carries a text label with an RGB value and an RGB count, written to and read from a Jce stream
 * under tags 0, 1 and 2.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

public final class WordLabel extends JceStruct {
    public String sLabel = "";
    public long uiRGB = 0L;
    public int uiRGBNum = 0;

    public WordLabel() {
    }

    public WordLabel(String p_sLabel, long p_uiRGB, int p_uiRGBNum) {
        this.sLabel = p_sLabel;
        this.uiRGB = p_uiRGB;
        this.uiRGBNum = p_uiRGBNum;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // A null label leaves tag 0 out of the output. readFrom reads every tag as not required,
        // so any of them may be absent.
        if (null != sLabel) {
            _os.write(sLabel, 0);
        }
        _os.write(uiRGB, 1);
        _os.write(uiRGBNum, 2);
    }

    static int cache_uiRGBNum = 0;

    @Override
    public void readFrom(JceInputStream _is) {
        this.sLabel = _is.readString(0, false);
        this.uiRGB = _is.read(uiRGB, 1, false);
        this.uiRGBNum = _is.read(uiRGBNum, 2, false);
    }
}
