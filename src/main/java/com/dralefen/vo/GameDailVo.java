/*
 * Parses a game-detail reply: the game itself, screenshot URLs, popular games and news items. Each
 * part is built only when its key exists and is not null, so absent parts stay null rather than
 * empty lists.
 */
package com.dralefen.vo;

import com.dralefen.vo.news.NewsDataVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameDailVo extends ParseBaseVo {

	public List<String> snapshotList;
	public GameDataVo game;
	public List<GameDataVo> popularList;
	public List<NewsDataVo> newsList;

	@Override
	public void parseJson(JSONObject jsonObject) {
		// A single try covers every part, so a failure in one part skips all later parts and
		// leaves them null; a list already created may hold only part of its items.
		try {
			if (jsonObject != null) {
				if (!jsonObject.isNull("game")) {
					game = new GameDataVo();
					game.parseJson(jsonObject.getJSONObject("game"));
				} 
				if (!jsonObject.isNull("snapshotList")) {
					this.snapshotList = new ArrayList<String>();
					JSONArray snapshotList = jsonObject.getJSONArray("snapshotList");
					for (int i = 0; i < snapshotList.length(); i++) {
						String snapshot = snapshotList.getString(i);
						this.snapshotList.add(snapshot);
					}
				}
				if (!jsonObject.isNull("popularList")) {
					this.popularList = new ArrayList<GameDataVo>();
					JSONArray populars = jsonObject.getJSONArray("popularList");
					for (int i = 0; i < populars.length(); i++) {
						JSONObject temp = populars.getJSONObject(i);
						GameDataVo vo = new GameDataVo();
						vo.parseJson(temp);
						popularList.add(vo);
					}
				}
				if (!jsonObject.isNull("newsList")) {
					this.newsList = new ArrayList<NewsDataVo>();
					JSONArray newsList = jsonObject.getJSONArray("newsList");
					for (int i = 0; i < newsList.length(); i++) {
						NewsDataVo news = new NewsDataVo();
						news.parseJson(newsList.getJSONObject(i));
						this.newsList.add(news);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
