/*
 * Jce request struct of eleven fields under tags 0 to 10, mixing strings, ints, a boolean and a
 * byte array.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

public final class AssociationalReq extends JceStruct {

    static byte[] cache_sGUID;
	
	public String sMd5 = "";

	public int iType = 0;

	public String sQua = "";

	public String sKeyWord = "";

	public int iNum = 0;

	public byte[] sGUID = null;

	/**
	 * Defaults to -1, unlike the other ints, so a request that never sets it sends -1 at tag 6.
	 */
	public int iItemRoom = -1;

	public int iFrom = 0;

	public boolean bFromBatchReq = false;

	public int iSeqNo = 0;

	public String sQua2 = "";

	public AssociationalReq() {
	}

	/**
	 * Strings and sGUID are written only when non-null; the numbers and the boolean are always
	 * written.
	 */
	public void writeTo(JceOutputStream _os) {
		if (null != sMd5) {
			_os.write(sMd5, 0);
		}
		_os.write(iType, 1);
		if (null != sQua) {
			_os.write(sQua, 2);
		}
		if (null != sKeyWord) {
			_os.write(sKeyWord, 3);
		}
		_os.write(iNum, 4);
		if (null != sGUID) {
			_os.write(sGUID, 5);
		}
		_os.write(iItemRoom, 6);
		_os.write(iFrom, 7);
		_os.write(bFromBatchReq, 8);
		_os.write(iSeqNo, 9);
		if (null != sQua2) {
			_os.write(sQua2, 10);
		}
	}

	public void readFrom(JceInputStream _is) {
		sMd5 = _is.readString(0, false);
		iType = _is.read(iType, 1, false);
		sQua = _is.readString(2, false);
		sKeyWord = _is.readString(3, false);
		iNum = _is.read(iNum, 4, false);

		// cache_sGUID is made on the first read and then reused as the one-byte template that
		// tells read to expect a byte array at tag 5.
		if (null == cache_sGUID) {
			cache_sGUID = new byte[1];
			((byte[]) cache_sGUID)[0] = 0;
		}

		sGUID = (byte[]) _is.read(cache_sGUID, 5, false);
		iItemRoom = _is.read(iItemRoom, 6, false);
		iFrom = _is.read(iFrom, 7, false);
		bFromBatchReq = _is.read(bFromBatchReq, 8, false);
		iSeqNo = _is.read(iSeqNo, 9, false);
		sQua2 = _is.readString(10, false);
	}
}
