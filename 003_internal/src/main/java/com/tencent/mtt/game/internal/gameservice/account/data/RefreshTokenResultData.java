/*
 * Wraps a token refresh response for callers: the new open key, its lifetime, a response
 * signature, the raw server code and a mapped result, serialised to JSON by toJson.
 */
package com.tencent.mtt.game.internal.gameservice.account.data;

import com.tencent.mtt.game.export.utils.info.GameResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenResultData {
    public int result = -1;
	public int sResult = -1;
	public String msg = "";
	
	public String qbopenkey = "";
	public int expireIn = 0; /*有效期，单位：秒*/
	public int expire = 0; /*有效期，单位：秒*/
	public String rspsig = "";
	
	/**
	 * Only code 0 maps to GameResultCode.RET_SUCCESS; every other code, including negative ones,
	 * maps to RET_FAILED, while sResult keeps the raw value. The single expire argument fills both
	 * expire and expireIn, so after construction the two JSON keys carry the same number.
	 */
	public RefreshTokenResultData( CommonResult stResult, String qbopenkey, int expire, String rspsig  ) {
		if (stResult.iResult == 0) {
			this.result = GameResultCode.RET_SUCCESS;
		} else {
			this.result = GameResultCode.RET_FAILED;
		}
		this.sResult = stResult.iResult;
		this.msg = stResult.sMessage;
		this.qbopenkey = qbopenkey;
		this.expire = expire;
		this.expireIn = expire;
		this.rspsig = rspsig;
    }

	public JSONObject toJson() {
		JSONObject ret = new JSONObject();
		try {
			ret.put("result", result);
			ret.put("sResult", sResult);
			ret.put("msg", msg);
			ret.put("qbopenkey", qbopenkey);
			ret.put("expireIn", expireIn);
			ret.put("expire", expire);
			ret.put("rspsig", rspsig);
		} catch (JSONException e) {
		}
		return ret;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}


}
