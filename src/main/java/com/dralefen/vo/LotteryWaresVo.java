/*
 * Reads a lottery prize's id, name, icon, introduction, type, percent and colour flag from JSON.
 * The reads run in one try, so an exception stops the remaining ones and leaves them at their
 * defaults.
 */
package com.dralefen.vo;

import org.json.JSONObject;

/**
 * 抽奖的实体
 * 
 */
public class LotteryWaresVo extends ParseBaseVo {
	private static final long serialVersionUID = -5422886807346887428L;

	public long id;
	public String name;
	public String icon;
	public int lotteryType;
	public int percent;
	public String introduce;
	public boolean color;

	@Override
	public void parseJson(JSONObject jsonObject) {
		try {
			id = getLong(jsonObject, "id");
			name = getString(jsonObject, "name");
			icon = getString(jsonObject, "icon");
			introduce = getString(jsonObject, "introduce");
			lotteryType = getInt(jsonObject, "lotteryType");
			percent = getInt(jsonObject, "percent");
			color = getBoolean(jsonObject, "color");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
