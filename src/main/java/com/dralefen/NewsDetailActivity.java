/*
 * Shows one news item at a time in a WebView, taken from a serializable list passed in the
 * launching Intent, and lets the user page through that list by a long horizontal fling or by
 * tapping arrow images. onCreate checks the extras and calls initView, which wires up the WebView,
 * the gesture detector and the arrow clicks, then calls setView to load the item at mCurIndex. The
 * WebViewClient sets mIsLoading while a page loads, which blocks fling paging. A delayed handler
 * message then hides the loading layer and clears the flag. Touching the page shows the arrows
 * that fit the current index, and the Monitor task hides them two seconds after the finger lifts.
 */
package com.dralefen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralefen.utils.SystemUtil;
import com.dralefen.view.ImageDialog;
import com.dralefen.vo.news.NewsDataVo;

import java.util.List;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, GestureDetector.OnGestureListener {

	/**
	 * Intent extra keys: the list must be a Serializable List<NewsDataVo>, the title a String, and
	 * the start index an int that defaults to 0.
	 */
	public static final String EXTRA_NAME = "NewsDataVo";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CUR_INDEX = "mCurIndex";

	/**
	 * what code of the message sent 500 ms after a page finishes or fails; handling it ends the
	 * loading state.
	 */
	private final static int MSG_LOADING = 100;

	private List<NewsDataVo> mNewsList;
	private String mTitle;
	private TextView mTvTitle;
	private WebView mWebView;
	private LinearLayout mLayLoading;
	private int mCurIndex;
	private Monitor mMonitor;
	private ImageView mLeftArrow;
	private ImageView mRightArrow;
	private ImageDialog mDialog;

	private boolean mIsLoading;
	private GestureDetector mDetector;
	/**
	 * Minimum horizontal fling length in pixels for a page change; set to half the screen width in
	 * initView.
	 */
	private int mDistance;

	/**
	 * Clearing mIsLoading here is what re-enables fling paging after each load.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOADING:
				// 自动关闭loading
				mLayLoading.setVisibility(View.GONE);
				mIsLoading = false;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);

		Intent intent = getIntent();

		// Without the list extra there is nothing to show, so the activity ends before any view is
		// looked up.
		if (!intent.hasExtra(EXTRA_NAME)) {
			// 不包含参数，直接finished
			finishedAction();
			return;
		}

		mNewsList = (List<NewsDataVo>) intent
				.getSerializableExtra(EXTRA_NAME);

		if (mNewsList == null || mNewsList.size() == 0) {
			// 关键参数为空，无法进行
			finishedAction();
			return;
		}

		mTitle = intent.getStringExtra(EXTRA_TITLE);
		// The index is not range-checked here; setView ignores an out-of-range index and leaves
		// the WebView without a page.
		mCurIndex = intent.getIntExtra(EXTRA_CUR_INDEX, 0);

		initView();
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mWebView = (WebView) findViewById(R.id.wv_content);
		mLeftArrow = (ImageView) findViewById(R.id.imv_arrow_left);
		mRightArrow = (ImageView) findViewById(R.id.imv_arrow_right);
		mLayLoading = (LinearLayout) findViewById(R.id.lay_loading);

		WebSettings set = mWebView.getSettings();
		set.setJavaScriptEnabled(true);
		// Each news page is fetched fresh instead of being served from the WebView cache.
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new MyWebViewClient());
		// Colour 0 is fully transparent, so the layout behind the WebView shows through.
		mWebView.setBackgroundColor(0);

		mLayLoading.setBackgroundResource(R.drawable.hall_bg);

		mDialog = new ImageDialog(this);
		// The activity itself is the gesture listener, and onTouch forwards every WebView touch
		// event to it.
		mDetector = new GestureDetector(this);
		mWebView.setOnTouchListener(this);
		mMonitor = new Monitor();
		mLeftArrow.setOnClickListener(this);
		mRightArrow.setOnClickListener(this);

		mTvTitle.setText(mTitle);

		// On a screen 1080 pixels wide, mDistance becomes 540, so a swipe must cover more than 540
		// pixels to change page.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// 滑动的有效距离为屏幕可视宽度的1/2
		mDistance = metric.widthPixels / 2;

		setView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is sent to onBackPressed and reported as handled; any other key goes to the base
		// class.
		boolean returnValue = false;

		// 返回键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			returnValue = true;
		} else {
			// 继承父类的事件处理
			returnValue = super.onKeyDown(keyCode, event);
		}

		return returnValue;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下触屏，显示箭头
			setArrow();
			// Cancels any pending hide so the arrows stay visible while the finger is down.
			mMonitor.stopThread();
			break;

		case MotionEvent.ACTION_UP:
			// 抬起后2秒自动隐藏箭头
			mMonitor.startThread();
			break;
		}
		// When the detector returns false, the WebView still receives the event, so its own
		// scrolling keeps working.
		return mDetector.onTouchEvent(event);
	}

	/** 按下屏幕 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/** 滑动屏幕 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// e1 is the down event and e2 the up event: right-to-left beyond mDistance goes to the
		// next item, left-to-right to the previous one. With mDistance 540, a down at x=900 and an
		// up at x=300 gives 600, so pageNext runs.
		if ((e1.getX() - e2.getX()) > mDistance && !mIsLoading) {
			pageNext();
		} else if ((e2.getX() - e1.getX()) > mDistance && !mIsLoading) {
			pagePrevious();
		}

		return false;
	}

	/** 长按屏幕 */
	@Override
	public void onLongPress(MotionEvent e) {
	}

	/** 触发 touch 滑动 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/** 点击屏幕 */
	@Override
	public void onShowPress(MotionEvent e) {
	}

	/** 最后点击抬起 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/** 新闻，下一页 */
	private void pageNext() {
		// Increment first and undo if past the end, so the last item stays shown; with size 3,
		// index 2 becomes 3, fails the check and returns to 2.
		mCurIndex++;

		if (mCurIndex < mNewsList.size()) {
			setView();
		} else {
			mCurIndex--;
		}
	}

	/** 新闻，上一页 */
	private void pagePrevious() {
		// Below zero the index is reset to 0 and nothing reloads.
		mCurIndex--;
		if (mCurIndex >= 0) {
			setView();
		} else {
			mCurIndex = 0;
		}
	}

	/** 设置 WebView 的内容 */
	private void setView() {
		int len = mNewsList.size();
		if (mCurIndex >= 0 && mCurIndex < len) {
			NewsDataVo vo = mNewsList.get(mCurIndex);

			// Arrows are hidden and the WebView sits invisible behind the loading layer until
			// onPageFinished or onReceivedError reveals it.
			mLeftArrow.setVisibility(View.GONE);
			mRightArrow.setVisibility(View.GONE);
			mLayLoading.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.INVISIBLE);
			mWebView.loadUrl(vo.contentURL);
		}
	}

	/** 根据实际情况，设置箭头显示条件 */
	private void setArrow() {
		int len = mNewsList.size();

		// Right arrow only when a next item exists, left only when a previous one does; with a
		// single item both stay hidden.
		if ((mCurIndex + 1) >= len) {
			mRightArrow.setVisibility(View.GONE);
		} else {
			mRightArrow.setVisibility(View.VISIBLE);
		}

		if ((mCurIndex - 1) < 0) {
			mLeftArrow.setVisibility(View.GONE);
		} else {
			mLeftArrow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.network_err_setting:
			SystemUtil.openNetSetting(this);
			break;
		case R.id.imv_arrow_left:
			pagePrevious();
			break;
		case R.id.imv_arrow_right:
			pageNext();
			break;
		}
	}

	private class MyWebViewClient extends WebViewClient {

		/**
		 * This runs for every load, including links reloaded through shouldOverrideUrlLoading, so
		 * those also show loading and lock paging.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// 开始加载，显示loading
			mLayLoading.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.INVISIBLE);
			// 加载过程中禁止滑动翻页
			mIsLoading = true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// 加载完成，并不代表加载成功

			// 先让加载界面显示一会，再关闭，能更好的体验
			mWebView.setVisibility(View.VISIBLE);
			// Until the delayed message is handled, mIsLoading stays true and flings are ignored.
			mHandler.sendEmptyMessageDelayed(MSG_LOADING, 500);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 加载开始的url，拦截处理
			String tempUrl = url.toLowerCase();

			// 如果是图片地址
			if (tempUrl.endsWith(".jpg") || tempUrl.endsWith(".png")) {
				// 用自定义Dialog显示
				mDialog.show(url);
			} else { // 其它交给WebView显示
				view.loadUrl(url);
			}
			// Returning true means the WebView does not navigate on its own. The suffix test uses
			// the lowercased URL, so ".JPG" also opens the dialog, while a URL with a query after
			// ".jpg" does not.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// 先让加载界面显示一会，再关闭，能更好的体验
			mWebView.setVisibility(View.VISIBLE);
			// A failed load ends the loading state the same way as a finished one, so paging is
			// re-enabled even if nothing displayed.
			mHandler.sendEmptyMessageDelayed(MSG_LOADING, 500);
		}
	}

	/**
	 * The instance created in initView is only a controller: startThread and stopThread manage a
	 * child Monitor held in monitor, and only that child is executed, since an AsyncTask can run
	 * just once.
	 */
	private class Monitor extends AsyncTask<Void, Void, Void> {
		private final static int MAXTIME = 2000;
		private Monitor monitor;

		public Monitor() {
		}

		/**
		 * 开始干活啦
		 */
		public void startThread() {
			// The previous timer is cancelled first, so only the latest finger lift starts the
			// two-second countdown.
			stopThread();

			monitor = new Monitor();
			try {
				monitor.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 不要干活啦
		 */
		public void stopThread() {
			try {
				if (monitor != null) {
					if (!monitor.isCancelled()) {
						// cancel(true) interrupts the sleeping thread, and a cancelled task skips
						// onPostExecute, so the arrows are not hidden.
						monitor.cancel(true);
					}
					monitor = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			// An interrupt from cancel lands in the catch and the method returns early;
			// onPostExecute still does not run for a cancelled task.
			try {
				// 等待两秒，然后自动隐藏箭头
				Thread.sleep(MAXTIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread only after the full sleep finishes without cancellation.
		 */
		@Override
		protected void onPostExecute(Void result) {
			// 自动隐藏箭头
			mLeftArrow.setVisibility(View.GONE);
			mRightArrow.setVisibility(View.GONE);
		}
	}
}
