/*
 * Shows the detail page for one game, whose id comes in the "gameId" extra, and fills it from a
 * SiteDataVo. onCreate starts a background read of this game's cached page and a network request
 * at the same time. Both results reach mHandler on the UI thread, where updateView builds the
 * header, news items, gifts, screenshot gallery, introduction, popular games and download button.
 * A successful network response replaces whatever is shown and is written back to the cache, while
 * a cached page that arrives later is ignored. The download button follows the downSwitch state of
 * a GameDataVo. The activity listens to that object for changes and unregisters in onDestroy.
 */
package com.dralefen;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralefen.adapter.GameHotGridViewAdapter;
import com.dralefen.adapter.GameImageGalleryAdapter;
import com.dralefen.utils.AsyncBitmapLoader;
import com.dralefen.utils.Constants;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.utils.SystemUtil;
import com.dralefen.utils.Utils;
import com.dralefen.view.MicroImageDialog;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.DownloadController;
import com.dralefen.vo.GameDataVo;
import com.dralefen.vo.LotteryWaresVo;
import com.dralefen.vo.ResponseResultVO;
import com.dralefen.vo.micro.SiteDataVo;
import com.dralefen.vo.news.NewsDataVo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MicroDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener,DownloadController.OnChangeListenner {

	/**
	 * Intent extra key for the game id as a string; the popular-game branch of onClick reopens
	 * this activity with the same literal key.
	 */
	public static final String EXTRA_GAME_ID = "gameId";
	// 定义Handler常量..............
	private static final int MSG_SCROLL_TOP = 100;
	// 更新UI............
	private static final int MSG_UDATE_UI = 300;

	private LinearLayout mLayNetErr;
	private Button mBtnRefresh;
	private Button mBtnNetSet;
	private TextView mBtnDown;
	
	/**
	 * Object behind the download button: the shared entry from ManagerCenter.appDictionary when
	 * one matches package and version, otherwise the page's own gameData. mBtnDown only gets its
	 * click listener after setDown assigns this, and onResume checks it for null before calling
	 * setDown.
	 */
	private GameDataVo mDownGameVo;
	private ImageView mImvLogo;
	private ImageView mImvPic;
	private TextView mTvTitle;
	private TextView mTvDesc;
	private LinearLayout mLayNews;
	private LinearLayout mLayItem1;
	private LinearLayout mLayItem2;
	private TextView mItem1Tv;
	private TextView mItem2Tv;
	private ImageView mItem1Imv;
	private ImageView mItem2Imv;
	
	private LinearLayout mLayGift;

	private LinearLayout mLayPointer1;
	private Gallery mGallery1;
	// 更多...........
	private LinearLayout mLayDetail1;
	private TextView mTvContent1;
	private TextView mTvMore1;
	private LinearLayout mLayDetail2;
	private TextView mTvContent2;
	private TextView mTvMore2;
	
	private LinearLayout mLayHot;
	private GridView mGvHot;
	private ScrollView mScrollView;
	private LinearLayout mLayLoading;
	private ProgressBar pg_down;
	
	private AsyncBitmapLoader mAsynLoader;
	private String mGameId;
	// 保存视图与图片地址的对应关系
	private Map<View, String> mImageUrlOfView = new HashMap<View, String>();
	/**
	 * Page data on screen; set by the network response, or by a cached copy only while still null.
	 * The set* methods read it without a null check, so they run only after it is set.
	 */
	private SiteDataVo mSiteDataVo;
	/**
	 * Cache file name for this game, built in onCreate and used both by cache() to read and by
	 * urlRequestEnd to write.
	 */
	private String mCachePath;
	/**
	 * 是否显示图片
	 */
	private boolean mIsShowImage = true;
	
	/**
	 * Set by the first MSG_SCROLL_TOP, so later redraws, such as network data after a cached page,
	 * do not jump back to the top.
	 */
	private boolean mHasScrollTop = false;
	
	/**
	 * True once a cached page was read, so a later network failure keeps that page instead of
	 * showing the error layout; a successful response clears it.
	 */
	private boolean mHasCache = false;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.micro_game_detail);
		Intent intent = getIntent();
		// A missing or null id ends the activity through finishedAction before any view or request
		// is set up.
		if (!intent.hasExtra(EXTRA_GAME_ID)) {
			finishedAction();
		} else {
			mGameId = intent.getStringExtra(EXTRA_GAME_ID);
			if (mGameId == null) {
				finishedAction();
			} else {
				// For example, id "42" gives "CACHE_CMZHUOGAMEMD_ID_42.data".
				mCachePath = "CACHE_CMZHUOGAMEMD_ID_" + mGameId + ".data";
				// init must run first, because the results of cache and microDetail are applied to
				// the views it looks up.
				init();
				cache();
				microDetail();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads appDictionary through setDown, so a download state changed while the activity
		// was paused shows on return.
		if (mDownGameVo != null) {
			setDown();
		}
	}
	
	private void init(){
		mLayLoading = (LinearLayout) this.findViewById(R.id.lay_loading);
		mLayNetErr = (LinearLayout) this.findViewById(R.id.lay_net_err);
		mBtnNetSet = (Button) this.findViewById(R.id.network_err_setting);
		mBtnRefresh = (Button) this.findViewById(R.id.network_err_refresh);
		mImvPic = (ImageView)this.findViewById(R.id.imv_pic);
		mImvLogo = (ImageView)this.findViewById(R.id.imv_logo);
		mTvTitle = (TextView)this.findViewById(R.id.tv_title);
		mTvDesc = (TextView)this.findViewById(R.id.tv_desc);
		mScrollView = (ScrollView)this.findViewById(R.id.scrollView);
		
		mLayNews = (LinearLayout)this.findViewById(R.id.game_news);
		mLayItem1 = (LinearLayout)this.findViewById(R.id.item_lay1);
		mLayItem2 = (LinearLayout)this.findViewById(R.id.item_lay2);
		mItem1Imv = (ImageView)this.findViewById(R.id.item_lay1_imv);
		mItem2Imv = (ImageView)this.findViewById(R.id.item_lay2_imv);
		
		mItem1Tv = (TextView)this.findViewById(R.id.item_lay1_tv);
		mItem2Tv = (TextView)this.findViewById(R.id.item_lay2_tv);
				
		mLayGift = (LinearLayout)this.findViewById(R.id.lay_gift);
		
		mGallery1 = (Gallery)this.findViewById(R.id.gallery1);
		mLayPointer1 = (LinearLayout)this.findViewById(R.id.gallery1_lay_point);
		
		mLayDetail1 = (LinearLayout)this.findViewById(R.id.layout_detail_info1);
		mTvContent1 = (TextView)this.findViewById(R.id.tv_content1);
		mTvMore1 = (TextView)this.findViewById(R.id.tv_more1);
		mLayDetail2 = (LinearLayout)this.findViewById(R.id.layout_detail_info2);
		mTvContent2 = (TextView)this.findViewById(R.id.tv_content2);
		mTvMore2 = (TextView)this.findViewById(R.id.tv_more2);
		
		mLayHot = (LinearLayout)this.findViewById(R.id.lay_hot_game);
		mGvHot = (GridView)this.findViewById(R.id.gv_hot_game);
		mBtnDown = (TextView)this.findViewById(R.id.btn_down);
		pg_down = (ProgressBar)this.findViewById(R.id.pg_down);
		
		mAsynLoader = new AsyncBitmapLoader(this);
		mBtnNetSet.setOnClickListener(this);
		mBtnRefresh.setOnClickListener(this);
		
		mHasScrollTop=false;
		// Reads the "isShowPic" setting, which defaults to true; when it is false, no image is
		// requested and gallery taps do not open the image dialog.
		mIsShowImage = SharedPreferencesUtils.getValueByKey(this,
				"setting", "isShowPic", true);
		
		// Starts with the loading layout; updateView, error or urlRequestException later replace
		// it.
		mLayLoading.setVisibility(View.VISIBLE);
		mLayNetErr.setVisibility(View.GONE);
	}

	/**
	 * Created on the UI thread in onCreate, so messages posted from the cache thread are handled
	 * there and views are only touched on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SCROLL_TOP:
				if(!mHasScrollTop){
					mHasScrollTop=true;
					mScrollView.scrollTo(0, 0);
				}
				break;
			case MSG_UDATE_UI:
				// A cached page comes with its data, and is dropped when network data came first.
				if (msg.obj != null) {
					if (mSiteDataVo != null) {
						break;
					}
					mSiteDataVo = (SiteDataVo) msg.obj;
				}
				// Reached with obj null from urlRequestEnd, which has already stored the network
				// data in mSiteDataVo.
				updateView();
				break;
			}
		}
	};
	/**
	 * 读取缓存数据
	 */
	private void cache(){
		// Reads the cache on a separate thread and hands the result to mHandler; a null result
		// sends nothing, so the loading layout stays until the network answers.
		new Thread(){
			@Override
			public void run() {
				SiteDataVo vo = (SiteDataVo)SystemUtil.cache(Constants.CONFIG_DATA_CACHE_PATH,
						mCachePath);
				if(vo!=null){
					mHasCache = true;
					mHandler.obtainMessage(MSG_UDATE_UI, vo).sendToTarget();
				}				
			}
		}.start();
	}
	
	private void updateView(){
		// Each section reads mSiteDataVo and hides its own layout when its data is missing or
		// empty.
		setHeader();
		setContent();
		setGift();
		setGallery();
		setGameDetail();
		setUserGame();
		// setDown() reads gameData.packageName, so without gameData it leaves the button as it is.
		setDown();
		
		mLayLoading.setVisibility(View.GONE);
		mLayNetErr.setVisibility(View.GONE);
		mHandler.sendEmptyMessage(MSG_SCROLL_TOP);
	}
	
	/**
	 * The intent built first is used only by the branches that open another screen.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// 展开/收起详情
		case R.id.tv_more1:
			// Both detail layouts hold the same introduction text, so swapping their visibility
			// toggles the collapsed and expanded views.
			mLayDetail1.setVisibility(View.GONE);
			mLayDetail2.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_more2:
			mLayDetail1.setVisibility(View.VISIBLE);
			mLayDetail2.setVisibility(View.GONE);
			break;
		case R.id.item_lay1:
		case R.id.item_lay2:
			try{
				// The tag is the NewsDataVo set by setContent; the game id and type are copied
				// into it before it goes to MicroNewsActivity. A non-numeric mGameId makes
				// parseLong throw, which is caught, and the tap then does nothing.
				NewsDataVo vo = (NewsDataVo) v.getTag();
				vo.gameId = Long.parseLong(mGameId);
				vo.childTypeCn = vo.typeCn;
				intent.setClass(MicroDetailActivity.this,MicroNewsActivity.class);
				intent.putExtra("NewsDataVo", vo);
				startActivity(intent);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			break;
		// 礼物列表
		case R.id.lay_item:
			try{
				intent.setClass(MicroDetailActivity.this,
						GameGiftActivity.class);
				// The tag is the gift id string that setGift stored on the row.
				intent.putExtra("waresId",(String) v.getTag());
				startActivity(intent);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			break;
			
			// 下载.
		case R.id.btn_down:
			// The action depends on downSwitch: empty, remove, pause or wait start the download;
			// downing pauses it; update installs a complete file or downloads again; finish
			// installs the file; install opens the game.
			String swh = mDownGameVo.downSwitch;
			// Registers before acting, so onChange redraws the button as the download moves on.
			mDownGameVo.addChangeListenner(this);
			if (TextUtils.isEmpty(swh)||"remove".equals(swh)||"pause".equals(swh)||"wait".equals(swh)) {
				mDownGameVo.startDownload(this);
			}else if("downing".equals(swh)){
				mDownGameVo.pauseDownload(this);
			}else if("update".equals(swh)){
				// A percent of 100 means the update file is complete, so it is installed rather
				// than downloaded again; the break skips the button refresh below.
				if(mDownGameVo.downloadVo!=null&&mDownGameVo.downloadVo.percent==100){
					try{
						Intent  installIntent = new  Intent();
						// NEW_TASK with ACTION_VIEW and the package-archive MIME type hands the
						// APK file to the system installer.
						installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						installIntent.setAction(Intent.ACTION_VIEW);
						String type = "application/vnd.android.package-archive";
						File  installFile = new  File(mDownGameVo.downloadVo.fileDirectory);
						if(installFile.exists()){
							installIntent.setDataAndType(Uri.fromFile(installFile), type);
							startActivity(installIntent);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					break;
				}else{
					mDownGameVo.startDownload(this);
				}
			}else if("finish".equals(swh)||"update".equals(swh)){
				Intent  installIntent = new  Intent();
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.setAction(Intent.ACTION_VIEW);
				String type = "application/vnd.android.package-archive";
				String path = null;
				// Without downloadVo on this object, the path is looked up in ManagerCenter's
				// downloaded list by package name and version code; with no match it stays null
				// and the download is removed.
				if(mDownGameVo.downloadVo==null){
					List<GameDataVo> downloadList = ManagerCenter.getInstance(this).getManage_apkDownloadedList();
					for(GameDataVo vo:downloadList){
						if(vo.packageName.equals(mDownGameVo.packageName)&&vo.versionCode==mDownGameVo.versionCode){
							path = vo.downloadVo.fileDirectory;
							break;
						}
					}
				}else{
					path = mDownGameVo.downloadVo.fileDirectory;
				}
				File  installFile = path == null ? null : new  File(path);
				if(installFile != null && installFile.exists()){
					installIntent.setDataAndType(Uri.fromFile(installFile), type);
					startActivity(installIntent);
				}else{					
					// If there is no file, the download is removed, and the break skips the button
					// refresh below.
					mDownGameVo.removeDownload(this);
					break;
				}
			}else if("install".equals(swh)){
				try {
					// getPackageInfo throws NameNotFoundException when the package is not
					// installed. In that case the download is removed, as for a null result.
					PackageInfo pi = getPackageManager().getPackageInfo(mDownGameVo.packageName, PackageManager.GET_GIDS);
					if(pi==null){
						mDownGameVo.removeDownload(this);
						return;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					mDownGameVo.removeDownload(this);
					return;
				}
				// Starts the game's launch activity; a package without one yields null and nothing
				// opens.
				Intent mintent = this.getPackageManager().getLaunchIntentForPackage(mDownGameVo.packageName);
				if(mintent!=null){
					mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mintent);
				}
			}
			// Redraws the button from the state left by the action above.
			setDownProgressButton(mDownGameVo);
			break;
		case R.id.network_err_setting:
			SystemUtil.openNetSetting(this);
			break;
		case R.id.network_err_refresh:
			// Sends the request again; microDetail itself leaves the layouts as they are until the
			// response arrives.
			microDetail();
			break;
		case R.id.user_pay_lay_hot:
				// Opens the detail page of a popular game whose id sits under tag view_tag1, and
				// finishes this page, so Back does not return to it.
				intent.setClass(MicroDetailActivity.this, MicroDetailActivity.class);
				intent.putExtra("gameId", String.valueOf(v.getTag(R.id.view_tag1)));
				startActivity(intent);
				finish();
			break;	
		}
	}

	/**
	 * Opens the image dialog only when the tapped item is already the selected one; other taps on
	 * the gallery are ignored here.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		try{
			if(adapter==mGallery1){
				if(adapter.getSelectedItemPosition()==position){					
					MicroImageDialog dialog= new MicroImageDialog(this); 
					dialog.show(mSiteDataVo.snapshotList, position);
				}
			}		
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Highlights the dot at the selected position and resets the others, relying on setGallery
	 * having added one ImageView per screenshot to mLayPointer1.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
		try{
			if(adapter==mGallery1){
				int len = mSiteDataVo.snapshotList.size();
				for (int i = 0; i < len; i++) {
					ImageView mView = (ImageView) mLayPointer1.getChildAt(i);
					if (position == i) {
						mView.setImageResource(R.drawable.dot_h);
					} else {
						mView.setImageResource(R.drawable.dot);
					}
				}
			}			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
	
	@Override
	public void urlRequestStart(Object result) {
		super.urlRequestStart(result);
	}

	/**
	 * Any missing or failed part of the response goes to error(); only a successful response with
	 * data reaches the update below.
	 */
	@Override
	public void urlRequestEnd(CallBackResult result) {
		try {
			// 回调拿几到的数据
			if (result.obj == null) {
				error();
			} else {
				ResponseResultVO resultVo = (ResponseResultVO) result.obj;
				if (!resultVo.isSuccess) {
					error();
				} else {
					if (resultVo.obj == null) {
						error();
					} else {
						// Set before MSG_UDATE_UI is sent, so the handler's empty message redraws
						// with this data and a cached page arriving later is dropped.
						mSiteDataVo = (SiteDataVo) resultVo.obj;
						mHasCache = false;
						mHandler.sendEmptyMessage(MSG_UDATE_UI);
						// Stores the response JSON under the name that cache() reads, so the next
						// visit to this game can show it before the network answers.
						SystemUtil.cache(Constants.CONFIG_DATA_CACHE_PATH,
								mCachePath,
								result.url, resultVo.jsonContent);
					}
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			error();
		}
	}

	/**
	 * When a cached page is on screen it stays and no error appears; otherwise the error layout
	 * with its settings and refresh buttons replaces the loading view.
	 */
	@Override
	public void urlRequestException(Object result) {
		if(!mHasCache){
			mLayLoading.setVisibility(View.GONE);
			mLayNetErr.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 请求游戏详情数据..............
	 */
	private void microDetail() {
		// Sends a body such as {"id":"42"} to the site endpoint; the answer arrives in
		// urlRequestEnd or urlRequestException.
		try {
			JSONObject obj = new JSONObject();
			obj.put("id", mGameId);
			urlRequest(Constants.URL_NEWS_NEWS_SITE, obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
			error();
		}
	}
	
	/**
	 * 错误
	 */
	private void error() {
		// Unlike urlRequestException, this shows neither layout, so any cached page already drawn
		// stays visible.
		mLayLoading.setVisibility(View.GONE);
		mLayNetErr.setVisibility(View.GONE);
	}
	
	/**
	 * Both images are mapped in mImageUrlOfView before loading so the async callback finds them;
	 * the default of 0 leaves an image as it is when no bitmap is ready yet.
	 */
	private void setHeader(){
		GameDataVo vo = mSiteDataVo.gameData;
		if(vo!=null){
			mImageUrlOfView.put(mImvLogo, vo.logo);
			setImage(mImvLogo, vo.logo, 0);
			mImageUrlOfView.put(mImvPic, vo.backgroundPic);
			setImage(mImvPic, vo.backgroundPic, 0);
			
			mTvTitle.setText(vo.name);
			// For example, category RPG and version 1.2 give "RPG 大小:…M 版本:1.2", with the size
			// text coming from Utils.formatSize.
			mTvDesc.setText(vo.categoryName + " "+"大小:" + Utils.formatSize(vo.size)
					+ "M" +" "+"版本:"+ vo.versionName);
		}		
	}
	
	private void setContent(){
		GameDataVo vo = mSiteDataVo.gameData;
		// The news block shows only for games with an official site.
		if(vo==null||!vo.hasOfficialSite){
			mLayNews.setVisibility(View.GONE);
			return;
		}
		
		int width = mItem1Imv.getWidth();
		// Keeps a 16:9 box, e.g. width 320 gives height 180. Before the first layout the width is
		// 0, and the layout's own size stays until a later update.
		int height = width*9/16;
		if (width > 0) {
			mItem1Imv.setLayoutParams(new LinearLayout.LayoutParams(width,height));
			mItem2Imv.setLayoutParams(new LinearLayout.LayoutParams(width,height));
		}
		
		List<NewsDataVo> list = mSiteDataVo.newsList;
		// Fills at most two slots; a list of three or more fills neither, and an unused slot keeps
		// its layout content.
		if(list!=null&&list.size()<=2){
			NewsDataVo news = null;
			String text = null;
			for(int i =0;i<list.size();i++){
				news = list.get(i);
				// For example, typeCn "攻略" and title "X" give "【攻略】X".
				text = "【"+news.typeCn+"】"+news.title;
				if(i==0){
					mImageUrlOfView.put(mItem1Imv, news.imgs);
					setContentImage(mItem1Imv, news.imgs);
					mItem1Tv.setText(text);
					mLayItem1.setTag(news);
					mLayItem1.setOnClickListener(this);
				}else if(i==1){
					mImageUrlOfView.put(mItem2Imv, news.imgs);
					setContentImage(mItem2Imv, news.imgs);
					mItem2Tv.setText(text);
					mLayItem2.setTag(news);
					mLayItem2.setOnClickListener(this);
				}
			}
		}
	}
	
	private void setGift(){
		List<LotteryWaresVo> lotteryWares = mSiteDataVo.lotteryList;
		// Rows are removed and rebuilt on every update, so the block always matches the current
		// list.
		if(lotteryWares==null||lotteryWares.size()==0){
			mLayGift.setVisibility(View.GONE);
		}else{
			mLayGift.removeAllViews();
			LinearLayout layGift = null;
			LotteryWaresVo vo = null;
			TextView tvDesc = null;
			ProgressBar pgGauge = null;
			TextView tvGauge = null;
			ImageView imvHot = null;
			ImageView imvPer = null;
			
			mLayGift.setVisibility(View.VISIBLE);
			int len = lotteryWares.size();
			for(int i =0;i<len;i++){
				vo = lotteryWares.get(i);
				layGift = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.micro_game_detail_gift_item, null);
				tvDesc = (TextView)layGift.findViewById(R.id.tv_desc);
				pgGauge = (ProgressBar)layGift.findViewById(R.id.pg_gauge);
				tvGauge = (TextView)layGift.findViewById(R.id.tv_gauge);
				
				imvHot = (ImageView)layGift.findViewById(R.id.imv_hot);
				imvPer = (ImageView)layGift.findViewById(R.id.imv_pers);
				
				tvDesc.setText(vo.name);
				
				// The remaining share comes from percent, formatted through the gift_gauge_lave
				// string.
				tvGauge.setText(getResources().getString(R.string.gift_gauge_lave,vo.percent));
				// At 5 percent or less the second bar, pg_gauge_2, is used instead. For example, 4
				// shows pg_gauge_2 at 4, and 30 shows pg_gauge at 30.
				if(vo.percent<=5){
				pgGauge.setVisibility(View.GONE);
				pgGauge = (ProgressBar)layGift.findViewById(R.id.pg_gauge_2);
				pgGauge.setVisibility(View.VISIBLE);
			}else{
				pgGauge.setVisibility(View.GONE);
				pgGauge = (ProgressBar)layGift.findViewById(R.id.pg_gauge);
				pgGauge.setVisibility(View.VISIBLE);
			}
			pgGauge.setProgress(vo.percent);
				// lotteryType picks the badges: 0 none, 1 the hot icon, 2 the imv_pers icon, 3
				// both; other values keep the inflated defaults.
				switch(vo.lotteryType){
				case 0:
					imvHot.setVisibility(View.GONE);
					imvPer.setVisibility(View.GONE);
					break;
				case 1:
					imvHot.setVisibility(View.VISIBLE);
					imvPer.setVisibility(View.GONE);
					break;
				case 2:
					imvHot.setVisibility(View.GONE);
					imvPer.setVisibility(View.VISIBLE);
					break;
				case 3:
					imvHot.setVisibility(View.VISIBLE);
					imvPer.setVisibility(View.VISIBLE);
					break;
				}
				
				// onClick passes this tag to GameGiftActivity as waresId.
				layGift.setTag(String.valueOf(vo.id));
				layGift.setOnClickListener(this);
				mLayGift.addView(layGift);
				// A one-pixel grey divider goes between rows but not after the last one, so three
				// gifts give two dividers.
				if(i!=len-1){
					View view = new View(this);
					view.setBackgroundColor(0xffb8b8b8);
					mLayGift.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,1));
				}
			}
		}
	}
	
	private void setGallery(){
		List<String> snapshotList = mSiteDataVo.snapshotList;
		if(snapshotList==null||snapshotList.size()==0){
			mGallery1.setVisibility(View.GONE);
			mLayPointer1.setVisibility(View.GONE);
		}else{
			// One pointer ImageView per screenshot; onItemSelected gives them their dot images.
			final int len = snapshotList.size();
			for (int i = 0; i < len; i++) {
				mLayPointer1.addView(new ImageView(this));
			}
			GameImageGalleryAdapter adapter1 = new GameImageGalleryAdapter(
					this, snapshotList, mGallery1);
			adapter1.isShowImage(mIsShowImage);
			mGallery1.setAdapter(adapter1);
			mGallery1.setOnItemSelectedListener(this);
			
			// Taps open the image dialog only when images are shown at all.
			if(mIsShowImage){
				mGallery1.setOnItemClickListener(this);
			}
			// Starts at the middle item: 5 screenshots select index 2, and 4 also select index 2.
			mGallery1.setSelection(len/2);
		}
	}
	
	private void setGameDetail(){
		GameDataVo vo = mSiteDataVo.gameData;
		if(vo!=null){
			// Both layouts get the same introduction; tv_more1 and tv_more2 switch between them in
			// onClick.
			mTvContent1.setText(vo.introduce);
			mTvContent2.setText(vo.introduce);
			mTvMore1.setOnClickListener(this);
			mTvMore2.setOnClickListener(this);
		}
	}
	
	private void setUserGame(){
		List<GameDataVo> gameList = mSiteDataVo.popularList;
		// An empty or missing popular list hides the block; otherwise the grid adapter also
		// receives this activity.
		if(gameList==null||gameList.size()==0){
			mLayHot.setVisibility(View.GONE);
		}else{
			GameHotGridViewAdapter adapter = new GameHotGridViewAdapter(this, gameList,
					mGvHot, this);
			mGvHot.setAdapter(adapter);
		}
	}
	
	private void setDown(){
		GameDataVo game = mSiteDataVo.gameData;
		if (game == null) {
			return;
		}
		// appDictionary is keyed by "packageName,versionCode", for example "com.example.game,12".
		// A hit means a shared entry exists for this exact version, and its download state is
		// used.
		Map<String, GameDataVo> map = ManagerCenter.getInstance(this).appDictionary;
		if (map.containsKey(game.packageName+","+game.versionCode)) {
			mDownGameVo = map.get(game.packageName+","+game.versionCode);
		}else{
			mDownGameVo = game;
		}
		// Listens only when a download already exists; onClick adds the listener before starting
		// one.
		if(mDownGameVo.downloadVo!=null){
			mDownGameVo.addChangeListenner(this);
		}		
		setDownProgressButton(mDownGameVo);
		mBtnDown.setOnClickListener(this);
	}
	
	@Override
	public void onDestroy() {
		// Unregisters from the shared download object so it no longer calls back into this
		// destroyed activity.
		if(mDownGameVo!=null)
			mDownGameVo.removeChangeListenner(this);
		super.onDestroy();
	}
	
	/**
	 * 设置安装的游戏进度 按钮 下载 /取消游戏下载 安装/打开游戏
	 * 
	 * @param game
	 */
	private void setDownProgressButton(GameDataVo game) {
		// Maps downSwitch to the button text and the progress bar; finish and install also get the
		// progress background, except a finish that needs an upgrade.
		if (game != null) {
			String downSwitch = game.downSwitch;
			if(game.downloadVo!=null){
				pg_down.setProgress(game.downloadVo.percent);
			}else{
				pg_down.setProgress(0);
			}
			// Cleared first so that only the finish and install branches keep the progress
			// background.
			mBtnDown.setBackgroundDrawable(null);
			if ("wait".equals(downSwitch)) {
				mBtnDown.setText(R.string.btn_down_wait);
			} else if ("downing".equals(downSwitch)) {
				mBtnDown.setText(R.string.btn_down_pause);
			} else if ("pause".equals(downSwitch)) {
				mBtnDown.setText(R.string.btn_down_continue);
			} else if ("update".equals(downSwitch)) {
				mBtnDown.setText(R.string.btn_down_update);
			}else if("finish".equals(downSwitch)){
				if(game.needUpgrade){
					mBtnDown.setText(R.string.btn_down_update);
				}else{
					mBtnDown.setText(R.string.btn_down_install);
					mBtnDown.setBackgroundDrawable(getResources().getDrawable(R.drawable.micro_game_progress_bg));
				}
			}else if ("remove".equals(downSwitch)) {
				mBtnDown.setText(R.string.btn_down_load);
			} else if ("install".equals(downSwitch)) {
				mBtnDown.setText(R.string.btn_down_open);
				mBtnDown.setBackgroundDrawable(getResources().getDrawable(R.drawable.micro_game_progress_bg));
			} else {
				mBtnDown.setText(R.string.btn_down_load);
			}
			
			//这里主要是判断，刚安下下载的应用或已经安装的应用.............
			try{
				// Only for a game with no download state yet. The installed, downloaded and update
				// maps are checked by package name in that order, and a later match overrides an
				// earlier one; for example, an installed game that is also in the update map ends
				// as update.
				if (game.downSwitch == null) {
					if(ManagerCenter.getInstance(this).getInstallMap().containsKey(game.packageName)){
						mBtnDown.setText(R.string.btn_down_open);
						game.downSwitch = "install";
					}
					if(ManagerCenter.getInstance(this).getDownloadMap().containsKey(game.packageName)){
						mBtnDown.setText(R.string.btn_down_install);
						game.downSwitch = "finish";
						mBtnDown.setBackgroundDrawable(getResources().getDrawable(R.drawable.micro_game_progress_bg));
					}
					if(ManagerCenter.getInstance(this).getUpdateMap().containsKey(game.packageName)){
						mBtnDown.setText(R.string.btn_down_update);
						game.downSwitch = "update";
					}
				}
			}catch(Exception ex){
				
			}
		}
	}
	/**
	 * A bitmap the loader already holds is set at once; otherwise the callback later applies it to
	 * every view mapped to that URL. With images off nothing is requested, and only a positive
	 * default resource is set.
	 */
	private void setImage(ImageView imageView, String url, int defaultResPic) {
		Bitmap bmp = null;
		if (mIsShowImage) {
			bmp = mAsynLoader.loadBitmap(url,new AsyncBitmapLoader.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					Set<View> views = mImageUrlOfView.keySet();
					for (View view : views) {
						String url = mImageUrlOfView.get(view);
						if (imageUrl.equals(url) && imageBitmap != null) {
							((ImageView) view).setImageBitmap(imageBitmap);
						}
					}
				}
			});
		}
		if (bmp != null) {
			imageView.setImageBitmap(bmp);
		} else {
			if (defaultResPic > 0)
				imageView.setImageResource(defaultResPic);
		}
	}
	
	/**
	 * Works like setImage but stretches the bitmap with FIT_XY to fill the 16:9 box set in
	 * setContent, and sets no default picture.
	 */
	private void setContentImage(ImageView imageView, String url) {
		Bitmap bmp = null;
		if (mIsShowImage) {
			bmp = mAsynLoader.loadBitmap(url,new AsyncBitmapLoader.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					Set<View> views = mImageUrlOfView.keySet();
					for (View view : views) {
						String url = mImageUrlOfView.get(view);
						if (imageUrl.equals(url) && imageBitmap != null) {
							ImageView mView = ((ImageView) view);
							mView.setScaleType(ImageView.ScaleType.FIT_XY);
							mView.setImageBitmap(imageBitmap);
						}
					}
				}
			});
		}
		if (bmp != null) {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageBitmap(bmp);
		}
	}

	/**
	 * Called on download state changes; casts the object back to GameDataVo and redraws the button
	 * from it.
	 */
	@Override
	public void onChange(DownloadController app, String state) {
		setDownProgressButton((GameDataVo) app);
	}	
}
