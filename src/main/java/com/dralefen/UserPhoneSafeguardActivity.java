/*
 * Lets the user bind or change the account's phone number. The launching intent supplies the
 * current phone, email and type. An empty current phone hides the login-password row, and only the
 * new number is checked. Otherwise the password and the new number are both required. Either case
 * sends a JSON body with act 132 through urlRequest. The request callbacks show and hide the
 * loading view. On success the screen broadcasts an update, writes the new number into
 * Constants.userCenterInfoVo and goes back.
 */
package com.dralefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dralefen.utils.Constants;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.ResponseResultVO;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPhoneSafeguardActivity extends UserSafeguardCommonActivity implements View.OnClickListener{

	/**
	 * Phone from the launching intent. Empty means no number is bound yet, and that decides both
	 * the password row's visibility and whether a password is sent.
	 */
	private String phone;
	private String email;
	private int type;
	private Context mContext;
	
	private LinearLayout mLoginPwdLinear;
	private EditText mLoginPwd;
	private EditText mPhone;
	private Button mSave;
	private View mLoadingView ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_phone_safe_guard);
		mContext = this;
		initView();
		
	}
	
	private void initView(){
		mLoadingView = findViewById(R.id.user_center_loading);
		// Hidden until urlRequestStart shows it for a running request.
		mLoadingView.setVisibility(View.GONE);
		mLoginPwdLinear = (LinearLayout) findViewById(R.id.login_pwd_linear);
		mSave = (Button) findViewById(R.id.save);
		mSave.setOnClickListener(this);
		mLoginPwd = (EditText) findViewById(R.id.user_login_pwd);
		mPhone = (EditText) findViewById(R.id.user_phone);
		
		phone = getExtraString("phone");
		email = getExtraString("email");
		type = getExtraInt("type");
		// With phone "" the password row is gone, so the user enters only a number; with a bound
		// number the row stays so the password can be checked.
		if(TextUtils.isEmpty(phone)){
			mLoginPwdLinear.setVisibility(View.GONE);
		}else{
			mLoginPwdLinear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.save:
				JSONObject obj = new JSONObject();
				// This branch must match the visibility choice in initView: when the row is
				// hidden, no password is validated or put into the body.
				if(TextUtils.isEmpty(phone)){
					if(validatePhone(mPhone)){
						try {
							obj.put("act", 132);
							obj.put("phone", mPhone.getText().toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						// The validate helpers have already shown their message, so returning just
						// sends nothing.
						return;
					}
				}else{
					// Because && short-circuits, a bad password shows only the password message
					// and the phone is not checked yet.
					if(validatePwd(mLoginPwd)  && validatePhone(mPhone)){
						try {
							obj.put("act", 132);
							obj.put("password", mLoginPwd.getText().toString());
							obj.put("phone", mPhone.getText().toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						return;
					}
				}
				// urlRequestEnd compares against this same URL constant to recognise the reply.
				urlRequest(Constants.URL_USER_UPDATE_PWD, obj.toString());
				break;
			default:
				break;
		}
	}
	
	@Override
	public void urlRequestStart(Object result) {
		super.urlRequestStart(result);
		mLoadingView.setVisibility(View.VISIBLE);
		
	}
	@Override
	public void urlRequestException(Object result) {
		super.urlRequestException(result);
		mLoadingView.setVisibility(View.GONE);
	}
	@Override
	public void urlRequestEnd(CallBackResult result) {
		if (result != null) {
			// Relies on the base request code storing a ResponseResultVO in result.obj.
			ResponseResultVO resultVo = (ResponseResultVO) result.obj;
			if (resultVo.isSuccess) {
				// Only this URL changes shared state, but doBackAction below runs for any
				// successful reply.
				if(result.url.equals(Constants.URL_USER_UPDATE_PWD)){
					// showToast prefers the server's msg and falls back to the local success
					// string when msg is empty.
					showToast(resultVo.msg, getString(R.string.user_info_update_success));
					//发通知，用户信息已更新
					Intent intent = new Intent();
					intent.setAction("com.dralefen.user_update_info");
					// The shared account object is updated right after this, so
					// UserPwdSafeguardActivity.onResume shows the new number once this screen
					// closes.
					sendBroadcast(intent);
					//修改本地UserCenterInfoVO中的手机字段
					Constants.userCenterInfoVo.account.phone = mPhone.getText().toString();
				}
				doBackAction();
			} else {
				showToast(resultVo.msg, "保存失败");
			}
		}
		// Runs for null results too, so the loading view never stays up after a reply.
		mLoadingView.setVisibility(View.GONE);
	}
	
}
