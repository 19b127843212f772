/*
 * Jce struct for a typed block of binary data with two remark strings and a list of WordLabel
 * entries, written and read under tags 0 to 4.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

import java.util.ArrayList;

public final class AssWordRichMediaData extends JceStruct {

    static int cache_eType = 0;

    static byte[] cache_vData;

    static ArrayList<WordLabel> cache_vecLabel;

    static {
        // The one-byte array and the one-element list are built once and passed to read as
        // templates for tags 1 and 4, so read knows the value types.
        cache_vData = new byte[1];
        ((byte[]) cache_vData)[0] = 0;

        cache_vecLabel = new ArrayList<WordLabel>();
        WordLabel var_vecLabel = new WordLabel();
        cache_vecLabel.add(var_vecLabel);
    }

	public int eType = 0;

	public byte[] vData = null;

	public String sRemark1 = "";

	public String sRemark2 = "";

	public ArrayList<WordLabel> vecLabel = null;

	public AssWordRichMediaData() {
	}

	public AssWordRichMediaData(int eType, byte[] vData, String sRemark1,
			String sRemark2, ArrayList<WordLabel> vecLabel) {
		this.eType = eType;
		this.vData = vData;
		this.sRemark1 = sRemark1;
		this.sRemark2 = sRemark2;
		this.vecLabel = vecLabel;
	}

	/**
	 * eType is always written; the other fields only when non-null.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(eType, 0);
		if (null != vData) {
			_os.write(vData, 1);
		}
		if (null != sRemark1) {
			_os.write(sRemark1, 2);
		}
		if (null != sRemark2) {
			_os.write(sRemark2, 3);
		}
		if (null != vecLabel) {
			_os.write(vecLabel, 4);
		}
	}

    public void readFrom(JceInputStream _is) {
		// Only eType is read as required; the rest may be absent from the stream.
		eType = _is.read(eType, 0, true);
		vData = (byte[]) _is.read(cache_vData, 1, false);
		sRemark1 = _is.readString(2, false);
		sRemark2 = _is.readString(3, false);
		vecLabel = (ArrayList<WordLabel>) _is.read(cache_vecLabel, 4, false);
	}
}
