/*
 * Collects typed key-value pairs and turns them into a JSON object string.
 */
package com.dralefen.vo;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsonRequestVo {

	public String request = "";

	public ArrayList<RequestVo> params = new ArrayList<RequestVo>();

	class RequestVo {
		public static final int TYPE_BOOLEAN = 0;
		public static final int TYPE_INT = 1;
		public static final int TYPE_STRING = 2;

		public String key;
		public String value;
		public int type;

		public RequestVo() {
			type = TYPE_BOOLEAN;
		}
	}

	/**
	 * Each value is converted back by its type. A boolean is true only when its stored value is
	 * "0", so putBoolean("a", true) stores "0" and yields {"a":true}. An int is reparsed, so
	 * putInt("n", 5) yields {"n":5}.
	 */
	public String toJsonString() {
		JSONObject result = new JSONObject();

		try {
			for (RequestVo rv : params) {
				if (rv.type == RequestVo.TYPE_BOOLEAN) {
					result.put(rv.key, rv.value.equals("0") ? true : false);
				} else if (rv.type == RequestVo.TYPE_INT) {
					result.put(rv.key, Integer.parseInt(rv.value));
				} else if (rv.type == RequestVo.TYPE_STRING) {
					result.put(rv.key, rv.value);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result.toString();
	}

	public void putBoolean(String key, boolean value) {
		RequestVo rv = new RequestVo();
		rv.key = key;
		rv.type = RequestVo.TYPE_BOOLEAN;
		// True is stored as "0" and false as "1"; toJsonString reverses this.
		rv.value = value ? "0" : "1";
		params.add(rv);
	}

	public void putString(String key, String value) {
		RequestVo rv = new RequestVo();
		rv.key = key;
		rv.type = RequestVo.TYPE_STRING;
		rv.value = value;
		params.add(rv);
	}

	public void putInt(String key, int value) {
		RequestVo rv = new RequestVo();
		rv.key = key;
		rv.type = RequestVo.TYPE_INT;
		rv.value = String.valueOf(value);
		params.add(rv);
	}

}
