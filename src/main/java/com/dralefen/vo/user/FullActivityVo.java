/*
 * Its parseJson reads no keys, so a parsed instance stays exactly as constructed.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

public class FullActivityVo extends ParseBaseVo {

	@Override
	public void parseJson(JSONObject json) {
		
	}
}
