/*
 * Binds a list of LotteryWaresVo gift items into ListView rows and opens GameGiftActivity for the
 * tapped row. getView reuses a ViewHolder kept as the row's tag, then fills the title, a
 * percentage gauge, the hot and personality badges, and an icon fetched through AsyncBitmapLoader.
 * The icon ImageView is tagged with its URL so that the loader callback can find, inside the
 * ListView given to the constructor, the view still waiting for that URL. Each row's click area
 * carries the item id as a string tag, which onClick reads to build the Intent.
 */
package com.dralefen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralefen.GameGiftActivity;
import com.dralefen.R;
import com.dralefen.utils.AsyncBitmapLoader;
import com.dralefen.vo.LotteryWaresVo;

import java.util.List;

/**
* 热门礼物列表适配器
*/
public class GiftListAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater mInflater;
	private List<LotteryWaresVo> mList;
	private AsyncBitmapLoader mLoader;
	/**
	 * Searched by tag when an icon finishes loading, so it must be the ListView this adapter
	 * fills, or late icons find no view to land in.
	 */
	private ListView mListView;
	private Context mContext;
	
	public GiftListAdapter(Context context, List<LotteryWaresVo> list, ListView listView) {
		super();
		mContext = context;
		mList = list;
		mListView = listView;
		mInflater = LayoutInflater.from(context);
		mLoader = new AsyncBitmapLoader(context);
	}
	
	@Override
	public int getCount() {
		return mList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
    	// Views are inflated and looked up once per new row; a recycled row gets its holder back
    	// from the tag.
    	if (convertView == null) {
    		holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gift_list_item, null);
			holder.layItem = (LinearLayout)convertView.findViewById(R.id.lay_item);
			holder.imvIcon = (ImageView)convertView.findViewById(R.id.imv_icon);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
			holder.pgGauge = (ProgressBar)convertView.findViewById(R.id.pg_gauge);
			holder.tvGauge = (TextView)convertView.findViewById(R.id.tv_gauge);
			holder.imvHot = (ImageView)convertView.findViewById(R.id.imv_hot);
			holder.imvPer = (ImageView)convertView.findViewById(R.id.imv_pers);
			holder.tvDetail = (TextView)convertView.findViewById(R.id.tv_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
    	
    	convertView.setBackgroundResource(R.drawable.hall_game_list_bg1);
    	
    	LotteryWaresVo vo = mList.get(position);
    	try {
    		holder.tvTitle.setText(vo.name);
    		// Values of 5 or less use the second gauge (pg_gauge_2) and higher values the first.
    		// holder.pgGauge is repointed to whichever gauge is shown, so the next bind of a
    		// recycled row hides that one before choosing again. Example: a row last bound at 40
    		// shows pg_gauge; binding it at 3 hides pg_gauge and shows pg_gauge_2.
    		if (vo.percent <= 5) {
    			holder.pgGauge.setVisibility(View.GONE);
    			holder.pgGauge = (ProgressBar)convertView.findViewById(R.id.pg_gauge_2);
    			holder.pgGauge.setVisibility(View.VISIBLE);
    		} else {
    			holder.pgGauge.setVisibility(View.GONE);
    			holder.pgGauge = (ProgressBar)convertView.findViewById(R.id.pg_gauge);
    			holder.pgGauge.setVisibility(View.VISIBLE);
    		}
    		holder.pgGauge.setProgress(vo.percent);
    		// percent is passed as the format argument of the gift_gauge_lave string.
    		holder.tvGauge.setText(mContext.getResources().getString(R.string.gift_gauge_lave, vo.percent));
			// Values outside 0 to 3 change neither badge, so a recycled row keeps the badges of
			// the item it showed before.
			switch (vo.lotteryType) {
			case 0:
				holder.imvHot.setVisibility(View.GONE);
				holder.imvPer.setVisibility(View.GONE);
				break;
			case 1://热
				holder.imvHot.setVisibility(View.VISIBLE);
				holder.imvPer.setVisibility(View.GONE);
				break;
			case 2://人品
				holder.imvHot.setVisibility(View.GONE);
				holder.imvPer.setVisibility(View.VISIBLE);
				break;
			case 3://热+人品
				holder.imvHot.setVisibility(View.VISIBLE);
				holder.imvPer.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}

        	// The tag is set before loading so that the callback's findViewWithTag(url) matches
        	// only a view still bound to this URL. A row recycled to another item carries another
        	// tag and is skipped.
        	holder.imvIcon.setTag(vo.icon);
    		Bitmap bitmap = mLoader.loadBitmap(vo.icon, new AsyncBitmapLoader.ImageCallback() {
    			@Override
    			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
    				ImageView imageViewByTag = (ImageView)mListView.findViewWithTag(imageUrl);
    	            if (imageViewByTag != null && imageBitmap != null) {
    	            	imageViewByTag.setImageBitmap(imageBitmap);
    	            }
    			}
    		});
    		// A null result shows the placeholder, and the callback may replace it later.
    		if (bitmap == null) {
    			holder.imvIcon.setImageResource(R.drawable.icon_no);
    		} else {
    			holder.imvIcon.setImageBitmap(bitmap);
    		}
    		holder.layItem.setOnClickListener(this);
    		// Stored as a String to match the cast in onClick.
    		holder.layItem.setTag(R.id.view_tag1, String.valueOf(vo.id));
    	} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	private final class ViewHolder {
		LinearLayout layItem;
		ImageView imvIcon;
		TextView tvTitle;
		ProgressBar pgGauge;
		TextView tvGauge;
		ImageView imvHot;
		ImageView imvPer;
		TextView tvDetail;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_item:
			Intent todetail = new Intent(mContext, GameGiftActivity.class);
			todetail.putExtra("waresId", (String)v.getTag(R.id.view_tag1));
			mContext.startActivity(todetail);
			break;
			
		default:
			break;
		}
	}
	
}
