/*
 * Holds a registration reply: parseJson reads success and LKEY, and builds a nested AccountVo from
 * the account object when one is present.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

/**
 * 请求成功将返回以下信息
 * 
 *
 */
public class UserRegisterVo extends ParseBaseVo {
	private static final String TAG = "UserRegisterVo";

	public boolean success;
	public String LKEY;
	public AccountVo account;

	@Override
	public void parseJson(JSONObject jObj) {
		try {
			success = getBoolean(jObj, "success");
			LKEY = getString(jObj, "LKEY");

			// Without an account key the field is left untouched, which is null on a new instance.
			if (jObj.has("account")) {
				account = new AccountVo();
				account.parseJson(jObj.getJSONObject("account"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
