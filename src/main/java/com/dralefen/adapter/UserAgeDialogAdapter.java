/*
 * Fills a dialog list of age ranges and marks the range equal to the currently chosen age with a
 * checked radio image. Each UserAgeVo holds a string resource id. getView resolves that id, shows
 * the text, and compares it with the checkedAge string given to the constructor.
 */
package com.dralefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralefen.R;
import com.dralefen.utils.Mlog;
import com.dralefen.vo.user.UserAgeVo;

import java.util.List;

/**
 * 个人中心年龄选择弹出板列表adapter
 */
public class UserAgeDialogAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<UserAgeVo> mList;//要加载的集合
	/**
	 * Compared by text with each resolved age. It must not be null, because equals is called on
	 * it.
	 */
	private String checkedAge;
	
	private static final String TAG = "UserAgeDialogAdapter";
	public UserAgeDialogAdapter(Context context,List<UserAgeVo> ageList,String checkedAge) {
		this.mContext = context;
		this.mList = ageList;
		this.checkedAge = checkedAge;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem has no such check.
		return mList == null ? 0 : mList.size();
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
		ViewHolder holder ;
		if (convertView == null) {
			convertView = mInflater.inflate( R.layout.user_age_dialog_item, null);
			holder = new ViewHolder();
			holder.age = (TextView) convertView.findViewById(R.id.user_age_dialog_text_age);
			holder.checkedResource =(ImageView) convertView.findViewById(R.id.user_age_dialog_iv_age_checked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.age.setText(mContext.getResources().getString(mList.get(position).age));
		//已经存在的额状态
		if (checkedAge.equals(mContext.getString(mList.get(position).age))) {
			Mlog.d(TAG, "position age: "+mContext.getString(mList.get(position).age)+"checkedAge: "+checkedAge);
			holder.checkedResource.setImageResource(R.drawable.raffle_yuan_checked);
		} else {
			holder.checkedResource.setImageResource(R.drawable.raffle_yuan_not_checked);
		}
		// Only even positions set the white background; odd positions set none and keep the view's
		// current background.
		if (position % 2==0) {
			convertView.setBackgroundResource(R.drawable.dialog_listview_white_bg);
		}
		return convertView;
	}
	
	class ViewHolder {
		/**
		 * 年龄段
		 */
		TextView age;
		/**
		 * 单选框状态
		 */
		ImageView checkedResource;
	}
}
