/*
 * Hosts the app's four-tab main screen and acts as its central hub: onCreate builds the tabs,
 * registers receivers for package changes and for the app's own download and login broadcasts,
 * starts background services, and sends network-check, update and verification requests. Server
 * replies return through urlRequestEnd. Background threads and broadcasts hand work to the UI
 * thread by posting numbered messages to mHandler, whose what codes 0 to 9 pick a dialog, a tab
 * switch or an activity launch. Launch intents carrying an index, an action or extras such as
 * gameId or forget are routed both on first creation (initTab, onResume) and on reuse
 * (onNewIntent). Constants.isSDK and Constants.appId are shared flags that these routes set and
 * onDestroy resets.
 */
package com.dralefen;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RemoteViews;
import android.widget.TabHost;
import android.widget.Toast;

import com.dralefen.broadcast.PackageReceiver;
import com.dralefen.net.HttpUtil;
import com.dralefen.net.IUrlRequestCallBack;
import com.dralefen.service.ReportService;
import com.dralefen.utils.Constants;
import com.dralefen.utils.DefaultExceptionHandler;
import com.dralefen.utils.Mlog;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.utils.SimResolve;
import com.dralefen.utils.Utils;
import com.dralefen.view.CustomTabActivity;
import com.dralefen.view.SettingDialog;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.GameDataVo;
import com.dralefen.vo.PlatformUpdateVo;
import com.dralefen.vo.PushVo;
import com.dralefen.vo.ResponseResultVO;
import com.dralefen.vo.news.NewsDataVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainContainerActivityGroup extends CustomTabActivity implements
		IUrlRequestCallBack {

	/** 框架TAG标识 */
	private final static String TAG = "MainContainerActivityGroup";

	/**
	 * Set in onCreate before super.onCreate so other code can reach the running group; it is not
	 * reset in onDestroy.
	 */
	public static MainContainerActivityGroup instance;

	TabHost tabHost;
	/**
	 * Tags for the four tabs in the order initTab adds them, so tab position 0 to 3 in
	 * setCurrentTab follows this order.
	 */
	public String[] pageTag = new String[] { "boutique", "gift", "hall", "user" };
	/**
	 * Lets the first onResume, which follows onCreate, pass without being forwarded to the current
	 * child activity.
	 */
	private boolean isFirstVisit = true;
	private PackageReceiver receiver;
	private NoticationBroadCast noticeReceiver;
	/**
	 * Tab request from the launch intent's "index" extra, with -1 meaning none; onResume applies
	 * it once and resets it.
	 */
	public int index = -1;
	/**
	 * Indicator view of the gift tab, kept so showDownAppCount can target it.
	 */
	private View view_count;

	/**
	 * Holds the last network dialog shown, so message 2 can dismiss it before showing the
	 * registration result.
	 */
	private SettingDialog wifiDialog = null;

	/**
	 * Becomes true only when the verify reply's obj equals "1".
	 */
	private boolean isVerify = false;

	/**
	 * Replaced in onCreate by the pay_productId string resource.
	 */
	private String productId = "10000100000001100001";

	/**
	 * A Handler built with no looper binds to the creating thread's looper, here the main thread.
	 * Threads and receivers therefore post a what code here instead of touching views themselves.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			// Code 0 comes from postNetworkCheck when there is no connection.
			if (msg.what == 0) {
				wifiDialog = new SettingDialog(MainContainerActivityGroup.this,
						SettingDialog.TYPE_WIFI_1);
				wifiDialog.show();

			} else if (msg.what == 1) {
				// Code 1 is the mobile-network case. The warning is skipped only when the
				// "isWifiDialog" preference is exactly "1", so an empty or any other value still
				// shows it.
				String value = SharedPreferencesUtils.getValueByKey(
						MainContainerActivityGroup.this, "isWifiDialog");
				if (TextUtils.isEmpty(value) || !"1".equals(value)) {
					wifiDialog = new SettingDialog(MainContainerActivityGroup.this,
							SettingDialog.TYPE_WIFI_0);
					wifiDialog.show();
				}

			} else if (msg.what == 2) {
				// Code 2 comes from a login broadcast with type 1. msg.obj must be that Intent
				// with username, password and usercode extras. Any failure while building the
				// dialog is caught and only printed.
				if (wifiDialog != null && wifiDialog.isShowing()) {
					wifiDialog.dismiss();
				}

				try {
					final Intent mIntent = (Intent) msg.obj;
					String username = mIntent.getStringExtra("username");
					final String password = mIntent.getStringExtra("password");
					String usercode = mIntent.getStringExtra("usercode");
					String content = getString(
							R.string.dialog_register_content, username,
							usercode, password);
					SettingDialog sd = new SettingDialog(
							MainContainerActivityGroup.this, SettingDialog.TYPE_REGISTER, content);
					sd.setmListenner(new SettingDialog.OnClickListenner() {

						@Override
						public void doOk() {
							// Opens the password login screen with the new password, accountState
							// 0, priorityId 0 and empty phone and email.
							Intent intent = new Intent();
							Bundle b = new Bundle();
							b.putInt("accountState", 0);
							b.putInt("priorityId", 0);
							b.putString("password", password);
							b.putString("phone", "");
							b.putString("email", "");
							intent.putExtras(b);
							intent.setClass(MainContainerActivityGroup.this,
									UserCenterLoginPwdActivity.class);
							startActivity(intent);
						}

						@Override
						public void doCancel() {

						}
					});
					sd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 3) {
				// Code 3 switches to the gift tab at position 1. The gameId that initTab puts in
				// msg.obj is not read here.
				getTabHost().setCurrentTab(1);
			} else if (msg.what == 4) {

				// Code 4 follows a successful login broadcast that has no type, and reloads
				// ManagerCenter's installed and downloaded lists.
				ManagerCenter.getInstance(MainContainerActivityGroup.this)
						.getManage_apkInstallList();
				ManagerCenter.getInstance(MainContainerActivityGroup.this)
						.getManage_apkDownloadedList();
			} else if (msg.what == 5) {
				// Code 5 carries the count of queued downloads in arg1, sent by
				// initGameDowningList.
				showDownAppCount(view_count, msg.arg1);
			} else if (msg.what == 6) {
				// Code 6 comes from a login broadcast with type 2; it shows a "log in again" toast
				// and then opens the login screen.
				Toast.makeText(MainContainerActivityGroup.this,
						R.string.login_agen, Toast.LENGTH_LONG).show();
				Utils.skipUserLogin(MainContainerActivityGroup.this);
			} else if (msg.what == 7) {
				// Code 7 opens customer service chat; the sender has already set Constants.appId.
				Intent _Intent = new Intent(MainContainerActivityGroup.this,
						CustomServiceChatActivity.class);
				startActivity(_Intent);
			} else if (msg.what == 8) {
				// Codes 8 and 9 both come from the "forget" extra ("-1" or any other value) and
				// open the same screen.
				Intent _Intent = new Intent(MainContainerActivityGroup.this,
						UserFindNameActivity.class);
				startActivity(_Intent);
			} else if (msg.what == 9) {
				Intent _Intent = new Intent(MainContainerActivityGroup.this,
						UserFindNameActivity.class);
				startActivity(_Intent);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this runs before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance = this;
		super.onCreate(savedInstanceState);

		// Installs DefaultExceptionHandler only when the current default is the platform's
		// built-in handler, matched by class name, so a handler installed elsewhere is kept.
		if (Thread
				.getDefaultUncaughtExceptionHandler()
				.getClass()
				.getCanonicalName()
				.equals("com.android.internal.os.RuntimeInit.UncaughtHandler")) {

			Mlog.i(TAG, "为系统默认的异常处理，重新添加异常处理上报");
			/**
			 * 重新设置，当前应用程序的异常，重写UncaughtExceptionHandler
			 */
			Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(
					getApplicationContext()));
		}

		// Starts loading downloaded-app info only when ManagerCenter has no installedThread yet,
		// so recreating the activity does not start a second load.
		if (ManagerCenter.getInstance(MainContainerActivityGroup.this).installedThread == null) {
			ManagerCenter.getInstance(MainContainerActivityGroup.this)
					.getDownloadedAppInfo(MainContainerActivityGroup.this);

		}
		// Applied later in onResume, after initTab has created the tabs.
		index = getIntent().getIntExtra("index", -1);
		initTab();

		postNetworkCheck();

		// Package add and remove broadcasts carry a package: URI, so the filter needs the
		// "package" data scheme to match them.
		receiver = new PackageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(100);
		filter.addDataScheme("package");
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		registerReceiver(receiver, filter);

		// Receives the app's own broadcasts for download notices, login results and apk downloads.
		// Both receivers are unregistered in onDestroy.
		noticeReceiver = new NoticationBroadCast();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.dralefen.down_notication_broadcast");
		filter1.addAction("com.dralefen.user_login_broadcast");
		filter1.addAction("com.dralefen.down_apk_broadcast");
		registerReceiver(noticeReceiver, filter1);

		// "isUpdate" in the "setting" preferences defaults to true, so the update check runs
		// unless it has been turned off.
		boolean isupate = SharedPreferencesUtils.getValueByKey(this, "setting",
				"isUpdate", true);
		if (isupate) {
			doVersionCheck();
		}

		// The flag is cleared before reading, so user info is read from the SD card only on the
		// first launch, even if that read fails.
		boolean isFirstRead = SharedPreferencesUtils.getValueByKey(this,
				"sysfile", "isFirstRead", true);
		if (isFirstRead) {
			SharedPreferencesUtils.setValueByKey(this, "sysfile",
					"isFirstRead", false);
			ManagerCenter.getInstance(this).readUserinfoFromSDCard(this);
		}
		ManagerCenter.getInstance(this).initPlatform(this);

		initGameDowningList();
		// The reply goes to urlRequestEnd, where a failed verification ends the process.
		postApkInforAndVerify();

		ManagerCenter.getInstance(this).autoLoginThread(this);

		Intent mIntent = new Intent(this, ReportService.class);
		mIntent.putExtra("flag", "push_platform");
		startService(mIntent);

		productId = getString(R.string.pay_productId);

		Intent service = new Intent(this, GameService.class);
		startService(service);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// After the first resume, each resume is passed on to the current child when it is a
		// BaseActivity.
		if (isFirstVisit) {
			isFirstVisit = false;
		} else {
			Activity act = this.getCurrentActivity();
			if (act instanceof BaseActivity) {
				((BaseActivity) act).onResume();
			}
		}

		// Maps a page index to a tab position: user center 3, game hall 2, gift center 1,
		// recommend 0. Any other value leaves the current tab.
		if (index == Constants.PAGE_INDEX_USER_CENTER) {
			tabHost.setCurrentTab(3);
		} else if (index == Constants.PAGE_INDEX_GAME_HALL) {
			tabHost.setCurrentTab(2);
		} else if (index == Constants.PAGE_INDEX_GIFT_CENTER) {
			tabHost.setCurrentTab(1);
		} else if (index == Constants.PAGE_INDEX_GAME_RECOMMEND) {
			tabHost.setCurrentTab(0);
		}
		// Reset so a later resume, such as returning from another screen, does not switch tabs
		// again.
		index = -1;

		Mlog.d(TAG, "--->onResume index: " + index);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Mirrors onResume by forwarding the pause to the current BaseActivity child.
		Activity act = this.getCurrentActivity();
		if (act instanceof BaseActivity) {
			((BaseActivity) act).onPause();
		}

		Mlog.d(TAG, "--->onPause");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Mlog.d(TAG, "----->onNewIntent()");

		if (intent != null) {
			// This local shadows the field, so an index delivered here acts at once and not
			// through onResume.
			int index = intent.getIntExtra("index", -1);
			Mlog.d(TAG, "index----->" + index);

			// Any of the three download page indexes clears the download notifications, including
			// Constants.NOTICATION_DOWN used by doNotice, and opens the download manager.
			if (index == Constants.PAGE_INDEX_DOWN_APK || index == Constants.PAGE_INDEX_DOWN_INSTALL || index == Constants.PAGE_INDEX_DOWN_DOWNING) {
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.cancel(200100);
				nm.cancel(Constants.NOTICATION_DOWN);
				Intent DownManegeIntent = new Intent(this,
						DownManegeActivity.class);
				startActivity(DownManegeIntent);

			} else if (index == Constants.PAGE_INDEX_PUSH) {
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.cancel(Constants.NOTICATION_PUSH);
				Intent mIntent = new Intent(this, NewsDetailActivity.class);
				mIntent.putExtra("title", intent.getStringExtra("title"));
				mIntent.putExtra("NewsDataVo",
						intent.getSerializableExtra("NewsDataVo"));
				startActivity(mIntent);
			} else if (index == Constants.PAGE_INDEX_USER_CENTER) {
				getTabHost().setCurrentTab(3);
			}

			// Action and extras are checked apart from index, so one intent can both open a screen
			// and switch tabs.
			String action = intent.getAction();
			String gameId = intent.getStringExtra("gameId");

			String forget = intent.getStringExtra("forget");

			// Order matters: forget wins over every action, and gameId is tested before the mm
			// action. For example, the mm action with a gameId goes to tab 1 and never opens chat.
			// Every branch sets Constants.isSDK, which changes the back key in onKeyDown.
			if (!TextUtils.isEmpty(forget)) {
				Constants.isSDK = true;
				if ("-1".equals(forget)) {
					Intent _Intent = new Intent(this,
							UserFindNameActivity.class);
					startActivity(_Intent);
				} else {
					Intent _Intent = new Intent(this,
							UserFindNameActivity.class);
					startActivity(_Intent);
				}
			} else if ("com.intent.action.dralefen".equals(action)
					|| !TextUtils.isEmpty(gameId)) {
				Constants.isSDK = true;
				if (!TextUtils.isEmpty(gameId)) {
					getTabHost().setCurrentTab(1);
				} else {
					getTabHost().setCurrentTab(0);
				}
			} else if ("com.intent.action.dralefen.mm".equals(action)) {
				Constants.isSDK = true;
				// Stored as given, so it can be null here, unlike initTab, which stores "" for a
				// null appId.
				Constants.appId = intent.getStringExtra("appId");
				Intent _Intent = new Intent(this,
						CustomServiceChatActivity.class);
				startActivity(_Intent);
			} else if ("com.intent.action.dralefen.user".equals(action)) {
				Constants.isSDK = true;
				getTabHost().setCurrentTab(1);
			} else if ("com.intent.action.dralefen.micro".equals(action)) {
				Constants.isSDK = true;
				getTabHost().setCurrentTab(1);
			}

		}
	}

	/**
	 * Positions 0 and 2 both host HallActivity, the second with the "flag" extra set to true; 1
	 * hosts GiftCenterActivity and 3 hosts UserCenterActivity.
	 */
	private void initTab() {
		tabHost = getTabHost();
		tabHost.addTab(tabHost
				.newTabSpec(pageTag[0])
				.setIndicator(
						customIndicator(R.drawable.tab_mm_selector,
								getString(R.string.tab_hall)))
				.setContent(
						new Intent(MainContainerActivityGroup.this,
								HallActivity.class)));

		view_count = customIndicator(R.drawable.tab_gift_selector,
				getString(R.string.tab_gift));
		tabHost.addTab(tabHost
				.newTabSpec(pageTag[1])
				.setIndicator(view_count)
				.setContent(
						new Intent(MainContainerActivityGroup.this,
								GiftCenterActivity.class)));
		Intent hallIntent = new Intent(MainContainerActivityGroup.this,
				HallActivity.class);
		hallIntent.putExtra("flag", true);
		tabHost.addTab(tabHost
				.newTabSpec(pageTag[2])
				.setIndicator(
						customIndicator(R.drawable.tab_hall_selector,
								getString(R.string.tab_user)))
				.setContent(hallIntent));
		tabHost.addTab(tabHost
				.newTabSpec(pageTag[3])
				.setIndicator(
						customIndicator(R.drawable.tab_user_selector,
								getString(R.string.tab_mm)))
				.setContent(
						new Intent(MainContainerActivityGroup.this,
								UserCenterActivity.class)));
		// Has no visible effect while showDownAppCount has an empty body.
		showDownAppCount(view_count, 0);

		Intent mIntent = getIntent();
		if (mIntent != null) {
			// The first launch is routed only when the intent has an action. The user action
			// switches tabs at once; the other cases post handler codes 3, 7, 8 or 9 with a 1000
			// ms delay.
			if (mIntent.getAction() != null) {
				String action = mIntent.getAction();
				String gameId = mIntent.getStringExtra("gameId");

				String forget = mIntent.getStringExtra("forget");

				Log.e(TAG, "------->" + gameId);
				if ("com.intent.action.dralefen.user".equals(action)) {

					Constants.isSDK = true;
					tabHost.setCurrentTab(1);
				} else if ("com.intent.action.dralefen.micro".equals(action)
						|| !TextUtils.isEmpty(gameId)) {

					Constants.isSDK = true;
					Message msg = mHandler.obtainMessage();
					msg.what = 3;
					msg.obj = gameId;
					mHandler.sendMessageDelayed(msg, 1000);
				} else if ("com.intent.action.dralefen.mm".equals(action)) {

					// A missing appId is stored as "".
					Constants.appId = getIntent().getStringExtra("appId") == null ? ""
							: getIntent().getStringExtra("appId");
					Message msg = mHandler.obtainMessage();
					msg.what = 7;
					msg.obj = msg;
					mHandler.sendMessageDelayed(msg, 1000);
					Constants.isSDK = true;
				} else if(!TextUtils.isEmpty(forget)){
					Message msg = mHandler.obtainMessage();
					if ("-1".equals(forget)) {
						msg.what = 8;
					} else {
						msg.what = 9;
					}
					msg.obj = forget;
					mHandler.sendMessageDelayed(msg, 1000);
					Constants.isSDK = true;
				}
			}
		}

	}

	// 下载数量角标暂不显示
	public void showDownAppCount(View view, int count) {
	}

	/**
	 * Runs the check off the main thread and only posts messages: no connection posts 0, mobile
	 * posts 1, and Wi-Fi or any other type posts nothing.
	 */
	public void postNetworkCheck() {
		new Thread(new Runnable() {

			public void run() {
				String connectType = checkConnectType();
				if (!connectType.equals("WI-FI")) {
					if (connectType.equals("none")) {
						mHandler.sendEmptyMessage(0);

					} else if (connectType.equals("2G")) {
						mHandler.sendEmptyMessage(1);
					}
				}
			}
		}).start();
	}

	/**
	 * Returns "WI-FI", "2G" for any mobile connection whatever its generation, "none" when no
	 * network is connected, and "" for other connected types.
	 */
	public String checkConnectType() {
		String connectType = "";
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		if (activeInfo != null && activeInfo.isConnected()) {
			if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				connectType = "WI-FI";

			} else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				connectType = "2G";
			}
		} else {
			connectType = "none";
		}

		return connectType;

	}

	@Override
	protected void onDestroy() {
		// cancelAll also removes download and push notices. isSDK and appId are reset so the next
		// launch starts in normal mode.
		unregisterReceiver(receiver);
		unregisterReceiver(noticeReceiver);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancelAll();
		Constants.isSDK = false;
		Constants.appId = "";
		super.onDestroy();

	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		Mlog.e(TAG, "onActivityResult");
		// Passes results to the current child when it is a BaseActivity, in place of the group's
		// own handling.
		if (this.getCurrentActivity() instanceof BaseActivity) {
			BaseActivity ba = (BaseActivity) this.getCurrentActivity();
			ba.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Posts JSON such as {"packageName":"…","versionCode":12} with the version unquoted. A
	 * PlatformUpdateVo reply makes urlRequestEnd show the update dialog; any exception here is
	 * only printed.
	 */
	public void doVersionCheck() {
		try {

			String url = Constants.URL_PLATFORM;
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo;

			packInfo = packageManager.getPackageInfo(this.getPackageName(),
					0);

			String params = "{\"packageName\":\"" + packInfo.packageName
					+ "\",\"versionCode\":" + packInfo.versionCode + "}";
			HttpUtil.getInstance().doPost(url, params, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询下载队列中的游戏，并更新下载数量显示
	 */
	private void initGameDowningList() {
		// Reads the download queue off the main thread, then posts its size as code 5 one second
		// later.
		new Thread(new Runnable() {
			public void run() {
				List<GameDataVo> mlist = ManagerCenter.getInstance(
						MainContainerActivityGroup.this)
						.getManage_apkDowningList();
				Utils.queryGameData(MainContainerActivityGroup.this, mlist);
				Message msg = mHandler.obtainMessage();
				msg.arg1 = mlist.size();
				msg.what = 5;
				mHandler.sendMessageDelayed(msg, 1000);

			}
		}).start();

	}

	/**
	 * Builds the platform info on the calling thread and logs how many milliseconds that took
	 * before posting it.
	 */
	public void postApkInforAndVerify() {
		String url = Constants.URL_VERIFY;
		long start = System.currentTimeMillis();
		String params = SimResolve.getPlatInfo(MainContainerActivityGroup.this);
		long end = System.currentTimeMillis();
		Mlog.e(TAG, "postApkInforAndVerify---->" + (end - start));
		HttpUtil.getInstance().doPost(url, params, this);
	}

	@Override
	public void urlRequestStart(Object result) {

	}

	@Override
	public void urlRequestEnd(CallBackResult result) {
		// Chooses a branch by the request URL; each branch treats result.obj as a
		// ResponseResultVO.
		if (result.url.equals(Constants.URL_PLATFORM) && result != null
				&& result.obj instanceof ResponseResultVO) {
			ResponseResultVO rrv = (ResponseResultVO) result.obj;
			if (rrv.obj != null && rrv.obj instanceof PlatformUpdateVo) {
				PlatformUpdateVo update = (PlatformUpdateVo) rrv.obj;
				SettingDialog dialog = new SettingDialog(this, SettingDialog.TYPE_UPATE, update);
				dialog.show();
			}
		} else if (result.url.equals(Constants.URL_PUSH)) {
			if (result.obj != null) {
				ResponseResultVO rrs = (ResponseResultVO) result.obj;
				PushVo push = (PushVo) rrs.obj;
				if (push.news != null) {
					Intent mIntent = new Intent();
					mIntent.setAction("com.dralefen.down_notication_broadcast");
					mIntent.putExtra("obj", push.news);
					mIntent.putExtra("type", 4);
					sendBroadcast(mIntent);
				}
			}

		} else if (result.url.equals(Constants.URL_VERIFY)) {
			if (result.obj != null) {
				ResponseResultVO rrs = (ResponseResultVO) result.obj;
				// Only an obj equal to "1" passes; any other value, including null, kills the
				// process. A null result.obj skips the check entirely.
				if (rrs.obj != null && rrs.obj.equals("1")) {
					isVerify = true;
				} else {
					Mlog.e(TAG, "----->验证失败");
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
					isVerify = false;
				}
			}

		}

	}

	@Override
	public void urlRequestException(Object result) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key is always consumed: a normal launch shows the exit dialog, and an isSDK
		// launch leaves through exitPlatform.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!Constants.isSDK) {
				SettingDialog exit = new SettingDialog(this, SettingDialog.TYPE_EXIT);
				exit.show();
			} else {
				SettingDialog.exitPlatform(this);
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Sorts broadcasts by action and the "type" extra. A login broadcast with flag true and no
	 * type posts 4 after 4 s; flag true and type 2 posts 6 after 3 s; type 1 with any flag posts 2
	 * at once. Every other broadcast is treated as a download event.
	 */
	private class NoticationBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Mlog.d(TAG, "------->NoticationBroadCast");
			int type = intent.getIntExtra("type", -1);
			if (intent != null
					&& "com.dralefen.user_login_broadcast".equals(intent.getAction())
					&& intent.getBooleanExtra("flag", false) && type == -1) {
				Message msg = mHandler.obtainMessage();
				msg.obj = intent;
				msg.what = 4;
				mHandler.sendMessageDelayed(msg, 4000);
			} else if (intent != null
					&& "com.dralefen.user_login_broadcast".equals(intent.getAction())
					&& intent.getBooleanExtra("flag", false) && type == 2) {
				Message msg = mHandler.obtainMessage();
				msg.obj = intent;
				msg.what = 6;
				mHandler.sendMessageDelayed(msg, 3000);
			} else if (intent != null
					&& "com.dralefen.user_login_broadcast".equals(intent.getAction())
					&& type == 1) {
				Message msg = mHandler.obtainMessage();
				msg.obj = intent;
				msg.what = 2;
				mHandler.sendMessage(msg);
			} else {
				// Type 0 means a download started, 1 finished and 2 removed. A count of 0 picks
				// notification_content, otherwise notification_content_down with the count. For
				// example, type 1 with count 3 shows the "down" text with 3 and links to
				// PAGE_INDEX_DOWN_APK.
				String apkname = intent.getStringExtra("apkname");
				int count = intent.getIntExtra("count", 0);
				String title = intent.getStringExtra("title");
				if (type == 0) {
					String ticker = context.getString(
							R.string.notification_down_ticker, apkname);
					doNotice(context, ticker, title,
							R.string.notification_content_down, count, Constants.PAGE_INDEX_DOWN_DOWNING,
							Constants.NOTICATION_DOWN);
				} else if (type == 1) {
					String ticker = context.getString(
							R.string.notification_down_finish, apkname);
					if (count == 0) {
						doNotice(context, ticker, ticker, R.string.notification_content,count, Constants.PAGE_INDEX_DOWN_APK, Constants.NOTICATION_DOWN);
					}else{
						doNotice(context, ticker, ticker, R.string.notification_content_down,count, Constants.PAGE_INDEX_DOWN_APK, Constants.NOTICATION_DOWN);
					}
				} else if (type == 2) {

					String ticker = context.getString(
							R.string.notification_down_remove, apkname);
					if (count == 0) {
						doNotice(context, ticker, ticker,R.string.notification_content, count, Constants.PAGE_INDEX_DOWN_DOWNING, Constants.NOTICATION_DOWN);
					}else{
						doNotice(context, ticker, ticker,R.string.notification_content_down, count, Constants.PAGE_INDEX_DOWN_DOWNING, Constants.NOTICATION_DOWN);
					}
					
				}
				showDownAppCount(view_count, count);

			}

		}

		/**
		 * All download notices reuse the id passed as tag, so each one replaces the last. A tap
		 * reopens this activity with the index, which onNewIntent handles. Request code 2 and
		 * FLAG_UPDATE_CURRENT make each new notice replace the extras of the shared PendingIntent.
		 */
		public void doNotice(Context mContext, String tickerText,
				String titleText, int textId, int count, int index, int tag) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			Notification notification = new Notification(R.drawable.zg_icon_small,
					tickerText, System.currentTimeMillis());
			notification.contentView = new RemoteViews(getPackageName(),
					R.layout.notification);
			notification.contentView.setTextViewText(R.id.tvdownnotice,
					titleText);
			notification.contentView.setTextViewText(R.id.tventerinto,MainContainerActivityGroup.this.getString(textId, count));
			notification.contentView.setTextViewText(R.id.tvtime,
					Utils.getCurrentHourMinuteString());
			// The badge number is set only for a nonzero count.
			if (count != 0) {
				notification.number = count;
			}

			Intent mintent = new Intent(mContext,
					MainContainerActivityGroup.class);
			mintent.putExtra("index", index);
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,
					2, mintent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.contentIntent = contentIntent;
			nm.notify(tag, notification);// 第一个参数是notification的id。
		}

		/**
		 * Uses icon_push only for PAGE_INDEX_PUSH. The item is wrapped in a one-element ArrayList
		 * because onNewIntent passes "NewsDataVo" straight to NewsDetailActivity. Request code 1
		 * keeps this PendingIntent apart from the download notices' code 2.
		 */
		public void doNotice(Context mContext, NewsDataVo vo, int index, int tag) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			Notification notification;
			if (index == Constants.PAGE_INDEX_PUSH) {
				notification = new Notification(R.drawable.icon_push,
						vo.title, System.currentTimeMillis());
			} else {
				notification = new Notification(R.drawable.zg_icon_small,
						vo.title, System.currentTimeMillis());
			}

			notification.contentView = new RemoteViews(getPackageName(),
					R.layout.notification);
			notification.contentView.setTextViewText(R.id.tvdownnotice,
					vo.title);
			notification.contentView.setTextViewText(
					R.id.tventerinto,
					mContext.getString(R.string.notification_push_detail0,
							vo.tips));
			notification.contentView.setTextViewText(R.id.tvtime,
					Utils.getCurrentHourMinuteString());

			Intent mintent = new Intent(mContext,
					MainContainerActivityGroup.class);
			mintent.putExtra("index", index);
			List<NewsDataVo> news = new ArrayList<NewsDataVo>();
			news.add(vo);
			mintent.putExtra("NewsDataVo", (Serializable) news);

			mintent.putExtra("title", vo.title);
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,
					1, mintent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.contentIntent = contentIntent;
			nm.notify(tag, notification);// 第一个参数是notification的id。
		}

	}

}
