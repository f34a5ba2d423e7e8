/*
 * Wraps android.util.Log behind a single debug switch.
 */
package com.dralefen.utils;

import android.util.Log;

public class Mlog {
	/**
	 * Because this is false, every method below is a no-op and calls such as JsonParse's URL trace
	 * print nothing.
	 */
	private static final boolean isDebug = false;
	public static void e(String TAG, String log) {
		if (isDebug) {
			Log.e(TAG, log);
		}
	}
	
	public static void w(String TAG, String log) {
		if (isDebug) {
			Log.w(TAG, log);
		}
	}
	
	public static void i(String TAG, String log) {
		if (isDebug) {
			Log.i(TAG, log);
		}
	}
	
	public static void d(String TAG, String log) {
		if (isDebug) {
			Log.d(TAG, log);
		}
	}
}
