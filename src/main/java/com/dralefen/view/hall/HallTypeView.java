/*
 * Shows a paged list of game categories fetched 20 at a time from the category list URL. onCreate
 * sets up the views and requests page 1; urlRequestEnd counts each page, decides whether more
 * pages follow, stores page 1's JSON and adds rows. onScroll asks for the next page once the list
 * end is visible. The fields mCurPage, mCurPageType and mIsLoading, shared by these methods,
 * decide what is requested next and which of the loading, error and list layouts is shown.
 */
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
import com.dralefen.adapter.GameCategoryListAdapter;
import com.dralefen.base.PagerBaseView;
import com.dralefen.utils.Constants;
import com.dralefen.utils.SystemUtil;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.GameCategoryVo;
import com.dralefen.vo.ResponseResultVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @desc 主页-类型
 */
public class HallTypeView extends PagerBaseView implements AbsListView.OnScrollListener,
        View.OnClickListener {
    private static final String TAG = "HallTypeView";

    /**
     * Paging states: FIRT before any page arrives, MID while more pages may follow, LAST once
     * paging stops, which removes the footer and ends scroll requests.
     */
    private static final int PAGE_TYPE_FIRT = 1;
    private static final int PAGE_TYPE_MID = 2;
    private static final int PAGE_TYPE_LAST = 3;
    private static final int MSG_CACHE_FINISHED = 100;

    /**
     * Page size, sent as "ps" and compared with the length of each page to decide whether another
     * page can exist.
     */
    private static final int COUNTER = 20;

    private ListView mListView;
    private GameCategoryListAdapter mGameListAdapter;
    private LinearLayout mLayoutFooter;
    private LinearLayout mLayLoading;
    private LinearLayout mLayNetErr;
    private Button mBtnNetSet;
    private Button mBtnRefresh;

    private List<GameCategoryVo> mGameCategoryList;

    /**
     * Number of pages counted so far; the next request always asks for mCurPage + 1.
     */
    private int mCurPage;
    private int mCurPageType;
    /**
     * Set by gameList and cleared at the start of both request callbacks, so onScroll sends no
     * second request while one is pending.
     */
    private boolean mIsLoading;
    /**
     * Read by onScroll and urlRequestException; while false, a failure before any page is counted
     * shows the error layout.
     */
    private boolean mHasCache;

    private String mCachePath;

    private HallActivity mHallActivity;

    /**
     * 消息处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CACHE_FINISHED:
                    mGameListAdapter.notifyDataSetChanged();
                    mLayLoading.setVisibility(View.GONE);
                    mLayNetErr.setVisibility(View.GONE);
                    mLayoutFooter.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    public HallTypeView(HallActivity context, int layoutRes) {
        super(context, layoutRes);
        mHallActivity = context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        init();

        cache();

        // mCurPage is 0 here, so page 1 is requested.
        gameList(mCurPage + 1);
    }

    /**
     * @Title: init
     * @Description: 初始化
     * @return: void
     */
    private void init() {
        mListView = (ListView) view.findViewById(R.id.listView);
        mLayoutFooter = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.hall_list_footer, null);
        mLayLoading = (LinearLayout) view.findViewById(R.id.lay_loading);
        mLayNetErr = (LinearLayout) view.findViewById(R.id.lay_net_err);
        mBtnNetSet = (Button) view.findViewById(R.id.network_err_setting);
        mBtnRefresh = (Button) view.findViewById(R.id.network_err_refresh);

        // Added before setAdapter, because older Android versions refuse a footer added after the
        // adapter.
        mListView.addFooterView(mLayoutFooter);

        mGameCategoryList = new ArrayList<GameCategoryVo>();
        // The adapter is built on mGameCategoryList, which is only changed in place and never
        // reassigned.
        mGameListAdapter = new GameCategoryListAdapter(context,
                mGameCategoryList, 1,
                mListView);
        mListView.setAdapter(mGameListAdapter);
        mListView.setOnScrollListener(this);

        mBtnNetSet.setOnClickListener(this);
        mBtnRefresh.setOnClickListener(this);

        mCurPage = 0;
        mCurPageType = PAGE_TYPE_FIRT;
        mCachePath = "CACHE_CMZHUOGAMEMD_LIST_CTID_RV01.data";

        // The list stays hidden behind the loading layout until the first answer.
        mListView.setVisibility(View.INVISIBLE);
        mLayLoading.setVisibility(View.VISIBLE);
        mLayNetErr.setVisibility(View.GONE);
    }

    /**
     * @Title: cache
     * @Description: 缓存
     * @return: void
     */
    private void cache() {
        Thread thread = new Thread() {
            @Override
            public void run() {

            }
        };
        thread.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.network_err_setting:
                SystemUtil.openNetSetting(context);
                break;
            case R.id.network_err_refresh:
                // Retries the page after the last one counted.
                gameList(mCurPage + 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void urlRequestStart(Object r) {
        super.urlRequestStart(r);
    }

    @Override
    public void urlRequestEnd(CallBackResult r) {
        // Cleared before any check, so every exit, including the catch, allows paging again.
        mIsLoading = false;
        try {
            if (r.obj == null) {
                listError();
                return;
            }

            ResponseResultVO resultVo = (ResponseResultVO) r.obj;
            if (!resultVo.isSuccess) {
                Toast.makeText(context, resultVo.msg, Toast.LENGTH_SHORT)
                        .show();
                listError();
                return;
            }

            // totalCnt only feeds the page-type test below. No check for an empty or zero result
            // is made here, so an empty page counts as a page and, being shorter than COUNTER,
            // ends paging as LAST.
            int totalCnt = resultVo.totalCnt;
            if (resultVo.obj == null) {
                listError();
                return;
            }

            List<GameCategoryVo> list = (ArrayList<GameCategoryVo>) resultVo.obj;
            int len = list.size();
            // Example with totalCnt 30: page 1 of 20 rows gives 20 < 30, so MID; page 2 of 10 rows
            // gives LAST, because len differs from COUNTER.
            mCurPage++;
            if (mCurPage * COUNTER < totalCnt && len == COUNTER) {
                mCurPageType = PAGE_TYPE_MID;
            } else {
                mCurPageType = PAGE_TYPE_LAST;
            }

            // Only page 1 is stored, with its URL and raw JSON, and clearing first makes a
            // repeated page 1 replace the rows instead of doubling them.
            if (mCurPage == 1) {
                SystemUtil.cache(Constants.CONFIG_DATA_CACHE_PATH, mCachePath,
                        r.url, resultVo.jsonContent);
                mGameCategoryList.clear();
                mHasCache = false;
            }

            // New rows are appended when the list is empty or when its first id differs from the
            // new page's first id. A response whose first id matches the first row shown adds
            // nothing, but listFinished still runs. An empty page while rows are shown throws at
            // list.get(0), and the catch turns that into listError.
            if (mGameCategoryList.isEmpty()) {
                mGameCategoryList.addAll(list);
            } else if (mGameCategoryList.get(0).id != list.get(0).id) {
                mGameCategoryList.addAll(list);
            }
            listFinished();
        } catch (Exception e) {
            e.printStackTrace();
            listError();
        }
    }

    @Override
    public void urlRequestException(Object r) {
        mIsLoading = false;

        // Nothing counted and no cached rows: the error layout with retry buttons replaces the
        // list; otherwise the rows stay and a toast appears.
        if (mCurPage == 0 && !mHasCache) {
            mLayNetErr.setVisibility(View.VISIBLE);
            mLayLoading.setVisibility(View.GONE);
            mListView.setVisibility(View.INVISIBLE);
        } else {
            mLayNetErr.setVisibility(View.GONE);
            mLayLoading.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            Toast.makeText(mHallActivity,
                    context.getResources().getString(R.string.user_net_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android
     * .widget.AbsListView , int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /*
     * (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.
     * AbsListView , int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // True when the last adapter row, footer included, is visible; the guards below stop
        // repeat requests across many scroll callbacks.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (!mIsLoading && mCurPageType != PAGE_TYPE_LAST
                    && mGameCategoryList.size() > 0 && !mHasCache) {
                gameList(mCurPage + 1);
            }
        }
    }

    /**
     * @Title: gameList
     * @Description: 游戏列表
     * @param page
     * @return: void
     */
    private void gameList(int page) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("ps", COUNTER);
            obj.put("pn", page);

            // Set before the request so scrolling during it sends nothing, and reset in the catch
            // because no callback follows a thrown request.
            mIsLoading = true;
            urlRequest(Constants.URL_GAME_TYPE_LIST, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
            mIsLoading = false;
            listError();
        }
    }

    /**
     * @Title: alert
     * @Description: 提示
     * @return: void
     */
    private void alert() {
        mLayLoading.setVisibility(View.GONE);
        mLayNetErr.setVisibility(View.GONE);
        mListView.setVisibility(View.INVISIBLE);

        switch (mCurPageType) {
            case PAGE_TYPE_FIRT:

                break;
            case PAGE_TYPE_MID:
                break;
            case PAGE_TYPE_LAST:
                break;
        }
    }

    /**
     * @Title: listError
     * @Description: 列表错误
     * @return: void
     */
    private void listError() {
        // Hides only the loading layout; the list and error visibility set earlier stay as they
        // are.
        mLayLoading.setVisibility(View.GONE);

        switch (mCurPageType) {
            case PAGE_TYPE_FIRT:
                break;
            case PAGE_TYPE_MID:
                break;
            case PAGE_TYPE_LAST:
                // LAST stops paging, so the footer row is removed.
                mListView.removeFooterView(mLayoutFooter);
                break;
        }
    }

    /**
     * @Title: listFinished
     * @Description: 列表加载成功
     * @return: void
     */
    private void listFinished() {
        // The adapter is notified after rows are added, and the footer is removed once LAST is
        // reached.
        mGameListAdapter.notifyDataSetChanged();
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
}
