/*
 * Binds an email to the account or replaces the existing one, using extras read through
 * UserSafeguardCommonActivity helpers. Whether the email extra is empty picks the mode. Bind mode
 * asks only for the new address, while change mode also asks for the login password and the old
 * address. A click validates the fields and posts act 131 to the password-update endpoint. On
 * success, urlRequestEnd updates the cached account's type and email, broadcasts an update and
 * goes back.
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
import android.widget.TextView;

import com.dralefen.utils.Constants;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.ResponseResultVO;
import com.dralefen.vo.user.UserPwdResetVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心-账户安全-邮箱
 */
public class UserEmailSafeguardActivity extends UserSafeguardCommonActivity
		implements View.OnClickListener {
	private static final String TAG = UserEmailSafeguardActivity.class
			.getSimpleName();

	private Context mContext;

	private EditText mLoginPwd, mEmail, mEmailOld;
	private TextView mPwdTxt, mEmailTxt, mEmailTip;
	private LinearLayout mLoginPwdLinear, mOldEmailLinear;
	private Button mApplyVal;

	private int type;
	private String email, phone;
	private View mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_email_safe_guard);
		mContext = this;

		initView();
	}

	/**
	 * By default the layout is in bind mode, and the email extra decides whether the change-mode
	 * rows and texts are applied.
	 */
	private void initView() {
		mLoadingView = findViewById(R.id.user_center_loading);
		mLoadingView.setVisibility(View.GONE);
		mApplyVal = (Button) findViewById(R.id.apply_validate);
		mApplyVal.setOnClickListener(this);

		mLoginPwd = (EditText) findViewById(R.id.user_login_pwd);
		mEmail = (EditText) findViewById(R.id.user_email);
		mEmailOld = (EditText) findViewById(R.id.user_email_old);
		mEmailTip = (TextView) findViewById(R.id.email_tip);
		mLoginPwdLinear = (LinearLayout) findViewById(R.id.login_pwd_linear);

		phone = getExtraString("phone");
		email = getExtraString("email");
		type = getExtraInt("type");

		mOldEmailLinear = (LinearLayout) findViewById(R.id.old_emial_linear);
		mEmailTxt = (TextView) findViewById(R.id.email_txt);
		mPwdTxt = (TextView) findViewById(R.id.user_pwd_txt);
		// When the email is null or empty, the password row is hidden and the old-email row keeps
		// its layout visibility. In that mode only the new-email field feeds the request.
		if (TextUtils.isEmpty(email)) {
			mLoginPwdLinear.setVisibility(View.GONE);
			mEmailTip
					.setText(getResources().getString(R.string.setting_email_tip));
		} else {
			mLoginPwdLinear.setVisibility(View.VISIBLE);
			mOldEmailLinear.setVisibility(View.VISIBLE);
			mEmail.setHint(R.string.user_pwd_security_edit_email_hint_new);
			mPwdTxt.setText( "　"+getResources().getString(R.string.user_pwd_login));
			mEmailTxt.setText(getResources().getString(
					R.string.user_pwd_security_email_address_new));
			mEmailTip.setText(getResources().getString(R.string.modify_email_tip));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_validate: {
			JSONObject json = new JSONObject();
			// In change mode the three validations short-circuit: if the password fails, neither
			// email is checked. Any failure breaks out before the loading view appears and before
			// a request is sent.
			if (TextUtils.isEmpty(email)) {
				if (validateEmail(mEmail)) {
					try {
						json.put("act", 131);
						json.put("email", mEmail.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}

			} else {
				if (validatePwd(mLoginPwd) && validateEmail(mEmailOld)
						&& validateEmail(mEmail)) {
					try {
						json.put("act", 131);
						json.put("password", mLoginPwd.getText().toString());
						json.put("email", mEmail.getText().toString());
						json.put("oldEmail", mEmailOld.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}

			}

			// The overlay is shown only for a request that is actually sent. urlRequestEnd or
			// urlRequestException hides it.
			mLoadingView.setVisibility(View.VISIBLE);
			urlRequest(Constants.URL_USER_UPDATE_PWD, json.toString());
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void urlRequestStart(Object result) {
		super.urlRequestStart(result);
	}

	@Override
	public void urlRequestEnd(CallBackResult result) {
		mLoadingView.setVisibility(View.GONE);
		if (result != null) {
			ResponseResultVO resultVo = (ResponseResultVO) result.obj;
			UserPwdResetVo pwdVo = (UserPwdResetVo) resultVo.obj;
			if (resultVo.isSuccess) {
				// A code of "1" sets the cached type to 1 and "0" sets it to 0. A null code or any
				// other value leaves the type unchanged.
				if (pwdVo.code != null) {
					if ("1".equals(pwdVo.code)) {
						Constants.userCenterInfoVo.account.type = 1;
					} else if ("0".equals(pwdVo.code)) {
						Constants.userCenterInfoVo.account.type = 0;
					}
				}
				showToast(resultVo.msg,
						getString(R.string.user_email_apply_validate));
				// The broadcast goes out before the cached email is replaced on the next
				// statement.
				Intent intent = new Intent();
				intent.setAction("com.dralefen.user_update_info");
				sendBroadcast(intent);
				// The cached email is taken from the field text at reply time rather than at send
				// time.
				Constants.userCenterInfoVo.account.email = mEmail.getText()
						.toString();
				doBackAction();
			} else {
				// On failure the screen stays open with the typed values so the user can retry.
				showToast(resultVo.msg, "申请验证失败");
			}
		}

	}

	@Override
	public void urlRequestException(Object result) {
		super.urlRequestException(result);
		// Only the overlay is cleared here, and the inputs are kept.
		mLoadingView.setVisibility(View.GONE);
	}

}
