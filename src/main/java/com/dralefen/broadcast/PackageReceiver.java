/*
 * Keeps the app's in-memory game lists in step with package installs and removals. On an install,
 * it finds the package in the upgrade or downloaded list, marks it installed, and puts it at the
 * front of the install, normal and game lists. It also reports the install to ReportService with
 * type "2" and deletes the downloaded APK. On a removal that is not a replacement, it drops the
 * game from the normal or update list, clears its entries in the state maps and reports type "3".
 * All of these lists, maps and the appDictionary cache live on the ManagerCenter singleton.
 */
package com.dralefen.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dralefen.ManagerCenter;
import com.dralefen.service.ReportService;
import com.dralefen.utils.Mlog;
import com.dralefen.utils.SoftManage;
import com.dralefen.vo.GameDataVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageReceiver extends BroadcastReceiver {
	private static final String TAG = "PackageReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// Package broadcasts carry data of the form "package:<name>"; substring(8) drops the
			// 8-character "package:" prefix, so "package:com.foo" becomes "com.foo".
			String packageName = intent.getDataString().substring(8,
					(intent.getDataString()).length());
			Mlog
					.e(TAG, "packageName---->" + packageName);
			try {
				boolean flag = false;
				GameDataVo game = SoftManage.getGameDataVoByPackageName(
						context, packageName);
				List<GameDataVo> list = new ArrayList<GameDataVo>();
				GameDataVo updateDataVo = ManagerCenter.getInstance(context).updateMap.get(packageName);
				// A package found in updateMap is an upgrade and is matched in the game list.
				// Otherwise it is matched in the downloaded list. The map entry is removed so a
				// later install is not treated as an update again, and the game leaves the
				// upgradable list.
				if (updateDataVo == null) {
					list = ManagerCenter.getInstance(context).getManage_apkDownloadedList();
				} else {
					list = ManagerCenter.getInstance(context).getManage_apkGameList();
					ManagerCenter.getInstance(context).updateMap.remove(packageName);
					ManagerCenter.getInstance(context).getDataVoUpdates().remove(updateDataVo);
				}
				// Only the first entry whose package name matches is handled, because the loop
				// breaks after it.
				for (int i = 0; i < list.size(); i++) {
					GameDataVo g = list.get(i);
					if (game.packageName.equals(g.packageName)) {
						g.downSwitch = "install";
						g.needUpgrade = false;
						g.icon = game.icon;
						// Inserting at index 0 puts the newly installed game at the top of each
						// list.
						ManagerCenter.getInstance(context)
								.getManage_apkInstallList().add(0, g);
						ManagerCenter.getInstance(context)
								.getDataVoNormals().add(0, g);
						ManagerCenter.getInstance(context).getManage_apkGameList().add(0, g);
						
						/** 汇报安装 */
						String id = g._id;
						Mlog
								.d(TAG, "汇报安装---->" + id);
						if (!TextUtils.isEmpty(id)) {
							Intent mintent = new Intent(context,
									ReportService.class);
							mintent.putExtra("id", id);
							// Type "2" is used here for installs, and type "3" is used below for
							// removals.
							mintent.putExtra("type", "2");
							mintent.putExtra("packageName", game.packageName);
							// The version code is appended to an empty string so it travels as a
							// String extra.
							mintent.putExtra("versionCode", game.versionCode + "");
							context.startService(mintent);
						}
						// The break that follows keeps the index loop from going on over the list
						// after this removal shifts it.
						list.remove(g);
						g.notifyChange("install");
						// The inner catch keeps a null downloadVo or a failed delete from skipping
						// flag = true and the cache update below.
						try {
							/** 删除apk文件 */
							String filePath = g.downloadVo.fileDirectory;
							if (!TextUtils.isEmpty(filePath)) {
								File file = new File(filePath);
								if (file.exists()) {
									file.delete();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						flag = true;
						break;
					}
				}

				// State and dictionary entries are keyed as "packageName,versionCode", for example
				// "com.foo,12". This step runs whether or not a list entry matched.
				ManagerCenter.getInstance(context).appState.remove(game.packageName+","+game.versionCode);
				GameDataVo cachedGame = ManagerCenter.getInstance(context).appDictionary.get(game.packageName+","+game.versionCode);
				if(cachedGame !=null){
					cachedGame.needUpgrade = false;
					cachedGame.downSwitch = "install";
					cachedGame.notifyChange("install");
				}
				// When no list entry matched, the dictionary entry, if any, goes into the install list
				// instead.
				if (!flag && cachedGame != null) {
					ManagerCenter.getInstance(context).getManage_apkInstallList().add(0, cachedGame);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
				&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			// A removal that is part of an upgrade is skipped: the added broadcast that follows
			// handles it as an update.
			try {
				// Same "package:" prefix stripping as in the install branch.
				String packageName = intent.getDataString().substring(8,
						(intent.getDataString()).length());
				GameDataVo updateDataVo = ManagerCenter.getInstance(
						context).updateMap.get(packageName);
				List<GameDataVo> list = new ArrayList<GameDataVo>();
				// A package still in updateMap is looked up among the update entries, and any
				// other package among the normal entries.
				if (updateDataVo == null) {
					list = ManagerCenter.getInstance(context)
							.getDataVoNormals();
				} else {
					list = ManagerCenter.getInstance(context)
							.getDataVoUpdates();
				}
				GameDataVo game = SoftManage.getGameVoFromListByPackageName(
						list, packageName);
				// When no game is found, id stays "" and the removal report below is still sent
				// with the empty id, unlike the install path, which skips empty ids.
				String id = "";
				if (game != null) {
					id = game._id;
					
					list.remove(game);
					game.downSwitch = "remove";
					ManagerCenter.getInstance(context).appState.remove(game.packageName+","+game.versionCode);
					ManagerCenter.getInstance(context).installMap
							.remove(packageName);
					ManagerCenter.getInstance(context).updateMap.remove(packageName);
					GameDataVo cachedGame = ManagerCenter.getInstance(context).appDictionary.get(game.packageName+","+game.versionCode);
					if(cachedGame !=null){
						// The cached entry loses its download info, so the cached game no longer
						// refers to a download.
						cachedGame.downloadVo = null;
						cachedGame.downSwitch = "remove";
						cachedGame.needUpgrade = false;
						cachedGame.notifyChange("remove");
					}
				}
                /**
                 * 汇报卸载
                 */
				Intent mintent = new Intent(context,
						ReportService.class);
				mintent.putExtra("type", "3");
				mintent.putExtra("id", id);
				mintent.putExtra("packageName", packageName);
				context.startService(mintent);
				
            
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param g
	 */
	private void deleteFile(GameDataVo g) {
		try {
			// A null downloadVo throws here and is caught, so the method just returns.
			String filePath = g.downloadVo.fileDirectory;
			if (!TextUtils.isEmpty(filePath)) {
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
