/*
 * Shows the details of one gift-pack campaign and lets the user claim a code from it. onCreate
 * reads the campaign ID from the launching intent and finishes when it is absent or null;
 * otherwise it requests the detail, and the button later sends a claim request. Both requests
 * report to the same urlRequestEnd, which tells them apart only through mReqType, so only one
 * request should be pending at a time. A successful claim opens GameDialog with the serial number
 * and then re-fetches the detail to refresh the remaining percentage, and every detail reply is
 * also broadcast.
 */
package com.dralefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralefen.utils.AsyncBitmapLoader;
import com.dralefen.utils.Constants;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.GiftValue;
import com.dralefen.vo.LotteryWaresVo;
import com.dralefen.vo.ResponseResultVO;

import org.json.JSONObject;

/**
 * <p>
 * Description: 游戏礼包详细<br/>
 * </p>
 */
public class GameGiftActivity extends BaseActivity implements View.OnClickListener
{
	/** 请求类型：礼包活动详细**/
	private static final int TYPE_WARES_DETAIL = 1;
	/** 请求类型：获取礼包**/
	private static final int TYPE_GET_GIFT = 2;
	
	/** 参数礼包活动ID **/
	public static final String EXTRA_WARES_ID = "waresId";
	/** 请求类型**/
	private int mReqType;
	
	/** 名称**/
	private TextView mTvName;
	/** 游戏图标**/
	private ImageView mImvPic;
	/** 剩余**/
	private TextView mTvGauge;
	/** 热门**/
	private ImageView mImvHot;
	/** 权威**/
	private ImageView mImvPer;
	/** 百分比**/
	private ProgressBar mPgGauge;
	/**描述**/
	private TextView mtvDesc;
	/**获取按钮**/
	private Button mBtnGift;
	/**等待**/
	private LinearLayout mLayLoading;
	
	/**提示框**/
	private Toast mToast;
	
	/**礼包内容**/
	private LotteryWaresVo mLotteryWares;
	
	/**图片加载线程**/
	private AsyncBitmapLoader mAsynLoader;
	
	/**礼包活动ID**/
	private String mWaresId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_detail);
		
		Intent intent = getIntent();
		// A missing extra and a null value both end the activity before init runs, so no view is
		// bound and no request is sent.
		if(!intent.hasExtra(EXTRA_WARES_ID))
		{
			this.finishedAction();
		}else{
			mWaresId = intent.getStringExtra(EXTRA_WARES_ID);
			if(mWaresId == null){
				this.finishedAction();
			}else{
				init();
				lotteryWares();
			}
		}
	
	}
	
	/**
	 * <p>Description:初始化<br/>
	 */
	private void init()
	{
		mTvName = (TextView) findViewById(R.id.tv_name);
		mImvPic = (ImageView) findViewById(R.id.imv_pic);
		mPgGauge =  (ProgressBar) findViewById(R.id.pg_gauge);
		mTvGauge =  (TextView) findViewById(R.id.tv_gauge);
		mImvHot = (ImageView) findViewById(R.id.imv_hot);
		mImvPer = (ImageView) findViewById(R.id.imv_pers);
		mtvDesc =  (TextView) findViewById(R.id.tv_desc);
		mBtnGift =  (Button) findViewById(R.id.btn_gift);
		mLayLoading =  (LinearLayout) findViewById(R.id.lay_loading);
		
		// The loader is created here because setLotteryWares uses it to fetch the game icon once
		// the detail arrives.
		mAsynLoader = new AsyncBitmapLoader(this);
	}

	/**
	 *  <p>Description:礼包活动详细<br/>
	 */
	private void lotteryWares()
	{
		// The type must be set before urlRequest, because urlRequestEnd, error and
		// urlRequestException all read it to decide how to treat the reply.
		mReqType = TYPE_WARES_DETAIL;
		try
		{
			JSONObject obj = new JSONObject();
			obj.put("waresId", mWaresId);
			this.urlRequest(Constants.URL_LOTTERY_WARES_DETAIL, obj.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
			this.error();
		}
	}
	
	/**
	 *  <p>Description:领取礼包<br/>
	 */
	private void getGift()
	{
		mReqType = TYPE_GET_GIFT;
		try
		{
			JSONObject obj = new JSONObject();
			// mLotteryWares is set before setLotteryWares attaches the button listener, so it is
			// non-null whenever this runs from a click.
			obj.put("waresId", mLotteryWares.id);
			this.urlRequest(Constants.URL_LOTTERY_GET_GIFT, obj.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
			this.error();
		}
		
	}
	
	/**
	 *  <p>Description:请求错误处理<br/>
	 */
	private void error()
	{
		Toast.makeText(this, R.string.gift_get_error_info, Toast.LENGTH_SHORT).show();
		// Only a failed detail request closes the activity; a failed claim leaves the loaded
		// detail on screen so the user can try again.
		if(mReqType == TYPE_WARES_DETAIL){
			this.finishedAction();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_gift:
				this.getGift();
				break;
		}
	}
	
	@Override
	public void urlRequestEnd(CallBackResult result)
	{
		try
		{
			// Every failure path (missing result object, isSuccess false, missing payload, or an
			// exception such as a failed cast) goes through error(), whose outcome depends on
			// which request mReqType says was pending.
			if (result.obj == null){
				this.error();
			}else{
				ResponseResultVO resultVo = (ResponseResultVO) result.obj;
				if (!resultVo.isSuccess)
				{
					this.error();
				}else{
					if (resultVo.obj == null)
					{
						this.error();
					} else if (mReqType == TYPE_WARES_DETAIL)
					{
						// The detail is stored before the views are filled so that a later claim
						// can read its id and its name.
						mLotteryWares = (LotteryWaresVo)resultVo.obj;
						this.setLotteryWares(mLotteryWares);
						// The fresh campaign is broadcast under action com.dralefen.gift_update
						// with extra extra_wares; because a successful claim re-fetches the
						// detail, this also fires after each claim.
						Intent intent = new Intent();
						intent.setAction("com.dralefen.gift_update");
						intent.putExtra("extra_wares", mLotteryWares);
						sendBroadcast(intent);
					} else
					{
						GiftValue gift = (GiftValue) resultVo.obj;
						GameDialog dialog = new GameDialog(this);
						
						// A result of 1 is the only value treated as success; any other value
						// shows the server message in a toast.
						switch(gift.result){
							case 1:
								//获取成功
								dialog.show(this.getResources().getString(R.string.gift_get_ok_info), mLotteryWares.name, gift.msg, gift.serialNum);
								//更新进度
								this.lotteryWares();
								// The re-fetch sets mReqType back to TYPE_WARES_DETAIL, so a
								// failure in that refresh closes the screen even though the claim
								// itself worked.
								break;
							default:
								// One Toast is reused, so repeated failed claims replace its text
								// instead of queueing new toasts, and cancelToast can reach it.
								if (mToast == null)
								{
									mToast = Toast.makeText(this, gift.msg, Toast.LENGTH_SHORT);
								} else
								{
									mToast.setText(gift.msg);
									mToast.setDuration(Toast.LENGTH_SHORT);
								}
								mToast.show();
								break;
						}
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			this.error();
		}
	}
	
	@Override
	public void urlRequestException(Object result)
	{
		super.urlRequestException(result);
		Toast.makeText(this, R.string.user_net_error, Toast.LENGTH_SHORT).show();
		// As in error(), a network failure closes the screen only when it happened during the
		// detail request.
		if (mReqType == TYPE_WARES_DETAIL)
		{
			this.finishedAction();
		}
	}
	
	/**
	 * <p>Description:设置游戏礼包内容<br/>
	 * @param wares
	 */
	@SuppressWarnings("deprecation")
	private void setLotteryWares(LotteryWaresVo wares)
	{
		//设置名称及描述
		mTvName.setText(wares.name);
		mtvDesc.setText(wares.introduce);
		//设置剩余百分比
		mTvGauge.setText(this.getResources().getString(R.string.gift_gauge_lave, wares.percent));
		// At 5 percent or less a second bar replaces the normal one and mPgGauge is repointed to
		// it; for example, percent 3 hides pg_gauge and fills pg_gauge_2 to 3. Because the field
		// is reassigned, each later call first hides whichever bar was shown last.
		if(wares.percent <= 5){
			//设置进度条
			mPgGauge.setVisibility(View.GONE);
			mPgGauge = (ProgressBar) findViewById(R.id.pg_gauge_2);
			mPgGauge.setVisibility(View.VISIBLE);
		}else{
			mPgGauge.setVisibility(View.GONE);
			mPgGauge = (ProgressBar) findViewById(R.id.pg_gauge);
			mPgGauge.setVisibility(View.VISIBLE);
		}
		mPgGauge.setProgress(wares.percent);
		//设置热门或者权威
		switch (wares.lotteryType)
		{
			// lotteryType works as two flags: 1 shows the hot mark, 2 the authority mark, 3 both,
			// 0 neither; any other value leaves both images as they were.
			case 0:
				mImvHot.setVisibility(View.GONE);
				mImvPer.setVisibility(View.GONE);
				break;
			case 1:
				mImvHot.setVisibility(View.VISIBLE);
				mImvPer.setVisibility(View.GONE);
				break;
			case 2:
				mImvHot.setVisibility(View.GONE);
				mImvPer.setVisibility(View.VISIBLE);
				break;
			case 3:
				mImvHot.setVisibility(View.VISIBLE);
				mImvPer.setVisibility(View.VISIBLE);
				break;
		}
		//设置图标
		Bitmap bmp = mAsynLoader.loadBitmap(wares.icon, new AsyncBitmapLoader.ImageCallback()
		{
			
			// The callback can run after this method returns; a null bitmap is ignored, so the
			// current image stays.
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl)
			{
				if(imageBitmap != null){
					mImvPic.setImageBitmap(imageBitmap);
				}
			}
		});
		// A non-null return is applied at once instead of waiting for the callback.
		if(bmp != null){
			mImvPic.setImageBitmap(bmp);
		}
		
		// The loading layer is hidden and the click listener attached only here, so the claim
		// button does nothing until a detail has been shown.
		mLayLoading.setVisibility(View.GONE);
		//设置获取按钮
		mBtnGift.setOnClickListener(this);
	}
	
	/**
	 *  <p>Description: 取消提示框<br/>
	 */
	public void cancelToast(){
		if(mToast != null){
			mToast.cancel();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Cancelling first keeps a claim message from staying on screen after the activity leaves.
		this.cancelToast();
		super.onBackPressed();
	}
	
	/**
	 * <p>Description: 游戏礼包获取成功提示框 <br/>
	 */
	private class GameDialog extends AlertDialog implements View.OnClickListener{
		
		/**上下文**/
		private Context mContext;
		/**标题**/
		private TextView mTvTitle;
		/**内容1**/
		private TextView mTvContent1;
		/**内容2**/
		private TextView mTvContent2;
		/**说明**/
		private TextView mTvDesc;
		/**关闭**/
		private Button mBtnClose;
		/**复制 **/
		private Button mBtnCopy;
		/**复制内容 */
		private String mText;
		/**剪贴版 */
		private ClipboardManager mClipManager;
		
		/**
		 * The dialog uses the transparent style and keeps the text-based ClipboardManager that the
		 * copy button writes to.
		 */
		protected GameDialog(Context context)
		{
			super(context, R.style.dialog_transparent);
			mContext = context;
			
			mClipManager = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
		}
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.game_gift_alert);
			
			mTvTitle = (TextView) findViewById(R.id.tv_title);
			mTvContent1 = (TextView) findViewById(R.id.tv_content1);
			mTvContent2 = (TextView) findViewById(R.id.tv_content2);
			mTvDesc = (TextView) findViewById(R.id.tv_desc);
			mBtnClose = (Button) findViewById(R.id.btn_close);
			mBtnCopy = (Button) findViewById(R.id.btn_copy);
			
		}
		
		public void show(String title,String text1,String text2,String desc)
		{
			// show() has to come first: the views are bound in onCreate, which runs during the
			// first show, and calling the setters before it would hit null fields.
			this.show();
			mTvTitle.setText(title);
			// Empty texts leave whatever the layout already shows.
			if(!TextUtils.isEmpty(text1)){
				mTvContent1.setText(text1);
			}
			if(!TextUtils.isEmpty(text2)){
				mTvContent2.setText(text2);
			}
			// The copy button gets its listener and becomes visible only when a serial number is
			// present, and mText is set at the same point, so copying never uses a null text.
			if(!TextUtils.isEmpty(desc)){
				mText = desc;
				mTvDesc.setText("序列号："+desc);
				mBtnCopy.setOnClickListener(this);
				mBtnCopy.setVisibility(View.VISIBLE);
			}
			mBtnClose.setOnClickListener(this);
		}
		@Override
		public void onClick(View v)
		{
			
			switch (v.getId()){
				case R.id.btn_copy:
					// The serial is copied as plain text, and the dialog closes after the
					// confirmation toast.
					mClipManager.setText(mText);
					Toast.makeText(mContext, R.string.gift_copy_ok_info, Toast.LENGTH_SHORT).show();
					this.dismiss();
					break;
				case R.id.btn_close:
					this.dismiss();
					break;
			}
		}
	}

}
