/*
 * Holds the result of an authorization check: a CommonResult plus the iAuthCurrentApp flag. It can
 * be filled from explicit values, from a QBGameCenterCheckAuthResponse, or from JSON text or an
 * already parsed JSONObject with the same key layout.
 */
package com.tencent.mtt.game.internal.gameservice.account.data;

import com.tencent.tbs.common.MTT.QBGameCenterCheckAuthResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAuthResultData {
	
	/**
	 * Starts at -1 with an empty message, which callers see if JSON parsing fails before this is
	 * read.
	 */
	public CommonResult stResult = new CommonResult( -1, "" );
	
	public int iAuthCurrentApp = -1; /*是否需要调用微信登录 1:需要调用微信的
															0:已经授权*/
	public CheckAuthResultData( int code, String msg, int auth ) {
		stResult.iResult = code;
		stResult.sMessage = msg;
		iAuthCurrentApp = auth;
	}

	public CheckAuthResultData(QBGameCenterCheckAuthResponse rsp) {
		stResult.iResult = rsp.stResult.iResult;
		stResult.sMessage = rsp.stResult.sMessage;
		iAuthCurrentApp = rsp.iAuthCurrentApp;
	}
	
	/**
	 * A missing key or malformed text stops parsing at that point. Fields already read keep their
	 * values and the rest keep their defaults; for example, without iAuthCurrentApp the result is
	 * filled but the flag stays -1.
	 */
	public CheckAuthResultData( String json ){
		try {
			JSONObject jsonObj = new JSONObject( json );
			stResult.iResult = jsonObj.getJSONObject( "stResult" ).getInt( "iResult" );
			stResult.sMessage = jsonObj.getJSONObject( "stResult" ).getString( "sMessage" );
			iAuthCurrentApp = jsonObj.getInt( "iAuthCurrentApp"); 
		} catch ( JSONException e ) {
		}
	}
	
	/**
	 * Same parsing as the string constructor, minus the text parse step.
	 */
	public CheckAuthResultData( JSONObject jsonObj ){
		try {
			stResult.iResult = jsonObj.getJSONObject( "stResult" ).getInt( "iResult" );
			stResult.sMessage = jsonObj.getJSONObject( "stResult" ).getString( "sMessage" );
			iAuthCurrentApp = jsonObj.getInt( "iAuthCurrentApp"); 
		} catch ( JSONException e ) {
		}
	}
}
