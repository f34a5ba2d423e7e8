/*
 * Fills an advert's id, icon and title from JSON and, when gameData is present and not null,
 * parses it into a nested GameDataVo; a JSONException there is only printed.
 */
package com.dralefen.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementVo extends ParseBaseVo {
	public String id;
	public String icon;
	public String title;
	public GameDataVo gameData;

	@Override
	public void parseJson(JSONObject jsonObject) {
		id = getString(jsonObject, "id");
		icon = getString(jsonObject, "icon");
		title = getString(jsonObject, "title");
		try {
			if (!jsonObject.isNull("gameData")) {
				gameData = new GameDataVo();
				gameData.parseJson(jsonObject.getJSONObject("gameData"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
