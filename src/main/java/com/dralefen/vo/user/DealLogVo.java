/*
 * Reads one deal-log entry's id, describe, dealTime and icon as strings. It calls
 * JSONObject.getString directly with the key constants declared here, not the inherited helpers.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONException;
import org.json.JSONObject;

public class DealLogVo extends ParseBaseVo {
	private static final String TAG = DealLogVo.class.getSimpleName();
	public final static String S = "";
	public final static String ID ="id";
	public final static String DESCRIBE = "describe";
	public final static String DEALTIME	 = "dealTime";
	public final static String ICON = "icon";
	
	public String id;
	public String describe;
	public String dealTime;
	public String icon;

	@Override
	public void parseJson(JSONObject json) {
		try {
			// getString throws JSONException on a missing key. The first absent key therefore ends
			// parsing, and the fields after it keep their previous values.
			id = json.getString(ID);
			describe = json.getString(DESCRIBE);
			dealTime = json.getString(DEALTIME);
			icon = json.getString(ICON);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
