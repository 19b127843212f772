/*
 * Stands in for the web engine core's wire struct MTT.QBOpenWebH5AppDescRsp (the servers' tagged
 * format, on the mini browser's JCE base): the game description answer: result, message,
 * description, main resource package, resource roots, tips. Fields are written under tags 0.. in
 * the order they stand here; every field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;
import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class QBOpenWebH5AppDescRsp extends JceStruct {

    static QBOpenWebH5AppDesc cache_stH5AppDesc;
    static QBOpenWebH5AppResInfo cache_stMainResInfo;
    static ArrayList<String> cache_vResRootUrl;
    static QBOpenWebTips cache_stTipsInfo;

    static {
        cache_stH5AppDesc = new QBOpenWebH5AppDesc();
        cache_stMainResInfo = new QBOpenWebH5AppResInfo();
        cache_vResRootUrl = new ArrayList<String>();
        cache_vResRootUrl.add("");
        cache_stTipsInfo = new QBOpenWebTips();
    }

    public int iResult = 0;

    public String sMessage = "";

    public QBOpenWebH5AppDesc stH5AppDesc = null;

    public QBOpenWebH5AppResInfo stMainResInfo = null;

    public ArrayList<String> vResRootUrl = null;

    public QBOpenWebTips stTipsInfo = null;

    public QBOpenWebH5AppDescRsp() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(iResult, 0);
        if (sMessage != null) {
            os.write(sMessage, 1);
        }
        if (stH5AppDesc != null) {
            os.write(stH5AppDesc, 2);
        }
        if (stMainResInfo != null) {
            os.write(stMainResInfo, 3);
        }
        if (vResRootUrl != null) {
            os.write(vResRootUrl, 4);
        }
        if (stTipsInfo != null) {
            os.write(stTipsInfo, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        iResult = is.read(iResult, 0, false);
        sMessage = is.readString(1, false);
        stH5AppDesc = (QBOpenWebH5AppDesc) is.read(cache_stH5AppDesc, 2, false);
        stMainResInfo = (QBOpenWebH5AppResInfo) is.read(cache_stMainResInfo, 3, false);
        vResRootUrl = (ArrayList<String>) is.read(cache_vResRootUrl, 4, false);
        stTipsInfo = (QBOpenWebTips) is.read(cache_stTipsInfo, 5, false);
    }
}
