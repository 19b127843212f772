/*
 * Builds a game center login request from the app id, page URL, user ids and profile data. It
 * signs the request when constructed and serialises it to JSON through toJson.
 */
package com.tencent.mtt.game.internal.gameservice.account.data;

import com.tencent.mtt.miniqb.basemodule.utils.Md5Utils;
import com.tencent.mtt.miniqb.basemodule.utils.TEACoding;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginGameCenterRequestData {

	public String sAppData = ""; /*应用带入参数*/
	public String sAppid = ""; /*auth对应的appid*/
	public String sID = ""; /*当前用户的id*/
	public String sQBID = ""; /*当前用户的第三方认证的id,不同的app对应的id不同*/
	public String sSignature = ""; /*app对应的key签名*/
	public String sURL = ""; /*当前页面的URL*/
	public ArrayList<Integer> vPrivilege = new ArrayList<Integer>();

	/**
	 * sAppData joins iconurl and nickname with "&". The signed string then appends qbid, id and
	 * the privilege values 0 and 1: appid A, url U, icon I, nick N, qbid Q and id D give
	 * "A&U&I&N&Q&D&0&1". That string is MD5-hashed, TEA-encrypted with the fixed key and encoded.
	 */
	public LoginGameCenterRequestData(String appid, String url, String qbid, String id,
                                      String iconurl, String nickname ) {
		
		String appData = iconurl + "&" + nickname; //携带的头像和昵称做标志
		
		String str = appid + "&" + url + "&" + appData + "&"
				+ qbid + "&" + id + "&0&1";
		String md5 = Md5Utils.getMD5(str);
		final String key = "YOUR_TEA_KEY_16B";
		TEACoding te = new TEACoding(key.getBytes());
		String signature = te.encode2HexBase64(md5.getBytes());
		
		sAppData = appData;
		sAppid = appid;
		sID = id;
		sQBID = qbid;
		sSignature = signature;
		sURL = url;
		vPrivilege.add(0);
		vPrivilege.add(1);
	}
	
	public JSONObject toJson(){
		JSONObject ret = new JSONObject();
		try {
			ret.put("sAppData", this.sAppData);
			ret.put("sAppid", this.sAppid);
			ret.put("sID", this.sID);
			ret.put("sQBID", this.sQBID);
			ret.put("sSignature", this.sSignature);
			ret.put("sURL", this.sURL);
			// vPrivilege is written as a literal [0, 1] rather than read from the list field. The
			// constructor puts the same two values in the list and in the signature.
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(0);
			jsonArray.put(1);
			ret.put("vPrivilege",jsonArray);
		} catch (JSONException e) {
		}
		return ret;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}
}
