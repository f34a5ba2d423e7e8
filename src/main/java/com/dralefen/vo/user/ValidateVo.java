/*
 * Holds a validation reply's success flag and message, read from JSON.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

public class ValidateVo extends ParseBaseVo {
	
	public boolean success;
	public String msg;

	@Override
	public void parseJson(JSONObject json) {
		success = this.getBoolean(json, "success");
		msg = this.getString(json, "msg");
	}

}
