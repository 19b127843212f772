/*
 * Jce struct for one associated word entry: names, URLs, type and priority numbers, an icon URL, a
 * nested AssWordRichMediaData and a further int at tag 10, under tags 0 to 11. writeTo always
 * writes the ints and writes object fields only when non-null. readFrom reads every tag as
 * optional, so the class itself has no required field.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

public final class AssociationalWordInfo extends JceStruct {

    static AssWordRichMediaData cache_sRichMediaData;

    static int cache_uiButtonRGBNum;

    static {
        // Loading this class creates an AssWordRichMediaData, which also builds that class's own
        // static templates; the instance is the read template for tag 9.
        cache_sRichMediaData = new AssWordRichMediaData();
        cache_uiButtonRGBNum = 0;
    }

	public String sAssociationalWordName = "";

	public int iType = 0;

	public String sUrl = "";

	public int iUrlType = 0;

	public int iPriority = 0;

	public String sButtonName = "";

	public String sTagName = "";

	public String sUpdateInfo = "";

	public String sIconURL = "";

	public AssWordRichMediaData sRichMediaData = null;

	public int uiButtonRGBNum = 0;

	public String sActUrl = "";

	public AssociationalWordInfo() {
	}

	/**
	 * The arguments map in order onto tags 0 to 11 as written by writeTo.
	 */
	public AssociationalWordInfo(String sAssociationalWordName, int iType,
			String sUrl, int iUrlType, int iPriority, String sButtonName,
			String sTagName, String sUpdateInfo, String sIconURL,
			AssWordRichMediaData sRichMediaData, int uiButtonRGBNum,
			String sActUrl) {
		this.sAssociationalWordName = sAssociationalWordName;
		this.iType = iType;
		this.sUrl = sUrl;
		this.iUrlType = iUrlType;
		this.iPriority = iPriority;
		this.sButtonName = sButtonName;
		this.sTagName = sTagName;
		this.sUpdateInfo = sUpdateInfo;
		this.sIconURL = sIconURL;
		this.sRichMediaData = sRichMediaData;
		this.uiButtonRGBNum = uiButtonRGBNum;
		this.sActUrl = sActUrl;
	}

	public void writeTo(JceOutputStream _os) {
		if (null != sAssociationalWordName) {
			_os.write(sAssociationalWordName, 0);
		}
		_os.write(iType, 1);
		if (null != sUrl) {
			_os.write(sUrl, 2);
		}
		_os.write(iUrlType, 3);
		_os.write(iPriority, 4);
		if (null != sButtonName) {
			_os.write(sButtonName, 5);
		}
		if (null != sTagName) {
			_os.write(sTagName, 6);
		}
		if (null != sUpdateInfo) {
			_os.write(sUpdateInfo, 7);
		}
		if (null != sIconURL) {
			_os.write(sIconURL, 8);
		}
		// The nested struct is written at tag 9 and carries its own tags 0 to 4 inside it.
		if (null != sRichMediaData) {
			_os.write(sRichMediaData, 9);
		}
		_os.write(uiButtonRGBNum, 10);
		if (null != sActUrl) {
			_os.write(sActUrl, 11);
		}
	}

	public void readFrom(JceInputStream _is) {
		sAssociationalWordName = _is.readString(0, false);
		iType = _is.read(iType, 1, false);
		sUrl = _is.readString(2, false);
		iUrlType = _is.read(iUrlType, 3, false);
		iPriority = _is.read(iPriority, 4, false);
		sButtonName = _is.readString(5, false);
		sTagName = _is.readString(6, false);
		sUpdateInfo = _is.readString(7, false);
		sIconURL = _is.readString(8, false);
		// This read uses the shared template, so the nested readFrom, which reads eType as
		// required, runs whenever tag 9 is present.
		sRichMediaData = (AssWordRichMediaData) _is.read(cache_sRichMediaData,
				9, false);
		uiButtonRGBNum = _is.read(uiButtonRGBNum, 10, false);
		sActUrl = _is.readString(11, false);
	}
}
