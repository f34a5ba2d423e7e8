/*
 * Holds one push entry parsed from JSON. The flat string fields are read first, then an optional
 * nested game, game list and news item, each built by calling that type's own parseJson. It is
 * Serializable, so it can be passed whole where Java serialization is used.
 */
package com.dralefen.vo;

import com.dralefen.vo.news.NewsDataVo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushInfoVo extends ParseBaseVo implements Serializable {

	private static final long serialVersionUID = 49947381236423123L;
	
	public String id;
	public String type;
	public String pushLogo;
	public String identifyIcon;
	public String pushTitle;
	public String pushAD;
	public String platformUrl;
	public String gameBannerIcon;
	public GameDataVo game;
	public ArrayList<GameDataVo> gameList;
	public NewsDataVo news;

	@Override
	public void parseJson(JSONObject info) {
		id = getString(info, "id");
		type = getString(info, "type");
		pushLogo = getString(info, "pushLogo");
		identifyIcon = getString(info, "identifyIcon");
		pushTitle = getString(info, "pushTitle");
		pushAD = getString(info, "pushAD");
		platformUrl = getString(info, "platformUrl");
		gameBannerIcon = getString(info, "gameBannerIcon");
		
		// The string fields are already set before this block. A JSONException from a malformed
		// nested part keeps them, leaves the later nested fields null, and is only printed.
		try {
			if(info.has("game")){
				game = new GameDataVo();
				game.parseJson(info.getJSONObject("game"));
			}
			
			// gameList stays null when the key is absent, but becomes an empty list for an empty
			// array.
			if(info.has("gameList")){
				JSONArray array = info.getJSONArray("gameList");
				gameList = new ArrayList<GameDataVo>();
				for (int index = 0, cnt = array.length(); index < cnt; index++) {
					GameDataVo vo = new GameDataVo();
					vo.parseJson(array.getJSONObject(index));
					gameList.add(vo);
				}
			}
			
			if(info.has("news")){
				news = new NewsDataVo();
				news.parseJson(info.getJSONObject("news"));
			}
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
