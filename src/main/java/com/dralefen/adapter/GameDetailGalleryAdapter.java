/*
 * Supplies square game logos to a Gallery, each one a bare ImageView sized 54 dp by 54 dp. Logos
 * are requested from AsyncBitmapLoader only after isShowImage(true) has been called; otherwise
 * each item shows the placeholder icon. The load callback finds its view again by the logo url tag
 * inside the Gallery.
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
import com.dralefen.vo.GameDataVo;

import java.util.List;

public class GameDetailGalleryAdapter extends BaseAdapter {

	private static final int WIDTH = 54;
	private static final int HEIGHT = 54;
	private Context mContext;
	private List<GameDataVo> mGameList;
	private AsyncBitmapLoader mAsynLoader;
	private float mDensity;
	/**
	 * This is false until isShowImage is called, so images are off by default.
	 */
	private boolean mIsShowImage;
	private Gallery mGallery;

	public GameDetailGalleryAdapter(Context context, List<GameDataVo> gameList, Gallery gallery) {
		mContext = context;
		mGameList = gameList;
		mGallery = gallery;
		mDensity = mContext.getResources().getDisplayMetrics().density;
		mAsynLoader = new AsyncBitmapLoader(context);
	}

	/**
	 * The new value is used from the next getView call onward.
	 */
	public void isShowImage(boolean showImage) {
		mIsShowImage = showImage;
	}

	@Override
	public int getCount() {
		return mGameList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new ImageView(mContext);
		}
		ImageView img = (ImageView) convertView;
		GameDataVo dataVo = mGameList.get(position);

		Bitmap bitmap = null;
		// The tag is set even when images are off.
		img.setTag(dataVo.logo);
		if(mIsShowImage){
			bitmap = mAsynLoader.loadBitmap(dataVo.logo, new AsyncBitmapLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					ImageView img = (ImageView) mGallery.findViewWithTag(imageUrl);
					if (img != null && imageBitmap != null) {
						img.setImageBitmap(imageBitmap);
					}
				}
			});
		}
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
		} else {
			img.setImageResource(R.drawable.icon_no);
		}
		// Dp are turned into pixels with rounding: at density 1.5, 54 * 1.5 + 0.5 = 81.5, which
		// truncates to 81 px.
		img.setLayoutParams(new Gallery.LayoutParams((int) (WIDTH * mDensity + 0.5F), (int) (HEIGHT * mDensity + 0.5F)));
		return convertView;
	}
}
