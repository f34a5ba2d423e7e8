/*
 * Loads paged help text from the server and shows it as HTML in a scrolling view. Each successful
 * response appends its page to a buffer, re-renders the whole buffer, and advances the page
 * number. A fling that reaches the bottom of the text asks for the next page while index is at
 * most the server's total. A failed request shows the network-error view, whose refresh button
 * repeats the failed request from the stored callback result.
 */
package com.dralefen;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralefen.net.HttpUtil;
import com.dralefen.utils.Constants;
import com.dralefen.utils.Mlog;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.ResponseResultVO;

public class HelpManualsActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "HelpManualsActivity";
	private View loading;
	private TextView contentText;
	private Button setting;
	private Button refresh;
	private GestureDetector mGestrue;// 手势处理
	private ScrollView mScroller;
	/**
	 * Set in urlRequestStart and cleared on end or failure; onFling sends nothing while it is
	 * true.
	 */
	private boolean isLoading = false; // 是否再请求数据
	/**
	 * Next page number to request, raised only after a successful response.
	 */
	private int index = 1;// 分页
	/**
	 * Taken from the response's totalCnt; once index passes it, flinging loads nothing more.
	 */
	private int count = 1;
	/**
	 * Holds every page received so far, because the TextView is refilled from the full buffer each
	 * time.
	 */
	private StringBuffer content = new StringBuffer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpmanuals);
		loading = findViewById(R.id.loading);
		contentText = (TextView) findViewById(R.id.context);
		setting = (Button) findViewById(R.id.network_err_setting);
		refresh = (Button) findViewById(R.id.network_err_refresh);
		mScroller = (ScrollView) findViewById(R.id.mscroll);

		// The first request is for page 1, with the body built by hand as a string.
		HttpUtil.getInstance().doPost(Constants.URL_HELP, "{id=\"1\"" + ",pn=\"" + index + "\"}", this, this);
		mGestrue = new GestureDetector(this, new mGesture());
		mScroller.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the scroller goes through the gesture detector, and its return
				// value decides whether the event is consumed.
				return mGestrue.onTouchEvent(event);
			}
		});
	}

	@Override
	public void urlRequestStart(Object result) {
		isLoading = true;
		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
			// Hides any error view left by an earlier failed request.
			findViewById(R.id.network_err).setVisibility(View.GONE);
		}
	}

	@Override
	public void urlRequestEnd(CallBackResult result) {
		isLoading = false;
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
		if (result.obj != null) {
			ResponseResultVO r = (ResponseResultVO) result.obj;
			count = r.totalCnt;
			content.append((String) r.obj);
			// The server's obj is cast to String, and the whole buffer, not only the new page, is
			// parsed with Html.fromHtml.
			contentText.setText(Html.fromHtml(content.toString()));
			index++;
		}
	}

	@Override
	public void urlRequestException(Object result) {
		isLoading = false;
		if (loading != null) {
			loading.setVisibility(View.GONE);
			findViewById(R.id.network_err).setVisibility(View.VISIBLE);
			setting.setOnClickListener(this);
			refresh.setOnClickListener(this);
			// The failed callback result is kept on the refresh button, so a retry reuses its url
			// and param.
			refresh.setTag(result);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		Mlog.d(TAG, "onClick--->" + id);
		if (id == R.id.network_err_setting) {
			startActivity(new Intent(Settings.ACTION_SETTINGS));
		} else if (id == R.id.network_err_refresh) {
			CallBackResult rt = (CallBackResult) view.getTag();
			// The retry uses the three-argument doPost, unlike the first and paging requests.
			HttpUtil.getInstance().doPost(rt.url, rt.param, this);
		}
	}

	private class mGesture implements android.view.GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			Mlog.e(TAG, "---->onDown");
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			Mlog.e(TAG, "---->onScroll");
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		// 滑到内容底部且还有下一页时，加载下一页
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Triggers once the scroller's height plus scrollY reaches the text's bottom edge. For
			// example, a height of 800 with scrollY 1200 gives 2000, which meets a text bottom of
			// 2000.
			if ((mScroller.getBottom() - mScroller.getTop() + mScroller.getScrollY()) >= contentText.getBottom()
					&& !isLoading && index <= count) {
				HttpUtil.getInstance().doPost(Constants.URL_HELP, "{id=\"1\"" + ",pn=\"" + index + "\"}",
						HelpManualsActivity.this, HelpManualsActivity.this);
			}
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		Intent mIntent = getIntent();
		// A true "flag" extra makes Back call finish directly instead of the default handling.
		if (mIntent != null && mIntent.getBooleanExtra("flag", false)) {
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
