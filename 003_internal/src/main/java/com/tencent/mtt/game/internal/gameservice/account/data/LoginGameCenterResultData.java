/*
 * Holds a game center login response: the openid and open key, the refresh token, the key lifetime
 * in seconds, a response signature and the common result. It can be filled from explicit values,
 * from a QBGameCenterLoginResponse or from JSON text, and toString prints every field.
 */
package com.tencent.mtt.game.internal.gameservice.account.data;

import com.tencent.tbs.common.MTT.QBGameCenterLoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginGameCenterResultData {
	public int iExpireIn = 0; /*有效期，单位：秒*/
	public String sQBOpenKey = ""; /*用户的 QBOpenKey*/
	public String sQBOpenid = ""; /*用户的openid*/
	public String sRefreshToken = ""; /*刷新token*/
	public CommonResult stResult = new CommonResult( -1, "" ); /*请求返回结果*/
	public String sRspSig = "";

	public LoginGameCenterResultData( int result, String msg, int expireIn, String openKey, String qbid,
                                      String refreshToken, String sig ) {
		iExpireIn = expireIn;
		sQBOpenKey = openKey;
		sQBOpenid = qbid;
		sRefreshToken = refreshToken;
		stResult.iResult = result;
		stResult.sMessage = msg;
		sRspSig = sig;
	};

	public LoginGameCenterResultData(QBGameCenterLoginResponse rsp) {
		iExpireIn = rsp.iExpireIn;
		sQBOpenKey = rsp.sQBOpenKey;
		sQBOpenid = rsp.sQBOpenid;
		sRefreshToken = rsp.sRefreshToken;
		stResult.iResult = rsp.stResult.iResult;
		stResult.sMessage = rsp.stResult.sMessage;
		sRspSig = rsp.sRspSig;
	}
	
	/**
	 * Keys are read in order, and any JSONException ends parsing, leaving the later fields at
	 * their defaults (0, empty strings, result -1). For example, without sRefreshToken the
	 * lifetime, key and openid are set but the result stays -1. sRspSig is read last, so its
	 * absence does not affect the other fields.
	 */
	public LoginGameCenterResultData( String json ){
		try {
			JSONObject jsonObj = new JSONObject( json );
			iExpireIn = jsonObj.getInt( "iExpireIn" );
			sQBOpenKey = jsonObj.getString( "sQBOpenKey" ); 
			sQBOpenid = jsonObj.getString( "sQBOpenid" ); 
			sRefreshToken = jsonObj.getString( "sRefreshToken" ); 
			stResult.iResult = jsonObj.getJSONObject( "stResult" ).getInt( "iResult" );
			stResult.sMessage = jsonObj.getJSONObject( "stResult" ).getString( "sMessage" );
			
			sRspSig = jsonObj.optString( "sRspSig", "" ); //sRspSig可能缺失,此处容错一下
			
		} catch ( JSONException e ) {
		}
	}

	/**
	 * stResult is printed through CommonResult.toString, so it appears as its JSON text.
	 */
	@Override
	public String toString() {
		return "LoginGameCenterResultData [iExpireIn=" + iExpireIn + ", sQBOpenKey=" + sQBOpenKey
				+ ", sQBOpenid=" + sQBOpenid + ", sRefreshToken=" + sRefreshToken + ", stResult=" + stResult
				+ ", sRspSig=" + sRspSig + "]";
	}

}
