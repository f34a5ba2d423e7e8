/*
 * Base of the data objects: each subclass fills itself from a JSON object in parseJson, using the
 * getters here. These getters return null, 0 or false for a null JSONObject.
 */
package com.dralefen.vo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 所有数据实体的基类：子类实现parseJson，从服务器返回的JSON中取值。
 * 
 * Serializable so that every VO can go into an Intent extra or be written to the SD card by
 * FileUtil, even when the subclass itself does not declare it.
 */
public abstract class ParseBaseVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 解析JSON数据
	 * 
	 * @param json
	 */
	public abstract void parseJson(JSONObject json);

	/**
	 * A missing key or a JSON null gives null. Other values are returned as text, so a numeric id
	 * reads as "123".
	 */
	protected static String getString(JSONObject json, String key) {
		// The isNull check matters: optString alone gives "" for a missing key and the text "null"
		// for a JSON null.
		if (json == null || json.isNull(key)) {
			return null;
		}
		return json.optString(key);
	}

	/**
	 * A missing key or a value that is not a number gives 0.
	 */
	protected static int getInt(JSONObject json, String key) {
		// Numeric strings are converted too, and fractions are cut off: 3.7 reads as 3.
		return json == null ? 0 : json.optInt(key);
	}

	/**
	 * A missing key or a value that is not a number gives 0.
	 */
	protected static long getLong(JSONObject json, String key) {
		return json == null ? 0L : json.optLong(key);
	}

	/**
	 * true or "true" (any case) gives true; anything else, or a missing key, gives false.
	 */
	protected static boolean getBoolean(JSONObject json, String key) {
		return json != null && json.optBoolean(key);
	}
}
