/*
 * Holds the reply to a password reset request, filled by parseJson from the success, msg, LKEY and
 * code entries of a JSON object.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

/**
 * 密码重置接口
 * 
 *
 */
public class UserPwdResetVo extends ParseBaseVo {
	private static final String TAG = "UserPwdResetVo";
        
        public boolean success;
        
        public String msg;
        
        public String LKEY;
        
        public String code;

	public UserPwdResetVo() {
	}

	@Override
	public void parseJson(JSONObject json) {
		try {
			success = getBoolean(json,"success");
			msg = getString(json,"msg");
			LKEY = getString(json,"LKEY");
                        code = getString(json,"code");
		} catch (Exception e) {
			// The exception is printed and swallowed, so fields read before the failure keep their
			// new values.
			e.printStackTrace();
		}
	}
}
