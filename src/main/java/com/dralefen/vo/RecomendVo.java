/*
 * Holds one recommendation entry: parseJson copies id, icon, gameId and title as strings from
 * same-named JSON keys, and prints any exception instead of passing it on.
 */
package com.dralefen.vo;

import java.io.Serializable;

import org.json.JSONObject;

public class RecomendVo extends ParseBaseVo implements Serializable {
	
	private static final long serialVersionUID = -1447038712604852803L;
	public String id;
	public String icon;
	public String gameId;
	public String title;
	
	@Override
	public void parseJson(JSONObject info) {
		try {
			id = getString(info, "id");
			icon = getString(info, "icon");
			gameId = getString(info, "gameId");
			title = getString(info, "title");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
