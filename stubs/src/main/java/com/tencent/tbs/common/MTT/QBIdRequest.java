/*
 * Stands in for the web engine core's wire struct MTT.QBIdRequest (the servers' tagged format, on
 * the mini browser's JCE base): asks the id centre for the browser account id of an account, with
 * its tokens by token kind. Fields are written under tags 0.. in the order they stand here; every
 * field is optional on read.
 */
package com.tencent.tbs.common.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class QBIdRequest extends JceStruct {

    static IDCenterIdStruct cache_stId;
    static HashMap<Integer, IDCenterTokenStruct> cache_mapTokens;

    static {
        cache_stId = new IDCenterIdStruct();
        cache_mapTokens = new HashMap<Integer, IDCenterTokenStruct>();
        cache_mapTokens.put(Integer.valueOf(0), new IDCenterTokenStruct());
    }

    public IDCenterIdStruct stId = null;

    public Map<Integer, IDCenterTokenStruct> mapTokens = null;

    public QBIdRequest() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (stId != null) {
            os.write(stId, 0);
        }
        if (mapTokens != null) {
            os.write(mapTokens, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        stId = (IDCenterIdStruct) is.read(cache_stId, 0, false);
        mapTokens = (Map<Integer, IDCenterTokenStruct>) is.read(cache_mapTokens, 1, false);
    }
}
