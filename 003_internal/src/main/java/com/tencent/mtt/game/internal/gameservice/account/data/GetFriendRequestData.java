/*
 * Parses a friend list request from JSON and exposes its fields through getters, plus a computed
 * signature and a CommonUserToken built from type and sid. Unlike RefreshTokenReqeustData, a
 * missing or mistyped key raises IllegalArgumentException instead of leaving defaults.
 */
package com.tencent.mtt.game.internal.gameservice.account.data;

import com.tencent.mtt.miniqb.basemodule.utils.Md5Utils;
import com.tencent.mtt.miniqb.basemodule.utils.TEACoding;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendRequestData {
	public String appid = "";
	public String qbopenid = "";
	public String qbopenkey = "";
	public int type = 0;
	public String sid = "";

	public GetFriendRequestData( JSONObject jsonObj ) {
		try {
			appid = jsonObj.getString( "appid" );
			qbopenid = jsonObj.getString( "qbopenid" );
			qbopenkey = jsonObj.getString( "qbopenkey" );
			type = jsonObj.getInt( "type" );
			sid = jsonObj.getString( "sid" );
		} catch (JSONException e) {
			throw new IllegalArgumentException( e );
		}
	}
	
	public String get_sAppid(){
		return appid;
	}
	
	public String get_sQBOpenid(){
		return qbopenid;
	}
	
	public String get_sQBOpenKey(){
		return qbopenkey;
	}
	
	// 签名: base64(tea(md5(appid&qbopenid&qbopenkey&type&sid)))
	public String get_sSignature(){
		// Recomputed from the current field values on every call. type is appended as decimal
		// text: appid a, qbopenid b, qbopenkey c, type 2 and sid d hash "a&b&c&2&d".
		String key = "YOUR_TEA_KEY_16B";
		String aorg = appid + '&' + qbopenid + '&' + qbopenkey + '&' + type + '&' + sid;
		String md5 = Md5Utils.getMD5(aorg);
		
		TEACoding te = new TEACoding( key.getBytes() );
		return te.encode2HexBase64(md5.getBytes());
	}
	
	/**
	 * Uses type as the token type and sid as the token string, and returns a new object on each
	 * call.
	 */
	public CommonUserToken get_stToken(){
		return new CommonUserToken( type, sid );
	}

@Override
	public String toString() {
		return "GetFriendRequestData [appid=" + appid + ", qbopenid=" + qbopenid + ", qbopenkey=" + qbopenkey
				+ ", type=" + type + ", sid=" + sid + "]";
	}
	
}
