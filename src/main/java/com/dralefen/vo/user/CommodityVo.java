/*
 * Copies a commodity's id, name, description, thumbnail and icon from a JSON object with the
 * inherited getters. CommoditysVo uses it for its three positioned wares and for each
 * lotteryWaresList element.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

public class CommodityVo extends ParseBaseVo {
	public String description;
	public String name;
	public String thumbnail;
	public int id;
	public String icon;
	@Override
	public void parseJson(JSONObject json) {
		description = getString(json, "description");
		name = getString(json, "name");
		thumbnail =  getString(json, "thumbnail");
		id =  getInt(json, "id");
		icon =  getString(json, "icon");
	}
}
