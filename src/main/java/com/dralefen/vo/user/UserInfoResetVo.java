/*
 * Reads the msg string and success flag of a reset response. Any exception while reading is caught
 * and printed instead of propagating to the caller.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

public class UserInfoResetVo extends ParseBaseVo {
	private static final String TAG ="UserInfoReset";
	public String msg;
	public boolean success;

	@Override
	public void parseJson(JSONObject json) {
		try {
			msg = getString(json, "msg");
			success = getBoolean(json, "success");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
