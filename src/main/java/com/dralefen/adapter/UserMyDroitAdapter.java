/*
 * Lists the privilege entries of a UserMyDroitVo in a dialog, each row an optional head icon and
 * the entry text. The list reference is taken once from accountPriorityVo.droitList in the
 * constructor. Assigning a new list to that field afterwards does not change what the adapter
 * shows.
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
import com.dralefen.vo.user.DroitVo;
import com.dralefen.vo.user.UserMyDroitVo;

import java.util.List;

/**
 * 我的特权弹出列表adapter
 */
public class UserMyDroitAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<DroitVo> mDroitList;// 要加载的集合
	private UserMyDroitVo myDroitVo;

	public UserMyDroitAdapter(Context context, UserMyDroitVo myDroitVo) {
		// The constructor reads myDroitVo.accountPriorityVo, so both must be non-null. droitList
		// itself may be null and then counts as 0.
		mDroitList = myDroitVo.accountPriorityVo.droitList;
		this.myDroitVo = myDroitVo;
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null droitList counts as empty, so getView is never asked for a row.
		return mDroitList == null ? 0 : mDroitList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDroitList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_mydroit_dialog_item, null);
			holder = new ViewHolder();
			holder.droitHead = (ImageView) convertView.findViewById(R.id.user_mydroit_iv_pic);
			holder.context = (TextView) convertView.findViewById(R.id.user_mydroit_text_context);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Type 0 hides the head icon. Other types show it, also on a view recycled from type 0.
		if (mDroitList.get(position).type == 0) {
			holder.droitHead.setVisibility(View.GONE);
		} else {
			holder.droitHead.setVisibility(View.VISIBLE);
		}
		// The text field of DroitVo is named context and is shown as the row text.
		holder.context.setText(mDroitList.get(position).context);
		// Only even positions set the white background; odd positions set none and keep the view's
		// current background.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.dialog_listview_white_bg);
		}
		return convertView;
	}

	class ViewHolder {
		/**
		 * 头标
		 */
		ImageView droitHead;
		/**
		 * 特权内容
		 */
		TextView context;
	}
}
