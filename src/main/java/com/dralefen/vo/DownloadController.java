/*
 * Drives the download lifecycle of a game: start, wait, pause, finish and remove. Each transition
 * writes one STATE_* string into downSwitch and then tells every registered listener. The
 * transitions share the game registry, the list of active downloads and the list of finished
 * downloads held by ManagerCenter. At most three list entries run at once; when one pauses,
 * finishes or is removed, the first waiting entry in list order is restarted. The bytes are
 * fetched on an AsyncTask through CustomerHttpClient, and progress is routed back to
 * finishDownload or pauseDownload. The only subclass shown, GameDataVo, supplies the name,
 * package, version, URL, size and MD5 through casts of this.
 */
package com.dralefen.vo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.dralefen.ManagerCenter;
import com.dralefen.net.CustomerHttpClient;
import com.dralefen.utils.Mlog;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.view.SettingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 下载控制器，负责一切关于下载的内部逻辑
 * 
 * 封装了，开始下载，暂停，停止
 * 
 * 实现了下载过程监听器
 * 
 * 提供所有下载实体的下载检测，holder更新等等
 * 
 * 
 */
public abstract class DownloadController extends ParseBaseVo implements Serializable {

	private static final String TAG = null;

	/**
	 * Once the flow-limit check passes it stays true, so later starts of the same item skip the
	 * check and its dialog.
	 */
	public boolean isCheckLimit = false;

	/**
	 * Holds one of the STATE_* strings; countDownThread and the loops that start the next waiting
	 * item read it on other instances.
	 */
	public String downSwitch;
	public String _id;
	public DownloadVo downloadVo;

	/** 获取不同状态的常量 **/
	/**
	 * Wait : 等待中 Pause : 暂停 downing : 下载中 Finish : 完成 install : 安装
	 */
	public static final String STATE_WAIT = "wait";
	public static final String STATE_PAUSE = "pause";
	public static final String STATE_DOWNING = "downing";
	public static final String STATE_FINISH = "finish";
	public static final String STATE_INSTALL = "install";
	public static final String STATE_UPDATE = "update";
	public static final String STATE_REMOVE = "remove";

	public boolean isMemory;// 文件存储位置

	/**
	 * 变更监听器
	 */
	public interface OnChangeListenner {
		public void onChange(DownloadController app, String type);
	}

	/**
	 * Stays null until the first addChangeListenner call creates it.
	 */
	public ArrayList<OnChangeListenner> changeListenners;

	/**
	 * 异步任务监听器
	 */
	public interface DownLoadTaskCallBack {
		// -1: the download ended unfinished
		public void onProgressUpdate(Integer values);
	}

	/**
	 * 下载异步任务
	 */
	public class DownloadTask extends AsyncTask<DownloadController, Integer, Object> {
		private Context context;
		private DownloadController app;

		public DownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected Object doInBackground(DownloadController... params) {
			if (params != null) {
				app = params[0];
			}

			// Runs on the background thread; the callback receives 100 when the file is complete
			// and a negative value when the transfer stops early.
			CustomerHttpClient.download(context, app, new DownLoadTaskCallBack() {
				@Override
				public void onProgressUpdate(Integer values) {
					// the finished file is hashed here, off the main thread, for finishDownload
					if (values == 100) {
						md5Matched = matchesMd5(new File(downloadVo.fileDirectory), ((GameDataVo) DownloadController.this).MD5);
					}
					DownloadTask.this.publishProgress(values);// 这里并不是监听器的接口属性
				}

			});
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread in the order the values were published: 100 finishes the
			// download, a negative value pauses it, and anything else only tells the listeners.
			if (values[0] == 100) {
				finishDownload(context);
			} else if (values[0] < 0) {
				pauseDownload(context);
			} else {
				notifyChange(STATE_DOWNING);
			}
		}

	}

	/**
	 * Kept so that pauseDownload and removeDownload can cancel the running transfer.
	 */
	DownloadTask asyTask = null;

	// whether the finished file matched its MD5, set by the download thread before finishDownload
	private transient boolean md5Matched;

	/**
	 * 开始下载
	 * 
	 * @param context
	 */
	public synchronized void startDownload(final Context context) {
		// An item with no URL is refused with a toast before it is registered, queued or given a
		// DownloadVo.
		if (!isConnectInternet(context)) {
			Toast.makeText(context, "请开启网络再下载！", Toast.LENGTH_SHORT).show();
			return;
		} else if (this instanceof GameDataVo) {
			if (TextUtils.isEmpty(((GameDataVo) this).url)) {
				Toast.makeText(context, "精彩游戏 即将面世！", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// Registers this instance under "packageName,versionCode", for example "pkg,3"; an
		// existing entry is kept, so parsed copies that look the key up share whichever instance
		// came first.
		Map<String, GameDataVo> appDictionary = ManagerCenter.getInstance(context).appDictionary;
		if (!appDictionary.containsKey(((GameDataVo) this).packageName + "," + ((GameDataVo) this).versionCode)) {
			appDictionary.put(((GameDataVo) this).packageName + "," + ((GameDataVo) this).versionCode, (GameDataVo) this);
		}

		if (downloadVo == null) {
			downloadVo = new DownloadVo();
		}

		// A second start while the transfer is running returns here, so only one task ever runs
		// per item.
		if (downloadVo.isRunning) {
			return;
		}

		// When checkFlowLimit shows its dialog it returns false and the start stops here; nothing
		// is queued until a later call passes.
		if (isCheckLimit == false) {
			isCheckLimit = checkFlowLimit((GameDataVo) this, context);
			if (isCheckLimit == false) {
				return;
			}
		}

		/* 加入到下载列表里去 */
		List<GameDataVo> manage_ApkDowningList = ManagerCenter.getInstance(context).getManage_apkDowningList();
		// The notification title joins this name with the name of the last queued item. With [A]
		// queued, starting B sends the title "B,A" and a count of 2. Items flagged needUpgrade are
		// neither queued nor announced.
		if (!manage_ApkDowningList.contains(this)) {
			String appname = "";
			if (manage_ApkDowningList.size() > 0) {
				appname = "," + appname + manage_ApkDowningList.get(manage_ApkDowningList.size() - 1).name;
			}
			if (!((GameDataVo) this).needUpgrade) {
				manage_ApkDowningList.add((GameDataVo) this);

				Intent mintent = new Intent();
				mintent.setAction("com.dralefen.down_notication_broadcast");
				mintent.putExtra("type", 0);
				mintent.putExtra("title", ((GameDataVo) this).name + appname);
				mintent.putExtra("apkname", ((GameDataVo) this).name);
				mintent.putExtra("count", manage_ApkDowningList.size());
				context.sendBroadcast(mintent);
			}
		}

		/**
		 * 只有当正在运行的下载项小于三个时才可以进行下载
		 */
		if (countDownThread() >= 3) {
			waitDownload(context);
		} else {
			/** 开始启动异步下载 **/
			downSwitch = STATE_DOWNING;
			asyTask = new DownloadTask(context);
			asyTask.execute(this);

			downloadVo.isRunning = true;

			/* 通知状态改变 */
			notifyChange(STATE_DOWNING);
		}
	}

	/**
	 * 暂停下载
	 * 
	 * @param context
	 */

	public synchronized void pauseDownload(Context context) {

		// The flag is cleared before the cancel so that startDownload can run again for this item.
		// The loop then hands the freed slot to the first waiting entry.
		Mlog.e(TAG, "----->pauseDownload");
		downSwitch = STATE_PAUSE;

		if (downloadVo != null) {
			downloadVo.isRunning = false;
		}

		/******** 取消异步线程 ***********/
		if (asyTask != null) {
			asyTask.cancel(true);
		}
		// 开放下一个等待中的
		List<GameDataVo> manage_ApkDowningList = ManagerCenter.getInstance(context).getManage_apkDowningList();
		for (DownloadController manage_ApkDowning : manage_ApkDowningList) {
			if (STATE_WAIT.equals(manage_ApkDowning.downSwitch)) {
				manage_ApkDowning.startDownload(context);
				break;
			}
		}

		/* 通知状态改变 */
		notifyChange(STATE_PAUSE);

	}

	/**
	 * 等待中
	 * 
	 * @param context
	 */
	public synchronized void waitDownload(Context context) {
		Mlog.e(TAG, "----->waitDownload");
		downSwitch = STATE_WAIT;

		// Requires downloadVo to be set already; startDownload creates it before calling here.
		downloadVo.isRunning = false;

		/* 通知状态改变 */
		notifyChange(STATE_WAIT);

	}

	/**
	 * 下载完成
	 */
	public synchronized void finishDownload(Context context) {

		// Called only after the background thread has set md5Matched, because publishProgress(100)
		// follows the hash.
		Mlog.e(TAG, "----->finishDownload");
		downSwitch = STATE_FINISH;

		downloadVo.isRunning = false;

		/* 下载管理中的数据 */
		List<GameDataVo> manage_ApkDowningList = ManagerCenter.getInstance(context).getManage_apkDowningList();
		// Moves the item from the active list to the head of the finished list and sends a
		// notification with the number of downloads still active.
		if (manage_ApkDowningList.contains(this)) {
			// 移除下载项
			manage_ApkDowningList.remove(this);

			// 加入到下载完成队列中
			ManagerCenter.getInstance(context).getManage_apkDownloadedList().add(0, (GameDataVo) this);
			Intent mintent = new Intent();
			mintent.setAction("com.dralefen.down_notication_broadcast");
			mintent.putExtra("type", 1);
			mintent.putExtra("apkname", ((GameDataVo) this).name);
			mintent.putExtra("title", ((GameDataVo) this).name);
			mintent.putExtra("count", manage_ApkDowningList.size());
			context.sendBroadcast(mintent);
		}

		// 移除数据库中的数据
		String url = "content://com.zhuogameprovider/game/down";
		Uri uri = Uri.parse(url);
		// Deletes this item's row, matched on _id, from the provider that tracks pending
		// downloads.
		context.getContentResolver().delete(uri, "_id = ?", new String[] { _id });

		/* 通知状态改变 */
		notifyChange(STATE_FINISH);

		// 开放下一个等待中的
		for (DownloadController manage_ApkDowning : manage_ApkDowningList) {
			if (STATE_WAIT.equals(manage_ApkDowning.downSwitch)) {
				manage_ApkDowning.startDownload(context);
				break;
			}

		}

		/* 开放自动安装功能 */

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		File file = new File(downloadVo.fileDirectory);
		// On an MD5 mismatch the file is left on disk and the installer is not opened.
		if (!md5Matched) {
			Mlog.e(TAG, "----->md5 mismatch");
			return;
		}
		intent.setDataAndType(Uri.fromFile(file), type);
		context.startActivity(intent);

	}

	/**
	 * Returns true when no hash is expected, so games with an empty MD5 always install. Otherwise
	 * it reads the file in 8192-byte chunks and renders each digest byte as two lowercase hex
	 * digits (0x0a becomes "0a"). It then compares the result without regard to case with the
	 * trimmed expected value. Any exception, such as a missing file, yields false and blocks the
	 * install.
	 */
	private static boolean matchesMd5(File file, String expected) {
		if (TextUtils.isEmpty(expected)) {
			return true;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() < 2) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString().equalsIgnoreCase(expected.trim());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 移除apk
	 * 
	 * @param context
	 */
	public synchronized void removeDownload(Context context) {

		Mlog.e(TAG, "----->removeDownload");
		// Clears the progress counters and cancels the task before deleting the file, so the
		// transfer stops writing to it first.
		downSwitch = STATE_REMOVE;

		if (downloadVo != null) {
			downloadVo.isRunning = false;
			downloadVo.percent = 0;
			downloadVo.downloadSize = 0;
			downloadVo.fileSize = 0;
		}
		if (asyTask != null) {
			asyTask.cancel(true);
		}

		try {
			/* 清除文件 */
			if (downloadVo != null && downloadVo.fileDirectory != null) {
				File file = new File(downloadVo.fileDirectory);
				if (file.exists()) {
					file.delete();
				}
			}

			String url = "content://com.zhuogameprovider/game/down";
			Uri uri = Uri.parse(url);
			context.getContentResolver().delete(uri, "_id = ?", new String[] { _id });

			// 重置状态
			String key = ((GameDataVo) this).packageName + "," + ((GameDataVo) this).versionCode;
			GameDataVo temp = ManagerCenter.getInstance(context).appDictionary.get(key);
			ManagerCenter.getInstance(context).appState.remove(key);
			if (temp != null) {
				if (STATE_FINISH.equals(temp.downSwitch)) {
					temp.downSwitch = STATE_REMOVE;
					if (temp != this) {
						temp.notifyChange(STATE_REMOVE);
					}
				}
			}

			ManagerCenter managerCenter = ManagerCenter.getInstance(context);
			List<GameDataVo> downs = managerCenter.getManage_apkDowningList();
			// The removal notification is sent only when the item was actually in the active list.
			if (downs.remove(this)) {
				Intent mintent = new Intent();
				mintent.setAction("com.dralefen.down_notication_broadcast");
				mintent.putExtra("type", 2);
				mintent.putExtra("apkname", ((GameDataVo) this).name);
				mintent.putExtra("count", downs.size());
				context.sendBroadcast(mintent);
			}
			/* 开放下一个等待中的 */
			for (DownloadController manage_ApkDowning : downs) {
				if (STATE_WAIT.equals(manage_ApkDowning.downSwitch)) {
					manage_ApkDowning.startDownload(context);
					break;
				}
			}

			/* 通知状态改变 */
			notifyChange(STATE_REMOVE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 计算当前运行的程序
	 * 
	 * @return
	 */
	public int countDownThread() {
		// Counts entries in the active list whose state is DOWNING; waiting or paused entries do
		// not count against the limit of three.
		int count = 0;
		List<GameDataVo> manage_ApkDowningList = ManagerCenter.getInstance(null).getManage_apkDowningList();
		for (int i = 0; i < manage_ApkDowningList.size(); i++) {
			if (STATE_DOWNING.equals(manage_ApkDowningList.get(i).downSwitch)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 变更监听添加
	 * 
	 * @param changeListenner
	 */
	public synchronized void addChangeListenner(OnChangeListenner changeListenner) {
		// A listener that is already registered is not added twice.
		if (changeListenners == null || !changeListenners.contains(changeListenner)) {
			if (changeListenners == null) {
				changeListenners = new ArrayList<DownloadController.OnChangeListenner>();
			}
			changeListenners.add(changeListenner);
		}
	}

	/**
	 * 变更监听移除
	 * 
	 * @param changeListenner
	 */
	public synchronized void removeChangeListenner(OnChangeListenner changeListenner) {
		if (changeListenners != null && changeListenners.contains(changeListenner)) {
			changeListenners.remove(changeListenner);
		}
	}

	// 发送通知
	private void sendNotification(Context context) {
	}

	/**
	 * Calls the listeners on the caller's thread, in the order they were added.
	 */
	public void notifyChange(String key) {
		if (changeListenners != null) {
			Iterator<OnChangeListenner> iter = changeListenners.iterator();
			while (iter.hasNext()) {
				OnChangeListenner listenner = iter.next();
				listenner.onChange(this, key);
			}
		}
	}

	public boolean isConnectInternet(Context context) {
		// 获取手机所有连接管理对象（wifi，net等连接管理）
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络连接管理的对象
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// With no active network this returns false, and startDownload refuses with a toast.
		if (networkInfo != null) {
			// 判断当前网络是否已经连接
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 下载的流量提醒
	 */
	private boolean checkFlowLimit(final GameDataVo mGameDataVo, Context mContext) {
		// The "flow_limit" setting, default 7, is multiplied by 1024*1024 and compared with the
		// game size. With 7, a size of 10,000,000 exceeds 7,340,032, so the dialog shows if Wi-Fi
		// is off. A setting of 0 or less disables the check.
		boolean flag = true;
		int value = SharedPreferencesUtils.getValueByKey(mContext, "setting", "flow_limit", 7);

		if (mGameDataVo.size > value * 1024 * 1024 && value > 0) {
			WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager == null || !wifiManager.isWifiEnabled()) {
				SettingDialog dialog = new SettingDialog(mContext, mGameDataVo);
				dialog.show();
				flag = false;
			}
		}

		return flag;
	}

}
