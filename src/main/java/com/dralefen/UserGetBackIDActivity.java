/*
 * Sends a request to recover an account ID for an email address and reports the outcome. A click
 * on the email button passes the field text to sendMessage, which posts it as JSON through
 * BaseActivity.urlRequest. urlRequestStart, urlRequestEnd and urlRequestException then show and
 * hide the loading panel and display the server response.
 */
package com.dralefen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dralefen.utils.Constants;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.ResponseResultVO;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGetBackIDActivity extends BaseActivity implements View.OnClickListener {

	private static final int USER_GET_PWD_EMAIL = 1;
	
	
	private Button mUserFindPwdCallBtn;
	private Button mUserGetBackEmailBtn;
	
	private EditText mUserEmailEdit;
	private LinearLayout mLoading;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_getback_id);

		mUserEmailEdit = (EditText) findViewById(R.id.user_getback_id_phone_edit);
		mUserGetBackEmailBtn = (Button) findViewById(R.id.user_get_back_pwd_email_btn);
		mLoading = (LinearLayout) findViewById(R.id.user_find_pwd_loading);
		
		// this button is never looked up, so it may still be null here
		if (mUserFindPwdCallBtn != null) {
			mUserFindPwdCallBtn.setOnClickListener(this);
		}

		mUserGetBackEmailBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_get_back_pwd_email_btn:
			// No empty check is made here, so an empty string is posted as the email.
			sendMessage(mUserEmailEdit.getText().toString(), USER_GET_PWD_EMAIL);
			break;
		}
	}

	
	public String getLkey() {
		String lkey = SharedPreferencesUtils.getValueByKey(this, "LKEY");
		return "?LKEY=" + lkey + "&CH=" + Constants.CH;
	}

	public void sendMessage(String msg, int type) {
		try {
			// Only USER_GET_PWD_EMAIL builds a request; for any other type params stays empty and
			// nothing is sent.
			String url = Constants.URL_PAY_GET_BACK_ID;
			JSONObject params = new JSONObject();

			switch (type) {
			case USER_GET_PWD_EMAIL:
				params.put("email", msg);
				urlRequest(url, params.toString());
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}

	}
	

	@Override
	public void urlRequestStart(Object result) {
		// The base start handling runs before the loading panel is shown.
		super.urlRequestStart(result);
		mLoading.setVisibility(View.VISIBLE);
	}

	@Override
	public void urlRequestEnd(CallBackResult result) {
		mLoading.setVisibility(View.GONE);
		if (result != null) {
			ResponseResultVO resultVo = (ResponseResultVO) result.obj;

			if (resultVo != null) {
				if(resultVo.isSuccess)
				{
					// A success with an empty message falls back to the local success string;
					// otherwise the server text is shown as is.
					Toast.makeText(this, TextUtils.isEmpty(resultVo.msg)?getString(R.string.user_pay_get_back_id_success):resultVo.msg,Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(this, resultVo.msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void urlRequestException(Object result) {
		mLoading.setVisibility(View.GONE);
		super.urlRequestException(result);
	}
	
	@Override
	public void onBackPressed() {
		// With the "sdk" extra set, back only finishes this screen; otherwise BaseActivity
		// decides.
		boolean flag = getIntent().getBooleanExtra("sdk", false);
		if (flag) {
			finish();
		}else{
			super.onBackPressed();
		}
	}
}
