/*
 * Pairs a numeric result code with a message, and converts between that pair and a JSON object
 * with the keys iResult and sMessage.
 */
package com.tencent.mtt.game.internal.gameservice.account.data;

import org.json.JSONException;
import org.json.JSONObject;

/****************************
 +返回码	说明
 +0	成功
 +1	登录态过期
 +3	非法请求
 +4	有效期过长(7天)
 +5	userID不属于OpenID
 +102	参数无效
 +999	系统错误
 *
 *****************************/

public class CommonResult {
	public int iResult = -1;
	public String sMessage = "";
	
	public CommonResult( int res, String msg ) {
		iResult = res;
		sMessage = msg;
	}

	/**
	 * Parse errors are swallowed. If iResult is missing, both fields keep their defaults (-1 and
	 * an empty message); if only sMessage is missing, the code is still kept.
	 */
	public CommonResult( JSONObject jsonObject ) {
		try {
			iResult = jsonObject.getInt( "iResult" );
			sMessage = jsonObject.getString( "sMessage" );
		} catch (JSONException e) {
		}
	}

	public JSONObject toJson() {
		JSONObject ret = new JSONObject();
		try {
			ret.put( "iResult", iResult );
			ret.put( "sMessage", sMessage );
		} catch (JSONException e) {
		}
		return ret;
	}
	
	@Override
	public String toString() {
		return toJson().toString();
	}
}
