/*
 * Parses a vSpecie price and an optional list of ChargeRewardListVo tiers, delegating each array
 * element to the tier's own parseJson.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeRewardVo extends ParseBaseVo {
	public List<ChargeRewardListVo>chargeRewardList;
	public double vSpeciePrice;
	
	@Override
	public void parseJson(JSONObject json) {
		try {
			// The price key is required here. If vSpeciePrice is missing or not numeric, getDouble
			// throws JSONException, the catch runs and the reward list is never built.
			vSpeciePrice = json.getDouble("vSpeciePrice");
			if(json.has("chargeRewardList")){
				chargeRewardList = new ArrayList<ChargeRewardListVo>();
				JSONArray array = json.getJSONArray("chargeRewardList");
				for(int i=0; i<array.length(); i++){
					ChargeRewardListVo chargeRewardListVo = new ChargeRewardListVo();
					chargeRewardListVo.parseJson(array.getJSONObject(i));
					chargeRewardList.add(chargeRewardListVo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
