/*
 * Supplies a Gallery with screenshot ImageViews, one for each URL in the list. getView tags each
 * view with its URL and asks AsyncBitmapLoader for the bitmap. A bitmap already in memory is shown
 * at once. Otherwise the img_load2 placeholder shows, and the loader's main-thread callback later
 * finds the view by that tag and swaps the bitmap in. Nothing is loaded until isShowImage(true)
 * has been called.
 */
package com.dralefen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dralefen.R;
import com.dralefen.utils.AsyncBitmapLoader;

import java.util.List;

/**
 * 游戏截图画廊适配器，每一项是一张截图的地址
 */
public class GameImageGalleryAdapter extends BaseAdapter {

	/**
	 * Screenshot size in dp; scaled by screen density in getView.
	 */
	private static final int WIDTH = 120;
	private static final int HEIGHT = 180;
	private Context mContext;
	private List<String> mImageList;
	private AsyncBitmapLoader mAsynLoader;
	/**
	 * Pixels per dp, read once at construction and used for the item size in getView.
	 */
	private float mDensity;
	private boolean mIsShowImage;
	private Gallery mGallery;

	public GameImageGalleryAdapter(Context context, List<String> imageList, Gallery gallery) {
		mContext = context;
		mImageList = imageList;
		mGallery = gallery;
		mDensity = mContext.getResources().getDisplayMetrics().density;
		// Each adapter has its own loader and so its own memory cache; the file cache and the
		// download threads are shared.
		mAsynLoader = new AsyncBitmapLoader(context);
	}

	/**
	 * Off by default, so only the placeholder shows until this is called with true; it applies
	 * from the next getView.
	 */
	public void isShowImage(boolean showImage) {
		mIsShowImage = showImage;
	}

	@Override
	public int getCount() {
		return mImageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; its tag, scale type, image and size are all set
		// again below.
		if (convertView == null) {
			convertView = new ImageView(mContext);
		}
		ImageView img = (ImageView) convertView;
		String url = mImageList.get(position);

		Bitmap bitmap = null;
		// The tag is the screenshot URL, so the callback can find this view.
		img.setTag(url);
		if (mIsShowImage) {
			bitmap = mAsynLoader.loadBitmap(url, new AsyncBitmapLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					// By now the view may have been recycled for another URL; then no view carries
					// this tag and nothing is shown here, though the loader has cached the bitmap
					// for the next getView.
					ImageView img = (ImageView) mGallery.findViewWithTag(imageUrl);
					if (img != null && imageBitmap != null) {
						img.setScaleType(ImageView.ScaleType.FIT_CENTER);
						img.setImageBitmap(imageBitmap);
					}
				}
			});
		}
		if (bitmap != null) {
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setImageBitmap(bitmap);
		} else {
			// 截图未显示时的占位图，居中不缩放
			img.setScaleType(ImageView.ScaleType.CENTER);
			img.setImageResource(R.drawable.img_load2);
		}
		// Rounded to the nearest pixel: at density 1.5, 120 dp gives (int)(180 + 0.5) = 180 px and
		// 180 dp gives 270 px.
		img.setLayoutParams(new Gallery.LayoutParams((int) (WIDTH * mDensity + 0.5F), (int) (HEIGHT * mDensity + 0.5F)));
		return convertView;
	}
}
