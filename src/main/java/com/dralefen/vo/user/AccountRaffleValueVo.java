/*
 * Copies the lottery in and out counts, the total and win counts and a type code from a JSON
 * object into int fields through the inherited getInt helper, with no try block of its own.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

public class AccountRaffleValueVo extends ParseBaseVo{
	public int lotteryIn;
	public int lotteryOut;
	public int sumCount;
	public int type;
	public int winCount;
	public int id;
	@Override
	public void parseJson(JSONObject json) {
		lotteryIn = getInt(json, "lotteryIn");
		lotteryOut =  getInt(json, "lotteryOut");
		sumCount =  getInt(json, "sumCount");
		type =  getInt(json, "type");
		winCount =  getInt(json, "winCount");
	}
}
