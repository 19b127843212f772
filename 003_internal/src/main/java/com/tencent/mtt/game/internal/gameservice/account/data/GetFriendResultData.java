/*
 * Collects a friend list response: the openid, the friends' openids and a result code, serialised
 * to JSON with the friends as an array. The constructor keeps the raw server code in sResult and a
 * mapped code in result.
 */
package com.tencent.mtt.game.internal.gameservice.account.data;

import com.tencent.mtt.game.export.utils.info.GameResultCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * result reture value in QBGameCenterGetFriendsResponse is 
 * 		0 - success
 * 		6 - signature error (sSignature is error)
 * 		7 - token invalidate(qbid is invalidate)
 * 		10 - interface rule error (parameter error)		
*/

public class GetFriendResultData {

	public int result = -1;
	public String msg = "";
	public int sResult = -1;
	
	public List<String> friends = new ArrayList<String>(); //返回的好友openid列表
	public String qbopenid = "";
	
	
	/**
	 * Mapping: 0 becomes GameResultCode.RET_SUCCESS; 6, 7 and 10 pass through unchanged; any other
	 * code becomes RET_FAILED. For example, 999 gives RET_FAILED with sResult 999. The friends
	 * argument is copied into this object's own list, and ArrayList.addAll throws
	 * NullPointerException if it is null.
	 */
	public GetFriendResultData(CommonResult stResult,String openID, List<String> friends) {
		if (stResult.iResult == 0) {
			this.result = GameResultCode.RET_SUCCESS;
		} else if (stResult.iResult == 10 || stResult.iResult == 6 || stResult.iResult == 7) {
			this.result = stResult.iResult;
		} else {
			this.result = GameResultCode.RET_FAILED;
		}
		this.sResult = stResult.iResult;
		this.msg = stResult.sMessage;
		this.qbopenid = openID;
		this.friends.addAll(friends);
	}

	public JSONObject toJson() {
		JSONObject ret = new JSONObject();
		try {
			ret.put("result", result);
			ret.put("sResult", sResult);
			ret.put("msg", msg);
			ret.put("qbopenid", qbopenid);
			JSONArray jsonArray = new JSONArray();
			for (String str : friends) {
				jsonArray.put(str);
			}
			ret.put("friends", jsonArray);
		} catch (JSONException e) {
		}
		return ret;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}
	
}
