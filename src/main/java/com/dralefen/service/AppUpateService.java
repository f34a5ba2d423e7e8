/*
 * Starts a one-time check of installed and downloaded apps when the service is started while a
 * network connection is up. If ManagerCenter has no installed-app list yet, the list is loaded
 * through SoftManage. Then ManagerCenter's two thread fields are cleared, getDownloadedAppInfo is
 * called, and the static flag is set.
 */
package com.dralefen.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.dralefen.ManagerCenter;
import com.dralefen.utils.SoftManage;
import com.dralefen.vo.GameDataVo;

import java.util.List;

public class AppUpateService extends Service {

	/**
	 * Static, so it outlives service instances; nothing here resets it, so the check runs once per
	 * process.
	 */
	private static boolean isSendUpdate = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
    @Override
    public void onStart(Intent intent, int startId) {
    	try {
    		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            if (activeInfo != null) {
                if (activeInfo.isConnected()) {
                    List<GameDataVo> list = ManagerCenter.getInstance(AppUpateService.this).getManage_apkInstallList();
                    if (list == null) {
                        SoftManage.getInstalledApps(AppUpateService.this);
                    }

                    // Runs only when ManagerCenter's check flag and this flag are both false.
                    if(!ManagerCenter.getInstance(AppUpateService.this).isAppUpateCheck && !isSendUpdate) {
                    	ManagerCenter.getInstance(AppUpateService.this).downloadedThread = null;
                    	ManagerCenter.getInstance(AppUpateService.this).installedThread = null;
	                    ManagerCenter.getInstance(AppUpateService.this).getDownloadedAppInfo(AppUpateService.this);
	                    isSendUpdate = true;
                    }
                }
            }
		} catch (Exception e) {
			// Any exception is only printed, and the service keeps running.
			e.printStackTrace();
		}
    }
}
