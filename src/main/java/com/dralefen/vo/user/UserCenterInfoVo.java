/*
 * Parses a user-center response into msg, openPayment and messageCount, plus an optional nested
 * AccountVo, AccountStateVo and playGames list, each built by its own parseJson. Each nested key
 * is tested with has first, so absent keys leave those fields null. A single try wraps everything,
 * so an exception while parsing account also skips accountStat and playGames.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.GameDataVo;
import com.dralefen.vo.ParseBaseVo;
import com.dralefen.vo.news.NewsDataVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterInfoVo extends ParseBaseVo {
	public String msg;
	public List<EnjoyGameVo> enjoyGames;
	public int openPayment;
	public List<PlayGameVo> playGames;
	public List<FriendVo>friends;
	public List<GameDataVo> mygames;
	public List<NewsDataVo> newses;
	public AccountVo account;
	public AccountStateVo accountStat;
	public int messageCount;

	@Override
	public void parseJson(JSONObject json) {

		try {
			msg = getString(json, "msg");
			openPayment = getInt(json, "openPayment");
			messageCount= getInt(json, "messageCount");
			if (json.has("account")) {
				account = new AccountVo();
				account.parseJson(json.getJSONObject("account"));
			}
			if (json.has("accountStat")) {
				accountStat = new AccountStateVo();
				accountStat.parseJson(json.getJSONObject("accountStat"));
			}
			if(json.has("playGames")){
				playGames = new ArrayList<PlayGameVo>();
				JSONArray array = json.getJSONArray("playGames");
				for(int i=0; i<array.length(); i++){
					PlayGameVo playGameVo = new PlayGameVo();
					playGameVo.parseJson(array.getJSONObject(i));
					playGames.add(playGameVo);
				}
			}
			// mygames is replaced by a new empty list whenever parsing reaches this step. Callers
			// therefore see a non-null list unless an earlier step threw.
			mygames = new ArrayList<GameDataVo>();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
