/*
 * Settings screen built from seven row views, each with this activity as its click listener.
 * initResult reads stored values from the private "setting" preferences file, using defaults when
 * keys are absent, and initData copies the four boolean values into their rows' check boxes.
 * onClick does one of three things: it toggles a row's check box and writes the new state back to
 * the same file, opens a SettingDialog for rows four and five, or starts the login screen for row
 * seven.
 */
package com.dralefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.dralefen.utils.Mlog;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.view.SettingDialog;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SettingActivity";
	private View updateRow;
	private View softUpdateRow;
	private View showPicRow;
	private View flowLimitRow;
	private View clearCacheRow;
	private View pushRow;
	private View accountRow;

	private boolean isUpdate = true;
	private boolean isSoftUpdate = true;
	private boolean isShowPic = true;
	private int flow_limit = 7;
	private boolean isPush = true;
	private String testUrl = "";

	/**
	 * The file name is used both for reading here and for writing through SharedPreferencesUtils;
	 * saved toggles reload only while the two match.
	 */
	public static final String fileName = "setting";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		initResult();
	}

	private void initResult() {
		updateRow = findViewById(R.id.param_01);
		softUpdateRow = findViewById(R.id.param_02);
		showPicRow = findViewById(R.id.param_03);
		flowLimitRow = findViewById(R.id.param_04);
		clearCacheRow = findViewById(R.id.param_05);
		pushRow = findViewById(R.id.param_06);
		accountRow = findViewById(R.id.param_07);

		SharedPreferences sp = getSharedPreferences(fileName, Context.MODE_PRIVATE);
		isUpdate = sp.getBoolean("isUpdate", true);
		isSoftUpdate = sp.getBoolean("isSoftUpdate", true);
		isShowPic = sp.getBoolean("isShowPic", true);
		flow_limit = sp.getInt("flow_limit", 7);
		isPush = sp.getBoolean("isPush", true);
		testUrl = sp.getString("testUrl", "请选择测试地址");

		// The index picks which stored flag initData shows; rows 4, 5 and 7 have no flag and only
		// get the click listener.
		initData(updateRow, 1);
		initData(softUpdateRow, 2);
		initData(showPicRow, 3);
		initData(flowLimitRow, 4);
		initData(clearCacheRow, 5);
		initData(pushRow, 6);
		initData(accountRow, 7);
	}

	private void initData(View v, int index) {
		v.setOnClickListener(this);
		CheckBox checkbox;
		switch (index) {
		case 1:
			// Each flag row must contain a child with id checkBox; the lookup searches only inside
			// that row.
			checkbox = (CheckBox) v.findViewById(R.id.checkBox);
			checkbox.setChecked(isUpdate);
			break;
		case 2:
			checkbox = (CheckBox) v.findViewById(R.id.checkBox);
			checkbox.setChecked(isSoftUpdate);
			break;
		case 3:
			checkbox = (CheckBox) v.findViewById(R.id.checkBox);
			checkbox.setChecked(isShowPic);
			break;
		case 6:
			checkbox = (CheckBox) v.findViewById(R.id.checkBox);
			checkbox.setChecked(isPush);
			break;
		default:
			break;
		}
	}

	/**
	 * Public with a single View parameter, the shape a layout onClick handler needs; it only logs.
	 */
	public void OnClickButton(View v) {
		Mlog.d(TAG, "----->OnClickButton");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		CheckBox checkbox;
		SettingDialog dialog;
		switch (id) {
		case R.id.param_01:
			checkbox = (CheckBox) v.findViewById(R.id.checkBox);
			// The check box is toggled from the row click and the result is saved at once; e.g.
			// isUpdate true becomes false and is written under key isUpdate.
			checkbox.toggle();
			isUpdate = checkbox.isChecked();
			SharedPreferencesUtils.setValueByKey(this, fileName, "isUpdate", isUpdate);
			break;
		case R.id.param_02:
			checkbox = (CheckBox) v.findViewById(R.id.checkBox);
			checkbox.toggle();
			isSoftUpdate = checkbox.isChecked();
			SharedPreferencesUtils.setValueByKey(this, fileName, "isSoftUpdate", isSoftUpdate);
			break;
		case R.id.param_03:
			checkbox = (CheckBox) v.findViewById(R.id.checkBox);
			checkbox.toggle();
			isShowPic = checkbox.isChecked();
			SharedPreferencesUtils.setValueByKey(this, fileName, "isShowPic", isShowPic);
			break;
		case R.id.param_04:
			// The flow-limit and clear-cache rows differ only in the int passed to SettingDialog:
			// 1 here and 2 below.
			dialog = new SettingDialog(this, 1);
			dialog.show();
			break;
		case R.id.param_05:
			dialog = new SettingDialog(this, 2);
			dialog.show();
			break;
		case R.id.param_06:
			checkbox = (CheckBox) v.findViewById(R.id.checkBox);
			checkbox.toggle();
			isPush = checkbox.isChecked();
			SharedPreferencesUtils.setValueByKey(this, fileName, "isPush", isPush);
			break;
		case R.id.param_07:
			Intent intent = new Intent(this, UserLoginActivity.class);
			intent.putExtra("flag", true);
			startActivity(intent);
			break;
		}

	}

}
