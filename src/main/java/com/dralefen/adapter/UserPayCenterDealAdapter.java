/*
 * Lists recharge records from a ChargeRewardVo, showing for each ChargeRewardListVo a type icon,
 * the amount paid, the virtual currency it converts to and the lottery chances granted. The
 * constructor replaces a missing record list with an empty one. getView loads icons through
 * AsyncBitmapLoader and matches late downloads back through a URL tag searched in the given
 * ListView. It computes the currency figure from each record's money and the price held in the
 * ChargeRewardVo.
 */
package com.dralefen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralefen.R;
import com.dralefen.utils.AsyncBitmapLoader;
import com.dralefen.utils.ImageScaleUtil;
import com.dralefen.vo.user.ChargeRewardListVo;
import com.dralefen.vo.user.ChargeRewardVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值中心，充值记录adapter
 */
public class UserPayCenterDealAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * 显示内容的集合
	 */
	private List<ChargeRewardListVo> mList;
	private ChargeRewardVo rewardVo;// 充值的数据
	/**
	 * 异步下图片的类
	 */
	private AsyncBitmapLoader mLoader;
	private ListView mListView;
	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param mData
	 * @param listView
	 */
	public UserPayCenterDealAdapter(Context context, ChargeRewardVo mData,
			ListView listView) {
		mContext = context;
		// 交易明细的数据
		this.rewardVo = mData;
		this.mListView = listView;
		this.mLoader = new AsyncBitmapLoader(mContext);
		// mData is dereferenced here, so it must be non-null. A null record list becomes an empty
		// list, and getCount then returns 0.
		if (mData.chargeRewardList == null) {
			this.mList = new ArrayList<ChargeRewardListVo>();
		} else {
			this.mList = mData.chargeRewardList;
		}
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_pay_charge_item, null);
			holder = new ViewHolder();
			holder.dealTypeLogoIV = (ImageView) convertView.findViewById(R.id.user_pay_center_item_iv_deal_type_logo);
			holder.payMoney = (TextView) convertView.findViewById(R.id.user_pay_charge_msg_txt_money);
			holder.payVSpice = (TextView) convertView.findViewById(R.id.user_pay_charge_msg_txt_money_3);
			holder.payLottery = (TextView) convertView.findViewById(R.id.user_pay_charge_msg_txt_lottery);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChargeRewardListVo vo = mList.get(position);
		String showIcon = vo.showIcon;
		// Rows without showIcon show the placeholder and drop the URL tag, so a recycled view
		// neither keeps its earlier icon nor gets a late download for it.
		if (showIcon == null) {
			holder.dealTypeLogoIV.setTag(null);
			holder.dealTypeLogoIV.setImageResource(R.drawable.icon_no);
		}
		if (showIcon != null) {
			holder.dealTypeLogoIV.setTag(showIcon);
			Bitmap bitmap = mLoader.loadBitmap(showIcon, new AsyncBitmapLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
					if (imageViewByTag != null && imageBitmap != null) {
						imageViewByTag.setImageBitmap(imageBitmap);
					}
				}
			});
			// A ready bitmap is scaled to 72 by 72 and shown only while the loader's isLoading
			// flag is false. When the flag is true, the view keeps the image it already had.
			if (bitmap == null) {
				holder.dealTypeLogoIV.setImageResource(R.drawable.icon_no);
			} else {
				if (!mLoader.isLoading) {
					bitmap = ImageScaleUtil.zoomImage(72, 72, bitmap);
					holder.dealTypeLogoIV.setImageBitmap(bitmap);
				}
			}
		}
		// 充值金额的数值 元
		holder.payMoney.setText(new StringBuilder().append(vo.money).toString());
		if (rewardVo != null) {
			// The currency count is money * 100 / vSpeciePrice, cut to an int. Example: money 10
			// and vSpeciePrice 30 give 1000 / 30, shown as 33.
			holder.payVSpice.setText(new StringBuilder().append((int) (vo.money * 100 / rewardVo.vSpeciePrice)).toString());
		}
		// The number of lottery chances is shown as plain text.
		holder.payLottery.setText(new StringBuilder().append(vo.lottery).toString());
		return convertView;
	}

	class ViewHolder {
		/**
		 * 充值类型图标
		 */
		ImageView dealTypeLogoIV;
		/**
		 * 充值人民币数量
		 */
		TextView payMoney;
		/**
		 * 充值p币的数量
		 */
		TextView payVSpice;
		/**
		 * 充值抽奖机会数量
		 */
		TextView payLottery;
	}
}
