/*
 * Parses a friend-list entry from JSON: three id and status strings, plus optional nested account
 * and game objects. Equality and hashing use only the nested account's code, so two entries for
 * the same account count as duplicates in collections.
 */
package com.dralefen.vo;

import com.dralefen.vo.user.AccountVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表数据
 * 
 */
public class FriendsVo extends ParseBaseVo {

	public static final String FRIENDACCOUNTID = "friendAccountId";
	public static final String PRIMACCOUNTID = "primAccountId";
	public static final String FRIENDTYPE = "friendType";

	public String friendAccountId;// 申请人编号
	public String primAccountId;// 原好友编号
	public String friendType;// 状态

	public AccountVo account;// 好友账户信息
	public GameDataVo game;// 游戏

	public FriendsVo() {
		super();
	}

	@Override
	public void parseJson(JSONObject jsonObject) {
		this.friendAccountId = getString(jsonObject, FRIENDACCOUNTID);
		this.friendType = getString(jsonObject, FRIENDTYPE);
		this.primAccountId = getString(jsonObject, PRIMACCOUNTID);

		// has() is true for a JSON null too; getJSONObject then throws, and the exception is
		// caught, leaving account as an unfilled AccountVo rather than null.
		if (jsonObject.has("account")) {
			account = new AccountVo();
			try {
				account.parseJson(jsonObject.getJSONObject("account"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (jsonObject.has("game")) {
			game = new GameDataVo();
			try {
				game.parseJson(jsonObject.getJSONObject("game"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hashes only account.code, matching equals; an entry without an account hashes to 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((account == null) ? 0 : account.code.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FriendsVo other = (FriendsVo) obj;
		if (account == null) {
			if (other.account != null)
				return false;
		} else if (other.account == null || !account.code.equals(other.account.code))
			return false;
		return true;
	}

}
