/*
 * Lets the user request account recovery by typing a value into a single field. A click checks the
 * text, sendMessage wraps it in a JSON body and hands it to BaseActivity.urlRequest, and the
 * request callbacks then show and hide a loading panel and report the server's answer in a toast.
 * onCreate must set the layout first, because every callback touches mLoading.
 */
package com.dralefen;

import android.os.Bundle;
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

public class UserFindNameActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request-type codes for sendMessage; only a value matched by a case there produces a request.
	 */
	private static final int USER_GET_CODE_PHONE = 0;
	private static final int USER_GET_CODE_EMAIL = 1;
	
	
	
	private Button mUserPhoneBtn;
	private Button mUserEmailBtn;
	private EditText mUserPhoneEdit;
	private LinearLayout mLoading;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_login_getaccount);
		mUserPhoneEdit = (EditText) findViewById(R.id.user_get_back_phone_edit);
		mLoading = (LinearLayout) findViewById(R.id.user_find_id_loading);
		mUserPhoneBtn=(Button) findViewById(R.id.user_get_back_phone_btn);
		
		mUserPhoneBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		String phone = null;
		switch (v.getId()) {
		case R.id.user_get_back_phone_btn:
			phone = mUserPhoneEdit.getText().toString();
			// An empty field shows a prompt and sends nothing; text made only of spaces is not
			// treated as empty.
			if(phone.equals(""))
			{
				Toast.makeText(this, getString(R.string.user_find_name_email_null), Toast.LENGTH_SHORT).show();
			}
			else 
			{
				// Type 1 equals USER_GET_CODE_EMAIL, so the typed text is posted under the "email"
				// key.
				sendMessage(phone, 1);
			}
			
			break;
		
			
			
			
		}
	}
	
	/**
	 * Builds a query string from the stored LKEY and Constants.CH, e.g. a stored key abc gives
	 * "?LKEY=abc&CH=" followed by the channel value.
	 */
	public String getLkey() {
		String lkey = SharedPreferencesUtils.getValueByKey(this, "LKEY");
		return "?LKEY=" + lkey + "&CH=" + Constants.CH;
	}

	public void sendMessage(String msg, int type) {
		try {
			String url = Constants.URL_USER_GET_CODE;
			JSONObject params = new JSONObject();

			switch (type) {

			
			case USER_GET_CODE_EMAIL:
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
		// The panel is shown before the base start handling runs.
		mLoading.setVisibility(View.VISIBLE);
		super.urlRequestStart(result);
	}
	
	@Override
	public void urlRequestEnd(CallBackResult result) {
		// Hidden first so the panel clears even when the result or its payload is null and no
		// toast appears.
		mLoading.setVisibility(View.GONE);
		if (result != null) {
			ResponseResultVO resultVo = (ResponseResultVO) result.obj;

			if (resultVo != null) {
				
				if(resultVo.isSuccess)
				{
					Toast.makeText(this, getString(R.string.user_find_name_success), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(this, resultVo.msg, Toast.LENGTH_SHORT).show();
				}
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
		// When the screen was opened with the "sdk" extra set, back just closes it instead of
		// using BaseActivity's handling.
		boolean flag = getIntent().getBooleanExtra("sdk", false);
		if (flag) {
			finish();
		}else{
			super.onBackPressed();
		}
	}
}
