/*
 * Loads images without blocking the caller. loadBitmap answers from memory at once, or returns
 * null and queues a job on a pool of three threads shared by all loaders. The job reads the file
 * cache or downloads the image, then posts to the main thread. There the loading counter is
 * updated, the bitmap is cached and the callback runs. loadBitmap must therefore be called on the
 * main thread as well.
 */
package com.dralefen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dralefen.net.CustomerHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片
 * 
 * 先查内存缓存(软引用)，再查SD卡缓存(Constants.CONFIG_ICONPATH下以url的MD5命名的文件)，最后从网络下载。
 */
public class AsyncBitmapLoader {
	private static final String TAG = "AsyncBitmapLoader";

	/**
	 * 后台下载线程池，所有加载器共用
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	/**
	 * 内存缓存，只在主线程读写
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Context mContext;
	/**
	 * 正在后台加载的图片数量
	 */
	private int loadingCount = 0;
	/**
	 * 是否有图片正在后台加载
	 */
	public boolean isLoading = false;

	public AsyncBitmapLoader(Context context) {
		mContext = context;
	}

	/**
	 * 加载图片。内存中有则直接返回，否则返回null并在后台加载，成功后在主线程回调。
	 * 
	 * @param imageUrl 图片地址，为空时直接返回null且不回调
	 * @param imageCallback 只在加载到图片时回调
	 * @return 缓存的图片或null
	 */
	public Bitmap loadBitmap(final String imageUrl, final ImageCallback imageCallback) {
		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}
		// A cleared soft reference counts as a miss, so an image dropped under memory pressure is
		// read again from the file cache.
		SoftReference<Bitmap> reference = imageCache.get(imageUrl);
		if (reference != null) {
			Bitmap bitmap = reference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		// Each miss starts its own job: two calls for the same URL before the first finishes load
		// it twice, and loadingCount goes 0, 1, 2, then back to 0.
		loadingCount++;
		isLoading = true;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = loadImageFromUrl(mContext, imageUrl, Constants.CONFIG_ICONPATH);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				// Posted even when loading failed, so loadingCount always goes back down; only the
				// cache entry and the callback are skipped.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						loadingCount--;
						isLoading = loadingCount > 0;
						if (result != null) {
							imageCache.put(imageUrl, new SoftReference<Bitmap>(result));
							imageCallback.imageLoaded(result, imageUrl);
						}
					}
				});
			}
		});
		return null;
	}

	/**
	 * 同步加载图片：先读SD卡缓存，没有再从网络下载并保存到SD卡
	 * 
	 * @param context
	 * @param url 图片地址
	 * @param dirPath 缓存目录
	 * @return 图片，下载失败时为null
	 * @throws Exception
	 */
	public Bitmap loadImageFromUrl(Context context, String url, String dirPath) throws Exception {
		// The file name is the 32-character lowercase hex MD5 of the URL's UTF-8 bytes, so each
		// URL maps to exactly one file.
		File file = new File(dirPath, MessageDigestUtil.getBytesMD5(url.getBytes("UTF-8")));
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			// A file that fails to decode falls through to a new download, which then overwrites
			// it.
			if (bitmap != null) {
				return bitmap;
			}
		}
		Bitmap bitmap = CustomerHttpClient.getBitmapFromUrl(url);
		if (bitmap != null) {
			saveBitmap(bitmap, file);
		}
		return bitmap;
	}

	/**
	 * 保存图片到SD卡，失败只打印异常
	 */
	private void saveBitmap(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			Mlog.e(TAG, "saveBitmap failed: " + file.getPath());
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 释放内存缓存。只丢弃引用，不回收图片，因为图片可能仍在别处显示。
	 */
	public void cleanAll() {
		// The files on the card are kept, so cleared images come back from there.
		imageCache.clear();
	}

	/**
	 * 图片加载完成的回调，在主线程执行
	 */
	public interface ImageCallback {
		void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}
}
