/*
 * Requests or re-requests email verification for the account. When an email extra is present,
 * onCreate immediately asks the verification-status endpoint whether that address is verified, and
 * a code of "1" marks the account type 1 and closes the screen. The two buttons either send a new
 * address with the login password to the update endpoint, or resend verification for the current
 * address to the verification endpoint. urlRequestEnd tells these replies apart by result.url.
 * resultEmail records which address each request carried, so the cache can be updated.
 */
package com.dralefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralefen.utils.Constants;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.ResponseResultVO;
import com.dralefen.vo.user.UserPwdResetVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心-账户安全-申请验证邮箱
 */
public class UserEmailSafeguardAgainActivity extends
		UserSafeguardCommonActivity implements View.OnClickListener {
	private static final String TAG = UserEmailSafeguardAgainActivity.class
			.getSimpleName();

	private Context mContext;

	private EditText mLoginPwd, mEmail;
	private TextView mEmailAgain;
	private Button mApplyVal, mApplyValAgain;

	private int type;
	/**
	 * Holds the address sent by the most recent request. After a successful reply from the update
	 * endpoint it is copied into the cached account.
	 */
	private String email, phone, resultEmail;
	private View mLoadingView;
	private boolean isFirstCome = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.user_email_safe_guard_again);

		initView();

		// The automatic status check runs only when an email extra was passed. Without one the
		// screen simply waits for a click.
		if (email != null && !email.equals("")) {
			JSONObject json = new JSONObject();
			try {
				json.put("act", 131);
				json.put("email", email);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			resultEmail = email;
			mLoadingView.setVisibility(View.VISIBLE);
			urlRequest(Constants.URL_USER_IS_VALIDATE_MAIL, json.toString());
		}
	}

	private void initView() {
		mLoadingView = findViewById(R.id.user_center_loading);
		mLoadingView.setVisibility(View.GONE);
		mEmail = (EditText) findViewById(R.id.user_email);
		mEmailAgain = (TextView) findViewById(R.id.user_email_again);
		mApplyVal = (Button) findViewById(R.id.apply_validate);
		mApplyValAgain = (Button) findViewById(R.id.apply_validate_again);
		mLoginPwd = (EditText) findViewById(R.id.user_login_pwd);
		mApplyValAgain.setOnClickListener(this);
		mApplyVal.setOnClickListener(this);

		phone = getExtraString("phone");
		email = getExtraString("email");
		type = getExtraInt("type");

		mEmailAgain.setText(formatEmail(email));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_validate: {
			JSONObject json = new JSONObject();
			// Because of short-circuiting, the email is not validated when the password check
			// fails, and no request is sent unless both pass.
			if (validatePwd(mLoginPwd) && validateEmail(mEmail)) {
				try {
					json.put("act", 131);
					json.put("password", mLoginPwd.getText().toString());
					json.put("email", mEmail.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The address is captured when the request is sent, so editing the field
				// afterwards does not change what is cached on success.
				resultEmail = mEmail.getText().toString();
				mLoadingView.setVisibility(View.VISIBLE);
				urlRequest(Constants.URL_USER_UPDATE_PWD, json.toString());
			}

			break;
		}
		// A resend needs no password and always uses the address from the extras, not the field.
		case R.id.apply_validate_again: {
			JSONObject json = new JSONObject();
			try {
				json.put("act", 131);
				json.put("email", email);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			resultEmail = email;
			mLoadingView.setVisibility(View.VISIBLE);
			urlRequest(Constants.URL_USER_VALIDATE_MAIL, json.toString());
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
		// Replies are routed by URL, and the status check reads raw jsonContent instead of obj.
		// Because "code" goes through toString, a numeric 1 and the string "1" both match:
		// {"code":1} gives "1". A missing code throws a JSONException, which is caught, and the
		// screen stays open.
		if (Constants.URL_USER_IS_VALIDATE_MAIL.equals(result.url)) {
			ResponseResultVO resultVo = (ResponseResultVO) result.obj;
			try {
				JSONObject resultObject = new JSONObject(resultVo.jsonContent);
				String code = resultObject.get("code").toString();
				// Any code other than "1" leaves the screen open with no message.
				if (code.equals("1")) {
					Constants.userCenterInfoVo.account.type = 1;
					showToast("",
							getString(R.string.user_email_apply_success));
					doBackAction();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			isFirstCome = false;
		} else {
			if (result != null) {
				ResponseResultVO resultVo = (ResponseResultVO) result.obj;
				UserPwdResetVo pwdVo = (UserPwdResetVo) resultVo.obj;
				if (resultVo.isSuccess) {
					if (pwdVo.code != null) {
						if ("1".equals(pwdVo.code)) {
							Constants.userCenterInfoVo.account.type = 1;
						} else if ("0".equals(pwdVo.code)) {
							Constants.userCenterInfoVo.account.type = 0;
						}
					}
					showToast(resultVo.msg,
							getString(R.string.user_email_apply_validate));
					// Only replies from the update endpoint broadcast and change the cached email.
					// A successful resend just shows its toast and goes back.
					if (result.url.equals(Constants.URL_USER_UPDATE_PWD)) {
						Intent intent = new Intent();
						intent.setAction("com.dralefen.user_update_info");
						sendBroadcast(intent);
						Constants.userCenterInfoVo.account.email = resultEmail;
					}
					doBackAction();
				} else {
					showToast(resultVo.msg, "申请验证失败");
				}
			}
		}

	}

	private Bundle putExtras() {
		Bundle bundle = new Bundle();
		bundle.putString("phone", phone);
		bundle.putString("email", email);
		bundle.putInt("type", type);
		return bundle;
	}

	@Override
	public void urlRequestException(Object result) {
		super.urlRequestException(result);
		// The overlay is cleared, and any further error handling belongs to the superclass call
		// above.
		mLoadingView.setVisibility(View.GONE);
	}
}
