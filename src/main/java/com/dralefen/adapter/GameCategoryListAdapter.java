/*
 * Fills a ListView with game category rows, each showing a title, an icon and a fallback title
 * that stays visible until an icon is available. Icons come from AsyncBitmapLoader; each row's
 * icon view is tagged with the url and its fallback view with "tv" plus the url, so the load
 * callback can find that row again by searching the ListView. Tapping a row starts
 * CategoryActivity with the category id and name read back from the row's tags. The adapter
 * listens to the "setting" preferences, and a change to "isShowPic" turns icon loading on or off
 * and redraws the rows.
 */
package com.dralefen.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralefen.CategoryActivity;
import com.dralefen.R;
import com.dralefen.utils.AsyncBitmapLoader;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.vo.GameCategoryVo;

import java.util.List;

/**
 * 类别游戏列表数据Adapter
 */
public class GameCategoryListAdapter extends BaseAdapter implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

	protected static final String TAG = "GameListAdapter";
	private LayoutInflater mInflater;
	private List<GameCategoryVo> mGameList;
	private Context mContext;
	private ListView mListView;
	private AsyncBitmapLoader mLoader;
	private int mType;

	private boolean isShowIcon = true;
	private SharedPreferences sp = null;

	/**
	 * The list is kept by reference, so getCount and getView always read the caller's current list
	 * contents.
	 */
	public GameCategoryListAdapter(Context context, List<GameCategoryVo> list, int type, ListView listview) {
		mContext = context;
		mGameList = list;
		mType = type;
		mListView = listview;
		mInflater = LayoutInflater.from(context);
		mLoader = new AsyncBitmapLoader(context);

		// Icons are shown by default, since the preference lookup falls back to true.
		isShowIcon = SharedPreferencesUtils.getValueByKey(context, "setting", "isShowPic", true);

		sp = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Registering here makes onSharedPreferenceChanged run on each later write to the
		// "setting" preferences.
		sp.registerOnSharedPreferenceChangeListener(this);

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
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.hall_game_category_item, null);

			holder.mLayItem = (LinearLayout) convertView.findViewById(R.id.lay_item);
			holder.mImvIcon = (ImageView) convertView.findViewById(R.id.imv_icon);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.mTvTitleDefault = (TextView) convertView.findViewById(R.id.tv_title_default);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// If the item is null, the row keeps only its background and whatever a recycled view last
		// showed.
		final GameCategoryVo dataVo = mGameList.get(position);
		holder.gameData = dataVo;

		convertView.setBackgroundResource(R.drawable.hall_game_list_item_normal1);

		if (dataVo != null) {
			try {

				// onClick reads these two tags back; it casts view_tag1 to Long, so the id must
				// box to a Long.
				holder.mLayItem.setTag(R.id.view_tag1, dataVo.id);
				holder.mLayItem.setTag(R.id.view_tag2, dataVo.name);
				holder.mLayItem.setOnClickListener(this);

				String url = dataVo.icon;
				// A recycled row may still carry an earlier item's icon, tags and hidden fallback
				// title, so the row starts from the layout's look.
				holder.mImvIcon.setTag(null);
				holder.mTvTitleDefault.setTag(null);
				holder.mImvIcon.setImageResource(R.drawable.icon_no);
				holder.mTvTitleDefault.setVisibility(View.VISIBLE);
				if (url != null && isShowIcon) {
					holder.mImvIcon.setTag(url);
					// The "tv" prefix keeps this tag distinct from the icon's tag, because
					// findViewWithTag returns the first view whose tag equals the value.
					holder.mTvTitleDefault.setTag("tv" + url);

					Bitmap bitmap = mLoader.loadBitmap(url, new AsyncBitmapLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
							// By the time the callback runs, the row may be recycled for another
							// url; looking the views up by tag means a stale result finds no view
							// and changes nothing.
							ImageView img = (ImageView) mListView.findViewWithTag(imageUrl);
							TextView tv = (TextView) mListView.findViewWithTag("tv" + imageUrl);
							if (img != null && imageBitmap != null) {
								img.setImageBitmap(imageBitmap);
								img.setVisibility(View.VISIBLE);
								if (tv != null) {
									tv.setVisibility(View.GONE);
								}

							}
						}
					});
					// No cached bitmap yet, so the fallback title shows until the callback hides
					// it. A cached bitmap is shown at once, as the callback would show it.
					if (bitmap == null) {
						// The fallback text is a fixed prefix followed by the category name.
						holder.mTvTitleDefault.setText("\u5927\u5385-" + dataVo.name);
					} else {
						holder.mImvIcon.setImageBitmap(bitmap);
						holder.mTvTitleDefault.setVisibility(View.GONE);
					}

				} else {
					holder.mTvTitleDefault.setText("\u5927\u5385-" + dataVo.name);
				}
				if (dataVo.name != null) {
					holder.mTvTitle.setText(dataVo.name);
				}

			} catch (Exception exp) {
				// Any failure while binding is only printed, and the row is returned partly bound.
				exp.printStackTrace();
			}
		}

		return convertView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lay_item:
			try {
				Intent intent = new Intent(mContext, CategoryActivity.class);
				intent.putExtra("typeId", (Long) view.getTag(R.id.view_tag1));
				intent.putExtra("title", (String) view.getTag(R.id.view_tag2));
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	private final class ViewHolder {
		private GameCategoryVo gameData;
		LinearLayout mLayItem;
		ImageView mImvIcon;
		TextView mTvTitle;
		TextView mTvTitleDefault;
		FrameLayout mLayProgress;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// Only "isShowPic" matters here; notifyDataSetChanged rebinds the visible rows, and
		// getView then reads the new flag.
		if (key.equals("isShowPic")) {
			isShowIcon = sp.getBoolean(key, true);
			this.notifyDataSetChanged();
		}
	}

}
