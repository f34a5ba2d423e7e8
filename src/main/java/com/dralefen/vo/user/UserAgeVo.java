/*
 * Holds age and checkedResource integers; parseJson reads nothing, so neither is filled from JSON.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

public class UserAgeVo extends ParseBaseVo {
	public int age;
	public int checkedResource;

	@Override
	public void parseJson(JSONObject json) {

	}
}
