/*
 * Base screen for the account-safeguard activities. It reads intent extras, validates input
 * fields, masks email addresses and picks between a server message and a default one. Each
 * validator shows exactly one message through showMsg before returning false, so callers can
 * simply return on failure.
 */
package com.dralefen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

public class UserSafeguardCommonActivity extends BaseActivity{

	protected String getExtraString(String tag){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		return bundle.getString(tag);
	}
	
	protected int getExtraInt(String key){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		return bundle.getInt(key);
	}
	
	protected boolean validatePwd(EditText pwd){
		boolean flag=false;
		String pwds = pwd.getText().toString();
		if (TextUtils.isEmpty(pwds)) {
			showMsg("登录密码不能为空");
		} else if (pwds.length() < 6 || pwds.length() > 12) {
			showMsg("登录密码格式不正确，请输入6-12个字母数字组合");
		}else{
			flag=true;
		}
		return flag;
	}

	protected boolean validateEmail(EditText email){
		boolean flag=false;
		String emails = email.getText().toString();
		if (TextUtils.isEmpty(emails)) {
			// Only emptiness is tested; the address format is not checked.
			flag=false;
			showMsg("邮箱地址不能为空");
		}else{
			flag=true;
		}
		return flag;
	}
	
	protected boolean validatePhone(EditText phone){
		boolean flag=false;
		if (TextUtils.isEmpty(phone.getText().toString())) {
			showMsg("手机号码不能为空");
		} else if (phone.getText().toString().length() != 11){
			showMsg("手机号码位数不正确，请重新输入");
		}else{
			flag=true;
		}
		return flag;
	}
	
	protected String formatEmail(String email){
		String[] strs = email.split("@");
		char[] leftStr = strs[0].toCharArray();
		String left = String.valueOf(leftStr[0]);
		for(int i = 0 ; i < leftStr.length -2 ; i++){
			left += "*";
		}
		left += leftStr[leftStr.length -1];
		return left +"@"+strs[1];
	}
	
	/**
	 * An empty or null server message falls back to defaultTip.
	 */
	protected void showToast(String showTip, String defaultTip){
		if(TextUtils.isEmpty(showTip)){
			showMsg(defaultTip);
		}else{
			showMsg(showTip);
		}
	}
	
}
