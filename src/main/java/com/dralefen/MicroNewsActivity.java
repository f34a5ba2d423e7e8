/*
 * Shows one news category as an endlessly scrolling list, 16 items per request. The category
 * arrives as a NewsDataVo extra, and without it init never runs. Paging uses a time cursor: the
 * first request sends "-1" and later ones send the createTime of the last item. isFinished becomes
 * true when the declared total is reached or a page comes back short. That removes the footer and
 * stops onScroll from requesting more.
 */
package com.dralefen;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralefen.adapter.MicroNewsListAdapter;
import com.dralefen.utils.Constants;
import com.dralefen.utils.SystemUtil;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.ResponseResultVO;
import com.dralefen.vo.news.NewsDataVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 新闻列表
 *
 */
public class MicroNewsActivity extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener {

	/**
	 * Intent extra key under which callers pass the NewsDataVo category.
	 */
	public static final String EXTRA_NAME = "NewsDataVo";
	private static final int COUNTER = 16;

	private LinearLayout mLayoutFooter;// footer，点击更多使用
	private ListView mListView;
	private LinearLayout mLayLoading;// 首次加载数据时的等待条
	private LinearLayout mLayNetErr;// 首次加载失败时显示
	private Button mBtnNetSet;
	private Button mBtnRefresh;
	private boolean mIsLoading;
	private List<NewsDataVo> mNewsList;
	private MicroNewsListAdapter mNewsListAdapter;
	/**
	 * Cursor sent with the latest request; the refresh button resends it, so a retry asks for the
	 * same page.
	 */
	private String mCurTime;
	/**
	 * Once set it is never cleared, so paging stays stopped for the life of the activity.
	 */
	private boolean isFinished;// 是否加载结束
	private TextView mTvTitle;
	private NewsDataVo mNewsDataVo;// 启动时传入的新闻分类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.micro_news_list);
		Intent intent = getIntent();
		// A missing or null category skips init, so no views are bound and no request is made.
		if (!intent.hasExtra(EXTRA_NAME)) {
			finishedAction();
		} else {
			mNewsDataVo = (NewsDataVo) intent.getSerializableExtra(EXTRA_NAME);
			if (mNewsDataVo == null) {
				finishedAction();
			} else {
				init();
			}
		}
	}

	private void init() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mListView = (ListView) findViewById(R.id.listview);

		mLayLoading = (LinearLayout) findViewById(R.id.lay_loading);
		mLayNetErr = (LinearLayout) findViewById(R.id.lay_net_err);
		mBtnNetSet = (Button) findViewById(R.id.network_err_setting);
		mBtnRefresh = (Button) findViewById(R.id.network_err_refresh);

		mNewsList = new ArrayList<NewsDataVo>();
		mNewsListAdapter = new MicroNewsListAdapter(this, mNewsList, getWindowManager().getDefaultDisplay().getWidth(),
				mListView);
		mNewsListAdapter.setItemBackground(false);
		mNewsListAdapter.setTitle(mNewsDataVo.childTypeCn);
		mLayoutFooter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hall_list_footer, null);
		// The footer is added before setAdapter, which older ListView versions require.
		mListView.addFooterView(mLayoutFooter);
		mListView.setOnScrollListener(this);
		mListView.setAdapter(mNewsListAdapter);
		mBtnNetSet.setOnClickListener(this);
		mBtnRefresh.setOnClickListener(this);

		mListView.setVisibility(View.INVISIBLE);
		mLayLoading.setVisibility(View.VISIBLE);
		mLayNetErr.setVisibility(View.GONE);

		mTvTitle.setText(mNewsDataVo.childTypeCn);
		// The first request sends "-1" instead of an item's createTime.
		newsList("-1");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is routed to onBackPressed and reported as handled; other keys go to the default
		// handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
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
			} else {
				ResponseResultVO resultVo = (ResponseResultVO) result.obj;
				if (resultVo.isSuccess != true) {
					Toast.makeText(MicroNewsActivity.this, resultVo.msg, Toast.LENGTH_SHORT).show();
					listError();
				} else {
					int totalCnt = resultVo.totalCnt;// 总个数
					if (totalCnt <= 0) {
						listError();
					} else if (resultVo.obj == null) {
						listError();
					} else {
						@SuppressWarnings("unchecked")
						List<NewsDataVo> newsData = (ArrayList<NewsDataVo>) resultVo.obj;
						int len = newsData.size();
						// An empty page counts as an error and leaves isFinished unchanged.
						if (len == 0) {
							listError();
						} else {
							mNewsList.addAll(newsData);
							// Example with totalCnt 40: page 1 has 16 items, 16 < 40; page 2 gives
							// 32 < 40; page 3 returns 8, which is below 16, so loading stops. With
							// totalCnt 32, the second full page already reaches 32.
							if (mNewsList.size() >= totalCnt || len < COUNTER)// 已全部加载或本页不满
							{
								isFinished = true;
							}
							finished();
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
		// Unlike listError, a network failure shows the error page and hides the list even when
		// items are already loaded.
		mLayLoading.setVisibility(View.GONE);
		mLayNetErr.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.network_err_setting:
			SystemUtil.openNetSetting(this);
			break;

		case R.id.network_err_refresh:
			// 发送请求
			newsList(mCurTime);
			break;
		}
	}

	private void newsList(String time) {
		mCurTime = time;
		try {
			JSONObject obj = new JSONObject();
			obj.put("gameId", mNewsDataVo.gameId);
			obj.put("type", mNewsDataVo.type);
			obj.put("childType", mNewsDataVo.childType);
			obj.put("ps", COUNTER);
			obj.put("requestTime", time);
			obj.put("direct", 1);
			// Set just before sending, so onScroll does not send a second request while this one
			// runs.
			mIsLoading = true;
			urlRequest(Constants.URL_NEWS_LIST, obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
			mIsLoading = false;
			listError();
		}
	}

	private void listError() {
		mLayLoading.setVisibility(View.GONE);
		if (mNewsList.isEmpty())// 首页失败时，与urlRequestException一样显示错误页和刷新按钮
		{
			mLayNetErr.setVisibility(View.VISIBLE);
		}
		if (isFinished)// 如果结束了，那么需要删除footer
		{
			// Removing the footer is what stops the last row from being the footer that triggers
			// paging.
			mListView.removeFooterView(mLayoutFooter);
		}
	}

	private void finished() {
		mLayLoading.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		mLayNetErr.setVisibility(View.GONE);
		mNewsListAdapter.notifyDataSetChanged();
		if (isFinished)// 如果全部加载完，那么需要移除footer
		{
			mListView.removeFooterView(mLayoutFooter);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so this fires when the footer row scrolls into view.
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && !mIsLoading && !isFinished) {
			int len = mNewsList.size();
			if (len > 0) {
				// The cursor for the next page is the createTime of the last item loaded.
				newsList(mNewsList.get(len - 1).createTime);
			}
		}
	}

}
