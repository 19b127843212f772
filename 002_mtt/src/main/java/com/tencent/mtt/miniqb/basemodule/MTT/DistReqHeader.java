/*
 * Carries one string as a JCE struct under tag 0, written only when non-null and read back as
 * optional.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

public final class DistReqHeader extends JceStruct {
    public String sIMEI = "";

    public DistReqHeader() {
    }

    /**
     * Stores the value as given; passing null makes writeTo emit no field at all, giving an empty
     * struct.
     */
    public DistReqHeader(String sIMEI) {
        this.sIMEI = sIMEI;
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        if (this.sIMEI != null) {
            jceOutputStream.write(this.sIMEI, 0);
        }
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.sIMEI = jceInputStream.readString(0, false);
    }
}
