/*
 * Handles two kinds of start request. Without a "flag" extra, it posts a statistics record built
 * from the id, type, package and version extras, broadcasts that a download finished, and stops.
 * With a flag, a Handler runs a push query that sends device info and the stored push ids. The
 * reply comes back through the IUrlRequestCallBack methods, which show one notification per push
 * item, merge the new ids into preferences, and stop the service.
 */
package com.dralefen.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dralefen.GameDetailActivity;
import com.dralefen.GameNewsActivity;
import com.dralefen.R;
import com.dralefen.net.CustomerHttpClient;
import com.dralefen.net.HttpUtil;
import com.dralefen.net.IUrlRequestCallBack;
import com.dralefen.utils.Constants;
import com.dralefen.utils.Mlog;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.utils.SimResolve;
import com.dralefen.utils.Utils;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.PushInfoVo;
import com.dralefen.vo.ResponseResultVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Random;

import org.json.JSONObject;

public class ReportService extends Service implements IUrlRequestCallBack {
	private static final String TAG = "ReportService";
	private String push_time;

	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		Mlog.e(TAG, "onCreate.......");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			// A null intent throws here; the catch below then stops the service.
			String push = intent.getStringExtra("flag");
			Mlog.e(TAG, "onStart.......");
			if (TextUtils.isEmpty(push)) {
				String id = intent.getStringExtra("id");
				String type = intent.getStringExtra("type");
				String packageName = intent.getStringExtra("packageName");

				String versionCode = intent.getStringExtra("versionCode");
				if (!TextUtils.isEmpty(id)) {
					// Type and id are inserted unquoted, while package and version are quoted; for
					// example, type 1, id 7, package p and version 3 give
					// {"statisticsType":1,"id":7,"packageName":"p","versionCode":"3"}.
					String params = "{\"statisticsType\":" + type + ",\"id\":"
							+ id + ",\"packageName\":\"" + packageName
							+ "\",\"versionCode\":\"" + versionCode + "\"}";
					Mlog.d(TAG, "params-->" + params);
					CustomerHttpClient
							.postByString(Constants.URL_STATISTICS, params);
					// The broadcast is sent after the post call returns, and the service stops
					// right after it.
					sendBroadcast(new Intent("com.dralefen.download_finished"));
					stopSelf();
				} else {
					stopSelf();
				}
			} else {

				Mlog.e(TAG, "onStart....1111111...");
				// Any pending query is dropped first, so repeated starts leave at most one query
				// scheduled.
				mhandler.removeMessages(0);
				if ("push_platform".equals(push)) {
					mhandler.sendEmptyMessage(0);
				} else {

					// nextInt(1) can only return 0, so the delay is always (0 + 1) * 60 * 1000 =
					// 60000 ms.
					Random rdm = new Random();
					int rd = rdm.nextInt(1);
					mhandler.sendEmptyMessageDelayed(0,
							(rd + 1) * 60 * 1000);

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created with the no-argument constructor during field setup, so messages are handled on the
	 * thread that built the service.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
			try {
				// 从配置文件中获取是否接受通知标志的值,默认为true为接受
				boolean isPush = SharedPreferencesUtils
						.getValueByKey(ReportService.this, "setting", "isPush",
								true);

				Mlog.i(TAG, "The Setting isPush = " + isPush);
				// Without an active connection, or with pushes turned off, the service stops
				// without querying.
				if (activeInfo != null && activeInfo.isConnected() && isPush) {
					String url = Constants.URL_GAME_PUSH;
					JSONObject json = new JSONObject();
					json.put("ps", "1");
					// getDeviceInfo fills the static imei and model fields read on the next lines.
					SimResolve.getDeviceInfo(ReportService.this);
					json.put("imei", SimResolve.imei);
					json.put("phoneModel", SimResolve.model);
					String id = SharedPreferencesUtils.getValueByKey(
							ReportService.this, "id");

					if (TextUtils.isEmpty(id)) {

						// "-1" is sent when no push ids are stored.
						json.put("ids", "-1");
					} else {

						json.put("ids", id);
					}

					String params = json.toString();
					// The service acts both as the callback and as the context passed to the
					// request.
					HttpUtil.getInstance().doPost(url, params,
							ReportService.this, ReportService.this);

				} else {
					stopSelf();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void urlRequestStart(Object cr) {

	}

	@Override
	public void urlRequestEnd(CallBackResult result) {
		Mlog.e(TAG, "urlRequestEnd.......");
		Mlog.e(TAG, "tag = " + result.tag + ";url = " + result.url
				+ ";parmm = " + result.param + ";object = " + result.obj);

		if (result.obj != null) {
			ResponseResultVO rr = (ResponseResultVO) result.obj;
			if (rr.obj != null && rr.obj instanceof ArrayList) {
				// Items without an id are neither shown nor saved. The notification id is the
				// index plus 11000, so the third item gets 11002. Items in one reply get distinct
				// ids, and a later reply reuses them, replacing notifications at the same
				// positions.
				ArrayList<PushInfoVo> arr = (ArrayList<PushInfoVo>) rr.obj;

				StringBuffer sb = new StringBuffer();
				PushInfoVo pushinfo;
				Mlog.e(TAG, "返回pushlist的数据量是："+arr.size());
				for (int i = 0; i < arr.size(); i++) {
					pushinfo = arr.get(i);
					if (!TextUtils.isEmpty(pushinfo.id)) {
						doNotice(this, pushinfo, i + 11000);
						sb.append(pushinfo.id);
						sb.append(",");
					}
				}
				 
				String id = SharedPreferencesUtils
						.getValueByKey(ReportService.this, "id");

				// The ids shown now are appended to the stored ids before saving.
				id = getPushIds(id, sb.toString());
				SharedPreferencesUtils.setValueByKey(
						ReportService.this, "id", id);

			} else {
				Mlog.e(TAG, "rr.obj != null && rr.obj instanceof ArrayList");
			}
		} else {
			Mlog.e(TAG, "result.obj == null");
		}
		// Reached on every successful end, whether or not the reply held a list.
		stopSelf();
	}

	/**
	 * Merges two comma lists, keeping order and dropping duplicates. The stored list is trimmed to
	 * its last 10 ids before the new ids are appended. For example, local "1,2,3" with current
	 * "3,4," gives "1,2,3,4", because split drops the trailing empty piece. An empty current list
	 * returns the local one unchanged, and an empty local list returns the current one as is.
	 */
	public static String getPushIds(String localid, String curid) {
		String id;
		if (curid == null || curid.equals("")) {
			id = localid;
		} else {
			if (localid == null || localid.equals("")) {
				id = curid;
			} else {
				String[] temp = localid.split(",");
				LinkedHashSet<String> set = new LinkedHashSet<String>();
				Iterator<String> it;
				for (int i = 0; i < temp.length; i++) {
					if (temp[i] != null || temp[i].equals("")) {
						set.add(temp[i]);
					}
				}

				// 只保留最近的10个本地id
				if (set.size() > 10) {
					// Removes the oldest entries first; a fresh iterator is taken after each
					// removal because changing the set invalidates the previous iterator.
					int count = set.size() - 10;
					it = set.iterator();
					for (int i = 0; i < count; i++) {
						set.remove(it.next());
						it = set.iterator();
					}
				}

				temp = curid.split(",");

				for (int i = 0; i < temp.length; i++) {
					if (temp[i] != null || temp[i].equals("")) {
						set.add(temp[i]);
					}
				}

				Iterator<String> iterator = set.iterator();
				StringBuffer sb = new StringBuffer();
				while (iterator.hasNext()) {
					sb.append(iterator.next());
					sb.append(",");
				}
				// Drops the trailing comma added by the loop.
				if (sb.length() > 0) {
					sb = sb.deleteCharAt(sb.length() - 1);
				}

				id = sb.toString();

			}
		}
		return id;
	}

	@Override
	public void urlRequestException(Object cr) {
		stopSelf();
	}

	public void doNotice(Context mContext, PushInfoVo pushinfo, int notId) {

		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the push title as ticker text, with a custom layout for the expanded view.
		Notification notification = new Notification(R.drawable.icon_push,
				pushinfo.pushTitle != null ? pushinfo.pushTitle : "",
				System.currentTimeMillis());
		// 调用外部的xml文件做为notification
		notification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notification);
		notification.contentView.setTextViewText(R.id.tvdownnotice,
				pushinfo.pushTitle != null ? pushinfo.pushTitle : "");
		notification.contentView.setTextViewText(R.id.tventerinto,
				pushinfo.pushAD != null ? pushinfo.pushAD : "");
		notification.contentView.setImageViewResource(R.id.ivnotifyanimal,
				mContext.getApplicationInfo().icon);
		notification.contentView.setTextViewText(R.id.tvtime,
				Utils.getCurrentHourMinuteString());

		Intent mIntent = null;
		// Type "1" opens the news page and "2" opens the game detail page.
		if ("1".equals(pushinfo.type)) {
			mIntent = new Intent(mContext, GameNewsActivity.class);
			// 通过Intent传递对象
			mIntent.putExtra("pushdata", pushinfo);
		} else if ("2".equals(pushinfo.type)) {
			mIntent = new Intent(mContext, GameDetailActivity.class);
			// push进入的游戏详细界面判断标识为false
			mIntent.putExtra("pushdata", pushinfo);
			mIntent.putExtra("isPopularGame", false);
		}
		// A push of any other type has no page to open and gets no notification.
		if (mIntent == null) {
			return;
		}

		// notifyid:通知栏中该通知的id,随Intent传入打开的界面
		mIntent.putExtra("notifyid", notId);
		// Using notId as the request code gives each notification its own PendingIntent;
		// FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same code.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext,
				notId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		nm.notify(notId, notification);
	}

}
