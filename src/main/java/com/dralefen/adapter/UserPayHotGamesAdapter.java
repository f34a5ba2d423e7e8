/*
 * Fills a grid with at most four hot games, each cell showing a name and a logo. Cells reuse their
 * views through a ViewHolder kept as the cell's tag. Logos come from AsyncBitmapLoader: a non-null
 * return is shown at once, and otherwise the placeholder stays. A later callback finds the cell by
 * searching the grid for an ImageView whose tag equals the logo URL, so each ImageView's tag must
 * stay in step with the game it shows.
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
import android.widget.TextView;

import com.dralefen.R;
import com.dralefen.utils.AsyncBitmapLoader;
import com.dralefen.utils.Mlog;
import com.dralefen.vo.user.UserPayHotGamesVo;

import java.util.List;

public class UserPayHotGamesAdapter extends BaseAdapter {
	class ViewHolder {
		ImageView hotGameIV;
		TextView hotGameName;
	}

	private Context mContext;
	private List<UserPayHotGamesVo> mHotGameList;
	private LayoutInflater mInflater;
	private AsyncBitmapLoader mLoader;
	/**
	 * The grid is kept only so the image callback can search it for the ImageView tagged with a
	 * loaded URL.
	 */
	private GridView mHotGameListView;

	public UserPayHotGamesAdapter(Context context,
			List<UserPayHotGamesVo> hotGames, GridView listView) {
		super();
		this.mContext = context;
		this.mHotGameList = hotGames;
		this.mHotGameListView = listView;
		mLoader = new AsyncBitmapLoader(mContext);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Caps the grid at four cells. With six games this returns 4, with three it returns 3, and
		// a null list gives 0.
		return mHotGameList != null ? (mHotGameList.size() > 4 ? 4 : mHotGameList
				.size()) : 0;
	}

	@Override
	public Object getItem(int position) {
		return mHotGameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_pay_hot_game_item,
					null);
			holder = new ViewHolder();
			holder.hotGameIV = (ImageView) convertView
					.findViewById(R.id.user_pay_iv_hot_game);
			holder.hotGameName = (TextView) convertView
					.findViewById(R.id.user_pay_txt_hot_game_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserPayHotGamesVo game = mHotGameList.get(position);
		Mlog.d("UserPayHotGamesAdapter" , "userPayHotGamesAdapter game name: "+ game.name);
		holder.hotGameName.setText(game.name);
		
		String imageUrl = game.logo;
		// With a null logo the cell shows the placeholder and drops the URL tag, so a recycled
		// cell neither keeps its earlier image nor gets a late bitmap for the earlier game.
		if (imageUrl == null) {
			holder.hotGameIV.setTag(null);
			holder.hotGameIV.setImageResource(R.drawable.icon_no);
		}
		if (imageUrl != null) {
			// The tag must be set before loadBitmap so the callback's lookup can match this cell.
			// If the cell is recycled for another game first, its tag changes and the late bitmap
			// skips it.
			holder.hotGameIV.setTag(imageUrl);
			
			Bitmap bitmap = mLoader.loadBitmap(imageUrl,
					new AsyncBitmapLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {

							// Looking the view up by tag, and not keeping the holder, means a late
							// bitmap lands only on a view still showing that URL. A missing view
							// or a null bitmap leaves the image unchanged.
							ImageView iv = (ImageView) mHotGameListView
									.findViewWithTag(imageUrl);
							if (iv != null) {
								if (imageBitmap != null) {
									iv.setImageBitmap(imageBitmap);
								}
							}
						}
					});
			// When the call returns null, the placeholder is shown until the callback, if it runs,
			// supplies the image.
			if (bitmap == null) {
				holder.hotGameIV.setImageResource(R.drawable.icon_no);
			} else {
				holder.hotGameIV.setImageBitmap(bitmap);
			}
		}
		return convertView;
	}

}
