/*
 * Builds a set of lottery wares from one JSON object: up to three single CommodityVo slots taken
 * from the left, right and top ware keys, plus a lotteryWaresList array. Each key is checked with
 * has first, so an absent key leaves its field null. Every object found is handed to
 * CommodityVo.parseJson.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommoditysVo extends ParseBaseVo {
	public List<CommodityVo>lotteryWaresList;
	public CommodityVo commodityLeftVo;
	public CommodityVo commodityRightVo;
	public CommodityVo commodityTopVo;
	@Override
	public void parseJson(JSONObject json) {
		try {
			if(json.has("leftLotteryWares")){
				commodityLeftVo = new CommodityVo();
				commodityLeftVo.parseJson(json.getJSONObject("leftLotteryWares"));
			}
			if(json.has("rightLotteryWares")){
				commodityRightVo = new CommodityVo();
				commodityRightVo.parseJson(json.getJSONObject("rightLotteryWares"));
			}
			if(json.has("topLotteryWares")){
				commodityTopVo = new CommodityVo();
				commodityTopVo.parseJson(json.getJSONObject("topLotteryWares"));
			}
			if(json.has("lotteryWaresList")){
				// The list is assigned before the loop runs. In a five-element array whose item at
				// index 2 is not an object, lotteryWaresList ends up holding the two entries
				// already added.
				lotteryWaresList = new ArrayList<CommodityVo>();
				JSONArray array = json.getJSONArray("lotteryWaresList");
				for(int i=0; i<array.length(); i++){
					CommodityVo commodityVo = new CommodityVo();
					commodityVo.parseJson(array.getJSONObject(i));
					lotteryWaresList.add(commodityVo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
