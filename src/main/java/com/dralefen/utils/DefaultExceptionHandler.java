/*
 * Records the stack trace of any uncaught exception before the process ends, so the trace is still
 * there on the next start.
 */
package com.dralefen.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局未捕获异常处理
 * 
 * The stack trace is kept in preferences (file "exception", key "exception"); SimResolve.getPlatInfo
 * sends it with the next verify request. The exception then goes on to the handler that was in place
 * before (the system's, which ends the process); with none, the process is ended here.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "DefaultExceptionHandler";

	private Context mContext;
	/**
	 * Captured at construction, so this is the handler that was the default before this one is
	 * installed.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	public DefaultExceptionHandler(Context context) {
		mContext = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		String trace = writer.toString();
		Mlog.e(TAG, trace);
		// 保存异常信息，下次启动时上报
		SharedPreferencesUtils.setValueByKey(mContext, "exception", "exception", trace);

		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
			return;
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}
}
