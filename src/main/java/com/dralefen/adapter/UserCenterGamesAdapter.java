/*
 * Shows the user's played games in a grid, each cell holding the game's icon drawable and name,
 * and reports taps through OnGridViewClickListener. getView binds cell views through a ViewHolder
 * and attaches a click handler that reads the adapter's listener field at tap time. Because of
 * this, setOnGridViewClickListener works whether it is called before or after the grid is drawn.
 * The AsyncBitmapLoader serves getImageBitmap, which returns a bitmap and later sets a downloaded
 * one on the view tagged with its URL inside a given parent.
 */
package com.dralefen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralefen.R;
import com.dralefen.utils.AsyncBitmapLoader;
import com.dralefen.view.MyGridView;
import com.dralefen.vo.GameDataVo;

import java.util.List;

/**
* 用户中心游戏列表适配器 
*/
public class UserCenterGamesAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<GameDataVo> mList;
	private MyGridView mGridView;
	private AsyncBitmapLoader mLoader;
	//绑定item单击事件接口
	private OnGridViewClickListener onGridViewClickListener;
	private LayoutInflater mInflater;
	
	public UserCenterGamesAdapter(Context context, List<GameDataVo>mList, MyGridView gameView) {
		mContext = context;
		this.mList = mList;
		mGridView = gameView;
		mLoader = new AsyncBitmapLoader(mContext);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList != null ? mList.size() :0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_center_games_item, null);	
			holder = new ViewHolder();
			holder.enjoyGameItemIV = (ImageView) convertView.findViewById(R.id.user_manager_iv_enjoy_game_item);
			holder.enjoyGameName = (TextView) convertView.findViewById(R.id.user_manager_txt_enjoy_game_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new listener is attached on every bind so position matches the current row. The
		// field is read at click time, so a listener set later still applies.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onGridViewClickListener != null) {
					onGridViewClickListener.onGridViewClick(v, position);
				}
			}
		});
		//GameDataVo是用户游玩的游戏集合
		if (mList.get(position) instanceof GameDataVo) {
			GameDataVo gameDataVo = mList.get(position);
			// icon is used directly as the background drawable, so no download happens in this
			// bind.
			holder.enjoyGameItemIV.setBackgroundDrawable(gameDataVo.icon);
			holder.enjoyGameName.setText(gameDataVo.name);
		}
		return convertView;
	}
	
	//提供item单击监听接口
	public static interface OnGridViewClickListener {
		void onGridViewClick(View v,int position);
	}
	
	//设置item监听
	public void setOnGridViewClickListener(OnGridViewClickListener mOnGridViewClickListener) {
		this.onGridViewClickListener = mOnGridViewClickListener;
	}
	
	public OnGridViewClickListener getOnGridViewClickListener() {
		return this.onGridViewClickListener;
	}
	
	class ViewHolder {
		/**
		 * 选择游戏-列表中的游戏Logo
		 */
		ImageView enjoyGameItemIV;
		/**
		 * 游戏的名称
		 */
		TextView enjoyGameName;
	}
	
	/**
	 * Returns whatever loadBitmap returns at once. When the image arrives later, the callback
	 * searches view for a child tagged with the URL and sets the bitmap there. The caller must
	 * therefore tag the target ImageView with the URL first.
	 */
	private Bitmap getImageBitmap(String url, final View view) {
        return mLoader.loadBitmap(url, new AsyncBitmapLoader.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                ImageView imageViewByTag = (ImageView) view.findViewWithTag(imageUrl);
                if (imageViewByTag != null && imageBitmap != null) {
                    imageViewByTag.setImageBitmap(imageBitmap);
                }
            }
        });
    }
	
}
