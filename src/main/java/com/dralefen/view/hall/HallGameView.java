package com.dralefen.view.hall;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dralefen.HallActivity;
import com.dralefen.R;
import com.dralefen.adapter.GameListAdapter;
import com.dralefen.base.PagerBaseView;
import com.dralefen.utils.Constants;
import com.dralefen.utils.SystemUtil;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.GameDataVo;
import com.dralefen.vo.ResponseResultVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Pager page listing one game category, fetched COUNTER (20) items per request. A cached first
 * page is shown while page 1 loads.
 */
public class HallGameView extends PagerBaseView implements AbsListView.OnScrollListener,
		View.OnClickListener {
	private static final int MSG_CACHE_FINISHED = 100;
	private static final String TAG = "HallGameView";
	private ListView mListView;
	private GameListAdapter mGameListAdapter;
	private List<GameDataVo> mGameList;
	private static final int COUNTER = 20;
	private int mCurPage;
	private boolean mIsLoading;
	private static final int PAGE_TYPE_FIRT = 1;
	private static final int PAGE_TYPE_MID = 2;
	private static final int PAGE_TYPE_LAST = 3;
	private int mCurPageType;

	private LinearLayout mLayLoading;
	private LinearLayout mLayNetErr;

	private Button mBtnNetSet;
	private Button mBtnRefresh;

	private String mUrl;
	private int mCategoryId;
	private static final int VIEW_TYPE_SPORT = 2;
	private static final int VIEW_TYPE_STRATEGY = 0;
	private static final int VIEW_TYPE_ROLE = 1;
	private static final int VIEW_TYPE_OTHRER = 3;
	private LinearLayout mLayoutFooter;

	private String mCachePath;
	private boolean mHasCache;
	private HallActivity mHallActivity;

	public HallGameView(HallActivity hallActivity,int hallRecomment) {
		super(hallActivity,hallRecomment);
		mHallActivity = hallActivity;
	}

	@Override
	public void onCreate() {
		// init must run first: it sets the category and cache path that cache() and the first
		// request use. mCurPage is 0, so page 1 is asked for.
		super.onCreate();
		init();
		cache();
		gameList(mCategoryId, mCurPage + 1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			mGameListAdapter.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void init() {
		mListView = (ListView) view.findViewById(R.id.listView);
		mLayoutFooter = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.hall_list_footer, null);

		mLayLoading = (LinearLayout) view.findViewById(R.id.lay_loading);
		mLayNetErr = (LinearLayout) view.findViewById(R.id.lay_net_err);

		mBtnNetSet = (Button) view.findViewById(R.id.network_err_setting);
		mBtnRefresh = (Button) view.findViewById(R.id.network_err_refresh);

		// The footer is added before setAdapter, which older ListView versions require.
		mListView.addFooterView(mLayoutFooter);
		mGameList = new ArrayList<GameDataVo>();
		// The pager's current item at creation (0..3) picks the URL and category id 1..4, so this
		// page must be current when it is created.
		switch (mHallActivity.mPager.getCurrentItem()) {
		case VIEW_TYPE_STRATEGY:
			mGameListAdapter = new GameListAdapter(context, mGameList,
					2, mListView);
			mUrl = Constants.URL_GAME_STRATEGY_LIST;
			mCategoryId = 1;
			break;
		case VIEW_TYPE_ROLE:
			mGameListAdapter = new GameListAdapter(context, mGameList,
					2, mListView);
			mUrl = Constants.URL_GAME_ROLE_LIST;
			mCategoryId = 2;
			break;
		case VIEW_TYPE_SPORT:
			mGameListAdapter = new GameListAdapter(context, mGameList,
					2, mListView);
			mUrl = Constants.URL_GAME_SPORT_LIST;
			mCategoryId = 3;
			break;
		case VIEW_TYPE_OTHRER:
			mGameListAdapter = new GameListAdapter(context, mGameList,
					2, mListView);
			mUrl = Constants.URL_GAME_OTHRER_LIST;
			mCategoryId = 4;
			break;
		}

		mListView.setAdapter(mGameListAdapter);
		mListView.setDividerHeight(0);

		mListView.setOnScrollListener(this);

		mBtnNetSet.setOnClickListener(this);
		mBtnRefresh.setOnClickListener(this);

		mCurPage = 0;
		mCurPageType = PAGE_TYPE_FIRT;
		// For category 2 this gives "CACHE_CMZHUOGAMEMD_LIST_CTID_2.data".
		mCachePath = "CACHE_CMZHUOGAMEMD_LIST_CTID_" + mCategoryId + ".data";

		mListView.setVisibility(View.INVISIBLE);
		mLayLoading.setVisibility(View.VISIBLE);
		mLayNetErr.setVisibility(View.GONE);
	}

	private void cache() {
		new Thread() {
			@Override
			public void run() {
				List<GameDataVo> list = (List<GameDataVo>) SystemUtil.cache(
						Constants.CONFIG_DATA_CACHE_PATH, mCachePath);
				// Only a non-empty cache is shown. mHasCache then blocks scroll paging until page
				// 1 arrives from the network.
				if (list != null && !list.isEmpty()) {
					mHandler.obtainMessage(MSG_CACHE_FINISHED, list).sendToTarget();
				}
			}
		}.start();

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_CACHE_FINISHED:
				// The rows change here, on the list's own thread. If page 1 came from the network
				// first, its rows stay and the cache is dropped.
				if (mCurPage > 0) {
					break;
				}
				mHasCache = true;
				mGameList.clear();
				mGameList.addAll((List<GameDataVo>) msg.obj);
				mGameListAdapter.notifyDataSetChanged();
				mLayLoading.setVisibility(View.GONE);
				mLayNetErr.setVisibility(View.GONE);
				mLayoutFooter.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.network_err_setting:
			SystemUtil.openNetSetting(context);
			break;
		case R.id.network_err_refresh:
			// Retries the next unloaded page rather than starting over.
			gameList(mCategoryId, mCurPage + 1);
			break;
		}
	}

	@Override
	public void urlRequestStart(Object result) {
		super.urlRequestStart(result);
	}

	@Override
	public void urlRequestEnd(CallBackResult result) {
		mIsLoading = false;
		try {
			if (result.obj == null) {
				listError();
				return;
			}
			ResponseResultVO resultVo = (ResponseResultVO) result.obj;
			if (!resultVo.isSuccess) {
				Toast.makeText(context, resultVo.msg, Toast.LENGTH_SHORT)
						.show();
				listError();
				return;
			}

			int totalCnt = resultVo.totalCnt;
			// A total of zero or less means an empty category.
			if (totalCnt <= 0) {
				alert();
				return;
			}

			if (resultVo.obj == null) {
				listError();
				return;
			}

			List<GameDataVo> list = (ArrayList<GameDataVo>) resultVo.obj;
			int len = list.size();
			// An empty page, or more items than the stated total, is treated as an error.
			if (len == 0 || totalCnt < len) {
				listError();
				return;
			}

			mCurPage++;
			// With totalCnt 45: page 1 gives 20 < 45, MID; page 2 gives 40 < 45, MID; page 3
			// brings 5 items, LAST. With totalCnt 40, page 2 gives 40 < 40, LAST.
			if (mCurPage * COUNTER < totalCnt && len == COUNTER) {
				mCurPageType = PAGE_TYPE_MID;
			} else {
				mCurPageType = PAGE_TYPE_LAST;
			}

			// Page 1 overwrites the cache file with the raw JSON and replaces the cached rows.
			// Clearing mHasCache re-enables scroll paging.
			if (mCurPage == 1) {
				SystemUtil.cache(Constants.CONFIG_DATA_CACHE_PATH, mCachePath,result.url, resultVo.jsonContent);
				mGameList.clear();
				mHasCache = false;
			}

			mGameList.addAll(list);
			listFinished();
		} catch (Exception e) {
			e.printStackTrace();
			listError();
		}
	}

	@Override
	public void urlRequestException(Object result) {
		mIsLoading = false;
		// The full-screen error appears only when nothing is on screen: no page loaded and no
		// cache. Otherwise the list stays and a toast is shown.
		if (mCurPage == 0 && !mHasCache) {
			mLayNetErr.setVisibility(View.VISIBLE);
			mLayLoading.setVisibility(View.GONE);
			mListView.setVisibility(View.INVISIBLE);
		} else {
			mLayNetErr.setVisibility(View.GONE);
			mLayLoading.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);

			Toast.makeText(mHallActivity, context.getResources().getString(R.string.user_net_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row, the footer included in totalItemCount, is visible. mIsLoading
		// prevents duplicate requests; paging stops at the last page and while cached rows are
		// shown.
		if (firstVisibleItem + visibleItemCount == totalItemCount && !mIsLoading
				&& mCurPageType != PAGE_TYPE_LAST && mGameList.size() > 0 && !mHasCache) {
			gameList(mCategoryId, mCurPage + 1);
		}
	}

	private void gameList(int categoryId, int page) {
		try {
			JSONObject obj = new JSONObject();
			// ps is the page size and pn is the 1-based page number.
			obj.put("ps", COUNTER);
			obj.put("pn", page);
			obj.put("categoryId", categoryId);
			mIsLoading = true;
			urlRequest(mUrl, obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
			mIsLoading = false;
			listError();
		}
	}

	private void alert() {
		mLayLoading.setVisibility(View.GONE);
		mLayNetErr.setVisibility(View.GONE);
		mListView.setVisibility(View.INVISIBLE);
		switch (mCurPageType) {
		default:
			break;
		}
	}

	private void listError() {
		mLayLoading.setVisibility(View.GONE);
		// The spinner is hidden. With nothing on screen yet the error layout with its refresh
		// button shows; the footer is removed only when the last page was reached.
		switch (mCurPageType) {
		case PAGE_TYPE_FIRT:
			if (!mHasCache) {
				mLayNetErr.setVisibility(View.VISIBLE);
			}
			break;
		case PAGE_TYPE_LAST:
			mListView.removeFooterView(mLayoutFooter);
			break;
		}
	}

	private void listFinished() {
		mGameListAdapter.notifyDataSetChanged();
		mLayLoading.setVisibility(View.GONE);
		mLayNetErr.setVisibility(View.GONE);
		mLayoutFooter.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);
		switch (mCurPageType) {
		case PAGE_TYPE_LAST:
			mListView.removeFooterView(mLayoutFooter);
			break;
		}
	}
}
