/*
 * Shows a list of recharge records as rows of charge text and a short date. getView reuses each
 * row's views through a ViewHolder kept as the row's tag. It also turns each record's
 * "yyyyMMddHHmmss" date into "MM-dd HH:mm" text.
 */
package com.dralefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralefen.R;
import com.dralefen.utils.Mlog;
import com.dralefen.vo.user.RechargeVo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserPayCenterDealLogAdapter extends BaseAdapter {
	private static final String TAG = "UserPayCenterDealLogAdapter";
	class ViewHolder {
		TextView userPayCenterDealLog;
		TextView userPayCenterDealLogDate;
	}

	private List<RechargeVo> mRechargeList;
	private Context mContext;
	private LayoutInflater mInflater;

	public UserPayCenterDealLogAdapter(Context context,
			List<RechargeVo> rechargeList) {
		super();
		this.mContext = context;
		this.mRechargeList = rechargeList;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, but getItem and getView read the list without a null check,
		// so they rely on getCount to keep them from being called.
		return mRechargeList != null ? mRechargeList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mRechargeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_pay_center_deal_log_item,
					null);
			holder = new ViewHolder();
			holder.userPayCenterDealLog = (TextView)convertView.findViewById(R.id.user_pay_center_item_text_deal_log);
			holder.userPayCenterDealLogDate = (TextView)convertView.findViewById(R.id.user_center_item_text_deal_log_date);

			// Storing the holder on the row lets a recycled row skip both findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Mlog.d(TAG , "Pay Deal Log position: "+mRechargeList.size()+" count: "+getCount());
		// The empty default means a date that fails to parse shows as blank text and never as the
		// date left over from the record this recycled row showed before.
		String dStr ="";
		DateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			Date d = f.parse(mRechargeList.get(position).rechargeDate);
			DateFormat df=new SimpleDateFormat("MM-dd HH:mm");
			// The month, day, hour and minute are kept, and the year and seconds are dropped.
			dStr = df.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		holder.userPayCenterDealLog.setText(mRechargeList.get(position).chargeInfo);
		holder.userPayCenterDealLogDate.setText(dStr);
		return convertView;
	}

}
