/*
 * Parses the user-center response: msg and openPayment, an optional AccountVo and AccountStateVo,
 * and four optional arrays. Each element of those arrays is parsed by a fresh EnjoyGameVo,
 * NewsDataVo, PlayGameVo or FriendVo. Keys are handled in a fixed order inside one try block, so
 * an exception stops every step after it.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;
import com.dralefen.vo.news.NewsDataVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterVo extends ParseBaseVo {
	public List<EnjoyGameVo> enjoyGames;
	public List<FriendVo> friends;
	public List<NewsDataVo> newses;
	public List<PlayGameVo> playGames;
	public String msg;
	public int openPayment;
	public AccountVo account;
	public AccountStateVo accountStat;

	@Override
	public void parseJson(JSONObject json) {

		try {
			msg = getString(json, "msg");
			openPayment = getInt(json, "openPayment");
			if (json.has("account")) {
				account = new AccountVo();
				account.parseJson(json.getJSONObject("account"));
			}
			if (json.has("accountStat")) {
				accountStat = new AccountStateVo();
				accountStat.parseJson(json.getJSONObject("accountStat"));
			}
			// Each list is created and assigned before its loop, so a failing element leaves a
			// partial list. With a four-item enjoyGames array whose third item is not an object,
			// enjoyGames holds two games, and newses, playGames and friends stay null.
			if (json.has("enjoyGames")) {
				enjoyGames = new ArrayList<EnjoyGameVo>();
				JSONArray array = json.getJSONArray("enjoyGames");
				for (int i = 0; i < array.length(); i++) {
					EnjoyGameVo enjoyGameVo = new EnjoyGameVo();
					enjoyGameVo.parseJson(array.getJSONObject(i));
					enjoyGames.add(enjoyGameVo);
				}
			}
			if (json.has("newses")) {
				newses = new ArrayList<NewsDataVo>();
				JSONArray array = json.getJSONArray("newses");
				for (int i = 0; i < array.length(); i++) {
					NewsDataVo newsDataVo = new NewsDataVo();
					newsDataVo.parseJson(array.getJSONObject(i));
					newses.add(newsDataVo);
				}
			}
			if (json.has("playGames")) {
				playGames = new ArrayList<PlayGameVo>();
				JSONArray array = json.getJSONArray("playGames");
				for (int i = 0; i < array.length(); i++) {
					PlayGameVo playGameVo = new PlayGameVo();
					playGameVo.parseJson(array.getJSONObject(i));
					playGames.add(playGameVo);
				}
			}
			if (json.has("friends")) {
				friends = new ArrayList<FriendVo>();
				JSONArray array = json.getJSONArray("friends");
				for (int i = 0; i < array.length(); i++) {
					FriendVo friendVo = new FriendVo();
					friendVo.parseJson(array.getJSONObject(i));
					friends.add(friendVo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
