/*
 * Builds a screen with a top tab strip, a collapsible banner gallery and a swipeable content
 * pager, and keeps the three in step. Subclasses add content pages through addViews, then call
 * initPagerViews, setNavigateTabText and setADVVisible. Content pages are created lazily on first
 * selection, and only the page at the current position gets pause, resume and destroy calls.
 * Banner image URLs come from the network response, else from the cached list file, else three
 * placeholder images are shown; each non-empty rebuild rewrites the cache. The banner on screen
 * also picks the game whose download state drives the download button.
 */
package com.dralefen.base;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dralefen.BaseTabActivity;
import com.dralefen.MainContainerActivityGroup;
import com.dralefen.ManagerCenter;
import com.dralefen.MicroDetailActivity;
import com.dralefen.R;
import com.dralefen.adapter.ViewPagerAdapter;
import com.dralefen.net.HttpUtil;
import com.dralefen.utils.AsyncBitmapLoader;
import com.dralefen.utils.Constants;
import com.dralefen.utils.FileUtil;
import com.dralefen.utils.Mlog;
import com.dralefen.view.CustomViewPager;
import com.dralefen.vo.AdvertisementVo;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.DownloadController;
import com.dralefen.vo.GameDataVo;
import com.dralefen.vo.ResponseResultVO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航推荐页： 广告页、推荐、分类、分站 、游戏库等的基类
 */
public class NavigateRecommendBaseActiviy extends BaseTabActivity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, DownloadController.OnChangeListenner {
    private static final String TAG = "NavigateRecommendBaseActiviy";
    private static final String TAG_RADIO_GROUP_1 = "rg1";
    private static final String TAG_RADIO_GROUP_2 = "rg2";
    // 广告图片地址：持久化存储文件夹名称及文件名称
    private static final String DIR = "adv";
    private static final String FILE_NAME = "adv.dat";
    // 广告图片地址
    public String[] pics = new String[0];
    /**
     * 保存到本地的广告图片网络路径名称
     */
    public String[] c_pics = new String[0];
    /**
     * 广告页 以及 内容页切换的ViewPager
     */
    public CustomViewPager mPager;
    /**
     * 广告ViewPager
     */
    public ViewPager advPager;
    /**
     * 默认的当顶部一级菜单大于4项时，用来切换的TabViePager
     */
    public ViewPager tabPager;
    /**
     * 内容页面的集合，供mPager使用
     */
    protected List<View> pager_views;
    /**
     * 广告图片View集合，广告Viewpager使用
     */
    protected List<View> adv_views;
    /**
     * 默认一级菜单树：2个 的Tab菜单集合——》供tabPager使用
     */
    private List<View> tab_views;
    /**
     * 默认RadioGroup_1的ViewPager使用，index： 0~3
     */
    private RadioGroup rg;
    /**
     * RadioGroup_1的ViewPager使用，index: 4~...
     */
    private RadioGroup rg1;
    /**
     * 内容页面集合
     */
    private List<PagerBaseView> pagerBaseViews;
    /**
     * String resource ids for the tab labels: ids 0 to 3 label rg, ids from 4 on label rg1, and
     * more than four ids add the second tab page.
     */
    private int[] nvg_tab_text;
    /**
     * Created when the first remote banner is built, and cleared and dropped in onDestroy.
     */
    private AsyncBitmapLoader asyncBitmapLoader;
    /**
     * Game for each banner position, replaced by urlRequestEnd; it stays empty until the ad
     * response arrives, so placeholder banners map to no game.
     */
    private List<GameDataVo> gameList = new ArrayList<>();
    private Button downbt;
    /**
     * Game of the banner on screen; onChange relabels the button only when the changed controller
     * is this same object.
     */
    private GameDataVo curGameData;
    /**
     * Set to true by expandADV and to false by closeADV; true at start.
     */
    public boolean isADVOpen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later methods look up mcontent, madv, adv_layout, tab_layout and adv_down in this layout
        // by id.
        setContentView(R.layout.navigate_base_commend);
        downbt = (Button) findViewById(R.id.adv_down);
        downbt.setOnClickListener(this);
    }

    /**
     * 设置顶部tab菜单的显示文字数组
     *
     * @param text
     */
    public void setNavigateTabText(int[] text) {
        // A null array hides the tab strip and builds no radio groups.
        if (text == null) {
            findViewById(R.id.tab_layout).setVisibility(View.GONE);
        } else {
            nvg_tab_text = text;
            // The groups are built first, because setNavigateTabText writes into their child
            // buttons.
            initTabViews();
            setNavigateTabText();
        }
    }

    /**
     * 添加普通View到view的集合中
     *
     * @param v
     */
    public void addViews(View v) {
        // A plain view becomes a content page with no lifecycle object. The content listener uses
        // the page position as the index into pagerBaseViews, so positions line up only when every
        // page is added through the PagerBaseView overload.
        if (pager_views == null) {
            pager_views = new ArrayList<View>();
        }
        pager_views.add(v);
    }

    /**
     * 添加PagerView对象
     *
     * @param view
     */
    public void addViews(PagerBaseView view) {
        if (view != null) {
            if (pager_views == null) {
                pager_views = new ArrayList<View>();
            }
            // getView inflates the page here, and that must happen before any onResume on the
            // page, because onResume calls requestFocus on the inflated view.
            pager_views.add(view.getView());
            if (pagerBaseViews == null) {
                pagerBaseViews = new ArrayList<PagerBaseView>();
            }
            pagerBaseViews.add(view);
        }
    }

    /**
     * 初始化内容页面
     */
    public void initPagerViews() {
        // Does nothing until at least one page has been added.
        if (pager_views != null) {
            mPager = (CustomViewPager) findViewById(R.id.mcontent);
            mPager.setAdvView(findViewById(R.id.adv_layout));
            mPager.setTabView((ViewPager) findViewById(R.id.tab_layout));
            ViewPagerAdapter mpAdapter = new ViewPagerAdapter(pager_views);
            mPager.setAdapter(mpAdapter);
            mPager.setOnPageChangeListener(new PagerListener(PagerListener.FLAG_CONTENT));

            // 添加到Adapter中之后调用第一个界面的oncreate 方法
            if (pagerBaseViews != null) {
                // Only the first page is created now, because showing page 0 at start fires no
                // selection event. Later pages are created by the content listener when they are
                // first selected.
                pagerBaseViews.get(0).onCreate();
            }
        }
    }

    /**
     * 初始化顶部一级菜单
     */
    public void initTabViews() {
        tabPager = (ViewPager) findViewById(R.id.tab_layout);
        // The tab views are rebuilt from scratch on every call.
        tab_views = new ArrayList<View>();
        // 第一个TabView
        View view = LayoutInflater.from(this).inflate(R.layout.navigate_base_tab, null);
        rg = (RadioGroup) view.findViewById(R.id.radiogroup);
        rg.setTag(TAG_RADIO_GROUP_1);
        RadioButton rb = (RadioButton) rg.getChildAt(0);
        // The first button is checked before the listener is attached, so this check does not call
        // onCheckedChanged, which reads mPager and may run before initPagerViews.
        rb.setChecked(true);
        rg.setOnCheckedChangeListener(this);
        tab_views.add(view);
        // More than four labels need a second tab page. For example, with six labels rg holds
        // labels 0 to 3 and rg1 holds labels 4 and 5.
        if (nvg_tab_text != null && nvg_tab_text.length > 4) {
            view.setBackgroundResource(R.drawable.navigate_tab_bg1);
            // 第二个TabView
            view = LayoutInflater.from(this).inflate(R.layout.navigate_base_tab, null);
            view.setBackgroundResource(R.drawable.navigate_tab_bg);
            rg1 = (RadioGroup) view.findViewById(R.id.radiogroup);
            rg1.setTag(TAG_RADIO_GROUP_2);
            //设置左右转换按钮
            RadioButton childAt = (RadioButton) rg1.getChildAt(0);
            rg1.setOnCheckedChangeListener(this);
            tab_views.add(view);
            // bt_r on the first tab page and bt_l on the second are the only arrows shown. onClick
            // sends them to content pages 4 and 3.
            tab_views.get(1).findViewById(R.id.bt_l).setOnClickListener(this);
            tab_views.get(0).findViewById(R.id.bt_r).setOnClickListener(this);
            tab_views.get(0).findViewById(R.id.bt_l).setVisibility(View.GONE);
            tab_views.get(1).findViewById(R.id.bt_r).setVisibility(View.GONE);
        } else {
            tab_views.get(0).findViewById(R.id.bt_l).setVisibility(View.GONE);
            tab_views.get(0).findViewById(R.id.bt_r).setVisibility(View.GONE);
        }
        ViewPagerAdapter adp = new ViewPagerAdapter(tab_views);
        tabPager.setAdapter(adp);
        tabPager.setOnPageChangeListener(new PagerListener(PagerListener.FLAG_TAB));
    }

    /**
     * 设置广告可见，因为广告的显示数量及地址均由网络提供， 所以，通过ing网络请求来控制广告的流程
     */
    public List<View> setADVVisible() {
        // ===============广告信息请求===============
        JSONObject obj = new JSONObject();
        try {
            obj.put("advPostionId", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response arrives later in urlRequestEnd, and urlRequestStart already rebuilds the
        // gallery when the request begins.
        urlRequest(Constants.URL_ADV_LIST, obj.toString());
        // The cached URL list from the last run is read on a separate thread. A null result or a
        // successful cast rebuilds the gallery; a failed cast is printed and leaves the current
        // views.
        FileUtil.FileReadThread fileReadThread = new FileUtil.FileReadThread(DIR, FILE_NAME);
        fileReadThread.setOnFileReadListener(new FileUtil.FileReadThread.OnFileReadListener() {

            @Override
            public void onFileRead(Object vo) {
                if (vo != null) {
                    try {
                        c_pics = (String[]) vo;
                        initavd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    initavd();
                }

            }
        });
        fileReadThread.start();

        // ===============广告画廊设置===============
        initavd();
        // Placeholders are built at once, so the caller gets views right away. Later rebuilds
        // clear and refill this same list object rather than replacing it, so the returned
        // reference stays current.
        return adv_views;
    }

    /**
     * Rebuilds the banner gallery from the best URL list at hand: network pics first, then cached
     * c_pics, otherwise three default images. It is called from setADVVisible, the file read, the
     * request start and the request end, and each call clears and refills adv_views.
     */
    private void initavd() {
        String[] t_pics = new String[0];
        advPager = (ViewPager) findViewById(R.id.madv);
        if (adv_views == null) {
            adv_views = new ArrayList<View>();
        } else {
            adv_views.clear();
        }

        advPager.removeAllViews();
        // 保存到本地含图片地址的文件，在下一次启动的时候会自动先加载文件
        if (pics.length > 0) {
            t_pics = pics;
        } else if (c_pics != null && c_pics.length > 0) {
            t_pics = c_pics;
        }
        // For example, two network URLs give two banners and rewrite the cache; no URLs at all
        // give three placeholder banners and leave the cache untouched.
        int size = 3;
        if (t_pics.length == 0) {
            size = 3;
        } else {
            size = t_pics.length;
            FileUtil.getInstance().writeObject2SD(DIR, FILE_NAME, t_pics);
        }
        for (int i = 0; i < size; i++) {
            // ===============广告界面设置===============
            ImageView imageView = new ImageView(this);
            // onClick matches this fixed id to open the game detail page, and every banner shares
            // it.
            imageView.setId(100000012);
            imageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            if (t_pics.length == 0) {
                imageView.setBackgroundResource(R.drawable.adv_pic_default);
            } else {
                // 如果图片在网络上动态加载
                if (asyncBitmapLoader == null) {
                    asyncBitmapLoader = new AsyncBitmapLoader(this);
                }
                // The URL tag lets the image callback find this banner again through getImageView,
                // even after the gallery has been rebuilt.
                imageView.setTag(t_pics[i]);
                // When the loader returns a bitmap it is used at once; otherwise the default image
                // shows until imageLoaded sets the loaded one.
                Bitmap bm = asyncBitmapLoader.loadBitmap(t_pics[i], new AsyncBitmapLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Bitmap imageBitmap, String imageUrl) {

                        ImageView img = (ImageView) getImageView(imageUrl);
                        if (img != null) {
                            BitmapDrawable drawable = new BitmapDrawable(imageBitmap);
                            img.setBackgroundDrawable(drawable);
                        }

                    }
                });
                if (bm != null) {
                    BitmapDrawable drawable = new BitmapDrawable(bm);
                    imageView.setBackgroundDrawable(drawable);
                } else {
                    // 默认广告图片
                    imageView.setBackgroundResource(R.drawable.adv_pic_default);
                }

                // adv切换时，点击adv界面跳转到另一个界面的监听器
                imageView.setOnClickListener(this);
            }

            // Placeholder banners get no click listener, so tapping them does nothing.
            adv_views.add(imageView);
        }
        ViewPagerAdapter vpAdapter = new ViewPagerAdapter(adv_views);
        advPager.setAdapter(vpAdapter);
        PagerListener listener = new PagerListener(PagerListener.FLAG_ADV);
        advPager.setOnPageChangeListener(listener);
        // A fresh adapter shows position 0 without a selection event, so the listener is called by
        // hand to set curGameData and the button label for the first banner.
        listener.onPageSelected(0);
    }

    /**
     * 根据图片地址查找对应的广告View
     *
     * @param pic
     * @return
     */
    private View getImageView(String pic) {
        // Scans the banners by tag. It returns null when the URL is no longer among them, and the
        // callback then drops the bitmap.
        View img = null;
        for (int i = 0; i < adv_views.size(); i++) {
            img = adv_views.get(i);
            if (img.getTag().equals(pic)) {
                return img;
            }
        }
        return null;
    }

    /**
     * 展开广告页
     */
    public void expandADV() {
        View view = findViewById(R.id.adv_layout);
        if (view.getVisibility() != View.GONE) {
            isADVOpen = true;
            // Measured sizes exist only after layout, so this must run once the view has been
            // measured. For example, a 400 px banner area and an 80 px tab strip give a top margin
            // of 320.
            int height = view.getMeasuredHeight();
            int width = view.getMeasuredWidth();
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, height);
            p.topMargin = height - tabPager.getMeasuredHeight();
            view.setLayoutParams(p);
            Animation ani = AnimationUtils.loadAnimation(this, R.anim.adv_translate);
            view.startAnimation(ani);
        }
    }

    /**
     * 关闭广告页
     *
     * @param y
     */
    public void closeADV(int y) {
        View view = findViewById(R.id.adv_layout);
        if (view.getVisibility() != View.GONE) {
            isADVOpen = false;
            int height = view.getMeasuredHeight();
            int width = view.getMeasuredWidth();
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, height);
            // For example, a height of 400, a tab strip of 80 and a y of 0 give a top margin of
            // -320, which moves all but the strip's height above the top; y shifts it further.
            p.topMargin = tabPager.getMeasuredHeight() - height + y;
            view.setLayoutParams(p);

            Animation ani = AnimationUtils.loadAnimation(this, R.anim.adv_close_translate);
            view.startAnimation(ani);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the page at the current position gets the call.
        if (mPager != null && pagerBaseViews != null) {
            int index = mPager.getCurrentItem();
            pagerBaseViews.get(index).onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mlog.e(TAG, "----->onResume");
        if (mPager != null && pagerBaseViews != null) {
            int index = mPager.getCurrentItem();
            pagerBaseViews.get(index).onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (mPager != null && pagerBaseViews != null) {
            int index = mPager.getCurrentItem();
            pagerBaseViews.get(index).onDestroy();
        }
        // The loader is cleaned and dropped, so it is not kept past the activity.
        if (asyncBitmapLoader != null) {
            asyncBitmapLoader.cleanAll();
            asyncBitmapLoader = null;
        }
        super.onDestroy();
    }

    @Override
    public void urlRequestStart(Object result) {
        // Rebuilds the gallery from the URLs already known when the ad request begins, so cached
        // banners show while the request runs.
        if (result instanceof String && Constants.URL_ADV_LIST.equals(result)) {
            initavd();
        }
    }

    @Override
    public void urlRequestEnd(CallBackResult result) {
        // As NavigateBaseActiviy.urlRequestEnd: banner position i shows advList i and belongs to gameList i.
        if (Constants.URL_ADV_LIST.equals(result.url) && result.obj instanceof ResponseResultVO
                && ((ResponseResultVO) result.obj).obj instanceof List) {
            // pics and gameList grow in step: each ad's icon is written at the index equal to
            // gameList's size before its game is added, so three ads fill indexes 0, 1 and 2.
            List<AdvertisementVo> advList = (List<AdvertisementVo>) ((ResponseResultVO) result.obj).obj;
            pics = new String[advList.size()];
            gameList = new ArrayList<GameDataVo>();
            for (AdvertisementVo vo : advList) {
                pics[gameList.size()] = vo.icon;
                gameList.add(vo.gameData);
            }
            // The new list goes to HttpUtil, and each game gets this activity as change listener
            // before the rebuild, so onChange can refresh the button.
            HttpUtil.getInstance().setGameData(gameList);
            setDownState(gameList);
            initavd();
        }
    }

    /**
     * 设置Navigate的TabText文字，供setNavigateTabText调用
     */
    private void setNavigateTabText() {
        // For example, with six ids, i from 0 to 3 labels rg children 0 to 3, and i of 4 and 5
        // labels rg1 children 0 and 1. With four or fewer ids, rg1 is null and the second branch
        // never runs.
        if (nvg_tab_text != null) {

            int count = nvg_tab_text.length;
            for (int i = 0; i < count; i++) {
                if ((i < 4) && rg != null) {
                    RadioButton rb = (RadioButton) rg.getChildAt(i);
                    rb.setText(nvg_tab_text[i]);
                } else if (i >= 4 && rg1 != null) {
                    RadioButton rb = (RadioButton) rg1.getChildAt(i - 4);
                    rb.setText(nvg_tab_text[i]);
                }
            }
        }
    }

    /**
     * 选择TabViewPager的rd选项
     *
     * @param index
     */
    private void setNavigateTabSelected(int index) {
        // Keeps the tab strip matching the content page. Moving below 4 while the second tab page
        // shows flips back to the first and unchecks rg1. Reaching page 4 from the first tab page
        // flips forward and unchecks rg, so only one button stays checked across both groups.
        if (index < 4) {
            if (tabPager.getCurrentItem() == 1) {
                tabPager.setCurrentItem(0);
                rg1.clearCheck();
            }
            RadioButton rb = (RadioButton) rg.getChildAt(index);
            Mlog.d(TAG, "rb.text: " + rb.getText());
            rb.setChecked(true);
        } else if (index >= 4) {
            if (index == 4 && tabPager.getCurrentItem() == 0) {
                tabPager.setCurrentItem(1);
                rg.clearCheck();
            }
            RadioButton rb = (RadioButton) rg1.getChildAt(index - 4);
            rb.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int cur_mpager_id = mPager.getCurrentItem();
        // 获取RadioButton的选项
        int index = -1;
        // The checked child is found by scanning, because checkedId is a view id, not a position.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            if (rb.isChecked()) {
                index = i;
                break;
            }
        }

        // The second group's children stand for content pages from 4 on, so its child 0 maps to
        // page 4. A cleared group keeps -1.
        if (rg1 != null && group == rg1 && index != -1) {
            index += 4;
        }

        // 当切换的RadioButton被选中时，才切换Viewpager.setCurrentItem
        if (index != -1) {
            // For example, checking rg1's second child gives index 1, then 5, so the content pager
            // moves to page 5 and fires the content listener.
            mPager.setCurrentItem(index);
        }
    }

    /**
     * One listener class serves all three pagers, and its flag picks the branch in onPageSelected.
     */
    private class PagerListener implements ViewPager.OnPageChangeListener {
        /**
         * OnPageSelected的标识
         */
        public static final int FLAG_ADV = 0;
        public static final int FLAG_CONTENT = 1;
        public static final int FLAG_TAB = 2;
        private int flag = FLAG_CONTENT;

        public PagerListener() {

        }

        public PagerListener(int flag) {
            this.flag = flag;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Any exception, such as a position past the end of pagerBaseViews, is printed and the
            // selection is otherwise ignored.
            try {

                // 广告页
                if (flag == FLAG_ADV) {
                    // The guard skips placeholder banners, which outnumber gameList while that
                    // list is empty or shorter.
                    int len = gameList.size();
                    if (len > 0 && position < len) {
                        curGameData = gameList.get(position);
                        setDownText(curGameData);
                    }
                } else if (flag == FLAG_TAB) {
                    // Swiping the tab strip jumps the content pager to a boundary page: tab page 0
                    // shows content page 3 with the banner, and tab page 1 shows content page 4
                    // with the banner hidden.
                    if (position == 0) {
                        mPager.setCurrentItem(3);
                        findViewById(R.id.adv_layout).setVisibility(View.VISIBLE);
                        tab_views.get(0).setBackgroundResource(R.drawable.navigate_tab_bg1);
                    } else {
                        mPager.setCurrentItem(4);
                        findViewById(R.id.adv_layout).setVisibility(View.GONE);
                        tab_views.get(0).setBackgroundResource(R.drawable.navigate_tab_bg);
                    }
                } else {
                    // Syncs the tab buttons, creates the page on its first visit and then resumes
                    // it.
                    setNavigateTabSelected(position);
                    /**
                     * position： 用户滑动时当前PagerView的位置
                     */
                    PagerBaseView pagerBaseView = pagerBaseViews.get(position);
                    if (!pagerBaseView.isInit) {
                        //在需要时再初始化新的界面
                        pagerBaseView.onCreate();
                    }
                    pagerBaseView.onResume();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bt_l:
                //左右游戏转换
                mPager.setCurrentItem(3);
                break;
            case R.id.bt_r:
                //左右游戏转换
                mPager.setCurrentItem(4);
                break;
            case R.id.adv_down:
                //下载
                int index = advPager.getCurrentItem();
                if (gameList != null && gameList.size() > index) {
                    curGameData = gameList.get(index);
                    setDownButton(curGameData);
                }
                break;
            case 100000012:
                //跳转详情
                int index1 = advPager.getCurrentItem();
                if (gameList != null && gameList.size() > index1) {
                    GameDataVo vo = gameList.get(index1);

                    // MainContainerActivityGroup.instance serves as the context for the detail
                    // intent, which carries the game's _id as gameId.
                    Intent intent = new Intent();
                    intent.setClass(MainContainerActivityGroup.instance, MicroDetailActivity.class);
                    intent.putExtra("gameId", vo._id);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onChange(DownloadController app, String state) {
        //游戏按钮控制
        if (app == curGameData) {
            setDownText(curGameData);
        }
    }

    /**
     * 根据下载状态执行下载、暂停、安装或打开
     *
     * @param game
     */
    private void setDownButton(GameDataVo game) {
        // downSwitch holds the download state. Empty, remove, pause or wait starts a download;
        // downing pauses it; finish or update opens the package installer on the saved file;
        // install launches the app.
        String swh = game.downSwitch;
        // Registers before acting, so the state change that follows reaches onChange and relabels
        // the button.
        game.addChangeListenner(this);
        if (TextUtils.isEmpty(swh) || "remove".equals(swh) || "pause".equals(swh) || "wait".equals(swh)) {
            // 点击  开始游戏
            game.startDownload(this);
        } else if ("downing".equals(swh)) {
            //点击暂停游戏
            game.pauseDownload(this);
        } else if ("finish".equals(swh) || "update".equals(swh)) {
            Intent i = new Intent();
            //点击安装游戏
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Intent.ACTION_VIEW);
            String type = "application/vnd.android.package-archive";
            String fileDirectory = null;
            // Without its own download record, the path is looked up among downloaded games by
            // package name and version code. No match leaves the path null, and the tap does
            // nothing.
            if (game.downloadVo == null) {
                // 查找已下载的列表
                List<GameDataVo> list = ManagerCenter.getInstance(this).getManage_apkDownloadedList();
                for (GameDataVo g : list) {
                    if (g.packageName.equals(game.packageName) && g.versionCode == game.versionCode) {
                        fileDirectory = g.downloadVo.fileDirectory;
                        break;
                    }
                }
            } else {
                fileDirectory = game.downloadVo.fileDirectory;
            }

            if (!TextUtils.isEmpty(fileDirectory)) {
                File file = new File(fileDirectory);
                // When the recorded file no longer exists, the download record is dropped instead
                // of opening the installer.
                if (!file.exists()) {
                    game.removeDownload(this);
                    return;
                }
                i.setDataAndType(Uri.fromFile(file), type);
                startActivity(i);
            }
        } else if ("install".equals(swh)) {
            try {
                // A null result and NameNotFoundException both remove the download instead of
                // launching.
                PackageInfo pi = getPackageManager().getPackageInfo(game.packageName, PackageManager.GET_GIDS);
                if (pi == null) {
                    // 重新下载，在这里做控制处理
                    game.removeDownload(this);
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Not installed: as for a null result, the download is removed.
                game.removeDownload(this);
                return;
            }
            // 启动
            Intent mintent = getPackageManager().getLaunchIntentForPackage(game.packageName);
            // A package without a launch intent returns null and is not started.
            if (mintent != null) {
                mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mintent);
            }
        }

    }

    /**
     * 为列表中的游戏注册下载状态监听
     *
     * @param gameList
     */
    private void setDownState(List<GameDataVo> gameList) {
        for (GameDataVo vo : gameList) {
            vo.addChangeListenner(this);
        }
    }

	/*================================Download=================================*/

    /**
     * 设置文字
     *
     * @param game
     */
    private void setDownText(GameDataVo game) {
        // Maps each downSwitch value to the label of the action setDownButton would take. Null,
        // empty, unknown and remove states all show the download label, and a null game leaves the
        // text as it is.
        if (game != null) {
            String downSwitch = game.downSwitch;
            if ("wait".equals(downSwitch)) {
                downbt.setText(R.string.btn_down_wait);
            } else if ("downing".equals(downSwitch)) {
                downbt.setText(R.string.btn_down_pause);
            } else if ("pause".equals(downSwitch)) {
                downbt.setText(R.string.btn_down_continue);
            } else if ("update".equals(downSwitch)) {
                downbt.setText(R.string.btn_down_update);
            } else if ("finish".equals(downSwitch)) {
                downbt.setText(R.string.btn_down_install);
            } else if ("remove".equals(downSwitch)) {
                downbt.setText(R.string.btn_down_load);
            } else if ("install".equals(downSwitch)) {
                downbt.setText(R.string.btn_down_open);
            } else {
                downbt.setText(R.string.btn_down_load);
            }
        }
    }


}
