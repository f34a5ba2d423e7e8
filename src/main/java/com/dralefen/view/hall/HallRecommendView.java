/*
 * Shows a paged list of recommended games in a ListView and fills it from two sources. At creation
 * a background thread reads a stored copy of page 1 while page 1 is also requested from the
 * server. urlRequestEnd checks each response, counts the page, decides whether more pages follow
 * and adds the rows; onScroll asks for the next page when the list end is visible. The fields
 * mCurPage, mCurPageType, mIsLoading and mHasCache are shared by the cache handler, the scroll
 * trigger and the callbacks, and they decide which of the loading, error and list layouts is
 * shown.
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
 * @desc 主页-推荐
 */
public class HallRecommendView extends PagerBaseView implements
        AbsListView.OnScrollListener, View.OnClickListener {
    private static final String TAG = "HallRecommendView";

    /**
     * Paging states: FIRT until a page arrives, MID while more pages may follow, LAST once paging
     * stops, which removes the footer and ends scroll requests.
     */
    private static final int PAGE_TYPE_FIRT = 1;
    private static final int PAGE_TYPE_MID = 2;
    private static final int PAGE_TYPE_LAST = 3;
    private static final int MSG_CACHE_FINISHED = 100;

    /**
     * Page size, sent as "ps" and also used to judge whether a further page can exist.
     */
    private static final int COUNTER = 20;

    private ListView mListView;
    private GameListAdapter mGameListAdapter;
    private LinearLayout mLayoutFooter;
    private LinearLayout mLayLoading;
    private LinearLayout mLayNetErr;
    private Button mBtnNetSet;
    private Button mBtnRefresh;

    private List<GameDataVo> mGameList;

    /**
     * Number of pages loaded from the server; 0 until the first one arrives, so the next request
     * always asks for mCurPage + 1.
     */
    private int mCurPage;
    private int mCurPageType;
    /**
     * Set by gameList and cleared at the start of both request callbacks, so onScroll sends no
     * second request while one is pending.
     */
    private boolean mIsLoading;
    /**
     * True while the rows on screen came from the stored copy. While it is set, onScroll does not
     * page and a failure keeps the list instead of showing the error layout.
     */
    private boolean mHasCache;

    /**
     * File name under Constants.CONFIG_DATA_CACHE_PATH: read by cache() and rewritten each time
     * page 1 arrives from the server.
     */
    private String mCachePath;

    /**
     * 消息处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CACHE_FINISHED:
                    // The rows change here, on the list's own thread. If page 1 came from the
                    // network first, its rows stay and the cache is dropped.
                    if (mCurPage > 0) {
                        break;
                    }
                    mHasCache = true;
                    mGameList.clear();
                    mGameList.addAll((List<GameDataVo>) msg.obj);
                    mGameListAdapter.notifyDataSetChanged();
                    mLayLoading.setVisibility(View.GONE);
                    mLayNetErr.setVisibility(View.GONE);
                    // Cached rows do not page, so the footer row is hidden.
                    mLayoutFooter.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    private HallActivity mHallActivity;

    public HallRecommendView(HallActivity context, int layoutRes) {
        super(context, layoutRes);
        mHallActivity = context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        // init() must run first, because the cached rows go into mGameList and the cache thread
        // reads mCachePath.
        cache();
        // mCurPage is still 0, so this requests page 1 in parallel with the cache read.
        gameList(mCurPage + 1);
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

    /**
     * @Title: init
     * @Description: 初始化
     * @return: void
     */
    private void init() {
        mListView = (ListView) view.findViewById(R.id.listView);
        // The footer stays as the last list row until a LAST page is reached; then listFinished or
        // listError removes it.
        mLayoutFooter = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.hall_list_footer, null);
        mLayLoading = (LinearLayout) view.findViewById(R.id.lay_loading);
        mLayNetErr = (LinearLayout) view.findViewById(R.id.lay_net_err);
        mBtnNetSet = (Button) view.findViewById(R.id.network_err_setting);
        mBtnRefresh = (Button) view.findViewById(R.id.network_err_refresh);

        // Added before setAdapter, because older Android versions refuse a footer added after the
        // adapter.
        mListView.addFooterView(mLayoutFooter);

        // mGameList is only changed in place (clear, addAll) and is never reassigned, and each
        // change is followed by notifyDataSetChanged.
        mGameList = new ArrayList<GameDataVo>();
        mGameListAdapter = new GameListAdapter(context, mGameList,
                1, mListView);
        mListView.setAdapter(mGameListAdapter);
        mListView.setOnScrollListener(this);

        mBtnNetSet.setOnClickListener(this);
        mBtnRefresh.setOnClickListener(this);

        mCurPage = 0;
        mCurPageType = PAGE_TYPE_FIRT;
        mCachePath = "CACHE_CMZHUOGAMEMD_LIST_CTID_RV01.data";

        // The list stays hidden behind the loading layout until cached rows or page 1 arrive.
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
                // Runs off the main thread; a null or empty result leaves the loading layout for
                // the network answer to resolve.
                List<GameDataVo> list = (List<GameDataVo>) SystemUtil
                        .cache(Constants.CONFIG_DATA_CACHE_PATH, mCachePath);
                if (list == null || list.isEmpty()) {
                    return;
                }
                mHandler.obtainMessage(MSG_CACHE_FINISHED, list).sendToTarget();
                return;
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
                // Retries the page after the last one loaded, which is page 1 again after a
                // first-page failure.
                gameList(mCurPage + 1);
                // Refresh also asks the activity to show its ad area when pics is empty and this is
                // not the category hall.
                if ((mHallActivity.pics.length == 0) && !mHallActivity.isCategoryHall) {
                    mHallActivity.setADVVisible();
                }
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
        // Cleared before any check, so every exit, including the catch, allows scroll paging to
        // request again.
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

            int totalCnt = resultVo.totalCnt;
            // A total of zero or less makes alert() hide the loading, error and list layouts
            // together.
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
            // An empty page, or a page longer than the server's own total (say 25 rows with
            // totalCnt 10), is treated as an error and mCurPage does not advance.
            if (len == 0 || totalCnt < len) {
                listError();
                return;
            }

            mCurPage++;
            // Example with totalCnt 45: page 1 of 20 rows gives 20 < 45, so MID; page 2 gives 40 <
            // 45, so MID; page 3 with 5 rows gives LAST. With totalCnt 40, page 2 already gives
            // LAST, so no empty third request is sent.
            if (mCurPage * COUNTER < totalCnt && len == COUNTER) {
                mCurPageType = PAGE_TYPE_MID;
            } else {
                mCurPageType = PAGE_TYPE_LAST;
            }

            // Only page 1 is stored, with its URL and raw JSON. Clearing drops the cached rows
            // before the fresh ones are added, and resetting mHasCache turns scroll paging on.
            if (mCurPage == 1) {
                SystemUtil.cache(Constants.CONFIG_DATA_CACHE_PATH, mCachePath,
                        r.url, resultVo.jsonContent);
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
    public void urlRequestException(Object r) {
        mIsLoading = false;

        // Nothing has been loaded and no cached rows are shown, so the error layout with its retry
        // buttons replaces the list; otherwise the rows stay and only a toast appears.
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
        // True when the last adapter row, footer included, is on screen. This can fire on many
        // scroll callbacks, so the guards below stop duplicate requests.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (!mIsLoading && mCurPageType != PAGE_TYPE_LAST
                    && mGameList.size() > 0 && !mHasCache) {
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
            // For page 2 the body is {"ps":20,"pn":2}.
            obj.put("ps", COUNTER);
            obj.put("pn", page);

            // Set before the request goes out so that scrolling during it sends nothing more, and
            // reset in the catch because no callback follows a thrown request.
            mIsLoading = true;
            urlRequest(Constants.URL_GAME_RECOMMEND_LIST, obj.toString());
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
        mLayLoading.setVisibility(View.GONE);

        switch (mCurPageType) {
            case PAGE_TYPE_FIRT:
                // Nothing is on screen yet, so the error layout with its refresh button shows.
                if (!mHasCache) {
                    mLayNetErr.setVisibility(View.VISIBLE);
                }
                break;
            // On a failed MID page mCurPage is unchanged, so the next scroll to the end requests
            // the same page again.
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
        // The adapter is notified only after the new rows are in mGameList; the footer goes once
        // the LAST state is reached.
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
