/*
 * Lazily creates one shared instance that turns the byte GUID from SmttService into a hex string
 * and caches that string, while the validity flag is read straight from the same service each
 * time.
 */
package com.tencent.mtt.miniqb.basemodule.baseinfo;

import android.text.TextUtils;

import com.tencent.mtt.miniqb.base.SmttService;
import com.tencent.mtt.miniqb.basemodule.utils.ByteUtils;

public class GUIDFactory
{

    public static final String TAG = "MiniQbGUIDFactory";

    /* 字符串格式的GUID */
    private String mStrGUID = null;

    boolean mIsGuidValidate = false;

    public static GUIDFactory mInstance = null;

    private GUIDFactory()
    {
    }

    public static GUIDFactory getInstance()
    {
        if (mInstance == null)
            mInstance = new GUIDFactory();
        return mInstance;
    }

    public String getStrGuid()
    {
        // The cached string is rebuilt whenever it is empty or lacks the "88cb" suffix, so only a
        // value ending that way is reused.
        if (TextUtils.isEmpty(mStrGUID) || !mStrGUID.endsWith("88cb"))
        {
            mStrGUID = ByteUtils.byteToHexString(getByteGuid());
        }
        return mStrGUID;
    }

    public byte[] getByteGuid()
    {
        byte[] byteGUID = SmttService.getInstance().getByteGuid();
        if (byteGUID == null)
        {
            // A null from the service becomes 16 zero bytes, so callers never receive null.
            byteGUID = new byte[16];
        }
        return byteGUID;
    }

    /**
     * 从sdk获取的guid是否有效
     *
     * @return true: guid从sdk获取成功
     */
    public boolean isGuidValidate() {
        return SmttService.getInstance().isGuidValidate();
    }
}
