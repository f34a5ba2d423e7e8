/*
 * Presents a help menu of four clickable entries, each opening a guide screen, the help manual,
 * the customer chat screen, or a SettingDialog of type TYPE_CELL.
 */
package com.dralefen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dralefen.utils.Mlog;
import com.dralefen.view.SettingDialog;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "HelpActivity";
	private View help_guide;
	private View help_manual;
	private View help_online;
	private View help_call;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		help_guide = findViewById(R.id.help_guide);
		help_manual = findViewById(R.id.help_manual);
		help_online = findViewById(R.id.help_online);
		help_call = findViewById(R.id.help_call);

		help_guide.setOnClickListener(this);
		help_manual.setOnClickListener(this);
		help_online.setOnClickListener(this);
		help_call.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.help_guide:
			// Opens WelcomeActivity with the boolean "flag" extra set to true.
			Intent mIntent = new Intent(HelpActivity.this, WelcomeActivity.class);
			mIntent.putExtra("flag", true);
			startActivity(mIntent);
			break;
		case R.id.help_manual:
			Intent intent = new Intent(HelpActivity.this, HelpManualsActivity.class);
			startActivity(intent);
			break;
		case R.id.help_online:
			startActivity(new Intent(HelpActivity.this, CustomServiceChatActivity.class));
			break;
		case R.id.help_call:
			new SettingDialog(HelpActivity.this, SettingDialog.TYPE_CELL).show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Mlog.d(TAG, "onActivityResult");
	}
}
