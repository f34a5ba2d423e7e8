/*
 * Shows the security-settings screen with the account's phone and email status, and rows that open
 * the login-password, email and phone screens. initView fills the labels from the launching
 * intent's extras. onResume refills them from Constants.userCenterInfoVo, so changes made in a
 * child screen appear on return. checkEmailStatus turns email and type into -1, 0 or 1, and that
 * value drives both the email labels and which email screen opens. Each child screen gets the
 * current phone, email and type as extras through the startActivity(Class) overload.
 */
package com.dralefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralefen.utils.Constants;

@SuppressWarnings("rawtypes")
public class UserPwdSafeguardActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = UserPwdSafeguardActivity.class.getSimpleName();
	private RelativeLayout mPhoneRela;
	private RelativeLayout mLoginPwdRela;
	private RelativeLayout mDealPwdRela;
	private RelativeLayout mEmailRela;
	private TextView mPhoneStatusTxt;
	private TextView mPhoneValidateTxt; 
	private TextView mLoginPwdTxt;
	private TextView mEmailStatusTxt;
	private TextView mEmailValidateTxt;
	private TextView mDealPwdTxt;
	/**
	 * First taken from extras, then overwritten from the shared account in each onResume; its
	 * latest value is what child screens receive.
	 */
	private String phone;
	private String email;
	private int type;
	/**
	 * Placeholder until initView sets it through checkEmailStatus, which happens before any click
	 * can arrive.
	 */
	private int emailStatus = -2;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_pwd_safe_guard);
		mContext = this;
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate and after returning from every child screen, so these
		// shared values replace the extras read in initView.
		phone = Constants.userCenterInfoVo.account.phone;
		type = Constants.userCenterInfoVo.account.type;
		email = Constants.userCenterInfoVo.account.email;
		
		if(!TextUtils.isEmpty(phone)){
			mPhoneStatusTxt.setText(phone);
		}
		emailStatus = checkEmailStatus(email,type);
		// Unlike initView, a status of -1 leaves the email labels untouched here.
		if(emailStatus != -1){
			mEmailStatusTxt.setText(formatEmail(email));
			if(emailStatus == 0){
				mEmailValidateTxt.setText("未验证");
			}else if(emailStatus == 1){
				mEmailValidateTxt.setText("已验证");
			}
		}
		// Repeats initView's phone labelling so a number bound in UserPhoneSafeguardActivity
		// clears the not-set label on return.
		if(TextUtils.isEmpty(phone)){
			mPhoneValidateTxt.setText("未设置");
		}else{
			mPhoneValidateTxt.setText("");
			mPhoneStatusTxt.setText(phone);
		}
	}
	
	private void initView(){
		mPhoneRela = (RelativeLayout) findViewById(R.id.phone_rela);
		mEmailRela = (RelativeLayout) findViewById(R.id.email_rela);
		mPhoneStatusTxt = (TextView) findViewById(R.id.phone_status_txt);
		mPhoneValidateTxt = (TextView) findViewById(R.id.phone_validate_txt);
		mEmailStatusTxt = (TextView) findViewById(R.id.email_status_txt);
		mEmailValidateTxt = (TextView) findViewById(R.id.email_validate_txt);
		
		mPhoneRela.setOnClickListener(this);
		mEmailRela.setOnClickListener(this);
		
		phone = getExtraString("phone");
		email = getExtraString("email");
		type = getExtraInt("type");
		if(TextUtils.isEmpty(phone)){
			mPhoneValidateTxt.setText("未设置");
		}else{
			mPhoneValidateTxt.setText("");
			mPhoneStatusTxt.setText(phone);
		}
		emailStatus = checkEmailStatus(email,type);
		if(emailStatus == -1){
			mEmailValidateTxt.setText("未设置");
		}else{
			mEmailStatusTxt.setText(formatEmail(email));
			if(emailStatus == 0){
				mEmailValidateTxt.setText("未验证");
			}else if(emailStatus == 1){
				mEmailValidateTxt.setText("已验证");
			}
		}
		
		mLoginPwdRela = (RelativeLayout) findViewById(R.id.login_pwd_rela);
		mLoginPwdRela.setOnClickListener(this);
		mLoginPwdTxt = (TextView) findViewById(R.id.login_pwd_status_txt);
		int accountState = Constants.userCenterInfoVo.account.accountState;
	}
	
	private int checkEmailStatus(String email,int type){
		int status = -1;
		if(TextUtils.isEmpty(email)){
			status = -1;
			return status;
		}
		if(type == 1){
			status = 1;
		}else{
			status = 0;
		}
		return status;
	}

	private String getStrFromRes(int id){
		return mContext.getResources().getString(id);
	}
	
	private int getColorFromRes(int id){
		return mContext.getResources().getColor(id);
	}
	

	/**
	 * Assumes the launching intent carries an extras bundle.
	 */
	private String getExtraString(String tag){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		return bundle.getString(tag);
	}
	
	private int getExtraInt(String key){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		return bundle.getInt(key);
	}
	
	/**
	 * Packs the current phone, email and type under the keys the child screens read back with
	 * getExtraString and getExtraInt.
	 */
	private Bundle putExtras(){
		Bundle bundle = new Bundle();
		bundle.putString("phone", phone);
		bundle.putString("email", email);
		bundle.putInt("type", type);
		return bundle;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.login_pwd_rela:
				startActivity(UserCenterLoginPwdActivity.class);
				break;
			case R.id.email_rela:
				// Verified (1) or absent (-1) email opens UserEmailSafeguardActivity; unverified
				// (0) opens UserEmailSafeguardAgainActivity.
				if(emailStatus == 1 || emailStatus == -1){
					startActivity(UserEmailSafeguardActivity.class);
				}else{
					startActivity(UserEmailSafeguardAgainActivity.class);
				}
				break;
			case R.id.phone_rela:
				startActivity(UserPhoneSafeguardActivity.class);
				break;
		}
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Class c){
		Intent intent = new Intent();
		intent.setClass(mContext, c);
		intent.putExtras(putExtras());
		startActivity(intent);
	}
	
	private String formatEmail(String email){
		String[] strs = email.split("@");
		char[] leftStr = strs[0].toCharArray();
		String left = String.valueOf(leftStr[0]);
		for(int i = 0 ; i < leftStr.length -2 ; i++){
			left += "*";
		}
		left += leftStr[leftStr.length -1];
		return left +"@"+strs[1];
	}
	
}
