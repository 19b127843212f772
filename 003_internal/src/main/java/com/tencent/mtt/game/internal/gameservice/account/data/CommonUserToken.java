/*
 * Carries a token type and a token string, and serialises them as a JSON object with the keys
 * iType and sToken; toString returns that JSON text.
 */
package com.tencent.mtt.game.internal.gameservice.account.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUserToken {
    public int iType = 0; /*token类型:只允许填2(iType=2时，sToken需要传QB id)*/
    public String sToken = ""; /*token，目前只能传用户QB id*/
	
    public CommonUserToken( int type, String token ) {
    	iType = type;
    	sToken = token;
    }

	public JSONObject toJson() {
		JSONObject ret = new JSONObject();
		try {
			ret.put( "iType", iType );
			ret.put( "sToken", sToken );
		} catch (JSONException e) {
		}
		return ret;
	}
	
	@Override
	public String toString() {
		return toJson().toString();
	}

}
