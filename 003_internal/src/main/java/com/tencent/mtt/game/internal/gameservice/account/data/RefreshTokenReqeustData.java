/*
 * Parses a token refresh request from JSON and exposes its fields through getters, plus a
 * signature computed from them.
 */
package com.tencent.mtt.game.internal.gameservice.account.data;

import com.tencent.mtt.miniqb.basemodule.utils.Md5Utils;
import com.tencent.mtt.miniqb.basemodule.utils.TEACoding;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenReqeustData {
	public String appid = "";
	public String refreshToken = "";
	public String qbopenid = "";

	/**
	 * Parse errors are swallowed. Keys read before a missing one keep their values and later ones
	 * stay empty; for example, without refreshToken only appid is set.
	 */
	public RefreshTokenReqeustData( JSONObject jsonObj ) {
		try {
			appid = jsonObj.getString( "appid" );
			refreshToken = jsonObj.getString( "refreshToken" );
			qbopenid = jsonObj.getString( "qbopenid" );
		} catch (JSONException e) {
		}
	}
	
	public String get_sAppid(){
		return appid;
	}
	
	public String get_sQBOpenid(){
		return qbopenid;
	}
	
	public String get_sRefreshToken(){
		return refreshToken;
	}
	
	// 签名: base64(tea(md5(appid&qbopenid&refreshToken)))
	public String get_sSignature(){
		// Recomputed on every call, so changing the public fields after parsing changes the
		// signature. Note that qbopenid comes before refreshToken in the hashed string.
		String key = "YOUR_TEA_KEY_16B";
		String aorg = appid + '&' + qbopenid + '&' + refreshToken;
		String md5 = Md5Utils.getMD5(aorg);
		TEACoding te = new TEACoding( key.getBytes() );
		return te.encode2HexBase64(md5.getBytes());
	}

	@Override
	public String toString() {
		return "RefreshTokenReqeustData [appid=" + appid + ", refreshToken=" + refreshToken + ", qbopenid="
				+ qbopenid + "]";
	}
	
	
}
