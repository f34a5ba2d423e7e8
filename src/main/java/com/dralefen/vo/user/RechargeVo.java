/*
 * Declares recharge date, amount and info fields, but its parseJson reads no keys from the given
 * object.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

public class RechargeVo extends ParseBaseVo {
	public String rechargeDate;
	public int ilAmount;
	public String chargeInfo;
	@Override
	public void parseJson(JSONObject json) {
		
	}
}
