/*
 * Builds the body of an authorization check request: the app id, the QB id and a signature derived
 * from them, serialised to JSON by toJson.
 */
package com.tencent.mtt.game.internal.gameservice.account.data;

import com.tencent.mtt.miniqb.basemodule.utils.Md5Utils;
import com.tencent.mtt.miniqb.basemodule.utils.TEACoding;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAuthRequestData {
	
	public String sAppid = ""; /*auth位于微信appid的请求值*/
	public String sQBID = "";
	public String sSignature = "";

	public CheckAuthRequestData( String appid, String openId, String qbid ) {
		sAppid = appid;
		sQBID = qbid;
		
		// For appid "wx1" and qbid "42", the MD5 input is "wx1&42". That hash is encrypted with
		// TEACoding under the fixed key and encoded by encode2HexBase64.
		String str = sAppid + "&" + sQBID;
		String md5 = Md5Utils.getMD5( str );
		final String key = "YOUR_TEA_KEY_16B";
		TEACoding te = new TEACoding( key.getBytes() );
		sSignature = te.encode2HexBase64( md5.getBytes() );
	}

	/**
	 * The keys match the field names; toString returns this JSON text.
	 */
	public JSONObject toJson() {
		JSONObject ret = new JSONObject();
		try {
			ret.put( "sAppid", sAppid );
			ret.put( "sQBID", sQBID );
			ret.put( "sSignature", sSignature );
		} catch (JSONException e) {
		}
		return ret;
	}
	
	@Override
	public String toString() {
		return toJson().toString();
	}

}
