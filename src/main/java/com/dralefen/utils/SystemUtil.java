/*
 * Opens the device's wireless settings screen and keeps a small text cache on disk. One cache
 * method writes a request address and its response text as two lines. The other reads them back
 * through readLines, parses the text with JsonParse keyed by the address, and returns the parsed
 * object. A non-empty result list that starts with a GameDataVo is also handed to the HttpUtil
 * singleton. Failures are printed and swallowed, never thrown.
 */
package com.dralefen.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dralefen.net.HttpUtil;
import com.dralefen.vo.GameDataVo;
import com.dralefen.vo.ResponseResultVO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class SystemUtil {

	/**
	 * 跳转到网络设置界面
	 * 
	 * @param context
	 */
	public static void openNetSetting(Context context) {
		try {
			Intent intent = null;

			// Above API level 10 the public settings action is used; older releases get an
			// explicit component in the system Settings app instead.
			if (Build.VERSION.SDK_INT > 10) {
				intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			} else {
				intent = new Intent();
				ComponentName component = new ComponentName("com.android.settings",
						"com.android.settings.WirelessSettings");
				intent.setComponent(component);
				intent.setAction("android.intent.action.VIEW");
			}

			// A failure to start the screen, such as no matching activity, is caught below and
			// only printed.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Overwrites any earlier file with the address, a CRLF, the content and a CRLF. The reader
	 * takes only the second line as the response, so content must hold no line breaks to be read
	 * back whole.
	 */
	public static void cache(String filepath, String filename, String url, String content) {
		FileOutputStream out = null;
		OutputStreamWriter osw = null;
		BufferedWriter bfw = null;
		
		try {
			File cacheDir = new File(filepath);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			File file = new File(filepath + File.separator + filename);
			if(!file.exists()) {
				file.createNewFile();
			}
			out = new FileOutputStream(file);
			osw = new OutputStreamWriter(out, "UTF-8");
			bfw = new BufferedWriter(osw);
			bfw.write(url + "\r\n" + content + "\r\n");
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(bfw != null) {
					bfw.close();
				}
				if(osw != null) {
					osw.close();
				}
				if(out != null) {
					out.close();
				}
			} catch(Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 读取缓存文件：第一行为地址，第二行为json
	 */
	public static Object cache(String filepath, String filename) {
		// Returns null when the file is missing, has fewer than two lines, has an empty first or
		// second line, fails to parse, or parses to a null object.
		List<String> list = readLines(filepath, filename);
		if (list == null || list.size() < 2) {
			return null;
		}
		String url = list.get(0);
		String json = list.get(1);
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(json)) {
			return null;
		}
		ResponseResultVO rrv;
		try {
			rrv = JsonParse.parseJesonByUrl(json, url);
			if (rrv == null || rrv.obj == null) {
				return null;
			}
			// Only the first element's type is checked before the whole list is passed on as game
			// data.
			if (rrv.obj instanceof List && ((List) rrv.obj).size() > 0
					&& ((List) rrv.obj).get(0) instanceof GameDataVo) {
				HttpUtil.getInstance().setGameData((List) rrv.obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return rrv.obj;
	}

	private static List<String> readLines(String filepath, String filename) {
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;

		try {
			File file = new File(filepath + File.separator + filename);
			if (!file.exists() || !file.isFile()) {
				return null;
			}
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis, "UTF-8");
			br = new BufferedReader(isr);
			List<String> contents = new ArrayList<String>();
			String line;
			// readLine drops the CRLF endings the writer adds, so each line comes back as it was
			// written.
			while ((line = br.readLine()) != null) {
				contents.add(line);
			}
			return contents;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (isr != null) {
					fis.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
