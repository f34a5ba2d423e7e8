/*
 * Reads a success flag and a msg string from a response object via the inherited getters.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

public class UserGetBackIDVo extends ParseBaseVo{
	
	public String msg;
	public boolean success;
	
	@Override
	public void parseJson(JSONObject json) {
		success = getBoolean(json, "success");
		msg = getString(json, "msg");
	}
	
}
