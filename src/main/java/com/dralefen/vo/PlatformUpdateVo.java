/*
 * Holds an update record parsed from JSON: parseJson reads five string fields and the numeric
 * versionCode into same-named public fields, using the inherited getString and getInt helpers.
 */
package com.dralefen.vo;

import org.json.JSONObject;

public class PlatformUpdateVo extends ParseBaseVo{
	
	@Override
	public void parseJson(JSONObject info) {
		packageName = getString(info, "packageName");
		renewal = getString(info, "renewal");
		revised = getString(info, "revised");
		url = getString(info, "url");
		versionCode = getInt(info, "versionCode");
		versionName = getString(info, "versionName");
	}
	
	public String packageName;
	public String renewal;
	public String revised;
	public String url;
	public int versionCode;
	public String versionName;

}
