/*
 * Reads the status string of a prize-exchange reply. If the status key is missing, getString
 * throws and status stays null.
 */
package com.dralefen.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 奖品兑换的实体
 * 
 * 
 */
public class LotteryExChangeVo extends ParseBaseVo {

	public static final String S = "";
	public static final String STATUS = "status";

	public String status;

	private static final String TAG = "LotteryExChangeVo";

	@Override
	public void parseJson(JSONObject jsonObject) {
		try {
			this.status = jsonObject.getString(STATUS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
