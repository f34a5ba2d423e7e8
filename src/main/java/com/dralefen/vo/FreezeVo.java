/*
 * Reads a freeze flag and a freeze type from a JSON object.
 */
package com.dralefen.vo;

import org.json.JSONObject;

/**
 * 冻结数据
 * 
 */

public class FreezeVo extends ParseBaseVo {
	/**
	 * 冻结/解冻
	 */
	public boolean freeze;
	/**
	 * 冻结类型
	 */
	public int freezeType;

	@Override
	public void parseJson(JSONObject jsonObject) {
		this.freeze = getBoolean(jsonObject, "freeze");
		this.freezeType = getInt(jsonObject, "freezeType");
	}
}
