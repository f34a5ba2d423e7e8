/*
 * Reads the id, logo, name and packageName of a played game. UserCenterVo and UserCenterInfoVo
 * create one for each element of their playGames arrays.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

public class PlayGameVo extends ParseBaseVo {
	private static final String TAG =PlayGameVo.class.getSimpleName();
	public int id;
	public String logo;
	public String name;
	public String packageName;

	@Override
	public void parseJson(JSONObject json) {
		try {
			id = getInt(json, "id");
			logo = getString(json, "logo");
			name = getString(json, "name");
			packageName = getString(json, "packageName");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
