/*
 * Shows a paged list of games for one category, using the typeId and title extras from the intent.
 * onCreate builds the views, starts a background read of the cached first page, and requests page
 * 1 from the server; answers arrive in urlRequestEnd or urlRequestException. The cache thread
 * posts its rows to mHandler, which shows them only if no network page has arrived yet. Shared
 * paging state (mCurPage, mCurPageType, mIsLoading, mHasCache) decides when onScroll requests the
 * next page and when the footer, list and error layouts appear. The first network page is written
 * back to the cache file.
 */
package com.dralefen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralefen.adapter.GameListAdapter;
import com.dralefen.utils.Constants;
import com.dralefen.utils.SystemUtil;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.GameDataVo;
import com.dralefen.vo.ResponseResultVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 卓游类别游戏列表
 * 
 */
public class CategoryActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener {

	private static final String TAG = "CategoryActivity";
	private String mCategoryId; // 分类ID
	private String mCategoryName;// 分类名称
	/**
	 * Count of pages loaded from the network; it stays 0 until the first page succeeds, and every
	 * request asks for mCurPage+1.
	 */
	private int mCurPage; // 当前页数
	/**
	 * Once this is PAGE_TYPE_LAST, onScroll stops requesting pages and the footer is removed.
	 */
	private int mCurPageType; // 当前页类型
	/**
	 * True while cached rows are on screen; onScroll does not page while it is set.
	 */
	private boolean mHasCache; // 是否有缓存
	/**
	 * Set before a request and cleared in both callbacks, so that scroll events do not send
	 * duplicate requests.
	 */
	private boolean mIsLoading; // 是否正在加载
	private List<GameDataVo> mGameList;
	private GameListAdapter mGameListAdapter;
	/**
	 * Sent as the page size "ps" and compared with each page's length to decide whether more pages
	 * exist.
	 */
	private static final int COUNTER = 20;//游戏列表的标准数量
	private static final int PAGE_TYPE_FIRT = 1;
	private static final int PAGE_TYPE_MID = 2;
	private static final int PAGE_TYPE_LAST = 3;
	private final int TYPE_SPECIAL = 1;//专题类型
	private String mTypeId = "";
	private Map<String, Integer> urlFlag = new HashMap<String, Integer>();
	private Button mBtnRefresh;// 刷新
	private Button mBtnNetSet;// 网络设置
	private ListView mListView;// 游戏列表
	private String mUrl;
	private static final int MSG_CACHE_FINISHED = 100;// 缓存结束
	private String mCachePath;
	private TextView mTvTitle;
	private LinearLayout mLayoutFooter;// 底部加载布局
	private LinearLayout mLayLoading;
	private LinearLayout mLayNetErr;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soft_sub_special_sub);
		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getExtras();
		// The id is read as a long and turned into text; a missing key gives 0 and so "0".
		mCategoryId = mBundle.getLong("typeId")+"";
		mCategoryName = mBundle.getString("title");
		// init must run first, because cache and gameList use mCachePath, mUrl and the views that
		// it sets.
		init();
		cache();
		// init has set mCurPage to 0, so this asks for page 1.
		gameList(mCategoryId, mCurPage+1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			mGameListAdapter.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private void init() {
		mListView = (ListView) findViewById(R.id.lvSoftSpecial);
		mLayLoading = (LinearLayout)findViewById(R.id.lay_loading);
		mLayNetErr = (LinearLayout)findViewById(R.id.lay_net_err);
		mBtnNetSet= (Button)findViewById(R.id.network_err_setting);
		mBtnRefresh= (Button)findViewById(R.id.network_err_refresh);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		mLayoutFooter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hall_list_footer, null);
		mListView.addFooterView(mLayoutFooter);
		mGameList = new ArrayList<GameDataVo>();
		mGameListAdapter = new GameListAdapter(this, mGameList,2,mListView);
		mUrl = Constants.URL_GAME_STRATEGY_LIST;
		mTvTitle = (TextView) findViewById(R.id.tvSpecialTitle);
		mTvTitle.setText(mCategoryName);
		mListView.setAdapter(mGameListAdapter);
		mListView.setOnScrollListener(this);
		mBtnNetSet.setOnClickListener(this);
		mBtnRefresh.setOnClickListener(this);
		mCurPage = 0;
		mCurPageType = PAGE_TYPE_FIRT;
		// One cache file per category, for example id 7 gives
		// "CACHE_CMZHUOGAMEMD_LIST_CTID_7.data".
		mCachePath = "CACHE_CMZHUOGAMEMD_LIST_CTID_"+mCategoryId+".data";
		
		// Only the loading layout is visible until rows arrive, either from the cache or from the
		// network.
		mListView.setVisibility(View.INVISIBLE);
		mLayNetErr.setVisibility(View.GONE);
		mLayLoading.setVisibility(View.VISIBLE);
	}
	//加载指定页游戏
	private void gameList(String categoryId,int page) {
		try {
			JSONObject obj = new JSONObject();
			// Request body, for example page 2 of category 7 gives
			// {"ps":20,"pn":2,"categoryId":"7"}.
			obj.put("ps", COUNTER);
			obj.put("pn", page);
			obj.put("categoryId", categoryId);
			// Set before sending so that scrolling during the request does not start another one.
			mIsLoading=true;
			urlRequest(mUrl, obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// If building the request fails, the flag is reset and the error state is shown,
			// because no callback will arrive.
			mIsLoading=false;
			listError();
		}
	}
	//缓存
	private void cache() {
		new Thread() {
			public void run() {
				// The two-argument SystemUtil.cache reads the cache file on this background
				// thread. When it returns null or an empty list, nothing is posted and the loading
				// layout stays until the network answers.
				List<GameDataVo> gameList =  (List<GameDataVo>) SystemUtil.cache(Constants.CONFIG_DATA_CACHE_PATH, mCachePath);
				if (gameList == null || gameList.isEmpty()) {
				} else {
					Message msg = new Message();
					msg.what = MSG_CACHE_FINISHED;
					msg.obj = gameList;
					// Set on the background thread before the message is posted.
					mHasCache = true;
					mHandler.sendMessage(msg);
				}
			};
		}.start();;
	}
	/* (non-Javadoc)
	 * @see com.dralefen.BaseActivity#urlRequestStart(java.lang.Object)
	 */
	@Override
	public void urlRequestStart(Object result) {
		super.urlRequestStart(result);
	}

	/* (non-Javadoc)
	 * @see com.dralefen.BaseActivity#urlRequestEnd(com.dralefen.vo.CallBackResult)
	 */
	@Override
	public void urlRequestEnd(CallBackResult result) {
		// Cleared first so that every outcome below, errors included, lets loading start again.
		mIsLoading = false;
		try {
			if(null == result.obj){
				listError();
			} else {
				ResponseResultVO resultVo = (ResponseResultVO) result.obj;
				if (!resultVo.isSuccess) {
					Toast.makeText(this, resultVo.msg, Toast.LENGTH_SHORT).show();
					listError();
				} else {
					int totalCnt = resultVo.totalCnt;
					// When totalCnt is zero or less there is nothing to list, which counts as an
					// error.
					if (totalCnt <= 0) {
						listError();
						return;
					}
					if (resultVo.obj == null) {
						listError();
					} else {
						ArrayList<GameDataVo> list = (ArrayList<GameDataVo>) resultVo.obj;
						int len = list.size();
						if(len==0){
							listError();
							return;
						}
						// A page holding more items than the reported total is rejected as
						// inconsistent.
						if(totalCnt<len){
							listError();
							return;
						}
						mCurPage += 1;
						// Example with totalCnt 45: page 1 holds 20 items and 20<45, so MID; page
						// 3 holds 5 items, so LAST. With totalCnt 40, page 2 gives 40<40 as false,
						// so LAST even though it is full.
						if (mCurPage * COUNTER < totalCnt && len == COUNTER) {
							mCurPageType = PAGE_TYPE_MID;
						} else {
							mCurPageType = PAGE_TYPE_LAST;
						}
						
						// Only the first page is cached, saved as the raw JSON with its URL. It
						// replaces any cached rows on screen, and clearing mHasCache lets
						// scrolling page again.
						if (mCurPage == 1) {
							SystemUtil.cache(Constants.CONFIG_DATA_CACHE_PATH, mCachePath, result.url, resultVo.jsonContent);
							mGameList.clear();
							mHasCache = false;
						}
						mGameList.addAll(list);
						listFinished();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			listError();
		}
	}
	private void listError() {
		
		// The footer is removed only when the last page was already reached, so a failed middle
		// page keeps it for another try.
		mLayLoading.setVisibility(View.GONE);
		// As in urlRequestException, the error layout with its retry shows when nothing is on screen.
		if (mCurPage == 0 && !mHasCache) {
			mLayNetErr.setVisibility(View.VISIBLE);
		}
		switch (mCurPageType) {
		case PAGE_TYPE_LAST:
			mListView.removeFooterView(mLayoutFooter);
			break;

		default:
			break;
		}
	}
	/**
	 * Called after rows are appended. It makes the footer visible again, because the cache path
	 * hides it, and removes the footer on the last page.
	 */
	private void listFinished() {
		mGameListAdapter.notifyDataSetChanged();
		mLayLoading.setVisibility(View.GONE);
		mLayNetErr.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		mLayoutFooter.setVisibility(View.VISIBLE);
		
		switch (mCurPageType) {
		case PAGE_TYPE_LAST:
			mListView.removeFooterView(mLayoutFooter);
			break;

		default:
			break;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dralefen.BaseActivity#urlRequestException(java.lang.Object)
	 */
	@Override
	public void urlRequestException(Object result) {
		mIsLoading = false;
		// With nothing shown yet, the list stays hidden behind the error layout; otherwise the
		// rows already loaded stay visible.
		if (mCurPage == 0 && !mHasCache) {
			mLayNetErr.setVisibility(View.VISIBLE);
			mLayLoading.setVisibility(View.GONE);
			mListView.setVisibility(View.INVISIBLE);
		} else {
			mLayNetErr.setVisibility(View.GONE);
			mLayLoading.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.network_err_setting:
			SystemUtil.openNetSetting(this);
			break;
		case R.id.network_err_refresh:
			// Retries the page after the last one loaded, which is page 1 when none has succeeded.
			gameList(mCategoryId,mCurPage+1);
			break;
		default:
			break;
		}		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row, counting the footer, is visible. It only fires if no request is
		// running, more pages exist, rows are present and no cached rows are being shown.
		if ((firstVisibleItem + visibleItemCount == totalItemCount)
				&& !mIsLoading && mCurPageType != PAGE_TYPE_LAST
				&& mGameList.size() > 0 && !mHasCache) {
			gameList(mCategoryId,mCurPage+1);
		}		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	/**
	 * Created on the main thread, so the cached rows from the cache thread are applied to the
	 * views here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_CACHE_FINISHED:
				// A first page from the network already replaced the cache, so the cached rows are
				// dropped and paging stays open.
				if (mCurPage > 0) {
					mHasCache = false;
					break;
				}
				List<GameDataVo> gameList = (List<GameDataVo>)msg.obj;
				mGameList.clear();
				mGameList.addAll(gameList);
				mGameListAdapter.notifyDataSetChanged();
				mLayLoading.setVisibility(View.GONE);
				mLayNetErr.setVisibility(View.GONE);
				mLayoutFooter.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// Fewer cached rows than a full page means the cache holds the whole list, for
				// example 12 rows, so the footer is removed.
				if (gameList.size() < COUNTER) {
					mListView.removeFooterView(mLayoutFooter);
				}
				break;
			}
		}
	};

}
