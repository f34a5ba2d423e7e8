/*
 * Wraps an optional "accountPriority" object by handing it to a new AccountPriorityVo. If the key
 * is absent, accountPriorityVo stays null; a non-object value throws JSONException, which is
 * printed.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMyDroitVo extends ParseBaseVo {
	public AccountPriorityVo accountPriorityVo;
	@Override
	public void parseJson(JSONObject json) {
		try {
			if(json.has("accountPriority")){
				accountPriorityVo = new AccountPriorityVo();
				accountPriorityVo.parseJson(json.getJSONObject("accountPriority"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
