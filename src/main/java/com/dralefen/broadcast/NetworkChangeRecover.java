/*
 * Handles each broadcast this receiver gets by pausing every in-progress download when Wi-Fi is
 * switched off, then starting the report service in push mode and the app update service. It also
 * clears the static HTTP client reference held by CustomerHttpClient. Download state is read from
 * the ManagerCenter singleton, which other code shares.
 */
package com.dralefen.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.dralefen.MainContainerActivityGroup;
import com.dralefen.ManagerCenter;
import com.dralefen.net.CustomerHttpClient;
import com.dralefen.service.AppUpateService;
import com.dralefen.service.ReportService;
import com.dralefen.utils.Mlog;
import com.dralefen.vo.GameDataVo;

import java.util.List;

public class NetworkChangeRecover extends BroadcastReceiver {
	private static final String TAG = "NetworkChangeRecover";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The download check runs only while the main activity group exists and at least one
		// download is in progress; otherwise only the services below are started.
		if (MainContainerActivityGroup.instance != null) {
			if (ManagerCenter.getInstance(context).getManage_apkDowningList().size() > 0) {
				downloadStateProcessing(context);
			}
		}
		Mlog.d(TAG, "------>onReceive");
		
		/** 重新启动上报记录的服务 */
		Intent mIntent = new Intent(context, ReportService.class);
		mIntent.putExtra("flag", "push");
		context.startService(mIntent);
		
		Intent hIntent = new Intent(context, AppUpateService.class);
		context.startService(hIntent);
		// The static field is shared, so clearing it here affects every later user of
		// CustomerHttpClient.customerHttpClient.
		if (CustomerHttpClient.customerHttpClient != null)
			CustomerHttpClient.customerHttpClient = null;

	}

	/**
	 * 正在下载的任务的状态处理
	 * 
	 * @param context
	 */
	private void downloadStateProcessing(Context context) {
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Only a disabled Wi-Fi radio pauses downloads; mobile data state is not checked.
		if (!wifiMgr.isWifiEnabled()) {// 关闭
			List<GameDataVo> manage_apkDowningList = ManagerCenter.getInstance(
					context).getManage_apkDowningList();
			for (GameDataVo gameDataVo : manage_apkDowningList) {
				gameDataVo.pauseDownload(context);
			}
			Toast.makeText(context, "网络异常，下载任务停止", Toast.LENGTH_SHORT).show();
		}
	}
}
