/*
 * Binds NewsDataVo news items into ListView rows, each a 16:9 picture block beside a text block,
 * and opens NewsDetailActivity on tap. The constructor derives both block sizes from the given
 * width once, and getView applies the same LayoutParams objects to every row. Pictures come from
 * AsyncBitmapLoader and are matched back to their ImageView through a URL tag searched in the
 * given ListView. The title set by setTitle is read only when a row is clicked, while the
 * background flag is read on each bind.
 */
package com.dralefen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralefen.NewsDetailActivity;
import com.dralefen.R;
import com.dralefen.utils.AsyncBitmapLoader;
import com.dralefen.vo.news.NewsDataVo;

import java.io.Serializable;
import java.util.List;

/**
* 热门推荐微游戏资讯页面适配器
*/
public class MicroNewsListAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Pixel margin on both sides of each of the two blocks, which makes four margins per row.
	 */
	final static private int PADDING = 10;
	private LayoutInflater mInflater;
	private List<NewsDataVo> mNewsDataVo;
	private Context mContext;
	private AsyncBitmapLoader mLoader;
	private ListView mListView;
	private LinearLayout.LayoutParams mLayParams1;
	private LinearLayout.LayoutParams mLayParams2;
	private FrameLayout.LayoutParams mLayparams3;
	/**
	 * One fifth of the width left after the four margins; the picture takes two fifths and the
	 * text three.
	 */
	private int mWidth;
	private String mTitle;
	private boolean mHasItemBackground;
	
	public MicroNewsListAdapter(Context context, List<NewsDataVo> newsDataVo,
			int width, ListView listView) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mNewsDataVo = newsDataVo;
		// Example: a width of 720 gives (720 - 40) / 5 = 136. The picture block is then 272 by
		// 272*9/16 = 153 and the text block is 408, and 272 + 408 + 4*10 = 720. Integer division
		// can leave a few pixels unused.
		mWidth = (width - PADDING*4)/5;
		mListView = listView;
		mLoader = new AsyncBitmapLoader(context);
		
		//布局参数
		mLayParams1 = new LinearLayout.LayoutParams(mWidth*2, mWidth*2*9/16);
		mLayParams1.setMargins(PADDING, 0, PADDING, 0);
		mLayParams2 = new LinearLayout.LayoutParams(mWidth*3, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayParams2.setMargins(PADDING, 0, PADDING, 0);
		// The picture fills its FrameLayout at the same 16:9 size.
		mLayparams3 = new FrameLayout.LayoutParams(mWidth*2, mWidth*2*9/16);
	}

	/**
	 * When true, each bind sets hall_game_list_bg1; when false, rows keep the background from
	 * their layout.
	 */
	public void setItemBackground(boolean hasBg) {
		mHasItemBackground = hasBg;
	}
	
	/**
	 * Sent as the "title" extra to NewsDetailActivity, and null if never set.
	 */
	public void setTitle(String title) {
		mTitle = title;
	}
	
	@Override
	public int getCount() {
		return mNewsDataVo.size();
	}

	@Override
	public Object getItem(int position) {
		return mNewsDataVo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
    	if (convertView == null) {
    		holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.micro_news_list_item, null);
			holder.lay_item = (LinearLayout)convertView.findViewById(R.id.lay_item);
			holder.lay1 = (FrameLayout)convertView.findViewById(R.id.lay1);
			holder.lay2 = (LinearLayout)convertView.findViewById(R.id.lay2);
			holder.imv_icon = (ImageView)convertView.findViewById(R.id.imv_icon);
			holder.imv_pic = (ImageView)convertView.findViewById(R.id.imv_pic);
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
    	if (mHasItemBackground) {
    		convertView.setBackgroundResource(R.drawable.hall_game_list_bg1);
    	}
    	
    	holder.lay1.setLayoutParams(mLayParams1);
		holder.imv_pic.setLayoutParams(mLayparams3);
		holder.lay2.setLayoutParams(mLayParams2);
    	
    	NewsDataVo vo = mNewsDataVo.get(position);
    	//更新标签
    	switch (vo.wrapType) {
		// 1 shows the new badge and 2 the hot badge; any other value hides the badge view.
		case 1:
			holder.imv_icon.setVisibility(View.VISIBLE);
			holder.imv_icon.setImageResource(R.drawable.wrap_new);
			break;
		case 2:
			holder.imv_icon.setVisibility(View.VISIBLE);
			holder.imv_icon.setImageResource(R.drawable.wrap_hot);
			break;
		default:
			holder.imv_icon.setVisibility(View.GONE);
			break;
		}
    	// The URL tag lets the callback find only a picture view still bound to this URL.
    	holder.imv_pic.setTag(vo.imgs);
		Bitmap bitmap = mLoader.loadBitmap(vo.imgs, new AsyncBitmapLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				ImageView imageViewByTag = (ImageView)mListView.findViewWithTag(imageUrl);
	            if (imageViewByTag != null && imageBitmap != null) {
	            	imageViewByTag.setImageBitmap(imageBitmap);
    	            imageViewByTag.setScaleType(ImageView.ScaleType.FIT_XY);
    	            imageViewByTag.setBackgroundResource(R.drawable.img_default_load_bg2);
	            }
			}
		});
		// A ready bitmap is stretched over the block with FIT_XY. Otherwise the loading icon is
		// centred at its own size until the callback sets the picture and switches to FIT_XY.
		if (bitmap != null) {
			holder.imv_pic.setImageBitmap(bitmap);
			holder.imv_pic.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			holder.imv_pic.setScaleType(ImageView.ScaleType.CENTER);
			holder.imv_pic.setImageResource(R.drawable.img_load2);
		}
		holder.lay1.setBackgroundResource(R.drawable.img_default_load_bg2);
    	
    	holder.tv_title.setText(vo.title);
    	// The sub-type name is preferred, and a null or empty childTypeCn falls back to typeCn.
    	// Example: childTypeCn empty, typeCn "Guide" and tips "Tips" give 【Guide】Tips.
    	if (TextUtils.isEmpty(vo.childTypeCn)) {
    		holder.tv_content.setText("【" + vo.typeCn + "】" + vo.tips);
		} else {
			holder.tv_content.setText("【" + vo.childTypeCn + "】" + vo.tips);
		}
		
		// Stored as an Integer so that onClick can pass it as the index into the full list.
		holder.lay_item.setTag(R.id.view_tag1, position);
		holder.lay_item.setOnClickListener(this);
		
		return convertView;
	}
	
	final class ViewHolder {
		LinearLayout lay_item;
		FrameLayout lay1;
		LinearLayout lay2;
		ImageView imv_icon;
		ImageView imv_pic;
		TextView tv_title;
		TextView tv_content;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_item:
			try {
				Intent intent = new Intent(mContext, NewsDetailActivity.class);
				intent.putExtra("title", mTitle);
				intent.putExtra("mCurIndex", (Integer)v.getTag(R.id.view_tag1));
				// The whole list goes to the detail screen together with the index, so the list
				// object must be Serializable. If the cast fails, the catch prints it and no
				// screen opens.
				intent.putExtra("NewsDataVo", (Serializable)mNewsDataVo);
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
