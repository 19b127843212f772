/*
 * Mutable holder for share fields that serializes itself to JSON text by hand. The setters only
 * store values, and getShareJsonString reads them all at once.
 */
package com.tencent.mtt.game.internal.gameplayer.share;

import org.json.JSONObject;

public class ShareInfo {

	public static final int SHARE_TYPE_PAGE  = 0;
	public static final int SHARE_TYPE_IMAGE = 1;
	public static final int SHARE_TYPE_TXT = 2;
	
	/**
	 * Values for setShareFromWhere. Until one is set, fromWhere stays INVALID_VALUE (-1).
	 */
	public static final int FROM_GAME_PLAYER = 18;
	public static final int FROM_GAME = 19;

	public static final int INVALID_VALUE = -1;
	
	private int shareType = SHARE_TYPE_PAGE;
	private String url = null;
	private String title = null;
	private String description = null;
	private String imgUrl = null;
	private String imgTitle = null;
	private String cusText = null;
	private int fromWhere = INVALID_VALUE;
	
	/**
	 * Builds the JSON with type always first and from_where always last, so the comma after each
	 * optional field never dangles. String fields appear only when non-null, each escaped by
	 * JSONObject.quote, and use the keys GamePlayerShareProxy.share reads. Example: type 0 with
	 * only title "Hi" set gives {"type":0,"title":"Hi","from_where":-1}.
	 */
	public String getShareJsonString() {
		String JsonInfo = "{";
		JsonInfo += ("\"type\":" + String.valueOf(shareType) + ",");
		if (url != null) {
			JsonInfo += ("\"url\":" + JSONObject.quote(url) + ",");
		}
		if (title != null) {
			JsonInfo += ("\"title\":" + JSONObject.quote(title) + ",");
		}
		if (description != null) {
			JsonInfo += ("\"description\":" + JSONObject.quote(description) + ",");
		}
		if (imgUrl != null) {
			JsonInfo += ("\"img_url\":" + JSONObject.quote(imgUrl) + ",");
		}
		if (imgTitle != null) {
			JsonInfo += ("\"img_title\":" + JSONObject.quote(imgTitle) + ",");
		}
		if (cusText != null) {
			JsonInfo += ("\"cus_txt\":" + JSONObject.quote(cusText) + ",");
		}
		JsonInfo += ("\"from_where\":" + String.valueOf(fromWhere));
	    JsonInfo += "}";
	    
	    return JsonInfo;
	}
	
	public void setShareCusText(String shareCusText) {
		cusText = shareCusText;
	}
	
	public void setShareDes(String shareDes) {
		description = shareDes;
	}
	
	public void setShareFromWhere(int fromWhereType) {
		fromWhere = fromWhereType;
	}
	
	public void setShareImgTitle(String shareImgTitle) {
		imgTitle = shareImgTitle;
	}
	
	public void setShareImgUrl(String shareImgUrl) {
		imgUrl = shareImgUrl;
	}
	
	public void setShareTitle(String shareTitle) {
		title = shareTitle;
	}
	
	public void setShareType(int type) {
		shareType = type;
	}
	
	public void setShareUrl(String shareUrl) {
		url = shareUrl;
	}
}
