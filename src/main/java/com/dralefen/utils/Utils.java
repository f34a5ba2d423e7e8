/*
 * Static helpers for formatting sizes and times, checking login state, and saving or restoring the
 * download list through the game content provider. The time helpers use the pattern yyyy-MM-dd
 * HH:mm:ss, except for the short and hour-minute forms. saveGameData writes each GameDataVo as one
 * insert in a single batch. queryGameData reads those rows back into an empty list and registers
 * each one in the ManagerCenter appDictionary under its package name and version code. The login
 * helpers read the LKEY preference and open UserLoginActivity when it is empty.
 */
package com.dralefen.utils;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dralefen.ManagerCenter;
import com.dralefen.UserLoginActivity;
import com.dralefen.vo.DownloadVo;
import com.dralefen.vo.GameDataVo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Utils {

	/**
	 * 获取文件的MB
	 */
	public static String formatSize(long fileS) {
		String fileSizeString = null;
		try {
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);
			df.setGroupingSize(0);
			// Bytes are divided by 1024 twice as a float and shown with at most two decimals, so
			// 1572864 gives 1.5 in a dot-decimal locale. An exception leaves the result null.
			fileSizeString = String.valueOf(df.format((float) fileS / 1024 / 1024));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileSizeString;
	}

	/**
	 * 将自定义数据转换成string
	 */
	public static String formatDataString(Date data) {
		String formator = null;
		// A null date yields null rather than a string.
		if (null != data) {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			formator = sf.format(data);
		}
		return formator;
	}

	/**
	 * 将字符串转换成自定数据
	 */
	public static String formatShortDateString(String strDate) {
		// Reformats a full timestamp to month-day hour:minute; a null or unparsable input returns
		// an empty string.
		if (null != strDate) {
			try {
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date data = sf.parse(strDate);
				sf.applyPattern("MM-dd HH:mm");
				return sf.format(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * 将文件的大小转换为M
	 */
	public static String paresAppSize(long totalFileSize) {
		// Unlike formatSize, this always prints two decimals: 1572864 bytes gives 1.50.
		return String.format("%1$.2f", (float) totalFileSize / 1024 / 1024);
	}

	/**
	 * 检测是否登陆，如果没有则跳转到登陆界面
	 * 
	 * @param context
	 * @return true 登陆 false 未登陆
	 */
	public static boolean checkLogin(Context context) {
		// Starts the login screen as a side effect whenever LKEY is missing or empty, then reports
		// false.
		boolean checkLogin = true;
		String mLkey = SharedPreferencesUtils.getValueByKey(context, "LKEY");
		if (TextUtils.isEmpty(mLkey)) {
			Intent mIntent = new Intent();
			mIntent.setClass(context, UserLoginActivity.class);
			context.startActivity(mIntent);
			checkLogin = false;
		}

		return checkLogin;
	}

	/**
	 * 给定的时间进行比较
	 * 
	 * @param data1
	 * @param data2
	 * @return 1 data1大 0 相等 -2 异常 -1 data2 大
	 */
	public static int compareTime(String data1, String data2) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The result ends as -2 when either string is null or does not match the pattern, because
		// parse throws and the catch sets -2.
		int result = -2;
		try {
			long mData1 = sf.parse(data1).getTime();
			long mData2 = sf.parse(data2).getTime();

			if (mData1 > mData2) {
				result = 1;
			} else if (mData1 == mData2) {
				result = 0;
			} else {
				result = -1;
			}
		} catch (Exception e) {
			result = -2;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 得到当前时间的字符串
	 */
	public static String getCurrentTimeString() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(new Date());
	}

	/**
	 * 得到 HH:mm 格式的当前时间
	 */
	public static String getCurrentHourMinuteString() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date());
	}

	/**
	 * 返回原地址，不做替换
	 */
	public static String replaceUrlHost(String url) {
		return url;
	}
	
	/**
	 * 跳转到登陆界面
	 * 
	 * @param context
	 */
	public static void skipUserLogin(Context context) {
		Intent mIntent = new Intent(context, UserLoginActivity.class);
		context.startActivity(mIntent);
	}
	
	/**
	 * 保存下载列表
	 */
	public static void saveGameData(Context context, List<GameDataVo> mAllItem) {
		try {
			String url = "content://com.zhuogameprovider/game/down";
			final ArrayList<ContentProviderOperation> opsArrayList = new ArrayList<ContentProviderOperation>();
			for (GameDataVo games : mAllItem) {
				// A builder is made for every item, but only items that pass the check below are
				// built into the batch, so the batch can be empty.
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Uri.parse(url));
				// Entries whose package is "com.dralefen" are never saved.
				if (! "com.dralefen".equals(games.packageName)) {
					ContentValues values = new ContentValues();
					values.put("_id", games._id);
					values.put("name", games.name);
					values.put("logo", games.logo);
					values.put("categoryName", games.categoryName);
					values.put("url", games.url);
					values.put("size", games.size);
					values.put("versionCode", games.versionCode);
					values.put("versionName", games.versionName);
					values.put("packageName", games.packageName);
					values.put("stars", games.stars);
					// Every saved row is marked paused, whatever its current download state.
					values.put("downSwitch", "pause");
					values.put("tagStatus", games.tagStatus);
					// Download progress columns are written only when a DownloadVo exists;
					// otherwise they are left out of the row.
					if (games.downloadVo != null) {
						values.put("fileSize", games.downloadVo.fileSize);
						values.put("fileName", games.downloadVo.fileName);
						values.put("downloadSize", games.downloadVo.downloadSize);
						values.put("percent", games.downloadVo.percent);
						values.put("fileDirectory", games.downloadVo.fileDirectory);
					}
					builder.withValues(values);
					opsArrayList.add(builder.build());
				}
			}
			// All inserts go to the provider in one applyBatch call; any failure is printed and
			// nothing is rethrown.
			context.getContentResolver().applyBatch("com.zhuogameprovider", opsArrayList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询正在下载的列表
	 */
	public static void queryGameData(Context context, List<GameDataVo> mAllItem) {

		// Loads only into an empty list, so repeated calls do not duplicate entries once it has
		// been filled.
		if (mAllItem.size() <= 0) {
			try {
				String url = "content://com.zhuogameprovider/game/down";
				Cursor mCursor = context.getContentResolver().query(Uri.parse(url), null, null, null, null);
				if (mCursor != null) {
					// 配置appDictionary
					Map<String, GameDataVo> appDictionary = ManagerCenter.getInstance(context).appDictionary;
					while (mCursor.moveToNext()) {
						GameDataVo game = new GameDataVo();
						game._id = mCursor.getString(mCursor.getColumnIndex("_id"));
						game.name = mCursor.getString(mCursor.getColumnIndex("name"));
						game.logo = mCursor.getString(mCursor.getColumnIndex("logo"));
						game.categoryName = mCursor.getString(mCursor.getColumnIndex("categoryName"));
						game.url = mCursor.getString(mCursor.getColumnIndex("url"));
						game.size = mCursor.getLong(mCursor.getColumnIndex("size"));
						game.versionCode = mCursor.getInt(mCursor.getColumnIndex("versionCode"));
						game.versionName = mCursor.getString(mCursor.getColumnIndex("versionName"));
						game.packageName = mCursor.getString(mCursor.getColumnIndex("packageName"));
						game.stars = mCursor.getInt(mCursor.getColumnIndex("stars"));
						game.downSwitch = mCursor.getString(mCursor.getColumnIndex("downSwitch"));
						game.tagStatus = mCursor.getInt(mCursor.getColumnIndex("tagStatus"));
						String temp = mCursor.getString(mCursor.getColumnIndex("fileDirectory"));
						// A row with an empty fileDirectory is read without a DownloadVo, matching
						// rows that were saved without one.
						if (!TextUtils.isEmpty(temp)) {
							DownloadVo down = new DownloadVo();
							down.fileDirectory = mCursor.getString(mCursor.getColumnIndex("fileDirectory"));
							down.downloadSize = mCursor.getLong(mCursor.getColumnIndex("downloadSize"));
							down.fileName = mCursor.getString(mCursor.getColumnIndex("fileName"));
							down.percent = mCursor.getInt(mCursor.getColumnIndex("percent"));
							down.fileSize = mCursor.getLong(mCursor.getColumnIndex("fileSize"));
							game.downloadVo = down;
						}
						// Keys join the package name and version code with a comma, so "a.b" at
						// version 3 gives "a.b,3". A later row with the same key replaces the
						// earlier one in the map, while both rows stay in the list.
						appDictionary.put(game.packageName + "," + game.versionCode, game);
						mAllItem.add(game);
					}
					mCursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
