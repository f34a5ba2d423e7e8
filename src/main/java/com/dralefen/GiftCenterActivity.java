/*
 * Shows a paged list of gift packages, 20 per request, with the first page cached on disk so the
 * list can appear before the network answers. onCreate runs init, then starts a background cache
 * read, then requests page 1. A non-empty cache is sent through mHandler to the UI thread and sets
 * mHasCache, which blocks scroll paging until a fresh page 1 arrives; that page replaces the list
 * and is written back to the cache. Each successful page advances mCurPage and marks the page as
 * middle or last, and the last page removes the footer. A broadcast registered in init and
 * unregistered in onDestroy patches single items in place.
 */
package com.dralefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dralefen.adapter.GiftListAdapter;
import com.dralefen.utils.Constants;
import com.dralefen.utils.SystemUtil;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.LotteryWaresVo;
import com.dralefen.vo.ResponseResultVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 礼包大厅
 *
 */
public class GiftCenterActivity extends  BaseTabActivity implements AbsListView.OnScrollListener, View.OnClickListener {

	/**
	 * Page size, sent as "ps" in every request and also used to tell whether a returned page was
	 * full.
	 */
	private static final int COUNTER = 20;
	private static final int PAGE_TYPE_FIRT = 1;// 第一页
	private static final int PAGE_TYPE_MID = 2;// 中间页，可以上翻。也可以下翻
	private static final int PAGE_TYPE_LAST = 3; // 最后一页，已经没有可以下翻的了
	/**
	 * Message code used by the cache thread to hand its list to mHandler.
	 */
	private static final int MSG_CACHE_FINISHED = 100;
	private LinearLayout mLayoutFooter;// footer，点击更多使用
	private ListView mListView;
	private LinearLayout mLayLoading;// 首次加载数据时的等待条
	private LinearLayout mLayNetErr;// 首次加载失败时显示
	private Button mBtnNetSet;
	private Button mBtnRefresh;
	private boolean mIsLoading;
	private List<LotteryWaresVo> mGiftList;
	private GiftListAdapter mGiftListAdapter;
	private static final String CACHE_FILENAME = "CACHE_CMZHUOGAMEMD_LIST_GTID.data";
	private BroadcastReceiver mReceiver;

	/**
	 * True from a non-empty cache read until the first server page is stored; while true, onScroll
	 * never requests more pages.
	 */
	private boolean mHasCache;// 是否使用缓存
	/**
	 * Count of server pages loaded successfully, 0 before the first, so the next request always
	 * asks for mCurPage + 1.
	 */
	private int mCurPage;// 当前页码
	private int mCurPageType;// 当前页面的类型
	/**
	 * Built with the no-argument Handler constructor while the activity is created, so
	 * handleMessage runs on the main thread and may touch the views and the adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_CACHE_FINISHED:
				// 显示缓存加载结果
				List<LotteryWaresVo> giftList = (List<LotteryWaresVo>) msg.obj;
				// Replaces rather than appends, because the cache only ever holds the first page.
				mGiftList.clear();
				mGiftList.addAll(giftList);

				mGiftListAdapter.notifyDataSetChanged();

				mLayLoading.setVisibility(View.GONE);
				mLayNetErr.setVisibility(View.GONE);
				mLayoutFooter.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_list);
		// init must run before cache(), because the cache message uses mGiftList and the adapter
		// that init creates.
		init();
		cache();
		// mCurPage is still 0 here, so this asks for page 1.
		giftList(mCurPage + 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call made in init.
		unregisterReceiver(mReceiver);
	}

	private void init() {

		mListView = (ListView) findViewById(R.id.listView);
		mLayoutFooter = (LinearLayout) LayoutInflater.from(GiftCenterActivity.this).inflate(R.layout.hall_list_footer,
				null);
		mLayLoading = (LinearLayout) findViewById(R.id.lay_loading);
		mLayNetErr = (LinearLayout) findViewById(R.id.lay_net_err);
		mBtnNetSet = (Button) findViewById(R.id.network_err_setting);
		mBtnRefresh = (Button) findViewById(R.id.network_err_refresh);

		// The footer is added before setAdapter, which older ListView versions require.
		mListView.addFooterView(mLayoutFooter);

		mGiftList = new ArrayList<LotteryWaresVo>();
		mGiftListAdapter = new GiftListAdapter(GiftCenterActivity.this, mGiftList, mListView);
		mListView.setAdapter(mGiftListAdapter);
		mListView.setOnScrollListener(this);

		mBtnNetSet.setOnClickListener(this);
		mBtnRefresh.setOnClickListener(this);

		mCurPage = 0;
		mCurPageType = PAGE_TYPE_FIRT;

		mListView.setVisibility(View.INVISIBLE);
		mLayLoading.setVisibility(View.VISIBLE);
		mLayNetErr.setVisibility(View.GONE);

		isHaveMenue = true;

		// 注册广播，用于在领取抽奖结束之后，更新"抽奖概率"和"领取类型"
		mReceiver = new BroadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dralefen.gift_update");
		// The receiver lives from init until onDestroy.
		registerReceiver(mReceiver, filter);
	}

	private void cache() {
		// Reads the cache off the main thread; a null or empty result sends nothing, so the
		// loading bar stays until the network answers.
		new Thread() {
			public void run() {
				List<LotteryWaresVo> giftList = (List<LotteryWaresVo>) SystemUtil
						.cache(Constants.CONFIG_DATA_CACHE_PATH, CACHE_FILENAME);
				if (giftList != null && !giftList.isEmpty()) {
					// Set before the message is sent, so scroll paging is already blocked when the
					// cached rows are drawn.
					mHasCache = true;
					Message msg = new Message();
					msg.what = MSG_CACHE_FINISHED;
					msg.obj = giftList;
					mHandler.sendMessage(msg);
				}
			}

		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.network_err_setting:
			SystemUtil.openNetSetting(this);
			break;

		case R.id.network_err_refresh:
			// Retries the page after the last one that loaded, or page 1 if none has.
			giftList(mCurPage + 1);
			break;
		}
	}

	@Override
	public void urlRequestStart(Object result) {
		super.urlRequestStart(result);
	}

	@Override
	public void urlRequestEnd(CallBackResult result) {
		// Cleared before any branch, so every outcome, including the catch, allows a new request.
		mIsLoading = false;
		try {
			if (result.obj == null) {
				listError();
			} else {
				ResponseResultVO resultVo = (ResponseResultVO) result.obj;
				if (resultVo.isSuccess != true) {
					Toast.makeText(GiftCenterActivity.this, resultVo.msg, Toast.LENGTH_SHORT).show();
					listError();
				} else {
					int totalCnt = resultVo.totalCnt;// 总个数
					if (totalCnt <= 0) {
						alert();
					} else if (resultVo.obj == null) {
						listError();
					} else {
						@SuppressWarnings("unchecked")
						List<LotteryWaresVo> list = (ArrayList<LotteryWaresVo>) resultVo.obj;
						final int len = list.size();
						// A page is rejected if it is empty or holds more items than the declared
						// total.
						if (len == 0 || totalCnt < len) {
							listError();
						} else {
							// Advanced only after the page passes these checks, so a failed page
							// is asked for again under the same number.
							mCurPage++;
							// 要确定当前页的类型
							if (mCurPage * COUNTER < totalCnt && len == COUNTER)// 当前页还不是最后一页
							{
								mCurPageType = PAGE_TYPE_MID;
							} else// 是最后一页
							{
								mCurPageType = PAGE_TYPE_LAST;
							}

							// The first fresh page drops the cached rows, stores the raw JSON
							// under the request URL, and clears mHasCache so scroll paging
							// resumes.
							if (mCurPage == 1)// 如果是第一页，那么先缓存下来
							{
								SystemUtil.cache(Constants.CONFIG_DATA_CACHE_PATH, CACHE_FILENAME, result.url,
										resultVo.jsonContent);
								mGiftList.clear();
								mHasCache = false;
							}

							mGiftList.addAll(list);
							listFinished();
						}
					}
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			listError();
		}
	}

	@Override
	public void urlRequestException(Object result) {
		mIsLoading = false;
		// A full-screen error is shown only when nothing is on screen, meaning no page has loaded
		// and no cache was found; otherwise the list stays and only a toast appears.
		if (mCurPage == 0 && !mHasCache) {
			mLayNetErr.setVisibility(View.VISIBLE);
			mLayLoading.setVisibility(View.GONE);
			mListView.setVisibility(View.INVISIBLE);
		} else {
			mLayNetErr.setVisibility(View.GONE);
			mLayLoading.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			Toast.makeText(GiftCenterActivity.this, getResources().getString(R.string.user_net_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so this is true once the footer row is visible.
		// Paging is skipped while a request is running, after the last page, on an empty list, or
		// while cached rows are showing.
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && !mIsLoading && mCurPageType != PAGE_TYPE_LAST
				&& mGiftList.size() > 0 && !mHasCache) {
			giftList(mCurPage + 1);
		}
	}

	/**
	 * 礼包大厅列表
	 */
	private void giftList(int curPage) {
		try {
			// The request body carries only the page size "ps" and page number "pn".
			JSONObject obj = new JSONObject();
			obj.put("ps", COUNTER);
			obj.put("pn", curPage);
			// Set before the request, so scroll events that arrive while it runs do not send the
			// same page again.
			mIsLoading = true;
			urlRequest(Constants.URL_LOTTERY_PACKAGE_LIST, obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
			mIsLoading = false;
			listError();
		}
	}

	/**
	 * Hides the loading bar, the error layout and the list alike; the switch on the page type does
	 * nothing.
	 */
	private void alert() {
		mLayLoading.setVisibility(View.GONE);
		mLayNetErr.setVisibility(View.GONE);
		mListView.setVisibility(View.INVISIBLE);
		switch (mCurPageType) {
		case PAGE_TYPE_MID:
			break;
		case PAGE_TYPE_FIRT:
			break;
		case PAGE_TYPE_LAST:
			break;
		}
	}

	/**
	 * Hides the loading bar and, only when the current page is the last, removes the footer.
	 */
	private void listError() {
		mLayLoading.setVisibility(View.GONE);
		switch (mCurPageType) {
		case PAGE_TYPE_FIRT:
			break;
		case PAGE_TYPE_MID:
			break;
		case PAGE_TYPE_LAST:
			mListView.removeFooterView(mLayoutFooter);
			break;
		}
	}

	private void listFinished() {
		// Redraws the list from mGiftList, then shows the list and removes the footer once the
		// last page is reached.
		mGiftListAdapter.notifyDataSetChanged();
		mLayLoading.setVisibility(View.GONE);
		mLayNetErr.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		switch (mCurPageType) {
		case PAGE_TYPE_FIRT:
			break;
		case PAGE_TYPE_MID:
			break;
		case PAGE_TYPE_LAST:
			mListView.removeFooterView(mLayoutFooter);
			break;
		}
	}

	/**
	 * Copies percent and lotteryType from the broadcast item into every list item with the same
	 * id, and refreshes the adapter for each match.
	 */
	private class BroadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.dralefen.gift_update".equals(action)) {
				LotteryWaresVo updated = (LotteryWaresVo) intent.getSerializableExtra("extra_wares");
				for (LotteryWaresVo vo : mGiftList) {
					if (updated.id == vo.id) {
						vo.percent = updated.percent;
						vo.lotteryType = updated.lotteryType;
						mGiftListAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
