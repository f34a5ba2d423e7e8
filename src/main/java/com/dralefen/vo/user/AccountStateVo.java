/*
 * Reads an account's running tallies (vSpecie, lottery, comment and priority counts), its
 * last-load string and a state flag from one JSON object, using the inherited typed getters. Any
 * exception is caught and printed, so fields assigned before the failing key keep their new values
 * and the rest keep their old ones. UserCenterVo and UserCenterInfoVo build one from their
 * "accountStat" key.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

public class AccountStateVo extends ParseBaseVo {
	public int vSpecie;
	public int vSpecieTotal;
	public int lottery;
	public int lotteryTotal;
	public int niceComment;
	public int badComment;
	public int nicePriority;
	public int badPriority;
	public String lastLoad;
	public boolean state;
	public String updateTiem;
	public int id;
	public int accountId;
	
	@Override
	public void parseJson(JSONObject json) {
		try {
			accountId = getInt(json, "accountId");
			badComment = getInt(json, "badComment");
			lastLoad = getString(json, "lastLoad");
			lottery = getInt(json, "lottery");
			lotteryTotal = getInt(json, "lotteryTotal");
			niceComment = getInt(json, "niceComment");
			state = getBoolean(json, "state");
			vSpecie = getInt(json, "vSpecie");
			vSpecieTotal = getInt(json, "vSpecieTotal");
			nicePriority = getInt(json, "nicePriority");
			badPriority = getInt(json, "badPriority");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
