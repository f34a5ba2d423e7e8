/*
 * Drives the recommendation page. On create it shows a loading panel and requests the recommend
 * list with advPostionId 8, then renders the reply as a vertical stack of image banners that open
 * a game's detail screen when tapped. Results arrive through the urlRequestStart, urlRequestEnd
 * and urlRequestException callbacks, which post numbered messages to mHandler so the view changes
 * run on the handler's thread. A successful list is cached under mAdPath and built into a new
 * ScrollView that replaces the activity's content. When offline or failing, that cached list is
 * read back, and an empty cache brings up an activity-wide network-error layout.
 */
package com.dralefen.view.hall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dralefen.MicroDetailActivity;
import com.dralefen.R;
import com.dralefen.RecommendActivity;
import com.dralefen.base.PagerBaseView;
import com.dralefen.net.CustomerHttpClient;
import com.dralefen.utils.AsyncBitmapLoader;
import com.dralefen.utils.Constants;
import com.dralefen.utils.SystemUtil;
import com.dralefen.vo.AdvertisementVo;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.GameDataVo;
import com.dralefen.vo.RecomendListVo;
import com.dralefen.vo.RecomendVo;
import com.dralefen.vo.ResponseResultVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainRecommendView extends PagerBaseView implements AbsListView.OnScrollListener, View.OnClickListener {
    private static final int PAGE_TYPE_LAST = 3;
    private static final String TAG = "HallGameView";
    /**
     * Every single-image banner built by initRecommendList is appended here; two-image rows are
     * not.
     */
    List<IndexImage> imageList = new ArrayList<IndexImage>();
    private GridView mGridView;
    private LinearLayout mLayoutFooter;

    private LinearLayout mLayLoading;
    private LinearLayout mLayNetErr;
    private Button mBtnNetSet;
    private Button mBtnRefresh;
    private LinearLayout mLlRecommend;

    private static final int COUNTER = 20;
    private RecommendActivity mRecommendActivity;

    /**
     * Set by gameList before a page request and cleared by the advert-list reply or by a request
     * exception; onScroll does no paging while it is true.
     */
    private boolean mIsLoading;
    /**
     * Page requests made here ask for mCurPage + 1, so at 0 the request sends pn 1.
     */
    private int mCurPage;
    private List<GameDataVo> mGameList;

    private List<GameDataVo> mRecommendList;
    private List<AdvertisementVo> mAdvList;
    private List<RecomendListVo> mRecommendLists;
    private int mCurPageType;
    private String mCachePath;
    /**
     * Set once cache() finds stored games; while true, onScroll does no paging, and a failed
     * request keeps the grid instead of the error panel.
     */
    private boolean mHasCache;
    /**
     * Root of the most recently built banner stack; the icon callbacks in bindIcon search it by
     * tag, so it is assigned before initRecommendList runs.
     */
    private LinearLayout mLayout;
    private static int mListPostion = 0;
    private AsyncBitmapLoader mAsynLoader;

    /**
     * Cache file name under which urlRequestEnd stores the reply JSON, and from which
     * cacheRecomendList reads the list back for offline use.
     */
    private String mAdPath = "CACHE_CMZHUOGAMEMD_AD.data";
    private String mRecommendPath = "CACHE_CMZHUOGAMEMD_RECOMMEND.data";


    public MainRecommendView(RecommendActivity mRecommendActivity, int hallRecomment) {
        super(mRecommendActivity, hallRecomment);
        this.mRecommendActivity = mRecommendActivity;
        mAsynLoader = new AsyncBitmapLoader(context);
    }

    /**
     * init must bind the views and listeners before getAdv starts a request whose callbacks touch
     * them.
     */
    public void onCreate() {
        super.onCreate();
        mCurPage = 0;
        init();
        getAdv();
    }

    private void getAdv() {
        JSONObject obj = new JSONObject();
        try {
            // JSONObject.put declares a checked exception, so it must be caught; if it were
            // thrown, the request would still go out as an empty object.
            obj.put("advPostionId", 8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        urlRequest(Constants.URL_COMMEND_ADV_LIST, obj.toString());
    }

    /**
     * The loading panel shows over an INVISIBLE grid, which keeps its space in the layout, and the
     * error panel is hidden. The footer is inflated without a parent, so nothing attaches it here.
     */
    private void init() {
        mGridView = (GridView) view.findViewById(R.id.gridView);
        mLayoutFooter = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.hall_list_footer, null);
        mLlRecommend = (LinearLayout) view.findViewById(R.id.llRecommend);
        mLayLoading = (LinearLayout) view.findViewById(R.id.lay_loading);
        mLayNetErr = (LinearLayout) view.findViewById(R.id.lay_net_err);
        mBtnNetSet = (Button) view.findViewById(R.id.network_err_setting);
        mBtnRefresh = (Button) view.findViewById(R.id.network_err_refresh);
        mGameList = new ArrayList<GameDataVo>();
        mGridView.setOnScrollListener(this);
        mBtnNetSet.setOnClickListener(this);
        mBtnRefresh.setOnClickListener(this);
        mCurPage = 0;
        mCurPageType = PAGE_TYPE_FIRT;
        // The concatenation gives CACHE_CMZHUOGAMEMD_LIST_CTID_RV01.data, the file that cache()
        // reads.
        mCachePath = "CACHE_CMZHUOGAMEMD_LIST_CTID_RV" + "01" + ".data";
        mGridView.setVisibility(View.INVISIBLE);
        mLayLoading.setVisibility(View.VISIBLE);
        mLayNetErr.setVisibility(View.GONE);
    }

    private static final int PAGE_TYPE_FIRT = 1;
    private static final int PAGE_TYPE_MID = 2;
    private static final int MSG_CACHE_FINISHED = 100;

    /**
     * Reads the stored game list on a worker thread. Only if it has entries does it replace the
     * contents of mGameList, set mHasCache and post MSG_CACHE_FINISHED, so the visibility changes
     * run on the handler's thread rather than this one.
     */
    private void cache() {
        new Thread() {
            public void run() {
                List<GameDataVo> gameList = (List<GameDataVo>) SystemUtil.cache(Constants.CONFIG_DATA_CACHE_PATH, mCachePath);
                if (gameList != null && !gameList.isEmpty()) {
                    mHasCache = true;
                    mGameList.clear();
                    mGameList.addAll(gameList);
                    mHandler.sendEmptyMessage(MSG_CACHE_FINISHED);
                }
            }
        }.start();

    }

    private List<AdvertisementVo> cacheAD() {
        return (List<AdvertisementVo>) SystemUtil.cache(Constants.CONFIG_DATA_CACHE_PATH, mAdPath);
    }

    private List<GameDataVo> cacheRecommend() {
        return (List<GameDataVo>) SystemUtil.cache(Constants.CONFIG_DATA_CACHE_PATH, mRecommendPath);
    }

    /**
     * Reads the same file name, mAdPath, that urlRequestEnd passes when it caches a successful
     * reply; the handler treats a null or empty result alike.
     */
    private List<RecomendListVo> cacheRecomendList() {
        return (List<RecomendListVo>) SystemUtil.cache(Constants.CONFIG_DATA_CACHE_PATH, mAdPath);
    }


    /**
     * Refresh on the in-page error panel requests the next game page, and when the activity has no
     * advert pictures it also calls setADVVisible.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.network_err_setting:
                SystemUtil.openNetSetting(context);
                break;
            case R.id.network_err_refresh:
                gameList(mCurPage + 1);
                if (mRecommendActivity.pics.length == 0) {
                    mRecommendActivity.setADVVisible();
                }
                break;
        }
    }


    /**
     * Posts message 3, the loading screen, when the network is available, or message 4 straight
     * away when it is not, so the offline case turns to the cached list at once.
     */
    public void urlRequestStart(Object result) {
        super.urlRequestStart(result);
        if (CustomerHttpClient.checkNetWorkEnable(context)) {
            Message msg1 = mHandler.obtainMessage();
            msg1.what = 3;
            mHandler.sendMessage(msg1);

        } else {
            Message msg1 = mHandler.obtainMessage();
            msg1.what = 4;
            mHandler.sendMessage(msg1);
        }
    }

    /**
     * Only the advert-list reply clears mIsLoading. Each failure path ends in listError: no
     * result, a server failure (its message is toasted), an empty payload, or any exception such
     * as a wrong cast. A list payload is kept in mRecommendLists, its raw JSON is cached under
     * mAdPath together with the URL, and message 2 is posted.
     */
    public void urlRequestEnd(CallBackResult result) {
        if (Constants.URL_COMMEND_ADV_LIST.equals(result.url)) {
            mIsLoading = false;
        }
        try {
            if (null == result.obj) {
                listError();
            } else {
                ResponseResultVO resultVo = (ResponseResultVO) result.obj;
                if (!resultVo.isSuccess) {
                    Toast.makeText(context, resultVo.msg, Toast.LENGTH_SHORT).show();
                    listError();
                } else if (resultVo.obj == null) {
                    listError();
                } else {
                    if (null != result.obj && result.obj instanceof ResponseResultVO) {
                        ResponseResultVO rrv = (ResponseResultVO) result.obj;
                        if (null != rrv.obj && rrv.obj instanceof List<?>) {
                            List<RecomendListVo> listVos = (List<RecomendListVo>) rrv.obj;
                            mRecommendLists = listVos;
                            SystemUtil.cache(Constants.CONFIG_DATA_CACHE_PATH, mAdPath, result.url, rrv.jsonContent);
                            Message msg1 = mHandler.obtainMessage();
                            msg1.what = 2;
                            msg1.obj = listVos;
                            mHandler.sendMessage(msg1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            listError();
        }

    }

    /**
     * Only the first page with nothing cached gets the full error panel. Later pages, or a screen
     * backed by cache, keep the grid and show a toast instead. urlRequestStart has already put the
     * loading screen in place of this view, so message 4 replaces it with the cached list or the
     * network-error layout.
     */
    public void urlRequestException(Object result) {
        mIsLoading = false;
        mHandler.sendEmptyMessage(4);
        if (mCurPage == 0 && !mHasCache) {
            mLayNetErr.setVisibility(View.VISIBLE);
            mLayLoading.setVisibility(View.GONE);
            mGridView.setVisibility(View.INVISIBLE);
        } else {
            mLayNetErr.setVisibility(View.GONE);
            mLayLoading.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            Toast.makeText(mRecommendActivity, context.getResources().getString(R.string.user_net_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Pages when the last item is on screen: for example, firstVisibleItem 12 plus 8 visible
     * equals 20 total. It skips while a request is in flight, once the page type is the last one,
     * when the game list is empty, or when the screen is backed by cache.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount == totalItemCount && !mIsLoading && mCurPageType != PAGE_TYPE_LAST && mGameList.size() > 0 && !mHasCache) {
            gameList(mCurPage + 1);
        }
    }

    // 2: recommend list loaded, 3: show loading screen, 4: no network or a failed request, fall
    // back to cached list
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Cached games are ready, so the grid shows and the loading, error and footer
                // views are hidden.
                case MSG_CACHE_FINISHED:
                    mGridView.setVisibility(View.VISIBLE);
                    mLayLoading.setVisibility(View.GONE);
                    mLayNetErr.setVisibility(View.GONE);
                    mLayoutFooter.setVisibility(View.GONE);
                    break;
                case 2:
                    // Builds from the field rather than msg.obj; urlRequestEnd sets both to the
                    // same list.
                    if (mRecommendLists != null) {
                        ScrollView sv = new ScrollView(mRecommendActivity);
                        //disable the fading edge
                        sv.setVerticalFadingEdgeEnabled(false);
                        sv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.hall_bg));
                        sv.setLayoutParams(LP_FF);
                        mLayout = new LinearLayout(mRecommendActivity);
                        mLayout.setOrientation(LinearLayout.VERTICAL);
                        initRecommendList(context, mLayout, mRecommendLists);
                        sv.addView(mLayout);
                        // setContentView replaces the activity's whole content with this scroll
                        // view, so the grid and panels from init are no longer the ones on screen.
                        mRecommendActivity.setContentView(sv);
                        mLayLoading.setVisibility(View.GONE);
                    }
                    break;
                // Offline or failed: falls back to the cached list. If that is empty, shows the
                // network-error layout, whose refresh button restarts from page 0 through
                // getAdv().
                case 4:
                    mRecommendLists = cacheRecomendList();
                    if (mRecommendLists != null && mRecommendLists.size() != 0) {
                        ScrollView sv = new ScrollView(mRecommendActivity);
                        sv.setLayoutParams(LP_FF);
                        mLayout = new LinearLayout(mRecommendActivity);
                        mLayout.setOrientation(LinearLayout.VERTICAL);
                        mLayLoading.setVisibility(View.GONE);
                        initRecommendList(context, mLayout, mRecommendLists);
                        sv.addView(mLayout);
                        mRecommendActivity.setContentView(sv);
                    } else {
                        // The error layout comes from a fresh setContentView, so its buttons are
                        // looked up on the activity and wired here; this view's own onClick is not
                        // attached to them.
                        mRecommendActivity.setContentView(R.layout.network_err);
                        Button BtnNetSet = (Button) mRecommendActivity.findViewById(R.id.network_err_setting);
                        BtnNetSet.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SystemUtil.openNetSetting(context);
                            }
                        });
                        Button BtnRefresh = (Button) mRecommendActivity.findViewById(R.id.network_err_refresh);
                        BtnRefresh.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mCurPage = 0;
                                getAdv();
                            }
                        });
                    }
                    break;
                case 3:
                    mRecommendActivity.setContentView(R.layout.hall_loading);
                    break;
            }
        }

        // Maps each group by its size code. "1" or "2" with exactly one game becomes a full-width
        // OneGroupImage with icon type 1. "3" with exactly two games becomes a TwoGroupImageNew
        // row with type 2, filled left then right. Groups whose code or game count does not match
        // are skipped: for example, a "3" group holding one game adds nothing. Views are added in
        // list order.
        private void initRecommendList(Context context, LinearLayout layout, List<RecomendListVo> recomendListVos) {
            for (int i = 0; i < recomendListVos.size(); i++) {
                RecomendListVo recomendListVo = recomendListVos.get(i);
                if (recomendListVo.size.equals("1") || recomendListVo.size.equals("2")) {
                    if (recomendListVo.gameList.size() == 1) {
                        IndexImage oneGroupImage = new OneGroupImage(context);
                        imageList.add(oneGroupImage);
                        bindIcon(oneGroupImage, recomendListVo.gameList.get(0).icon, 1);
                        bindOnClick(context, oneGroupImage, recomendListVo.gameList.get(0));
                        layout.addView(oneGroupImage);
                    }
                } else if (recomendListVo.size.equals("3")) {
                    if (recomendListVo.gameList.size() == 2) {
                        TwoGroupImageNew twoGroupImage = new TwoGroupImageNew(context);
                        bindIcon(twoGroupImage.getImageList().get(0), recomendListVo.gameList.get(0).icon, 2);
                        bindIcon(twoGroupImage.getImageList().get(1), recomendListVo.gameList.get(1).icon, 2);
                        bindOnClick(context, twoGroupImage.getImageList().get(0), recomendListVo.gameList.get(0));
                        bindOnClick(context, twoGroupImage.getImageList().get(1), recomendListVo.gameList.get(1));
                        layout.addView(twoGroupImage);
                    }
                }
            }
        }
    };
    /**
     * Fills both ways; applied to each ScrollView that replaces the activity content.
     */
    private LinearLayout.LayoutParams LP_FF = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT);

    private LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Requests one page of COUNTER games: page 1 sends {"ps":20,"pn":1}. mIsLoading is set before
     * the request so onScroll cannot start a duplicate. If building or starting the request fails,
     * the flag is reset and the page falls back through listError.
     */
    private void gameList(int page) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("ps", COUNTER);
            obj.put("pn", page);
            mIsLoading = true;
            urlRequest(Constants.URL_GAME_RECOMMEND_LIST, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
            mIsLoading = false;
            listError();
        }
    }

    private void alert() {
        mLayLoading.setVisibility(View.GONE);
        mLayNetErr.setVisibility(View.GONE);
        mGridView.setVisibility(View.INVISIBLE);

        switch (mCurPageType) {
        }
    }

    /**
     * Hides the loading panel and has message 4 replace the loading screen that urlRequestStart
     * put up; the page-type switch adds nothing.
     */
    private void listError() {
        mLayLoading.setVisibility(View.GONE);
        mHandler.sendEmptyMessage(4);
        switch (mCurPageType) {
        }
    }

    private void listFinished() {
        mLayLoading.setVisibility(View.GONE);
        mLayNetErr.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);

        switch (mCurPageType) {
        }
    }

    /**
     * The plain view tag carries the icon URL, so the asynchronous callback can find the view
     * again in mLayout. If the view is not there or the bitmap is null, nothing changes; otherwise
     * the image is sized from the bitmap's width and height, using the type set here.
     */
    private void bindIcon(final IndexImage image, final String iconUrl, int type) {
        image.setTag(iconUrl);
        image.setType(type);
        mAsynLoader.loadBitmap(iconUrl, new AsyncBitmapLoader.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                IndexImage imageViewByTag = (IndexImage) mLayout.findViewWithTag(imageUrl);
                if (imageViewByTag != null && imageBitmap != null) {
                    imageViewByTag.setImageBitmap(imageBitmap);
                    imageViewByTag.setBitmapLayoutParams(imageBitmap.getWidth(), imageBitmap.getHeight(),
                            imageViewByTag.getType());
                }
            }
        });
    }

    /**
     * The game id goes under the keyed tag view_tag1, so it does not overwrite the icon URL held
     * in the plain tag. The click listener reads the id back from the clicked view and passes it
     * as the gameId extra to MicroDetailActivity.
     */
    private void bindOnClick(Context context, IndexImage image, RecomendVo game) {
        if (game != null) {
            image.setText(game.title);
        }
        image.setTag(R.id.view_tag1, game.gameId);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mRecommendActivity, MicroDetailActivity.class);
                intent.putExtra("gameId", (String) v.getTag(R.id.view_tag1));
                mRecommendActivity.startActivity(intent);
            }
        });
    }
}
