/*
 * Reads a privilege record's five string fields with JSONObject.getString, using the key constants
 * declared in this class.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDroitVo  extends ParseBaseVo {
	private static final String TAG =MyDroitVo.class.getSimpleName();
	public final static String S = "";
	public final static String ID ="id";
	public final static String NAME ="name";
	public final static String PROMOTE = "promote";
	public final static String DESCRIBE = "describe";
	public final static String PRIORITYNAME = "priorityName";
	
	public String id;
	public String name;
	public String promote;
	public String describe;
	public String priorityName;
	@Override
	public void parseJson(JSONObject json) {
		try {
			// Keys are read in this order, and getString throws on a missing key. An absent
			// promote, for instance, leaves promote, describe and priorityName unchanged.
			id = json.getString(ID);
			name = json.getString(NAME);
			promote = json.getString(PROMOTE);
			describe = json.getString(DESCRIBE);
			priorityName = json.getString(PRIORITYNAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
