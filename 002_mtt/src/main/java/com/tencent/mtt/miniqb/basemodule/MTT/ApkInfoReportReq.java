/*
 * Request struct written and read with the Jce stream classes, carrying a header, a package name,
 * a version code and a segment's size and MD5 string under tags 0 to 4.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

public final class ApkInfoReportReq extends JceStruct {

    static DistReqHeader cache_header;

	public DistReqHeader header = null;

	public String packageName = "";

	public int versionCode = 0;

	public int segmentSize = 0;

	public String segmentMd5 = "";

	public ApkInfoReportReq() {
	}

	/**
	 * Null object fields are skipped rather than written; the two ints are always written.
	 */
	public void writeTo(JceOutputStream _os) {
		if (null != header) {
			_os.write(header, 0);
		}
		if (null != packageName) {
			_os.write(packageName, 1);
		}
		_os.write(versionCode, 2);
		_os.write(segmentSize, 3);
		if (null != segmentMd5) {
			_os.write(segmentMd5, 4);
		}
	}

    public void readFrom(JceInputStream _is) {
		// cache_header is created once and reused as the read template for the nested header at
		// tag 0; every field is read as optional.
		if (null == cache_header) {
			cache_header = new DistReqHeader();
		}
		header = (DistReqHeader) _is.read(cache_header, 0, false);
		packageName = _is.readString(1, false);
		versionCode = _is.read(versionCode, 2, false);
		segmentSize = _is.read(segmentSize, 3, false);
		segmentMd5 = _is.readString(4, false);
	}
}
