/*
 * Builds a tabbed screen from three pagers: a content pager of pages, a tab pager holding one or
 * two RadioGroups of navigation labels, and an advertisement banner with dot indicators and a
 * download button. Checking a tab moves the content pager. Turning a content page checks the
 * matching tab and creates and resumes that page's PagerBaseView. The banner is filled from the
 * server's ad list, else from a list cached on the SD card, else from three default images. A
 * Handler fades the download button and advances the banner on a timer. The button starts, pauses,
 * installs or opens the game tied to the visible banner page, depending on that game's download
 * state.
 */
package com.dralefen.base;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class NavigateBaseActiviy extends BaseTabActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, DownloadController.OnChangeListenner {

	/**
	 * One RadioButton per banner page, rebuilt by initavd each time the banner is rebuilt.
	 */
	RadioGroup advDian;
	private ImageView adv_separate;

	/**
	 * tabPager shows the tab groups, mPager the content pages, and advPager the banner pages.
	 */
	public ViewPager tabPager;
	public CustomViewPager mPager;
	public ViewPager advPager;

	private Button downbt;

	/** 导航标签文字资源 **/
	private int[] nvg_tab_text;

	private RadioGroup rg;
	private RadioGroup rg1;

	/**
	 * Icon URLs from the latest server response. They take precedence in initavd over c_pics,
	 * which holds the list read back from the SD cache.
	 */
	public String[] pics = {};
	public String[] c_pics = {};
	private GameDataVo curGameData;
	/**
	 * Index i is the game for banner page i, because urlRequestEnd fills it in the same order as
	 * pics. onClick and onPageSelected index it by advPager's current item.
	 */
	private List<GameDataVo> gameList = new ArrayList<GameDataVo>();

	protected List<View> pager_views;
	protected List<View> adv_views;
	private List<View> tab_views;

	/**
	 * Entry i matches content page i only when every page was added through
	 * addViews(PagerBaseView), since the lifecycle methods index it by mPager's current item.
	 */
	private List<PagerBaseView> pagerBaseViews;

	private AsyncBitmapLoader asyncBitmapLoader;

	private static final String TAG = "NavigateBaseActiviy";

	private static final String TAG_RADIO_GROUP_1 = "rg1";
	private static final String TAG_RADIO_GROUP_2 = "rg2";

	/**
	 * Directory and file name on the SD card where the banner URL list is cached and read back.
	 */
	private static final String DIR = "adv"; // Save SD directory
	private static final String FILE_NAME = "adv.dat";

	/**
	 * Set to true by expandADV and to false by closeADV.
	 */
	public boolean isADVOpen = true;// 广告是否打开状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigate_base);

		downbt = (Button) findViewById(R.id.adv_down);
		downbt.setOnClickListener(this);
		adv_separate = (ImageView) findViewById(R.id.adv_separate);
	}

	/**
	 * 在子类实现,对父类进行一些相关的初始化 不为空则显示,空则隐藏
	 */
	public void setNavigateTabText(int[] text) {
		if (text == null) {
			findViewById(R.id.tab_layout).setVisibility(View.GONE);
		} else {
			nvg_tab_text = text;
			initTabViews();
			setNavigateTabText();
		}
	}

	/**
	 * 添加视图
	 * 
	 * @param view
	 */
	public void addViews(View view) {
		// Adds a plain page with no lifecycle callbacks; the list is created on first use.
		if (pager_views == null) {
			pager_views = new ArrayList<View>();
		}
		pager_views.add(view);
	}

	/**
	 * Adds the page's view to the content list and keeps the PagerBaseView so lifecycle calls can
	 * reach it; null is ignored.
	 */
	public void addViews(PagerBaseView view) {
		if (view != null) {
			if (pager_views == null) {
				pager_views = new ArrayList<View>();
			}
			pager_views.add(view.getView());
			if (pagerBaseViews == null) {
				pagerBaseViews = new ArrayList<PagerBaseView>();
			}
			pagerBaseViews.add(view);
		}
	}

	/**
	 * 初始化子视图
	 */
	public void initPagerViews() {
		// Does nothing until at least one page was added. Pages must be added before this call,
		// because the adapter is built from pager_views here.
		if (pager_views != null) {
			mPager = (CustomViewPager) findViewById(R.id.mcontent);
			mPager.setAdvView(findViewById(R.id.adv_layout));
			mPager.setTabView((ViewPager) findViewById(R.id.tab_layout));

			ViewPagerAdapter mpAdapter = new ViewPagerAdapter(pager_views);
			mPager.setAdapter(mpAdapter);
			mPager.setOnPageChangeListener(new PagerListener(
					PagerListener.FLAG_CONTENT));

			// onPageSelected is not called for the first page, so page 0 is created here, when
			// a page was added with addViews(PagerBaseView).
			if (pagerBaseViews != null) {
				pagerBaseViews.get(0).onCreate();
			}

		}
	}

	/**
	 * The first group labels content pages 0 to 3. With more than four labels, a second tab page
	 * labels pages 4 and up, and the bt_r arrow on the first page and the bt_l arrow on the second
	 * page cross between them. With four or fewer labels, both arrows are hidden.
	 */
	public void initTabViews() {
		tabPager = (ViewPager) findViewById(R.id.tab_layout);
		tab_views = new ArrayList<View>();
		View view = LayoutInflater.from(this).inflate(
				R.layout.navigate_base_tab, null);
		rg = (RadioGroup) view.findViewById(R.id.radiogroup);
		rg.setTag(TAG_RADIO_GROUP_1);
		// The first tab starts checked, as page 0 is shown first.
		RadioButton rb = (RadioButton) rg.getChildAt(0);
		// Checked before the listener is attached, so this initial check does not call
		// onCheckedChanged.
		rb.setChecked(true);
		rg.setOnCheckedChangeListener(this);
		tab_views.add(view);

		if (nvg_tab_text != null && nvg_tab_text.length > 4) {
			view.setBackgroundResource(R.drawable.navigate_tab_bg1);
			view = LayoutInflater.from(this).inflate(
					R.layout.navigate_base_tab, null);
			view.setBackgroundResource(R.drawable.navigate_tab_bg);
			rg1 = (RadioGroup) view.findViewById(R.id.radiogroup);
			rg1.setTag(TAG_RADIO_GROUP_2);
			RadioButton childAt = (RadioButton) rg1.getChildAt(0);
			// The second group starts with nothing checked; setNavigateTabSelected clears one
			// group when the other takes the selection.
			rg1.setOnCheckedChangeListener(this);
			tab_views.add(view);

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
	 * 设置广告
	 */
	public void setADVVisible() {
		// Fills the banner from three sources in turn: initavd at once with whatever is loaded,
		// again when the cached list has been read from the SD card, and again when the server's
		// ad list arrives in urlRequestEnd.
		findViewById(R.id.adv_layout).setVisibility(View.VISIBLE);

		JSONObject obj = new JSONObject();
		try {
			// The request body asks for the ads of position 1.
			obj.put("advPostionId", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		urlRequest(Constants.URL_ADV_LIST, obj.toString());

		FileUtil.FileReadThread fileReadThread = new FileUtil.FileReadThread(DIR, FILE_NAME);
		fileReadThread.setOnFileReadListener(new FileUtil.FileReadThread.OnFileReadListener() {

			@Override
			public void onFileRead(Object vo) {
				if (vo != null) {
					try {
						// If the cached object is not a String[], the cast throws, the exception
						// is printed, and the banner is left as it was.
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
		initavd();
	}

	/**
	 * what 0 shows the download button, and what 1 hides it with a fade. what 2 advances the
	 * banner to the page after arg1 and wraps to the start: with 3 pages and arg1 2, index becomes
	 * 3 and then 0.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// 显示下载框
				downbt.setVisibility(View.VISIBLE);
			} else if (msg.what == 1) {
				// 隐藏下载框
				downbt.setVisibility(View.GONE);
				Animation animation = AnimationUtils.loadAnimation(NavigateBaseActiviy.this, R.anim.alpha_hidden);
				downbt.startAnimation(animation);
			} else if (msg.what == 2) {
				int index = msg.arg1;
				++index;
				// With an empty adapter nothing is moved.
				int count = advPager.getAdapter().getCount();
				if (count >= 1) {
					if (index >= count)
						index = 0;

					advPager.setCurrentItem(index, true);
				}
			}
		};
	};

	/**
	 * Rebuilds the banner from scratch each call. For example, with pics empty and c_pics holding
	 * two URLs, it creates two clickable pages and two dots. With both lists empty, it creates
	 * three default pages with no click listener and no auto-advance.
	 */
	private void initavd() {
		String[] t_pics = {};
		advPager = (ViewPager) findViewById(R.id.madv);
		advDian = (RadioGroup) findViewById(R.id.adv_dian);
		if (adv_views == null) {
			adv_views = new ArrayList<View>();
		} else {
			adv_views.clear();
		}
		// Old pages and dots are dropped so repeated calls do not pile up views.
		advPager.removeAllViews();
		advDian.removeAllViews();

		if (pics.length > 0)
			t_pics = pics;
		else if (c_pics != null && c_pics.length > 0) {
			t_pics = c_pics;
		}
		int size = 3;
		if (t_pics.length == 0) {
			size = 3;
		} else {
			size = t_pics.length;

			// 存盘
			FileUtil.getInstance().writeObject2SD(DIR, FILE_NAME, t_pics);
		}

		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(this);
			// onClick recognises banner images by this id.
			imageView.setId(100000012);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			if (t_pics.length == 0) {
				imageView.setBackgroundResource(R.drawable.adv_pic_default);
			} else {
				if (asyncBitmapLoader == null)
					asyncBitmapLoader = new AsyncBitmapLoader(this);
				// The URL tag lets getImageView find this view when the asynchronous load
				// completes.
				imageView.setTag(t_pics[i]);
				// A non-null return is drawn at once. Otherwise the default image shows until
				// imageLoaded finds the view by its URL.
				Bitmap bm = asyncBitmapLoader.loadBitmap(t_pics[i], new AsyncBitmapLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
								// The view may be gone if the banner was rebuilt with other URLs
								// in the meantime, hence the null check.
								ImageView img = (ImageView) getImageView(imageUrl);
								if (img != null) {
									 Drawable drawable = new BitmapDrawable(imageBitmap);
									
									 img.setBackgroundDrawable(drawable);
								}
							}
						});

				if (bm != null) {
					Drawable drawable = new BitmapDrawable(bm);
					 imageView.setBackgroundDrawable(drawable);
				} else {
					imageView.setBackgroundResource(R.drawable.adv_pic_default);
				}

				// 设置点击事件
				imageView.setOnClickListener(this);

				// Starts auto-advance: after BANNER_CHANGE_TIME the handler moves the banner from
				// page 0 to page 1.
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.arg1 = 0;
				mHandler.sendMessageDelayed(msg, Constants.BANNER_CHANGE_TIME);
			}

			adv_views.add(imageView);

			RadioButton bt = new RadioButton(this);
			bt.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
			bt.setButtonDrawable(R.drawable.adv_dian_selector);
			advDian.addView(bt);
		}

		// The first dot is checked to match page 0, which the pager shows first.
		if (advDian.getChildCount() > 0) {
			((RadioButton) advDian.getChildAt(0)).setChecked(true);
		}

		// 设置适配器
		ViewPagerAdapter vpAdapter = new ViewPagerAdapter(adv_views);
		advPager.setAdapter(vpAdapter);

		PagerListener listener = new PagerListener(PagerListener.FLAG_ADV);
		advPager.setOnPageChangeListener(listener);

		// Called by hand because the listener is not told about the first page; this syncs the dot
		// and the button text for page 0.
		listener.onPageSelected(0);
	}

	/**
	 * Linear search by tag among the current banner views; null when no view carries the URL.
	 */
	private View getImageView(String url){
		View img = null;
		int len = adv_views.size();
		for (int i=0;i<len;i++){
			img = adv_views.get(i);
			if (img.getTag().equals(url))
				return img;
		}
		
		return null;
	}
	
	/**
	 * Does nothing while the banner is hidden. The top margin is the banner height minus the tab
	 * bar height: with a banner of 300 and a tab bar of 60 it is 240, before the translate
	 * animation runs.
	 */
	public void expandADV() {
		View view = findViewById(R.id.adv_layout);
		if (view.getVisibility() == View.GONE)
			return;

		isADVOpen = true;

		int height = view.getMeasuredHeight();
		int width = view.getMeasuredWidth();
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, height);
		p.topMargin = height - tabPager.getMeasuredHeight();
		view.setLayoutParams(p);
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.adv_translate);
		view.startAnimation(ani);
	}

	/**
	 * The top margin is the tab bar height minus the banner height plus y: with 60, 300 and y 0 it
	 * is -240, moving the banner up over its own height less the tab bar.
	 */
	public void closeADV(int y) {
		View view = findViewById(R.id.adv_layout);
		if (view.getVisibility() == View.GONE)
			return;

		isADVOpen = false;

		int height = view.getMeasuredHeight();
		int width = view.getMeasuredWidth();
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, height);
		p.topMargin = tabPager.getMeasuredHeight() - height + y;
		view.setLayoutParams(p);
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.adv_close_translate);
		view.startAnimation(ani);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the page currently shown is paused.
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
		// Only the current page receives onDestroy. The bitmap loader is cleared and released
		// before the superclass call.
		if (null != mPager && pagerBaseViews != null) {
			int index = mPager.getCurrentItem();
			pagerBaseViews.get(index).onDestroy();
		}

		if (asyncBitmapLoader != null) {
			asyncBitmapLoader.cleanAll();
			asyncBitmapLoader = null;
		}

		super.onDestroy();
	}

	/**
	 * 设置当前的导航标签
	 * 
	 * @param index
	 *            传入的是所有导航标签的位置,分组传入
	 */
	private void setNavigateTabSelected(int index) {
		if (index < 4) {
			if (tabPager.getCurrentItem() == 1) {
				tabPager.setCurrentItem(0);
				// rg1 exists whenever tab page 1 exists, since both come from more than four
				// labels.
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
	public void urlRequestStart(Object result) {
		// When the ad request starts, the banner is rebuilt from what is already loaded.
		if (result instanceof String && Constants.URL_ADV_LIST.equals(result))
			initavd();
	}

	@Override
	public void urlRequestEnd(CallBackResult result) {
		// Only the ad-list reply is handled. Icons become pics and each gameData becomes gameList
		// in the same order, so page i, pics[i] and gameList[i] match. The list is also handed to
		// HttpUtil, and this activity listens to each game's download changes.
		if (Constants.URL_ADV_LIST.equals(result.url)) {
			if (result.obj != null) {
				if (result.obj instanceof ResponseResultVO) {
					ResponseResultVO rrv = (ResponseResultVO) result.obj;
					if (rrv.obj != null && rrv.obj instanceof List) {
						@SuppressWarnings("unchecked")
						List<AdvertisementVo> advList = (List<AdvertisementVo>) rrv.obj;
						int size = advList.size();
						String[] temp = new String[size];
						int i = 0;
						for (AdvertisementVo vo : advList) {
							temp[i++] = vo.icon;
						}
						pics = temp;
						List<GameDataVo> gameList = new ArrayList<GameDataVo>();
						for (AdvertisementVo vo : advList) {
							gameList.add(vo.gameData);
						}
						HttpUtil.getInstance().setGameData(gameList);
						this.gameList = gameList;
						setDownState(gameList);
						initavd();
					}
				}
			}
		}
	}

	/**
	 * 设置标签文字
	 */
	private void setNavigateTabText() {
		// Labels 0 to 3 go into rg and later labels into rg1, offset by 4; a group that was not
		// built is skipped.
		if (nvg_tab_text != null) {
			int count = nvg_tab_text.length;
			for (int i = 0; i < count; i++) {
				if (i < 4 && rg != null) {
					RadioButton rb = (RadioButton) rg.getChildAt(i);
					rb.setText(nvg_tab_text[i]);
				} else if (i >= 4 && rg1 != null) {
					RadioButton rb = (RadioButton) rg1.getChildAt(i - 4);
					rb.setText(nvg_tab_text[i]);
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Finds the checked child. clearCheck also calls this method with no child checked, so
		// index stays -1 and the content pager does not move. For example, checking rg1's child 1
		// gives index 5.
		int index = mPager.getCurrentItem();
		index = -1;
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton child = (RadioButton) group.getChildAt(i);
			if (child.isChecked()) {
				index = i;
				break;
			}
		}
		// Buttons in the second group stand for content pages 4 and up. A cleared group keeps -1.
		if (rg1 != null && group == rg1 && index != -1) {
			index += 4;
		}
		if (index != -1) {
			mPager.setCurrentItem(index);
		}
	}

	@Override
	public void onClick(View v) {
		// The arrows jump to page 3, the last of the first group, or page 4, the first of the
		// second; the page change then updates the tabs.
		int id = v.getId();
		switch (id) {
		case R.id.bt_l:
			mPager.setCurrentItem(3);
			break;
		case R.id.bt_r:
			mPager.setCurrentItem(4);
			break;
		case R.id.adv_down:
			// Acts on the game tied to the banner page now shown, and remembers it for onChange.
			int index = advPager.getCurrentItem();
			if (gameList != null && gameList.size() > index) {

				curGameData = gameList.get(index);
				setDownButton(curGameData);
			}
			break;
		// A tap on a banner image opens the detail screen with that page's game id.
		case 100000012:
			index = advPager.getCurrentItem();
			if (gameList != null && gameList.size() > index) {

				GameDataVo vo = gameList.get(index);
				Intent intent = new Intent();
				intent.setClass(MainContainerActivityGroup.instance,
						MicroDetailActivity.class);
				intent.putExtra("gameId", vo._id);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onChange(DownloadController app, String state) {
		if (app == curGameData)
			setDownText(curGameData);
	}

	/**
	 * An empty state or remove, pause or wait starts the download, and downing pauses it. finish
	 * or update installs the downloaded APK, and install launches the installed app. Any other
	 * state does nothing.
	 */
	private void setDownButton(GameDataVo game) {
		String swh = game.downSwitch;
		// Registers for download state changes so that onChange can refresh the label.
		game.addChangeListenner(this);
		if (!TextUtils.isEmpty(swh) && !swh.equals("remove")
				&& !swh.equals("pause") && !swh.equals("wait")) {
			if (swh.equals("downing")) {
				game.pauseDownload(NavigateBaseActiviy.this);
			} else if (swh.equals("finish") || swh.equals("update")) {
				Intent installIntent = new Intent();
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.setAction(Intent.ACTION_VIEW);
				String type = "application/vnd.android.package-archive";
				String fileDirectory;
				if (game.downloadVo == null) {
					// 此处取最新的apk下载地址
					List<GameDataVo> list = ManagerCenter.getInstance(this)
							.getManage_apkDownloadedList();
					fileDirectory = null;
					// With no download record of its own, the file is looked up in the downloaded
					// list by matching package name and version code.
					for (GameDataVo g : list) {
						if (g.packageName.equals(game.packageName)
								&& g.versionCode == game.versionCode) {
							fileDirectory = g.downloadVo.fileDirectory;
							break;
						}
					}
				} else {
					fileDirectory = game.downloadVo.fileDirectory;
				}
				File file = fileDirectory == null ? null : new File(fileDirectory);
				// When the APK file is missing, the download is removed instead of installed.
				if (file == null || !file.exists()) {
					game.removeDownload(NavigateBaseActiviy.this);
					return;
				}
				installIntent.setDataAndType(Uri.fromFile(file), type);
				startActivity(installIntent);
			} else if (swh.equals("install")) {
				PackageInfo pi = null;
				try {
					pi = getPackageManager()
							.getPackageInfo(game.packageName,
									PackageManager.GET_GIDS);
					// A package that is not installed removes the download and returns, on a
					// null result as on the exception getPackageInfo throws for it.
					if (pi == null) {
						// getPackageManager may report an uninstalled package this way or through
						// the exception below; both paths remove the download.
						game.removeDownload(NavigateBaseActiviy.this);
						return;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					game.removeDownload(NavigateBaseActiviy.this);
					return;
				}
				Intent mintent = getPackageManager()
						.getLaunchIntentForPackage(game.packageName);
				// A package without a launch intent is not started.
				if (mintent != null) {
					mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mintent);
				}
			}
		} else {
			game.startDownload(NavigateBaseActiviy.this);
		}
	}

	/**
	 * Registers this activity for state changes on every game in the ad list.
	 */
	private void setDownState(List<GameDataVo> gameList) {
		for (GameDataVo vo : gameList)
			vo.addChangeListenner(this);
	}

	/**
	 * Maps each download state to a button label; null or unknown states show the download label,
	 * and a null game changes nothing.
	 */
	private void setDownText(GameDataVo game) {
		if (game != null) {
			String downSwitch = game.downSwitch;
			if ("wait".equals(downSwitch)) {// 显示等待
				downbt.setText(R.string.btn_down_wait);
			} else if ("downing".equals(downSwitch)) {// 显示暂停
				downbt.setText(R.string.btn_down_pause);
			} else if ("pause".equals(downSwitch)) {// 显示继续
				downbt.setText(R.string.btn_down_continue);
			} else if ("update".equals(downSwitch)) {// 显示更新
				downbt.setText(R.string.btn_down_update);
			} else if ("finish".equals(downSwitch)) {// 显示安装
				downbt.setText(R.string.btn_down_install);
			} else if ("remove".equals(downSwitch)) {// 显示下载
				downbt.setText(R.string.btn_down_load);
			} else if ("install".equals(downSwitch)) {// 显示开启
				downbt.setText(R.string.btn_down_open);
			} else {
				downbt.setText(R.string.btn_down_load);
			}
		}
	}

	/**
	 * One listener class serves all three pagers, and the flag chooses which behaviour applies.
	 */
	private class PagerListener implements ViewPager.OnPageChangeListener {
		public static final int FLAG_CONTENT = 1;
		public static final int FLAG_ADV = 0;
		public static final int FLAG_TAB = 2;
		private int flag = FLAG_CONTENT;

		public PagerListener() {
		}

		public PagerListener(int flag) {
			this.flag = flag;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Dragging the banner cancels a pending hide and the pending auto-advance, and shows
			// the button. When scrolling stops, the button is hidden after 3 seconds if it is
			// visible, and auto-advance restarts from the current page.
			if (flag == FLAG_ADV) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					mHandler.removeMessages(1);
					mHandler.sendEmptyMessage(0);

					mHandler.removeMessages(2);
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					if (downbt.getVisibility() == View.VISIBLE)
						mHandler.sendEmptyMessageDelayed(1, 3000);

					Message msg1 = mHandler.obtainMessage();
					msg1.what = 2;
					msg1.arg1 = advPager.getCurrentItem();

					mHandler.sendMessageDelayed(msg1, Constants.BANNER_CHANGE_TIME);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			try {
				if (flag == FLAG_ADV) {
					// The matching dot is checked, and the button label follows that page's game
					// when the game list covers this position.
					if (advDian != null && advDian.getChildCount() > 0) {
						((RadioButton) advDian.getChildAt(position))
								.setChecked(true);
						int len = gameList.size();
						if (len > 0 && position < len) {
							curGameData = gameList.get(position);
							setDownText(curGameData);
						}

					}
				} else if (flag == FLAG_TAB) {
					// Tab page 0 shows content page 3 with the banner visible; tab page 1 shows
					// content page 4 with the banner hidden.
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
					// The matching tab is checked, the page is created on its first visit, and
					// then resumed. Any exception is printed and not passed on, for example a
					// position with no PagerBaseView.
					setNavigateTabSelected(position);
					PagerBaseView pagerBaseView = pagerBaseViews
							.get(position);
					if (!pagerBaseView.isInit) {
						pagerBaseView.onCreate();
					}
					pagerBaseView.onResume();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
