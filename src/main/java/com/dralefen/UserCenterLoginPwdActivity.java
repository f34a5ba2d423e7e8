/*
 * Lets the user either set a first login password or change an existing one, then mirrors a
 * successful change into local storage. The form shown depends on accountState, which is taken
 * from the cached Constants.userCenterInfoVo when it exists and from the intent extras otherwise.
 * A save click validates the fields, builds a JSON body with act 11 and passes it through
 * updatePwd to urlRequest. The reply arrives in urlRequestEnd or urlRequestException, which read
 * the isLoginPwd and pwdState flags set by the click to decide what to update. On success the code
 * updates the cached account and stores LKEY in shared preferences, then inserts the password into
 * a content provider and saves user info to the SD card before broadcasting and going back.
 */
package com.dralefen;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dralefen.utils.Constants;
import com.dralefen.utils.Mlog;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.ResponseResultVO;
import com.dralefen.vo.user.UserPwdResetVo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterLoginPwdActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "UserPwdActivity";

	/**
	 * Both save buttons set this to true, and urlRequestEnd writes the password to the content
	 * provider only when it is true.
	 */
	private boolean isLoginPwd = false;

	private LinearLayout mUserPwdLoginFristLayout, mUserPwdLoginLastLayout,
			mUserPwdSaveingLayout;
	private EditText mFristLoginPwdEdit, mFristLoginConfrimEdit,
			mLastLoginOriPwdEdit, mLastLoginPwdEdit, mLastLoginPwdConfrimEdit;
	private Button mFristLoginSaveBtn, mLastLoginSaveBtn, mLastDealSaveBtn;
	private Bundle bundle;

	private int priorityId;
	private String url;
	private int accountState;
	/**
	 * Static, so every instance shares it. The first-time save sets it to 0, and the
	 * change-password save does not touch it, so it keeps its last value. In urlRequestEnd, 0
	 * marks the cached accountState as 1, and 1 sets priorityId and Constants.dealPwdFlag.
	 */
	public static int pwdState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_pwd);
		// The extras are read only when no cached user info exists. When the cache is present, its
		// account values take precedence over anything passed in the intent.
		bundle = getIntent().getExtras();
		if (Constants.userCenterInfoVo == null) {
			priorityId = bundle.getInt("priorityId");
			accountState = bundle.getInt("accountState");
		} else {
			priorityId = Constants.userCenterInfoVo.account.priorityId;
			accountState = Constants.userCenterInfoVo.account.accountState;
		}
		// Both forms post to this single endpoint, and only the body differs between them.
		url = Constants.URL_USER_UPDATE_PWD;
		mUserPwdLoginFristLayout = (LinearLayout) findViewById(R.id.user_pwd_layout_login_frist);
		mUserPwdLoginLastLayout = (LinearLayout) findViewById(R.id.user_pwd_layout_login_last);
		mUserPwdSaveingLayout = (LinearLayout) findViewById(R.id.user_pwd_saveing);
		mFristLoginPwdEdit = (EditText) findViewById(R.id.user_pwd_frist_edit_login_pwd);
		mFristLoginConfrimEdit = (EditText) findViewById(R.id.user_pwd_frist_edit_login_confirm_pwd);
		mLastLoginOriPwdEdit = (EditText) findViewById(R.id.user_pwd_last_edit_login_ori_pwd);
		mLastLoginPwdEdit = (EditText) findViewById(R.id.user_pwd_last_edit_login_pwd);
		mLastLoginPwdConfrimEdit = (EditText) findViewById(R.id.user_pwd_last_edit_login_confirm_pwd);
		mFristLoginSaveBtn = (Button) findViewById(R.id.user_pwd_frist_btn_login_save);
		mLastLoginSaveBtn = (Button) findViewById(R.id.user_pwd_last_btn_login_save);

		// 密码未设置，显示初次设置密码界面
		if (accountState == 0) {
			mUserPwdLoginFristLayout.setVisibility(View.VISIBLE);
			mUserPwdLoginLastLayout.setVisibility(View.GONE);
		} else if (priorityId == 0 && accountState == 0) {
			mUserPwdLoginFristLayout.setVisibility(View.GONE);
			mUserPwdLoginLastLayout.setVisibility(View.VISIBLE);
		} else {
			mUserPwdLoginFristLayout.setVisibility(View.GONE);
			mUserPwdLoginLastLayout.setVisibility(View.VISIBLE);
		}

		mFristLoginSaveBtn.setOnClickListener(this);
		mLastLoginSaveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The checks run in order, and the first one to fail shows its message and breaks out of
		// the switch. A request is therefore sent only when every check passes. Length is the only
		// format check, with 6 to 12 characters inclusive: "abc12" (5 characters) is rejected and
		// a 12-character entry passes.
		switch (v.getId()) {
		case R.id.user_pwd_frist_btn_login_save: {// 初次设置登陆密码
			isLoginPwd = true;
			pwdState = 0;
			String newPassword = mFristLoginPwdEdit.getText().toString();
			String loginPwdConfrim = mFristLoginConfrimEdit.getText()
					.toString();
			// 合法性校验
			if (newPassword.equals("") || newPassword == null) {
				showMsg("登陆密码不能为空");
				mFristLoginPwdEdit.requestFocus();
				break;
			} else if (newPassword.length() < 6 || newPassword.length() > 12) {
				showMsg("登陆密码格式不正确，请输入6-12个字母数字组合");
				mFristLoginPwdEdit.requestFocus();
				break;
			} else if (loginPwdConfrim.equals("") || loginPwdConfrim == null) {
				showMsg("确认密码不能为空");
				mFristLoginConfrimEdit.requestFocus();
				break;
			} else if (!loginPwdConfrim.equals(newPassword)) {
				Toast.makeText(this,
						this.getString(R.string.user_pwd_confrim_false),
						Toast.LENGTH_SHORT).show();
				mFristLoginConfrimEdit.requestFocus();
				break;
			}
			// No original password is sent here because the account has none yet.
			JSONObject obj = new JSONObject();
			try {
				obj.put("act", 11);
				obj.put("newPassword", newPassword);
				updatePwd(obj);
				// The overlay appears only after the request has been issued. It is hidden again
				// by urlRequestEnd or by urlRequestException.
				mUserPwdSaveingLayout.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

		case R.id.user_pwd_last_btn_login_save: {// 已经设置过的
			isLoginPwd = true;
			String password = mLastLoginOriPwdEdit.getText().toString();
			String lastLoginNewPassword = mLastLoginPwdEdit.getText()
					.toString();
			String confrimPwd = mLastLoginPwdConfrimEdit.getText().toString();
			// 合法性校验
			if (password.equals("")) {
				showMsg("原始密码不能为空");
				mLastLoginOriPwdEdit.requestFocus();
				break;
			} else if (password.length() < 6 || password.length() > 12) {
				showMsg("原始密码格式不正确，请输入6-12个字母数字组合");
				break;
			} else if (lastLoginNewPassword.equals("")) {
				showMsg("登陆密码不能为空");
				mLastLoginPwdEdit.requestFocus();
				;
				break;
			} else if (lastLoginNewPassword.length() < 6
					|| lastLoginNewPassword.length() > 12) {
				showMsg("登陆密码格式不正确，请输入6-12个字母数字组合");
				break;
			} else if (confrimPwd.equals("")) {
				showMsg("确认密码不能为空");
				mLastLoginPwdConfrimEdit.requestFocus();
				break;
			} else if (!confrimPwd.equals(lastLoginNewPassword)) {
				Toast.makeText(this,
						this.getString(R.string.user_pwd_confrim_false),
						Toast.LENGTH_SHORT).show();
				mLastLoginPwdConfrimEdit.requestFocus();
				break;
			}
			// This uses the same act code as the first-time body and differs only by also carrying
			// the original password.
			try {
				JSONObject obj = new JSONObject();
				obj.put("act", 11);
				obj.put("password", password);
				obj.put("newPassword", lastLoginNewPassword);
				updatePwd(obj);
				mUserPwdSaveingLayout.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Serializes the body to a string and sends it to the fixed update URL. The overridden
	 * callbacks below handle the outcome.
	 */
	public void updatePwd(JSONObject params) {
		Mlog.d(TAG, "pwd update request");
		urlRequest(url, params.toString());
	}

	@Override
	public void urlRequestStart(Object result) {
		super.urlRequestStart(result);

	}

	@Override
	public void urlRequestEnd(CallBackResult result) {
		// The overlay is hidden before anything else, so it clears on success, on failure and on a
		// null result. A null result does nothing beyond this.
		mUserPwdSaveingLayout.setVisibility(View.GONE);
		// 设置返回信息

		if (result != null) {
			// The result is cast to a ResponseResultVO whose obj is a UserPwdResetVo. The cast
			// happens before isSuccess is checked.
			ResponseResultVO resultVo = (ResponseResultVO) result.obj;

			UserPwdResetVo pwdVo = (UserPwdResetVo) resultVo.obj;
			if (resultVo.isSuccess) {
				// The cached account is updated only when it exists. Setting accountState to 1
				// makes a later visit open the change-password form.
				if (Constants.userCenterInfoVo != null
						&& Constants.userCenterInfoVo.account != null) {
					if (pwdState == 0) {
						Constants.userCenterInfoVo.account.accountState = 1;
					}
					if (pwdState == 1) {
						Constants.userCenterInfoVo.account.priorityId = 1;
						Constants.dealPwdFlag = true;
					}
				}
				Toast.makeText(
						UserCenterLoginPwdActivity.this,
						UserCenterLoginPwdActivity.this
								.getString(R.string.user_info_update_success),
						Toast.LENGTH_SHORT).show();
				// The stored LKEY is replaced only by a non-empty value, so a null or empty one
				// keeps the previous key.
				if (resultVo.LKEY != null && !resultVo.LKEY.equals("")) {
					SharedPreferencesUtils.setValueByKey(
							UserCenterLoginPwdActivity.this, "LKEY",
							resultVo.LKEY);
				}
				// 登陆密码修改后同步写入用户信息
				if (isLoginPwd) {
					Uri uri = Uri.parse("content://com.zhuogameprovider/user/act");
					ContentValues values = new ContentValues();
					// The code column is added only when the reply carries a non-empty code.
					if (pwdVo.code != null && !pwdVo.code.equals("")) {
						values.put("code",
								pwdVo.code);
					}
					// If the change form's new-password field has text, it overrides the
					// first-time field. In the first-time flow that field is empty, so the
					// first-time password is the one written.
					String pwd = "";
					if (mFristLoginPwdEdit.getText() != null
							&& !mFristLoginPwdEdit.getText().equals("")) {
						pwd = mFristLoginPwdEdit.getText().toString();
					}
					if (mLastLoginPwdEdit.getText() != null
							&& mLastLoginPwdEdit.getText().length() > 0) {
						pwd = mLastLoginPwdEdit.getText().toString();
					}
					values.put("password", pwd);
					values.put("state", "1");
					values.put("savepassword", 1);
					getContentResolver().insert(uri, values);
					// The user info is saved to the SD card only after the provider insert.
					ManagerCenter.getInstance(
							UserCenterLoginPwdActivity.this).saveUserinfoToSDCard(
							UserCenterLoginPwdActivity.this);
				}

				// The broadcast is sent before this screen closes so that other screens can
				// refresh.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.userBroad");
				sendBroadcast(intent);

				doBackAction();
			} else {
				// On a server-side failure the server's message is shown and the form stays filled
				// so the user can retry.
				Toast.makeText(UserCenterLoginPwdActivity.this, resultVo.msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void urlRequestException(Object result) {
		super.urlRequestException(result);
		// On a network error the overlay is hidden and a generic error toast is shown. The fields
		// are left as they were.
		mUserPwdSaveingLayout.setVisibility(View.GONE);
		Toast.makeText(UserCenterLoginPwdActivity.this,
				this.getString(R.string.user_net_error), Toast.LENGTH_SHORT)
				.show();

	}

}
