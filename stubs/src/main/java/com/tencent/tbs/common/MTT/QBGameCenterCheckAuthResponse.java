/*
 * Stands in for the web engine core's wire struct MTT.QBGameCenterCheckAuthResponse (the servers'
 * tagged format, on the mini browser's JCE base): whether the account has authorised the current
 * app. Fields are written under tags 0.. in the order they stand here; every field is optional on
 * read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

@SuppressWarnings("unchecked")
public final class QBGameCenterCheckAuthResponse extends JceStruct {

    static QBGameCenterResult cache_stResult;

    static {
        cache_stResult = new QBGameCenterResult();
    }

    public QBGameCenterResult stResult = null;

    public int iAuthCurrentApp = 0;

    public QBGameCenterCheckAuthResponse() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (stResult != null) {
            os.write(stResult, 0);
        }
        os.write(iAuthCurrentApp, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        stResult = (QBGameCenterResult) is.read(cache_stResult, 0, false);
        iAuthCurrentApp = is.read(iAuthCurrentApp, 1, false);
    }
}
