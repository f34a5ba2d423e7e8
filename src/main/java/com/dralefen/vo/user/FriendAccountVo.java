/*
 * Holds the nested "account" object of a FriendVo. Its parseJson fills only sex, state, code and
 * name through the inherited getters, so the other declared fields keep their defaults after
 * parsing.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

public class FriendAccountVo extends ParseBaseVo{
		public int sex;
		public String createTime;
		public int password;
		public boolean state;
		public int id;
		public int code;
		public String name;
		public String updateTiem;
		public int accountState;
		public int priorityId;
		public int installId;
	@Override
	public void parseJson(JSONObject json) {
		sex =  getInt(json, "sex");
		state =  getBoolean(json, "state");
		code =  getInt(json, "code");
		name =  getString(json, "name");
	}
}
