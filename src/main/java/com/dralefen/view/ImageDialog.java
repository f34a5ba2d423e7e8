/*
 * A transparent dialog that shows a loading layout until one image is available and then shows the
 * image. show(url) opens the dialog, then asks the loader for the bitmap, which may come back at
 * once or later through the callback. Tapping the image closes the dialog.
 */
package com.dralefen.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralefen.R;
import com.dralefen.utils.AsyncBitmapLoader;

/**
 * 游戏详情图片展示对话框
 */
public class ImageDialog extends AlertDialog {
	private Context mContext;

	private LinearLayout mLayLoad;
	private ImageView mImvPic;
	private AsyncBitmapLoader mAsynLoader;

	public ImageDialog(Context context) {
		super(context, R.style.dialog_transparent);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_load_image);
		mLayLoad = (LinearLayout) findViewById(R.id.lay_load);
		mImvPic = (ImageView) findViewById(R.id.imv_pic);
		mAsynLoader = new AsyncBitmapLoader(mContext);
	}

	/**
	 * 打开图片详情页
	 * 
	 * @param url
	 */
	public void show(String url) {
		// show() runs onCreate on first display, so the views and the loader exist before they are
		// used below.
		show();
		mLayLoad.setVisibility(View.VISIBLE);
		mImvPic.setVisibility(View.GONE);

		// Either a ready bitmap comes back here, or null is returned and the bitmap arrives later
		// through imageLoaded.
		Bitmap img = mAsynLoader.loadBitmap(url, new AsyncBitmapLoader.ImageCallback() {

			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				mLayLoad.setVisibility(View.GONE);
				mImvPic.setVisibility(View.VISIBLE);
				mImvPic.setImageBitmap(imageBitmap);
			}
		});
		if (img != null) {
			mLayLoad.setVisibility(View.GONE);
			mImvPic.setVisibility(View.VISIBLE);
			mImvPic.setImageBitmap(img);
		}
		// Tapping the picture closes the dialog.
		mImvPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
	}
}
