/*
 * Serves as the launch screen. It shows either a swipeable guide or a welcome page with a
 * terms-agreement checkbox. The guide appears on first run, read from preference "isGuide" in
 * "sysfile" with default true and cleared once the guide is built, or when started with extra
 * "flag" true. On the welcome path onResume schedules a Timer. If the box is checked when the
 * Timer fires, MainContainerActivityGroup opens with "index" passed through; otherwise a
 * non-cancelable SettingDialog offers continuing or quitting. onCreate also installs an app-wide
 * uncaught-exception handler and starts ManagerCenter's downloaded-app lookup when its thread is
 * absent.
 */
package com.dralefen;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralefen.adapter.ViewPagerAdapter;
import com.dralefen.utils.Constants;
import com.dralefen.utils.DefaultExceptionHandler;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.view.SettingDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener{
	private ViewPagerAdapter adapter;
	private ViewPager mpager;
	/**
	 * Only the first three are used as page images; the fourth position becomes the
	 * guide_last_pager layout instead.
	 */
	private int[] ids={R.drawable.guide_01,R.drawable.guide_02,R.drawable.guide_03,R.drawable.guide_04};
	private Timer timer;
	private CheckBox agreement;
	private SettingDialog dialog;
	/**
	 * True when the guide was reopened from elsewhere; then the last page's button just closes
	 * this screen.
	 */
	private boolean isGuideReopened=false;
	private boolean isGuide=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isGuide = SharedPreferencesUtils.getValueByKey(this, "sysfile", "isGuide", true);
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(getApplicationContext()));
		
		// Starts the lookup only when ManagerCenter has no installedThread yet, so repeated
		// launches do not start another.
		if (ManagerCenter.getInstance(this).installedThread == null) {
			ManagerCenter.getInstance(this).getDownloadedAppInfo(this);
		}

		isGuideReopened = this.getIntent().getBooleanExtra("flag", false);
		if (this.isGuide || isGuideReopened) {
			setContentView(R.layout.guide);
			mpager=(ViewPager) this.findViewById(R.id.viewpager);
			ArrayList<View> views=new ArrayList<View>();
			for (int i = 0; i < ids.length; i++) {
				if(i==ids.length-1){
					View view=this.getLayoutInflater().inflate(R.layout.guide_last_pager, null);
					view.findViewById(R.id.guide_bt).setOnClickListener(this);
					views.add(view);
				}else{
					int id=ids[i];
					ImageView img = new ImageView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					img.setBackgroundResource(id);
					img.setLayoutParams(params);
					views.add(img);
				}
			}
			adapter = new ViewPagerAdapter(views);
			mpager.setAdapter(adapter);
			// Cleared after the guide is built, so the next plain launch takes the welcome path.
			SharedPreferencesUtils.setValueByKey(this, "sysfile", "isGuide", false);
		}else{
			setContentView(R.layout.welcome);
			agreement=(CheckBox) this.findViewById(R.id.agreement);
			setAgreementText();
		}
	}
	
	private void setAgreementText(){
		String text = getString(R.string.welcome_agreement);
		SpannableString ss = new SpannableString(text);
		agreement.setMovementMethod(LinkMovementMethod.getInstance());
		agreement.setLinkTextColor(Color.parseColor("#ff0000"));
		// Character offsets into welcome_agreement; the span covers characters 5 to 8 because end
		// is exclusive, so they must match the string's text.
		int start = 5;
		int end = 9;
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				agreement.toggle();//更改复选框状态

				Intent mIntent = new Intent(WelcomeActivity.this,TermsOfServiceActivity.class);
				mIntent.putExtra("flag", true);
				startActivity(mIntent);
				// Stops the pending welcome timer so it cannot fire while the terms screen is
				// open; onResume schedules a new one on return if no dialog exists.
				if(timer!=null){
					timer.cancel();
				}
				
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// linkColor is the red set through setLinkTextColor above.
				ds.setColor(ds.linkColor); // 设置文字颜色
				ds.setUnderlineText(false); // 不显示下划线
			}
		}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new UnderlineSpan(), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置下划线
		agreement.setText(ss);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only on the welcome path and before any exit dialog exists. The old timer is
		// cancelled first so two tasks never run at once.
		if (!isGuideReopened && !isGuide && dialog==null) {
			if(timer!=null){
				timer.cancel();
			}
			timer=new Timer();
			timer.schedule(new WelcomeTimer(), Constants.WELCOME_DELAY_TIME);
		}
	}
	
	class WelcomeTimer extends TimerTask{

		/**
		 * Runs on the Timer's own thread; the dialog branch posts to the UI thread because the
		 * dialog must be built there.
		 */
		@Override
		public void run() {
			//判断是否同意用户协议
			if (agreement!=null && agreement.isChecked()) {
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, MainContainerActivityGroup.class);
				// Forwards the caller's "index", or -1 when none was given.
				intent.putExtra("index", getIntent().getIntExtra("index", -1));
				startActivity(intent);
				finish();
			}else{
				//没有同意协议，弹出退出对话框
				WelcomeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog = new SettingDialog(WelcomeActivity.this, SettingDialog.TYPE_AGREEMENT);
						dialog.setmListenner(new SettingDialog.OnClickListenner() {
							@Override
							public void doOk() {
								Intent intent = new Intent();
								intent.setClass(WelcomeActivity.this,MainContainerActivityGroup.class);
								intent.putExtra("index", getIntent().getIntExtra("index", -1));
								startActivity(intent);
								finish();
							}
							
							@Override
							public void doCancel() {
								finish();
							}
						});
						// Not cancelable, so the user must pick continue or quit.
						dialog.setCancelable(false);
						dialog.show();
					}
				});
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		//释放引导页内存
		if(mpager!=null){
			// Drops the guide pages and adapter so their images can be released.
			mpager.removeAllViews();
			mpager=null;
			adapter=null;
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the last guide page's button is wired to this listener.
		if(isGuideReopened){
			this.finish();
		}else{
			Intent intent = new Intent();
			intent.setClass(WelcomeActivity.this, MainContainerActivityGroup.class);
			intent.putExtra("index", getIntent().getIntExtra("index", -1));
			startActivity(intent);
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		// Cancels any pending timer so no activity or dialog appears after the user leaves.
		if(timer!=null){
			timer.cancel();
		}
		this.finish();
	}
}
