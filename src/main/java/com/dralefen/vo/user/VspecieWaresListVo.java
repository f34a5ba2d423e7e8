/*
 * Holds gift voucher counts and status, read by parseJson from JSON keys with the same names as
 * the fields.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

/**
 * 礼券列表
 * 
 *
 */
public class VspecieWaresListVo extends ParseBaseVo {
	/** 剩余礼券个数 */
	public int amount;
	/** 兑换礼券状态 */
	public int exchangeStatus;
	/** 礼券绑定状态 */
	public int letteryBound;

	/**
	 * Read as a string, unlike the integer fields around it.
	 */
	public String vipGrade;
	/** 兑换礼券个数 */
	public int exchangeCnt;
	/** 剩余天数 */
	public int remainDays;
	/** 剩余可兑换个数 */
	public int remainExchangeCnt;

	public VspecieWaresListVo() {
	}

	@Override
	public void parseJson(JSONObject json) {
		// There is no try block here, so if a helper throws, the fields after it are not set and
		// the exception reaches the caller.
		amount = getInt(json, "amount");
		exchangeStatus = getInt(json, "exchangeStatus");
		letteryBound = getInt(json, "letteryBound");
		vipGrade = getString(json, "vipGrade");
		exchangeCnt = getInt(json, "exchangeCnt");
		remainDays = getInt(json, "remainDays");
		remainExchangeCnt = getInt(json, "remainExchangeCnt");
	}
}
