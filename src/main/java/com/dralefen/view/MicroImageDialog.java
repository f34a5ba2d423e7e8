/*
 * A transparent dialog that pages through images with a row of dots marking the current page.
 * show(urls, curIndex) opens the dialog and builds one ImageView per url, showing a placeholder
 * until the loader supplies a bitmap. A late bitmap finds its view by the url stored as the view's
 * tag. Each call creates a new loader and page list, and the dots are rebuilt to match.
 */
package com.dralefen.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralefen.R;
import com.dralefen.adapter.ViewPagerAdapter;
import com.dralefen.utils.AsyncBitmapLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏详情图片展示对话框
 */
public class MicroImageDialog extends AlertDialog {
	private Context mContext;
	/**
	 * 外部图片地址 链表
	 */
	private List<String> mUrls;
	/**
	 * 当前图片索引
	 */
	private int mCurIndex;
	/**
	 * 图片列表
	 */
	private List<View> mViews;

	/**
	 * 翻页
	 */
	private ViewPager mViewPager;

	/**
	 * 翻页指示器
	 */
	private LinearLayout mLayPointer;

	/**
	 * 异步加载图片管理
	 */
	private AsyncBitmapLoader mLoader;

	public MicroImageDialog(Context context) {
		super(context, R.style.dialog_transparent);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.micro_game_image_detail);
	}

	/**
	 * 打开图片详情页
	 * 
	 * @param urls
	 * @param curIndex
	 */
	public void show(List<String> urls, int curIndex) {
		// The content view is set in onCreate, which show() triggers, so the lookups below must
		// come after it.
		show();

		mUrls = urls;
		mCurIndex = curIndex;
		mLoader = new AsyncBitmapLoader(mContext);
		mViews = new ArrayList<View>();

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mLayPointer = (LinearLayout) findViewById(R.id.lay_point);
		// A second show on the same dialog starts from no dots.
		mLayPointer.removeAllViews();
		init();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		Bitmap img;
		for (String url : mUrls) {
			final ImageView imv = new ImageView(mContext);
			imv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// The url tag lets a late callback find its page through getImageView. With duplicate
			// urls, only the first matching page receives the late bitmap.
			imv.setTag(url);
			img = mLoader.loadBitmap(url, new AsyncBitmapLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					ImageView myImv = (ImageView) getImageView(imageUrl);
					if (myImv != null && imageBitmap != null) {
						myImv.setImageBitmap(imageBitmap);
					}
				}
			});
			if (img != null) {
				imv.setImageBitmap(img);
			} else {
				// The placeholder is centred and unscaled until the real bitmap replaces it.
				imv.setImageResource(R.drawable.img_load2);
				imv.setScaleType(ImageView.ScaleType.CENTER);
			}
			mViews.add(imv);
			// One dot is added per url, so dot i matches page i.
			mLayPointer.addView(new ImageView(mContext));
		}

		ViewPagerAdapter adapter = new ViewPagerAdapter(mViews);
		mViewPager.setAdapter(adapter);

		PagerListener listener = new PagerListener();
		mViewPager.setOnPageChangeListener(listener);
		mViewPager.setCurrentItem(mCurIndex);
		// Called directly so the dots reflect the start page even when setCurrentItem does not
		// change the page, such as index 0 on a new adapter.
		listener.onPageSelected(mCurIndex);
	}

	/**
	 * ViewPager 翻页事件监听器
	 */
	private class PagerListener implements ViewPager.OnPageChangeListener {

		public PagerListener() {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			ImageView mView;
			// For example, with 3 urls and position 1, dot 1 gets dot_h while dots 0 and 2 get
			// dot.
			for (int i = 0; i < mUrls.size(); i++) {
				mView = (ImageView) mLayPointer.getChildAt(i);
				if (position == i) {
					mView.setImageResource(R.drawable.dot_h);
				} else {
					mView.setImageResource(R.drawable.dot);
				}
			}
		}
	}

	/**
	 * A linear search comparing tags with equals. It returns null when no page carries that url.
	 */
	private View getImageView(String tag) {
		for (View v : mViews) {
			if (tag.equals(v.getTag())) {
				return v;
			}
		}
		return null;
	}
}
