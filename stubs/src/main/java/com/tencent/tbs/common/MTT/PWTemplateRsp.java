/*
 * Stands in for the web engine core's wire struct MTT.PWTemplateRsp (the servers' tagged format, on the
 * mini browser's JCE base): the items of a push template. Fields are written under tags 0.. in the order they stand here;
 * every field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class PWTemplateRsp extends JceStruct {

    static ArrayList<PWItemData> cache_vItemListData;

    static {
        cache_vItemListData = new ArrayList<PWItemData>();
        cache_vItemListData.add(new PWItemData());
    }

    public ArrayList<PWItemData> vItemListData = null;

    public PWTemplateRsp() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (vItemListData != null) {
            os.write(vItemListData, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        vItemListData = (ArrayList<PWItemData>) is.read(cache_vItemListData, 0, false);
    }
}
