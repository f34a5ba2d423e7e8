/*
 * Reads a news item's type, subtype, content, game id, id and title from JSON.
 */
package com.dralefen.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏资讯
 * 
 */
public class GameInfomationVo extends ParseBaseVo {
	public static final String S = "newsListData";

	public static final String CHILDTYPE = "childType";
	public static final String CONTENT = "content";
	public static final String GAMEID = "gameId";
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String TYPE = "type";

	public String childType;
	public String content;
	public String gameId;
	public String id;
	public String title;
	public String type;

	@Override
	public void parseJson(JSONObject jsonObject) {
		// JSONObject.getString throws when a key is missing, so the first missing key stops the
		// reads; fields before it stay set and the rest stay null.
		try {
			this.childType = jsonObject.getString(CHILDTYPE);
			this.content = jsonObject.getString(CONTENT);
			this.gameId = jsonObject.getString(GAMEID);
			this.id = jsonObject.getString(ID);
			this.title = jsonObject.getString(TITLE);
			this.type = jsonObject.getString(TYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
