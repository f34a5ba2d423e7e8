/*
 * Persists objects with Java serialization, either inline or on a worker thread. FileWriteThread
 * writes. FileReadThread reads and hands the result, possibly null, to its listener on the main
 * thread. Reads and writes build the path the same way in getFile, so one dir and fileName pair
 * always refers to one object.
 */
package com.dralefen.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象持久化到SD卡的工具类。
 * 
 * Objects are stored with Java serialization at Constants.CONFIG_USER_TEMP_PATH + dir + "/" +
 * fileName.
 */
public class FileUtil {

	/**
	 * Created on the first getInstance; the object holds no state of its own.
	 */
	private static FileUtil instance;

	private FileUtil() {
	}

	public static FileUtil getInstance() {
		if (instance == null) {
			instance = new FileUtil();
		}
		return instance;
	}

	/**
	 * 同步写对象到SD卡，失败只打印异常
	 * 
	 * @param dir 目录
	 * @param fileName 文件名
	 * @param obj 必须可序列化
	 */
	public void writeObject2SD(String dir, String fileName, Object obj) {
		ObjectOutputStream oos = null;
		try {
			File file = getFile(dir, fileName);
			// Creates missing directories, so the first write into a new dir works.
			file.getParentFile().mkdirs();
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从SD卡读对象
	 * 
	 * @return 文件不存在或读取失败时返回null
	 */
	private Object readObjectFromSD(String dir, String fileName) {
		File file = getFile(dir, fileName);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(file));
			// A truncated file, or a class whose serialized form has changed, throws here, and the
			// method then returns null.
			return ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	private File getFile(String dir, String fileName) {
		// Nothing is inserted between CONFIG_USER_TEMP_PATH and dir, so any separator between them
		// must come from one of the two.
		return new File(Constants.CONFIG_USER_TEMP_PATH + dir + "/" + fileName);
	}

	/**
	 * 后台写文件线程
	 */
	public static class FileWriteThread extends Thread {
		private String dir;
		private String fileName;
		private Object obj;

		public FileWriteThread(String dir, String fileName, Object obj) {
			this.dir = dir;
			this.fileName = fileName;
			this.obj = obj;
		}

		@Override
		public void run() {
			getInstance().writeObject2SD(dir, fileName, obj);
		}
	}

	/**
	 * 后台读文件线程，读取结果在主线程回调
	 */
	public static class FileReadThread extends Thread {
		private String dir;
		private String fileName;
		private OnFileReadListener listener;

		public FileReadThread(String dir, String fileName) {
			this.dir = dir;
			this.fileName = fileName;
		}

		/**
		 * Must be set before start(), because run reads it on the worker thread after the file is
		 * read.
		 */
		public void setOnFileReadListener(OnFileReadListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			final Object vo = getInstance().readObjectFromSD(dir, fileName);
			if (listener != null) {
				// Posted even when vo is null, so the listener always gets an answer; with no
				// listener the result is dropped.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onFileRead(vo);
					}
				});
			}
		}

		/**
		 * 文件读取完成的监听
		 */
		public interface OnFileReadListener {
			/**
			 * @param vo 读到的对象，文件不存在或读取失败时为null
			 */
			void onFileRead(Object vo);
		}
	}
}
