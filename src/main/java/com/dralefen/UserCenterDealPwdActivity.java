/*
 * Sets or changes the account's trade password. onCreate reads accountState and priorityId from
 * the shared account to choose between the first-time form and the change form. Each save button
 * validates its form, sets pwdState and posts JSON through updatePwd. urlRequestEnd hides the
 * saving overlay; on success it updates the shared account flags, stores a returned LKEY,
 * broadcasts the change and goes back. urlRequestException hides the overlay and shows a network
 * error.
 */
package com.dralefen;

import android.content.Intent;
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

public class UserCenterDealPwdActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "UserPwdActivity";
	private EditText mFristDealPwdEdit, mFristDealConfrimEdit, mLastDealOriEdit,
			mLastDealPwdEdit, mLastDealPwdConfrimEdit;
	private Button mFristDealSaveBtn, mLastDealSaveBtn;
	private LinearLayout mUserPwdSaveingLayout, mUserPwdDealFristLayout,
			mUserPwdDealLastLayout;
	private boolean isLoginPwd = false;

	/** 参数 **/
	private int priorityId;
	private int accountState;
	private String url;
	/**
	 * Static, so it is shared by all instances and keeps its value across screens. urlRequestEnd
	 * reads it to decide which cached flag to update. Both save branches below set it to 1.
	 */
	public static int pwdState = 0;// 0表示登陆密码设置，1表示交易密码设置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_deal_pwd);
		priorityId = Constants.userCenterInfoVo.account.priorityId;
		accountState = Constants.userCenterInfoVo.account.accountState;
		url = Constants.URL_USER_UPDATE_PWD;
		initView();
	}

	/** 初始化组件 **/
	private void initView() {
		mUserPwdDealFristLayout = (LinearLayout) findViewById(R.id.user_pwd_layout_deal_frist);
		mUserPwdDealLastLayout = (LinearLayout) findViewById(R.id.user_pwd_layout_deal_last);
		mUserPwdSaveingLayout = (LinearLayout) findViewById(R.id.user_pwd_saveing);

		// 首次设置交易密码
		mFristDealPwdEdit = (EditText) findViewById(R.id.user_pwd_frist_edit_deal_pwd);
		mFristDealConfrimEdit = (EditText) findViewById(R.id.user_pwd_frist_edit_deal_confirm_pwd);

		// 修改交易密码
		mLastDealOriEdit = (EditText) findViewById(R.id.user_pwd_last_edit_deal_ori_pwd);
		mLastDealPwdEdit = (EditText) findViewById(R.id.user_pwd_last_edit_deal_pwd);
		mLastDealPwdConfrimEdit = (EditText) findViewById(R.id.user_pwd_last_edit_deal_confirm_pwd);

		mFristDealSaveBtn = (Button) findViewById(R.id.user_pwd_frist_btn_deal_save);
		mLastDealSaveBtn = (Button) findViewById(R.id.user_pwd_last_btn_deal_save);

		// 当前密码状态判断
		if (accountState != 0 && priorityId == 0) {// 表示用户没有设置交易密码
			mUserPwdDealFristLayout.setVisibility(View.VISIBLE);
			mUserPwdDealLastLayout.setVisibility(View.GONE);
		} else if (accountState != 0 && priorityId != 0) {
			mUserPwdDealLastLayout.setVisibility(View.VISIBLE);
			mUserPwdDealFristLayout.setVisibility(View.GONE);
		}

		mFristDealSaveBtn.setOnClickListener(this);
		mLastDealSaveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_pwd_frist_btn_deal_save:// 首次设置交易密码保存按钮事件
			isLoginPwd = false;
			pwdState = 1;
			String dealPassword = mFristDealPwdEdit.getText().toString();
			String dealConfrimPwd = mFristDealConfrimEdit.getText().toString();
			// Checks stop at the first failure. For example, "12345" (5 characters) fails the
			// length check before the confirmation is looked at; valid lengths are 6 to 12
			// characters inclusive. Only length is checked, not the letter-digit mix that the
			// message names.
			if (dealPassword.equals("") || dealPassword == null) {
				showMsg("交易密码不能为空");
				mFristDealPwdEdit.requestFocus();
			} else if (dealPassword.length() < 6 || dealPassword.length() > 12) {
				showMsg("交易密码格式不正确，请输入6-12个字母数字组合");
				mFristDealPwdEdit.requestFocus();
			} else if (dealConfrimPwd.equals("") || dealConfrimPwd == null) {
				showMsg("确认密码不能为空");
				mFristDealConfrimEdit.requestFocus();
			} else if (!dealPassword.equals(dealConfrimPwd)) {
				Toast.makeText(this,
						getString(R.string.user_pwd_confrim_deal_false),
						Toast.LENGTH_SHORT).show();
				mFristDealConfrimEdit.requestFocus();
			} else {
				try {
					JSONObject obj = new JSONObject();
					// Both forms send act 12. The first-time request carries only the new
					// password.
					obj.put("act", 12);
					obj.put("newDealPassword", dealPassword);
					updatePwd(obj);
					// The overlay is shown after the request is issued. urlRequestEnd or
					// urlRequestException hides it again.
					mUserPwdSaveingLayout.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;

		case R.id.user_pwd_last_btn_deal_save:// 修改交易密码保存按钮事件
			isLoginPwd = false;
			pwdState = 1;
			String oldDealPassword = mLastDealOriEdit.getText().toString();
			String newDealPassword = mLastDealPwdEdit.getText().toString();
			String lastConfrimPwd = mLastDealPwdConfrimEdit.getText()
					.toString();
			// Checks run in the same order as the first form: the old password must be non-empty
			// and 6 to 12 characters, then the new password, then the confirmation must be
			// non-empty and match. The two length failures show a message but do not move the
			// focus.
			if (oldDealPassword.equals("")) {
				showMsg("原始密码不能为空");
				mLastDealOriEdit.requestFocus();
			} else if (oldDealPassword.length() < 6
					|| oldDealPassword.length() > 12) {
				showMsg("原始密码格式不正确，请输入6-12个字母数字组合");
			} else if (newDealPassword.equals("")) {
				showMsg("交易密码不能为空");
				mLastDealPwdEdit.requestFocus();
			} else if (newDealPassword.length() < 6
					|| newDealPassword.length() > 12) {
				showMsg("交易密码格式不正确，请输入6-12个字母数字组合");
			} else if (lastConfrimPwd.equals("")) {
				showMsg("确认密码不能为空");
				mLastDealPwdConfrimEdit.requestFocus();
			} else if (!newDealPassword.equals(lastConfrimPwd)) {
				Toast.makeText(this,
						getString(R.string.user_pwd_confrim_false),
						Toast.LENGTH_SHORT).show();
				mLastDealPwdConfrimEdit.requestFocus();
			} else {
				try {
					JSONObject obj = new JSONObject();
					obj.put("act", 12);
					// The change request also sends the current password, under dealPassword.
					obj.put("dealPassword", oldDealPassword);
					obj.put("newDealPassword", newDealPassword);
					updatePwd(obj);
					mUserPwdSaveingLayout.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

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
		// Hidden before the result is checked, so the overlay clears even when result is null.
		mUserPwdSaveingLayout.setVisibility(View.GONE);
		if (result != null) {
			ResponseResultVO resultVo = (ResponseResultVO) (result.obj);
			UserPwdResetVo obj = (UserPwdResetVo) resultVo.obj;
			if (resultVo.isSuccess) {
				// Updates the shared account so other screens see the new state. Setting
				// priorityId to 1 makes the next visit to this screen show the change form.
				if (Constants.userCenterInfoVo != null
						&& Constants.userCenterInfoVo.account != null) {
					if (pwdState == 0) {// 登陆密码设置成功了
						Constants.userCenterInfoVo.account.accountState = 1;
					}
					if (pwdState == 1) {// 交易密码设置成功了
						Constants.userCenterInfoVo.account.priorityId = 1;
						Constants.dealPwdFlag = true;
					}
				}
				Toast.makeText(this,
						getString(R.string.user_info_update_success),
						Toast.LENGTH_SHORT).show();

				// LKEY is stored only when the response carries a non-empty value; otherwise the
				// stored value is left as it was.
				if (resultVo.LKEY != null && !resultVo.LKEY.equals("")) {
					SharedPreferencesUtils.setValueByKey(this, "LKEY",
							resultVo.LKEY);
				}

				// 广播通知用户信息已更新
				Intent intent = new Intent();
				intent.setAction("android.intent.action.userBroad");
				sendBroadcast(intent);
				// Leaves the screen only on success. On failure, the user stays with the entered
				// values still in place.
				doBackAction();
			} else {
				Toast.makeText(this, resultVo.msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void urlRequestException(Object result) {
		super.urlRequestException(result);
		// The overlay is hidden after the base handling runs, and a generic network-error toast
		// follows.
		mUserPwdSaveingLayout.setVisibility(View.GONE);
		Toast.makeText(this, getString(R.string.user_net_error),
				Toast.LENGTH_SHORT).show();
	}
}
