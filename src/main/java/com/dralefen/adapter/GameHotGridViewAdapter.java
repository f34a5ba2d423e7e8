/*
 * Backs a GridView of hot games that shows at most the first four games in the list. Each cell is
 * inflated from a layout and shows the game's name and its logo, which is loaded through
 * AsyncBitmapLoader. The callback finds the cell's image by its url tag in the GridView. All cells
 * share the click listener passed in by the caller, and each cell carries the game's _id under
 * view_tag1 so that the listener can tell which game was tapped.
 */
package com.dralefen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralefen.R;
import com.dralefen.utils.AsyncBitmapLoader;
import com.dralefen.vo.GameDataVo;

import java.util.List;

/**
 * 热门支付
 */
public class GameHotGridViewAdapter extends BaseAdapter {
	private List<GameDataVo> mHotGameList;	// 热门游戏列表
	private GridView mHotGameListView;		// 热门游戏 GridView
	private Context mContext;
	private AsyncBitmapLoader mLoader;		// 异步加载ICON类
	private LayoutInflater mInflater;
	private android.view.View.OnClickListener mListener;
	
	
	class ViewHolder {
		LinearLayout	hotLay;			// 热门游戏
		ImageView		hotGameIV;		// 热门游戏ICON
		TextView		hotGameName;	// 热门游戏名称
	}

	public GameHotGridViewAdapter(Context context, List<GameDataVo> hotGameList, GridView gridView, android.view.View.OnClickListener listener) {
		this.mContext = context;
		this.mHotGameList = hotGameList;
		this.mHotGameListView = gridView;
		this.mLoader = new AsyncBitmapLoader(mContext);
		this.mListener = listener;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list gives 0 cells, a list of 7 gives 4 and a list of 3 gives 3; getItem and
		// getView are only asked for positions below this count.
		return this.mHotGameList != null ? (this.mHotGameList.size()> 4 ? 4 : this.mHotGameList.size()) : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.mHotGameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			// The layout is inflated with no parent, so the GridView sets the cell's layout
			// params.
			convertView = mInflater.inflate(R.layout.user_pay_hot_game_item, null);
			holder = new ViewHolder();
			holder.hotLay	= (LinearLayout) convertView.findViewById(R.id.user_pay_lay_hot);
			holder.hotGameIV= (ImageView) convertView.findViewById(R.id.user_pay_iv_hot_game);
			holder.hotGameName = (TextView) convertView.findViewById(R.id.user_pay_txt_hot_game_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final GameDataVo gameVo = mHotGameList.get(position);
		holder.hotGameName.setText(gameVo.name);
		
		Bitmap bitmap = null;
		String url = gameVo.logo;
		
		if (url != null) {
			// The url tag lets the callback find this image view later with findViewWithTag.
			holder.hotGameIV.setTag(url);
			
			bitmap = mLoader.loadBitmap(url, new AsyncBitmapLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					// If the cell has been recycled for another game by the time the image
					// arrives, no view carries this url and nothing is changed.
					ImageView iv = (ImageView) mHotGameListView.findViewWithTag(imageUrl);
					if(iv != null && imageBitmap != null) {
						iv.setImageBitmap(imageBitmap);
					}
				}
	        	
	        });
			
			// A cached bitmap is shown at once; otherwise the placeholder shows until the callback
			// replaces it.
			if (bitmap != null) {
				holder.hotGameIV.setImageBitmap(bitmap);
			} else {
				holder.hotGameIV.setImageResource(R.drawable.icon_no);
			}
		}
		
		// One listener serves all cells, so the _id tag set next is what tells the tapped games
		// apart.
		holder.hotLay.setOnClickListener(mListener);
		holder.hotLay.setTag(R.id.view_tag1, gameVo._id);
		return convertView;
	}

}
