/*
 * Reads one charge-reward tier (lottery and money amounts, an icon string and the requireMin and
 * requireMax bounds) from a JSON object. ChargeRewardVo builds one tier per element of its
 * chargeRewardList array.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

public class ChargeRewardListVo extends ParseBaseVo {
	public int lottery;
	public int money;
	public String showIcon;
	public int requireMax;
	public int requireMin;
	
	@Override
	public void parseJson(JSONObject json) {
		lottery = getInt(json, "lottery");
		money = getInt(json, "money");
		showIcon = getString(json, "showIcon");
		requireMax = getInt(json, "requireMax");
		requireMin = getInt(json, "requireMin");
	}
}
