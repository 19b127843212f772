/*
 * Jce request struct pairing a nested BrokerUserInfo with a type byte, a URL, a SHA-1 string, the
 * strReferfer string and a flag int, under tags 0 to 5.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

public final class BrokerSecurityRequest extends JceStruct {
	static BrokerUserInfo cache_stUserInfo;

	public BrokerUserInfo stUserInfo = null;

	public byte cType = 0;

	public String strUrl = "";

	public String strSha1 = "";

	public String strReferfer = "";

	public int iFlag = 0;

	public BrokerSecurityRequest() {
	}

	/**
	 * cType and iFlag are always written; the object fields only when non-null.
	 */
	public void writeTo(JceOutputStream _os) {
		if (null != stUserInfo) {
			_os.write(stUserInfo, 0);
		}
		_os.write(cType, 1);
		if (null != strUrl) {
			_os.write(strUrl, 2);
		}
		if (null != strSha1) {
			_os.write(strSha1, 3);
		}
		if (null != strReferfer) {
			_os.write(strReferfer, 4);
		}
		_os.write(iFlag, 5);
	}

	public void readFrom(JceInputStream _is) {
		if (null == cache_stUserInfo) {
			cache_stUserInfo = new BrokerUserInfo();
		}
		stUserInfo = (BrokerUserInfo) _is.read(cache_stUserInfo, 0, false);
		// cType is the only field read as required; the user info template is built once, on the
		// first read.
		cType = _is.read(cType, 1, true);
		strUrl = _is.readString(2, false);
		strSha1 = _is.readString(3, false);
		strReferfer = _is.readString(4, false);
		iFlag = _is.read(iFlag, 5, false);
	}
}
