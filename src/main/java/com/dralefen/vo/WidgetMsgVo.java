/*
 * Holds the data for one widget update parsed from JSON: a status message and flag, a game name
 * and its icons, top news and topic text, and two unread counts.
 */
package com.dralefen.vo;

import org.json.JSONObject;

public class WidgetMsgVo extends ParseBaseVo {
	
	public String msg;
	public boolean success;
	public String gameIcons;
	public String gameName;
	public String topNews;
	public String topTopic;
	public int unReadMsg;
	public int unFriendReq;

	@Override
	public void parseJson(JSONObject info) {
		msg = getString(info, "msg");
		success = getBoolean(info, "success");
		gameIcons = getString(info, "gameIcons");
		gameName = getString(info, "gameName");
		topNews = getString(info, "topNews");
		// The JSON keys are lower-case "unreadMsg" and "unfriendReq", while the fields are
		// unReadMsg and unFriendReq.
		unReadMsg = getInt(info, "unreadMsg");
		unFriendReq = getInt(info, "unfriendReq");
		topTopic = getString(info, "topTopic");

	}

}
