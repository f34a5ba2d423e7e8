/*
 * Reads one entry of UserCenterVo's friends array: ratio, photo and name strings, id, code, sex
 * and state. If an "account" key is present, it then parses that object into a nested
 * FriendAccountVo. An exception anywhere is caught and printed, leaving later fields and
 * friendAccount unset.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

public class FriendVo extends ParseBaseVo {
	private static final String TAG ="UserCenterFriendVo";
	public int id;
	public int code;
	public String name;
	public String ratio;
	public String photo;
	public int sex;
	public boolean state;
	public FriendAccountVo friendAccount;
		
	@Override
	public void parseJson(JSONObject json) {
		try {
			ratio = getString(json, "ratio");
			id = getInt(json, "id");
			code = getInt(json, "code");
			photo = getString(json, "photo");
			name = getString(json, "name");
			sex = getInt(json, "sex");
			state = getBoolean(json, "state");
			if(json.has("account")){
				friendAccount = new FriendAccountVo();
				friendAccount.parseJson(json.getJSONObject("account"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
