/*
 * Reads one news item from a JSON object: its type codes, content, title, the typeCn label,
 * gameId, operaState and state flag. All values are read via the inherited getters inside a single
 * try block, so one failing key stops the remaining assignments.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

public class NewsVo extends ParseBaseVo {
	private static final String TAG = NewsVo.class.getSimpleName();
	public int childType;
	public String content;
	public String createTime;
	public int gameId;
	public int id;
	public int operaState;
	public boolean state;
	public String title;
	public int type;
	public String typeCn;

	@Override
	public void parseJson(JSONObject json) {
		try {
			childType = getInt(json, "childType");
			content = getString(json, "content");
			gameId = getInt(json, "gameId");
			id = getInt(json, "id");
			operaState = getInt(json, "operaState");
			state = getBoolean(json, "state");
			title = getString(json, "title");
			type = getInt(json, "type");
			typeCn = getString(json, "typeCn");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
