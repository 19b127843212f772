/*
 * Jce response struct holding an MD5 string, a keyword and two lists of AssociationalWordInfo
 * under tags 0 to 3. writeTo skips null fields, and readFrom reads every tag as optional.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

import java.util.ArrayList;

public final class AssociationalRsp extends JceStruct {
	static ArrayList<AssociationalWordInfo> cache_vAssociationalWordsList;

	static ArrayList<AssociationalWordInfo> cache_vAssociationalBottomList;

	static {
		// Each list gets its own one-element template holding a default AssociationalWordInfo,
		// which read uses as the element type at tags 1 and 3.
		cache_vAssociationalWordsList = new ArrayList<AssociationalWordInfo>();
		AssociationalWordInfo var_vAssociationalWordsList = new AssociationalWordInfo();
		cache_vAssociationalWordsList.add(var_vAssociationalWordsList);

		cache_vAssociationalBottomList = new ArrayList<AssociationalWordInfo>();
		AssociationalWordInfo var_vAssociationalBottomList = new AssociationalWordInfo();
		cache_vAssociationalBottomList.add(var_vAssociationalBottomList);
	}

	public String sMd5 = "";

	public ArrayList<AssociationalWordInfo> vAssociationalWordsList = null;

	public String sKeyWord = "";

	public ArrayList<AssociationalWordInfo> vAssociationalBottomList = null;

	public AssociationalRsp() {
	}

	/**
	 * Stores the given references as they are, including nulls, which writeTo then leaves out.
	 */
	public AssociationalRsp(String sMd5,
			ArrayList<AssociationalWordInfo> vAssociationalWordsList,
			String sKeyWord,
			ArrayList<AssociationalWordInfo> vAssociationalBottomList) {
		this.sMd5 = sMd5;
		this.vAssociationalWordsList = vAssociationalWordsList;
		this.sKeyWord = sKeyWord;
		this.vAssociationalBottomList = vAssociationalBottomList;
	}

	/**
	 * The tag numbers here must match those in readFrom for a struct to survive a write and read.
	 */
	public void writeTo(JceOutputStream _os) {
		if (null != sMd5) {
			_os.write(sMd5, 0);
		}
		if (null != vAssociationalWordsList) {
			_os.write(vAssociationalWordsList, 1);
		}
		if (null != sKeyWord) {
			_os.write(sKeyWord, 2);
		}
		if (null != vAssociationalBottomList) {
			_os.write(vAssociationalBottomList, 3);
		}
	}

	public void readFrom(JceInputStream _is) {
		sMd5 = _is.readString(0, false);

		// The value returned by read is cast back to the list type of the template passed in.
		vAssociationalWordsList = (ArrayList<AssociationalWordInfo>) _is.read(
				cache_vAssociationalWordsList, 1, false);

		sKeyWord = _is.readString(2, false);

		vAssociationalBottomList = (ArrayList<AssociationalWordInfo>) _is.read(
				cache_vAssociationalBottomList, 3, false);
	}
}
