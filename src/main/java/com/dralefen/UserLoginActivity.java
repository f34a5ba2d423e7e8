/*
 * Drives the login screen: it signs in with a saved or typed account, registers a new account from
 * device details, lists hot games, and lets saved accounts be picked or deleted. The radio group
 * switches between account code and nickname. Each switch also starts an asynchronous query of the
 * local user provider, and its results fill accounts and the drop-down list. Login and register go
 * through BaseActivity.urlRequest. urlRequestEnd tells the replies apart by URL, stores the LKEY
 * and the account in the provider, broadcasts the login and opens the main container. The accounts
 * list is shared by the lookup, autofill and delete paths.
 */
package com.dralefen;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dralefen.adapter.GameHotGridViewAdapter;
import com.dralefen.utils.AsyncBitmapLoader;
import com.dralefen.utils.Constants;
import com.dralefen.utils.DESUtil;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.utils.SimResolve;
import com.dralefen.view.DropDownEditText;
import com.dralefen.view.SettingDialog;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.GameDataVo;
import com.dralefen.vo.ResponseResultVO;
import com.dralefen.vo.user.AccountVo;
import com.dralefen.vo.user.UserRegisterVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher, DropDownEditText.OnSelectedListener, RadioGroup.OnCheckedChangeListener, DropDownEditText.OnRemoveListener {
    
	private static final String TAG = "UserLoginActivity";
	private DropDownEditText mUserId;
	private EditText mUserPwd;
	
	private EditText edit;
	private Button mLogin;
	private Button mNewLogin;
	private TextView findAccount;
	private RadioGroup mRgpAccount;
	private TextView mTvName;
	private CheckBox remenber;
	private TextView mTvInfo;
	private LinearLayout mLayHot; 
	private GridView mGvHot;
	/**
	 * Saved accounts from the last provider query, filtered by the current radio choice; it is
	 * rebuilt on every query and read by the lookups below.
	 */
	ArrayList<AccountVo> accounts = new ArrayList<AccountVo>();
	
	AsyncBitmapLoader bitmapLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		isHaveMenue = true;
		bitmapLoader = new AsyncBitmapLoader(this);
		mUserId = (DropDownEditText) findViewById(R.id.user_login_edit_id);
		// The inner text field of the drop-down; its text changes drive password autofill through
		// afterTextChanged.
		edit = (EditText) mUserId.findViewById(R.id.edit);
		mUserPwd = (EditText) findViewById(R.id.user_login_edit_pwd);
		mRgpAccount = (RadioGroup) findViewById(R.id.rgp_account);
		mTvName = (TextView) findViewById(R.id.textView1);
		mLogin = (Button) findViewById(R.id.user_login_btn_login);
		mNewLogin = (Button) findViewById(R.id.user_login_btn_login_new);
		findAccount = (TextView) findViewById(R.id.textView2);
		remenber = (CheckBox) findViewById(R.id.remember);
		mTvInfo = (TextView) findViewById(R.id.tv_info);
		mLayHot = (LinearLayout) findViewById(R.id.lay_hot_game);
		mGvHot = (GridView) findViewById(R.id.gv_hot_game);
		
		findAccount.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mNewLogin.setOnClickListener(this);
		mRgpAccount.setOnCheckedChangeListener(this);
		mUserId.setSelectedListener(this);
		mUserId.setOnRemoveListener(this);
		edit.addTextChangedListener(this);
		
		// Checking a button fires onCheckedChanged, which starts the first account query; the
		// listener is set above so this call is not missed.
		mRgpAccount.check(R.id.rbt_login);
		
		if(Constants.isSDK){//sdk模式下无法注册
			setEnable(false);
		}
		
		// Hot games are fetched at startup with a threshold of 4; urlRequestEnd recognises the
		// reply by its URL.
		urlRequest(Constants.URL_HOT_GAME, "{\"threshold\":4}");
	}
	
	/**
	 * Outside SDK mode the controls follow flag and the info text is hidden; in SDK mode they stay
	 * disabled and the info text is shown whatever flag is.
	 */
	private void setEnable(boolean flag){
		if (!Constants.isSDK) {
			remenber.setEnabled(flag);
			mLogin.setEnabled(flag);
			mNewLogin.setEnabled(flag);
			mRgpAccount.setEnabled(flag);
			mTvInfo.setVisibility(View.GONE);
		}else{
			remenber.setEnabled(false);
			mLogin.setEnabled(false);
			mNewLogin.setEnabled(false);
			mRgpAccount.setEnabled(false);
			mTvInfo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.textView2:
			Intent intent = new Intent(this, UserFindNameActivity.class);

			startActivity(intent);
			break;
		case R.id.user_login_btn_login_new:
			JSONObject obj;
			try {
				// Fills SimResolve's static device fields, which must happen before they are read
				// into the request.
				SimResolve.getDeviceInfo(UserLoginActivity.this);
				obj = new JSONObject();
				obj.put("imei", SimResolve.imei);
				obj.put("mac", SimResolve.macAddress);
				obj.put("phoneModel", SimResolve.model);
				obj.put("provinceName", SimResolve.provinceName);
				obj.put("cityName", SimResolve.cityname);
				obj.put("regionName", SimResolve.sublocality);
				obj.put("address", SimResolve.address);
				
				register(obj);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case R.id.user_login_btn_login:
			
			String psw;
			String user;
			try {
				psw = mUserPwd.getText().toString();
				user = mUserId.getText().toString();
				if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(user)) {
					showMsg(R.string.user_login_input_err);
				} else {

					SimResolve.getDeviceInfo(UserLoginActivity.this);
					// The password is encrypted with DES, keyed by the ckey string resource,
					// before it is put in the request.
					String ckey = getString(R.string.ckey);
					DESUtil des = new DESUtil(ckey);
					psw = des.encrypt(psw);
					obj = new JSONObject();
					obj.put("password", psw);

					// Nickname mode sends the text as "name"; account mode sends it as "code".
					if (mRgpAccount.getCheckedRadioButtonId() == R.id.rbt_nick) {
						obj.put("name", user);
					} else {
						obj.put("code", user);
					}
					obj.put("imei", SimResolve.imei);
					obj.put("mac", SimResolve.macAddress);
					obj.put("phoneModel", SimResolve.model);
					obj.put("provinceName", SimResolve.provinceName);
					obj.put("cityName", SimResolve.cityname);
					obj.put("regionName", SimResolve.sublocality);
					obj.put("address", SimResolve.address);
					String param = obj.toString();
					login(param);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Hot game cells carry the game ID in tag view_tag1, which the detail screen receives as
		// the "gameId" extra.
		case R.id.user_pay_lay_hot:
			Intent intent2 = new Intent();
			intent2.setClass(UserLoginActivity.this, MicroDetailActivity.class);
			intent2.putExtra("gameId", String.valueOf(v.getTag(R.id.view_tag1)));
			startActivity(intent2);
			break;
		}

	}

	public void login(String param) {
		urlRequest(Constants.URL_USER_LOGIN, param);
	}

	public void register(JSONObject obj) {
		urlRequest(Constants.URL_USER_REGISTER, obj.toString());

	}

	/**
	 * Controls are disabled while any request runs, so repeat taps on login or register are
	 * blocked until an end or exception callback enables them again.
	 */
	@Override
	public void urlRequestStart(Object result) {
		setEnable(false);
	}

	@Override
	public void urlRequestEnd(CallBackResult result) {
		if (result != null) {
			setEnable(true);
			// The hot game reply is handled apart and returns early, so it never reaches the login
			// path; an empty list leaves the grid untouched.
			if(Constants.URL_HOT_GAME.equals(result.url)){
				ResponseResultVO rro = (ResponseResultVO) result.obj;
				if(rro.isSuccess && rro.obj != null){
					List<GameDataVo> games = (List<GameDataVo>) rro.obj;
					if(games.size() > 0){
						setHotGame(games);
					} 
				}
				return;
			}
			if (result.obj != null) {
				ResponseResultVO rro = (ResponseResultVO) result.obj;
				// A login or register counts as done only with a non-empty LKEY, success and a
				// payload; otherwise the server message is shown if there is one.
				if (!TextUtils.isEmpty(rro.LKEY) && rro.isSuccess && rro.obj != null) {
					
					Intent intent = new Intent();
					intent.setAction("com.dralefen.user_login_broadcast");
					
					ManagerCenter.getInstance(this).lkey = rro.LKEY;//记录LKEY
					// The key is also saved in preferences under "LKEY", where the other screens'
					// getLkey reads it.
					SharedPreferencesUtils.setValueByKey(this, "LKEY", rro.LKEY);
					
					// The row written here carries state 1, which the account query treats as the
					// latest login and picks as the default entry.
					Uri uri = Uri.parse("content://com.zhuogameprovider/user/act");
					AccountVo vo =((UserRegisterVo)rro.obj).account;
					ContentValues values = new ContentValues();
					values.put("code", vo.code);//操作表CODE字段
					intent.putExtra("username", vo.name);
					intent.putExtra("usercode", vo.code);
					intent.putExtra("priorityId", vo.priorityId);
					// Register replies add type 1 and the server-issued password to the broadcast;
					// login replies carry neither.
					if(Constants.URL_USER_REGISTER.equals(result.url)){
						values.put("password", vo.password);//保存密码的明文
						showMsg(R.string.user_reg_success);
						intent.putExtra("type", 1);
						intent.putExtra("password", vo.password);
					}else{
						values.put("password", remenber.isChecked() ? mUserPwd.getText().toString() : "");
						showMsg(R.string.user_login_success);
					}
					values.put("state", "1");
					values.put("name", vo.name);
					// savepassword follows the remember box on both paths, and the query turns it
					// back into AccountVo.savepassword for autofill.
					values.put("savepassword", remenber.isChecked() ? 1 : 0);
					getContentResolver().insert(uri, values);
					ManagerCenter.getInstance(this).saveUserinfoToSDCard(this);
					
					sendBroadcast(intent);
					sendBroadcast(new Intent("android.intent.action.userBroad"));
					
					// The keyboard is hidden before leaving; MainContainerActivityGroup.instance
					// must already exist, since its index is set directly to open the recommend
					// page.
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(mUserId.getWindowToken(), 0);
					MainContainerActivityGroup.instance.index = Constants.PAGE_INDEX_GAME_RECOMMEND;
					Intent intent2 = new Intent();
					intent2.setClass(this, MainContainerActivityGroup.class);
					startActivity(intent2);
					finish();
				} else if (!TextUtils.isEmpty(rro.msg)) {
					showMsg(rro.msg);
				}
			}
		}
	}
	
	/**
	 * Linear search that returns the first saved account whose code matches, or null for empty
	 * input or no match.
	 */
	private AccountVo getAccountByCode(String code){
		if(TextUtils.isEmpty(code)){
			return null;
		}
		int count = accounts.size();
		for (int i = 0; i < count; i++) {
			if(code.equals(accounts.get(i).code)){
				return accounts.get(i);
			}
		}
		return null;
	}
	
	/**
	 * The same search, matching on nickname.
	 */
	private AccountVo getAccountByName(String name){
		if(TextUtils.isEmpty(name)){
			return null;
		}
		int count = accounts.size();
		for (int i = 0; i < count; i++) {
			if(name.equals(accounts.get(i).name)){
				return accounts.get(i);
			}
		}
		return null;
	}

	@Override
	public void urlRequestException(Object result) {
		setEnable(true);
	}
	
	/**
	 * Any text change looks up a saved account in the current mode; a match with a saved password
	 * fills the password field, and anything else clears it. Example: a typed code found with
	 * savepassword true fills in its stored password.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		AccountVo vo;
		String str = s.toString();
		if(mRgpAccount.getCheckedRadioButtonId() == R.id.rbt_nick){
			vo = getAccountByName(str);
		}else{
			vo = getAccountByCode(str);
		}
		
		if(vo != null && vo.savepassword){
			mUserPwd.setText(vo.password);
		}else{
			mUserPwd.setText("");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	/**
	 * A non-empty list gets an adapter bound to the grid, with this activity passed in; onClick
	 * handles user_pay_lay_hot clicks. An empty or null list hides the section.
	 */
	private void setHotGame(List<GameDataVo> gameList){
		if(gameList != null && gameList.size() != 0){
			GameHotGridViewAdapter adapter = new GameHotGridViewAdapter(this,gameList, mGvHot, this);
			mGvHot.setAdapter(adapter);
			
			return;
		}else{
			mLayHot.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes normally only when the launching intent has the "flag" extra set; otherwise
		// an exit dialog is shown and the key is consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = getIntent();

			if (mIntent != null
					&& mIntent.getBooleanExtra("flag", false) == true) {
				return super.onKeyDown(keyCode, event);
			} else {
				SettingDialog exit = new SettingDialog(UserLoginActivity.this,
						SettingDialog.TYPE_EXIT);
				exit.show();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rbt_nick) {
			mTvName.setText(getResources().getString(
					R.string.user_login_nickname));
			edit.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			mTvName.setText(getResources().getString(
					R.string.user_login_username));
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// Each mode switch reloads the account list, since nickname mode keeps only accounts that
		// have a name; onQueryComplete does not read the token 100 or the null cookie.
		MyAsyncQuery mquer = new MyAsyncQuery(getContentResolver());
		mquer.startQuery(100, null,
				Uri.parse("content://com.zhuogameprovider/user/list"), null, null,
				null, null);

	}

	/**
	 * Picking an item fills the password only when that account saved one; unlike
	 * afterTextChanged, it leaves the field as it is otherwise.
	 */
	@Override
	public void onSelected(String info) {
		AccountVo passwordVo = null;
		if (mRgpAccount.getCheckedRadioButtonId() == R.id.rbt_nick) {
			passwordVo = getAccountByName(info);
		}else{
			passwordVo = getAccountByCode(info);
		}
		
		if(passwordVo.savepassword){
			mUserPwd.setText(passwordVo.password);
		}
	}

	/**
	 * Finds the entry matching code in the current mode and asks for confirmation. Only doOk
	 * deletes the provider row, drops the item from the list and rewrites the SD card copy. The
	 * where clause matches by name or by code to fit the mode.
	 */
	@Override
	public void remove(final String code) {
		if(TextUtils.isEmpty(code)){
			return;
		}
		int count = accounts.size();
		final String where;
		int checkedId = mRgpAccount.getCheckedRadioButtonId();
		if (checkedId == R.id.rbt_nick) {
			where = "name=?";
		} else {
			where = "code=?";
		}
		// Only the first match opens a dialog; the loop stops after it.
		for (int i = 0; i < count; i++) {
			String accountData;
			if(checkedId == R.id.rbt_nick){
				accountData = accounts.get(i).name;
			}else{
				accountData = accounts.get(i).code;
			}
			if (code.equals(accountData)) {
				SettingDialog delete = new SettingDialog(UserLoginActivity.this, SettingDialog.TYPE_DELETE_USER);
				delete.setmListenner(new SettingDialog.OnClickListenner() {

					@Override
					public void doOk() {
						getContentResolver().update(Uri.parse("content://com.zhuogameprovider/user/delete"), null, where, new String[]{code});//删除单条数据;
						mUserId.deleteItemByCode(code);
						if (mUserId.getText().equals(code)) {
							mUserId.setText("");
							mUserPwd.setText("");
						}
						ManagerCenter.getInstance(UserLoginActivity.this).saveUserinfoToSDCard(UserLoginActivity.this);
					}

					@Override
					public void doCancel() {
					}
				});
				delete.show();
				break;
			}
		}
	}

	/**
	 * Runs the provider query off the main thread and rebuilds the shared accounts list when it
	 * completes.
	 */
	private class MyAsyncQuery extends AsyncQueryHandler {

		public MyAsyncQuery(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (cursor != null) {
				// The old list is cleared only when a cursor arrives, so a null cursor keeps the
				// previous accounts.
				accounts.clear();
				int len = 0;
				int checkId = mRgpAccount.getCheckedRadioButtonId();
				while (cursor.moveToNext()) {
					AccountVo vo = new AccountVo();
					vo.id = cursor.getString(cursor.getColumnIndex("_id"));// 数据库索引
					vo.code = cursor.getString(cursor.getColumnIndex("code"));// 账号
					vo.name = cursor.getString(cursor.getColumnIndex("name"));// 昵称
					vo.password = cursor.getString(cursor.getColumnIndex("password"));// 密码
					vo.state = (cursor.getInt(cursor.getColumnIndex("state")) == 1);// 是否为最新登录
					vo.savepassword = (cursor.getInt(cursor.getColumnIndex("savepassword")) == 1);// 是否保存密码
					// Account mode keeps every row; nickname mode drops rows with an empty name.
					if (checkId == R.id.rbt_login) {
						accounts.add(vo);
					} else if (checkId == R.id.rbt_nick) {
						if (!TextUtils.isEmpty(vo.name)) {
							accounts.add(vo);
						}
					}
				}
				cursor.close();
				len = accounts.size();
				ArrayList<String> dropList = new ArrayList<String>();
				String dropData = "";
				
				for (int j = 0; j < len; j++) {
					AccountVo v = accounts.get(j);
					String info;
					if(checkId == R.id.rbt_nick){
						info = v.name;
					}else{
						info = v.code;
					}
					dropList.add(info);
					// The first entry is the default, and any later entry with state true replaces
					// it, so the last latest-login account wins. Example: states false, true,
					// false pick the second entry.
					if( j==0 || v.state){
						dropData = info;
					}
				}
				// Setting the text triggers afterTextChanged, which fills in the password for the
				// chosen default.
				edit.setText(dropData);
				mUserId.initData(dropList);
			}
		}
	}

}
