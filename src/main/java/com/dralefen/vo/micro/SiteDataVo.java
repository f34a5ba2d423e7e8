/*
 * Parses a site page's JSON: an optional game plus lists of news, snapshot strings, popular games
 * and lottery wares. Each part is built only when its key is present and not null. Elements are
 * handed to each type's own parseJson in array order. All parsing sits in one try, so the first
 * failure stops the rest: fields set before it are kept, later ones stay null, and the exception
 * is only printed.
 */
package com.dralefen.vo.micro;

import com.dralefen.vo.GameDataVo;
import com.dralefen.vo.LotteryWaresVo;
import com.dralefen.vo.ParseBaseVo;
import com.dralefen.vo.news.NewsDataVo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteDataVo extends ParseBaseVo implements Serializable {

	private static final long serialVersionUID = 5902707229318957942L;
	public GameDataVo gameData;
	public ArrayList<NewsDataVo> newsList;
	public ArrayList<String> snapshotList;
	
	public ArrayList<GameDataVo> popularList;
	public ArrayList<LotteryWaresVo> lotteryList;

	@Override
	public void parseJson(JSONObject info) {
		// A null info leaves every field untouched instead of throwing.
		if (info != null) {
			try {
				// isNull is true both for a missing key and for a JSON null, so either case skips
				// the field.
				if (!info.isNull("game")) {
					gameData = new GameDataVo();
					gameData.parseJson(info.getJSONObject("game"));
				}
				if (!info.isNull("newsList")) {
					newsList = new ArrayList<NewsDataVo>();
					JSONArray array = info.getJSONArray("newsList");
					for (int index = 0, cnt = array.length(); index < cnt; index++) {
						NewsDataVo dataVo = new NewsDataVo();
						dataVo.parseJson(array.getJSONObject(index));
						newsList.add(dataVo);
					}
				}
				
				if (!info.isNull("snapshotList")) {
					// The list is created before the loop, so an error partway through the array
					// leaves a partial list rather than null.
					snapshotList = new ArrayList<String>();
					JSONArray array = info.getJSONArray("snapshotList");
					for (int index = 0, cnt = array.length(); index < cnt; index++) {
						snapshotList.add(array.getString(index));
					}
				}
				
				if (!info.isNull("popularList")) {
					popularList = new ArrayList<GameDataVo>();
					JSONArray array = info.getJSONArray("popularList");
					for (int index = 0, cnt = array.length(); index < cnt; index++) {
						GameDataVo dataVo = new GameDataVo();
						dataVo.parseJson(array.getJSONObject(index));
						popularList.add(dataVo);
					}
				}
				if (!info.isNull("lotteryList")) {
					lotteryList = new ArrayList<LotteryWaresVo>();
					JSONArray array = info.getJSONArray("lotteryList");
					for (int index = 0, cnt = array.length(); index < cnt; index++) {
						LotteryWaresVo dataVo = new LotteryWaresVo();
						dataVo.parseJson(array.getJSONObject(index));
						lotteryList.add(dataVo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
