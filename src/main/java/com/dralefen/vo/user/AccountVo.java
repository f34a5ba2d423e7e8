/*
 * Maps an account JSON object onto public fields: identity and contact strings, sex, install and
 * priority ids, account state, type and two boolean flags. Every value is pulled with the
 * inherited typed getters. UserCenterVo and UserCenterInfoVo build one from their "account" key.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

public class AccountVo extends ParseBaseVo {
	private static final String TAG =AccountVo.class.getSimpleName();
	public static final String S = "account";
	public String realName;
	public String id;
	public String code;
	public String age;
	public String cityName;
	public String address;
	public String email;
	public String lcd;
	public String name;
	public String password;
	public String phone;
	public String updateTime;
	public String provinceName;
	public boolean state;
	public int sex;
	public boolean savepassword;
	public int priorityId;
	public int installId;
	public int accountState;
	public int type;

	@Override
	public void parseJson(JSONObject json) {
		// The assignments run in this order inside one try block. An exception at any key ends
		// parsing there, so later fields such as realName, address and savepassword keep their
		// prior values.
		try {
			id = getString(json, "id");
			age = getString(json, "age");
			sex = getInt(json, "sex");
			installId = getInt(json, "installId");
			priorityId = getInt(json, "priorityId");
			name = getString(json, "name");
			code = getString(json, "code");
			password = getString(json, "password");
			updateTime = getString(json, "updateTime");
			cityName = getString(json, "cityName");
			lcd = getString(json, "lcd");
			accountState = getInt(json, "accountState");
			phone = getString(json, "phone");
			email = getString(json, "email");
			state = getBoolean(json, "state");
			realName = getString(json, "realName");
			address = getString(json, "address");
			provinceName = getString(json, "provinceName");
			savepassword = getBoolean(json, "savepassword");
			type =getInt(json, "type");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
