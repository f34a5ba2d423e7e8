/*
 * Describes one game from UserCenterVo's enjoyGames array: its category, descriptive strings,
 * package and download url, size, stars, version and the display hints showType and showColor.
 * Keys are read in the order listed inside one try block. An exception at any key prints its stack
 * trace and leaves every later field unset; a failure on logo, for example, leaves name through
 * versionName untouched.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

public class EnjoyGameVo extends ParseBaseVo {
	private static final String TAG =EnjoyGameVo.class.getSimpleName();
	public int categoryId;
	public String categoryName;
	public String description;
	public int id;
	public boolean isActivity;
	public String logo;
	public String name;
	public String packageName;
	public int size;
	public int stars;
	public String url;
	public int versionCode;
	public String versionName;
	public int showType;
	public String showColor;
	public boolean hasOfficialSite;
	@Override
	public void parseJson(JSONObject json) {
		try {
			categoryId = getInt(json, "categoryId");
			categoryName = getString(json, "categoryName");
			description = getString(json, "description");
			hasOfficialSite = getBoolean(json, "hasOfficialSite");
			id = getInt(json, "id");
			isActivity = getBoolean(json, "isActivity");
			logo = getString(json, "logo");
			name = getString(json, "name");
			packageName = getString(json, "packageName");
			showColor = getString(json, "showColor");
			showType = getInt(json, "showType");
			size = getInt(json, "size");
			stars = getInt(json, "stars");
			url = getString(json, "url");
			versionCode = getInt(json, "versionCode");
			versionName = getString(json, "versionName");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
