/*
 * Reads the id, code and password strings from a JSON object using JSONObject.getString with the
 * ID, CODE and PASSWORD constants. A missing key throws JSONException, which is printed, and that
 * field and every field after it stay unchanged.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGetBackCodeOrPwdVo extends ParseBaseVo {
	private static final String TAG =UserGetBackCodeOrPwdVo.class.getSimpleName();

	public String id;
	public String code;
	public String password;
	
	public final static String S = "";
	public final static String ID="id";
	public final static String CODE="code";
	public final static String PASSWORD="password";
	
	@Override
	public void parseJson(JSONObject json) {
		try {
			id = json.getString(ID);
			code = json.getString(CODE);
			password = json.getString(PASSWORD);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
