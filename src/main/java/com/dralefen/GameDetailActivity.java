/*
 * Shows the detail screen for one pushed game, taken from the PushInfoVo in the launching intent:
 * name, category, size and version, introduction, icon, banner, identify icon, and a sliding
 * drawer listing related games. Clicking download first reports the click to the server. It then
 * checks ManagerCenter's downloading, downloaded and installed lists by package name and version
 * code, and either shows a toast, opens the installer, or starts a download with this activity
 * listening for completion. Clicking a related game opens its detail from ManagerCenter's cache or
 * requests it. The response replaces push and redraws the screen. Back navigation is steered by
 * the static ManagerCenter.currentPushType.
 */
package com.dralefen;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.dralefen.net.HttpUtil;
import com.dralefen.net.IUrlRequestCallBack;
import com.dralefen.utils.AsyncBitmapLoader;
import com.dralefen.utils.Constants;
import com.dralefen.utils.Mlog;
import com.dralefen.utils.SimResolve;
import com.dralefen.utils.SoftManage;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.DownloadController;
import com.dralefen.vo.GameDataVo;
import com.dralefen.vo.PushInfoVo;
import com.dralefen.vo.ResponseResultVO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameDetailActivity extends Activity implements View.OnClickListener,IUrlRequestCallBack,DownloadController.OnChangeListenner
{
    private static final String TAG = "VG_GameDetailActivity";
    
    /**
     * Badge drawables for ranking positions 0 to 3; layoutRanking reads this array only when index
     * < 4, so the array is never indexed past its end.
     */
    private static final int numbers[] = new int[]{
        	                                            R.drawable.vg_ranking_1,R.drawable.vg_ranking_2
                                                        ,R.drawable.vg_ranking_3,R.drawable.vg_ranking_4
                                                    };
    
    /** 是否是热门游戏 */
    private boolean isPopularGame = true;
    /** 推送数据 */
    private PushInfoVo push;
    /** 游戏名称 */
    private TextView title;
    /** 游戏介绍 */
    private TextView content;
    /** 游戏分类 */
    private TextView categoryName;
    /** 游戏大小 */
    private TextView size;
    /** 游戏图标 */
    private ImageView icon;
    /** 游戏的标识 */
    private ImageView identifyIcon;
    /** 游戏BANNER下载图标  */
    private ImageView bannericon;
    /** 游戏下载按钮 */
    private Button gamedown;
    /** 数据加载 */
    private AsyncBitmapLoader imgLoader;
    /** 可滚动的图片信息 */
    private SlidingDrawer vg_handler;
    /** 排行榜列表 */
    private LinearLayout rankingLayout;
    /** 加载提示 */
    private ProgressBar progress;
    
    private LayoutInflater inflater;
    
    /** 推送ID 用于上报数据 */
    private static String pushId = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vg_gamedetail);
        imgLoader = new AsyncBitmapLoader(this);
        // push must be read before any view work, because initData dereferences it; without it the
        // activity finishes before initView runs.
        if(getIntent()!=null){
            push=(PushInfoVo) getIntent().getSerializableExtra("pushdata");
        	if(push != null && push.id!=null){
        		pushId=push.id;//获取推送ID
            }
        	isPopularGame = getIntent().getBooleanExtra("isPopularGame", true);
            if(push == null){
                    finish();
                    return;
            }
        }
        // A positive notifyid means the screen was opened from a notification. The notification is
        // cancelled, and its push type and data are stored in ManagerCenter, where onKeyDown later
        // reads them to decide where Back goes.
        int notifyid = getIntent().getIntExtra("notifyid", -1);
        if (notifyid > 0) {
             NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
             nm.cancel(notifyid);
            //GameDetail要返回的页面
             ManagerCenter.currentPushType = push.type;
             ManagerCenter.getInstance(this).setPushInfo(push);
        }
        // Must be set before initData, because initRanking inflates one row per related game with
        // it.
        inflater = LayoutInflater.from(this);
        
        // initView fills the view fields that initData writes into, so this order is required.
        initView();
        initData();
        
    }
    
    /**
     * 需要再次刷新！
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	
    	// Reached when this screen is relaunched with FLAG_ACTIVITY_SINGLE_TOP from a ranking
    	// click or from Back. push is taken from the new intent because getIntent() still returns
    	// the old one. isPopularGame and pushId keep their earlier values.
    	super.onNewIntent(intent);
    	if(getIntent()!=null){
            push=(PushInfoVo) intent.getSerializableExtra("pushdata");
            if(push == null){
                    finish();
                    return;
            }
        }
    	initData();
    	
    }
    
    private void initView()
    {
        title = (TextView)findViewById(R.id.title);
        content =(TextView)findViewById(R.id.detail);
        categoryName = (TextView)findViewById(R.id.categoryName);
        size = (TextView)findViewById(R.id.size);
        icon = (ImageView)findViewById(R.id.icon);
        gamedown = (Button) findViewById(R.id.gamedown);
        identifyIcon = (ImageView)findViewById(R.id.identifyIcon);
        bannericon = (ImageView)findViewById(R.id.bannericon);
        vg_handler = (SlidingDrawer)findViewById(R.id.vg_handler);
        // The ranking container is looked up inside the drawer's own subtree.
        rankingLayout = (LinearLayout) vg_handler.findViewById(R.id.content);
        vg_handler.animateOpen();
        progress = (ProgressBar)findViewById(R.id.progress);
        gamedown.setOnClickListener(this);
    }
    
    private void initData()
    {
        // With no game nothing is filled in, and the ranking list is not built either.
        if (push.game != null) {
                title.setText(push.game.name!=null ? push.game.name :"");
                categoryName.setText(push.game.categoryName !=null ? push.game.categoryName :"");
                
                // For example, size 5242880 and versionName "1.2" give "大小:5.00M | 版本:1.2".
                size.setText("大小:"+paresAppSize(push.game.size)+"M | 版本:"+(push.game.versionName==null?"":push.game.versionName));
                content.setText(push.game.introduce==null?"":push.game.introduce);
                if (!TextUtils.isEmpty(push.game.logo)) {
                	// The icon passes a non -1 default so it falls back to a placeholder; the
                	// banner and identify icons pass -1, so they are hidden when no bitmap comes
                	// back at once.
                	setImageByUrl(icon, icon, push.game.logo, R.drawable.icon_no);
                }
                if (!TextUtils.isEmpty(push.gameBannerIcon)) {
                	setImageByUrl(bannericon, bannericon, push.gameBannerIcon, -1);
                }
                if (!TextUtils.isEmpty(push.identifyIcon)) {
                	setImageByUrl(identifyIcon, identifyIcon, push.identifyIcon, -1);
                }
                initRanking();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        int vid = v.getId();
        // Only ranking rows carry a tag (row index + 10000). Any other clicked view leaves tag at
        // -1, which skips the ranking branch below.
        int tag = -1;
        if(v.getTag() != null){
            tag = (Integer)v.getTag();
        }
        if (R.id.gamedown == vid) {
        	// The click report is posted before the checks, so it is sent even when a toast then
        	// stops the download.
        	try {//上报下载点击信息
    			String url = Constants.URL_GAME_PUSH_DOWNLOAD_TOUCH;
    			JSONObject json = new JSONObject();
    			json.put("appId", Constants.CH);
    			json.put("id", pushId);
    			json.put("refId", push.game._id);
    			json.put("popularGameId", isPopularGame);
    			String params = json.toString();
    			HttpUtil.getInstance().doPost(url, params, this);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        	
        	//以下是下载
        	//如果已在下载列表中，提示用户正在下载这个应用。
            GameDataVo downing = ManagerCenter.getInstance(this).appDictionary.get(push.game.packageName+","+push.game.versionCode);
            List<GameDataVo> tDown =  ManagerCenter.getInstance(this).getManage_apkDowningList();
            GameDataVo inner ;
            inner = SoftManage.getGameVoFromListByPackageName(tDown, push.game.packageName);
            // A match needs the same package and an equal versionCode, so a different version of a
            // listed package falls through to the next check.
            if(inner!=null && inner.versionCode == push.game.versionCode) {
            	Toast.makeText(this, R.string.avd_apk_down_err, Toast.LENGTH_SHORT).show();
            	return;
            }
            List<GameDataVo> tDownLoaded =  ManagerCenter.getInstance(this).getManage_apkDownloadedList();
            inner = SoftManage.getGameVoFromListByPackageName(tDownLoaded, push.game.packageName);
            // The same version is already downloaded, so the APK at downloadVo.fileDirectory is
            // opened with ACTION_VIEW and the package-archive MIME type.
            if(inner!=null && inner.versionCode == push.game.versionCode) {
            	// 下载完成，开始安装软件
            	Intent intent = new Intent();
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			intent.setAction(android.content.Intent.ACTION_VIEW); 
    			String type = "application/vnd.android.package-archive";  
    			File file = new File(inner.downloadVo.fileDirectory); 
    			intent.setDataAndType(Uri.fromFile(file), type); 
    			startActivity(intent); 
            	return;
            }
            List<GameDataVo> tInstall =  ManagerCenter.getInstance(this).getManage_apkInstallList();
            inner = SoftManage.getGameVoFromListByPackageName(tInstall, push.game.packageName);
            if(inner!=null && inner.versionCode == push.game.versionCode) {
            	Toast.makeText(this, R.string.push_down_err_2, Toast.LENGTH_SHORT).show();
            	return;
            }
            
            // The GameDataVo the manager already holds for this package and version is preferred;
            // otherwise push.game itself starts. In both cases this activity is added as listener,
            // so onChange can report completion.
            if(downing != null){
                downing.addChangeListenner(this);
                downing.startDownload(this);
            }else{
                push.game.addChangeListenner(this);
                push.game.startDownload(this);//增加后台下载
            }
        }
        
        // tag - 10000 is the row index, with a bounds check against the list size; for example,
        // tag 10002 selects gameList.get(2).
        if(tag >= 10000 && push.gameList.size()>(tag-10000)){
            try{
            	GameDataVo obj = push.gameList.get(tag-10000);
            	// A cached detail is shown by relaunching with SINGLE_TOP, which lands in
            	// onNewIntent. Otherwise the detail is requested and handled in urlRequestEnd.
            	PushInfoVo infoVo = ManagerCenter.getInstance(this).loadCache(obj._id);
            	if(infoVo!=null){
            		Intent mIntent = new Intent(this,GameDetailActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
                    mIntent.putExtra("pushdata", infoVo);
                    startActivity(mIntent);
            	}else{
            		isPopularGame = true;
            		Mlog.i(TAG, "执行请求");
            		JSONObject params = new JSONObject();
                    params.put("refId", obj._id);
            		HttpUtil.getInstance().doPost(Constants.URL_GAME_PUSH_DETAIL, params.toString(), this, this);
            	}
            }catch(Exception e){
                    e.printStackTrace();
            }
        }
    }
    
    private void initRanking()
    {
        ArrayList<GameDataVo> gameList = push.gameList;
        // A null list hides the drawer; an empty list leaves the drawer shown with no rows.
        if(gameList == null){
        	vg_handler.setVisibility(View.GONE);
        }else{
        	// Rows are cleared first, because this runs again after onNewIntent and after a detail
        	// response, and would otherwise append duplicates.
        	rankingLayout.removeAllViews();
            for(int t = 0;t<gameList.size();t++){
                GameDataVo game = gameList.get(t);
                View item = inflater.inflate(R.layout.vg_ranking_item, null);
                layoutRanking(item, game,t);
                rankingLayout.addView(item);
                item.setOnClickListener(this);
                // The 10000 offset lets onClick tell ranking rows apart from views without a tag.
                item.setTag(t+10000);
            }	
        }
        
    }
    
		@Override
		protected void onDestroy() {
			// The loader is nulled here; urlRequestEnd checks for null so a response arriving
			// after destruction does not redraw.
			imgLoader.cleanAll();
			imgLoader = null;
			super.onDestroy();
		}

    private void layoutRanking(View item,GameDataVo game,int index){
        if(index < 4){
            ImageView number = (ImageView)item.findViewById(R.id.number);
            number.setBackgroundResource(numbers[index]);
        }
        if (!TextUtils.isEmpty(game.logo)) {
            ImageView icon = (ImageView)item.findViewById(R.id.icon);
            // The icon is tagged with its URL so the async callback can find it with
            // findViewWithTag inside rankingLayout. If no view carries that tag any more, the
            // callback does nothing.
            icon.setTag(game.logo);
            Bitmap bitmap = imgLoader.loadBitmap(game.logo, new AsyncBitmapLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap bitmap,String url) {
                	ImageView img = (ImageView) rankingLayout.findViewWithTag(url);
                    if (img != null) {
                    	BitmapDrawable bd = new BitmapDrawable(bitmap);
                    	img.setBackgroundDrawable(bd);
                    }
                }
    		});
    		// A bitmap returned directly is shown at once; otherwise the placeholder stays until
    		// the callback replaces it.
    		if (bitmap != null)
    		{
    			BitmapDrawable bd = new BitmapDrawable(bitmap);
    			icon.setBackgroundDrawable(bd);
    		}
    		else
    		{
    			icon.setBackgroundResource(R.drawable.icon_no);
    		}
        }
        if (!TextUtils.isEmpty(game.name)) {
        	TextView name = (TextView)item.findViewById(R.id.name);
            name.setText(game.name);
        }
    }
    
    /**
     * Converts bytes to megabytes (1048576 = 1024 × 1024) with two decimals; for example, 1572864
     * gives "1.50". String.format uses the default locale, so the decimal separator follows it.
     */
    public static String paresAppSize(long size){
        String result = "";
        float sizeNum = size / 1048576f;//转成M
        result = String.format("%1$.2f", sizeNum);
        return result;
    }
    
    //启动第三方
    private void postDownPlatform(String url){
        // Opens the given URL with whatever app handles ACTION_VIEW for it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }
    
    
    /**
     * The view is tagged with url, and the callback finds it under parent by that tag. If the same
     * view is later tagged with another URL, an older callback finds nothing and is ignored.
     * defaultRid is only compared with -1; the placeholder drawn is always icon_no.
     */
    public void setImageByUrl(final View parent,ImageView icon,String url,int defaultRid) {
    	icon.setVisibility(View.VISIBLE);
        icon.setTag(url);
        final AsyncBitmapLoader.ImageCallback callback = new AsyncBitmapLoader.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap,String url) {
                ImageView img = (ImageView) parent.findViewWithTag(url);
                if (img != null) {
                	img.setVisibility(View.VISIBLE);
                	// A 1×1 scale leaves the size unchanged, so createBitmap yields a copy at the
                	// original dimensions.
                	Matrix matrix = new Matrix();
                	matrix.postScale(1, 1);// 长和宽放大缩小的比例
                	img.setImageMatrix(matrix);
                	Bitmap dBit = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    img.setImageBitmap(dBit);
                }
            }
		};
		Bitmap bitmap = imgLoader.loadBitmap(url, callback);
		if (bitmap != null)
		{
			Matrix matrix = new Matrix();
        	matrix.postScale(1, 1);// 长和宽放大缩小的比例
        	icon.setImageMatrix(matrix);
        	Bitmap dBit = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            icon.setImageBitmap(dBit);
		}
		else if(defaultRid != -1)
		{
			icon.setImageResource(R.drawable.icon_no);
		}
		else
		{
			icon.setVisibility(View.GONE);
		}
    }
    
    @Override
    public void urlRequestStart(Object url) {
    	String tag = (String)url;
    	// Only the detail request drives the progress bar; the download-touch and downloaded
    	// branches do nothing.
    	if (tag.equals(Constants.URL_GAME_PUSH_DETAIL)) {
			progress.setVisibility(View.VISIBLE);
		} else if(tag.equals(Constants.URL_GAME_PUSH_DOWNLOAD_TOUCH)) {
			
		} else if(tag.equals(Constants.URL_GAME_PUSH_DOWNLOADED)) {
			
		}
    }
    
    @Override
    public void urlRequestEnd(CallBackResult result) {
    	if (result.url.equals(Constants.URL_GAME_PUSH_DETAIL)) {
    		progress.setVisibility(View.GONE);
    		if (result.obj != null)
    		{
    			ResponseResultVO rr = (ResponseResultVO)result.obj;
    			// Only a PushInfoVo payload is accepted. It replaces push and is cached under its
    			// game id, so a later click on the same related game is served by loadCache
    			// without a request.
    			if (rr.obj != null && rr.obj instanceof PushInfoVo) {
    				push = (PushInfoVo) rr.obj;
        			if (push.game != null) {
        				ManagerCenter.getInstance(this).saveCache(push.game._id,push);
					}
        			// After onDestroy the loader is gone, so a late response only fills the cache.
        			if (imgLoader != null) {
        				initData();
        			}
				}
			}
    	} else if(result.url.equals(Constants.URL_GAME_PUSH_DOWNLOAD_TOUCH)) {
			
		} else if(result.url.equals(Constants.URL_GAME_PUSH_DOWNLOADED)) {
			
		}
    }
    
    @Override
    public void urlRequestException(Object url) {
    	// Here the argument is a CallBackResult, unlike urlRequestStart, which receives the URL
    	// String itself. On a failed detail request the progress bar is hidden.
    	String tag = ((CallBackResult)url).url;
		if (tag.equals(Constants.URL_GAME_PUSH_DETAIL)) {
    		progress.setVisibility(View.GONE);
		}else if(tag.equals(Constants.URL_GAME_PUSH_DOWNLOAD_TOUCH)){
		}else if(tag.equals(Constants.URL_GAME_PUSH_DOWNLOADED)){
		}
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back depends on the type stored when the screen was opened from a notification. Type "1"
		// clears the detail cache, opens GameNewsActivity with the stored push and finishes. Type
		// "2" finishes, setting the type to "4", when the shown game is the notification's game.
		// Otherwise it clears the cache and returns to that game via a SINGLE_TOP relaunch. Any
		// other type, or key, uses the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if ("1".equals(ManagerCenter.currentPushType)) {
				ManagerCenter.getInstance(this).gamesDetailCache.clear();
				Intent mIntent = new Intent(GameDetailActivity.this,GameNewsActivity.class);  
                mIntent.putExtra("pushdata", ManagerCenter.getInstance(this).getPushInfo());
                startActivity(mIntent);
                finish();
			} else if ("2".equals(ManagerCenter.currentPushType)) {
				if(push.game != null&& push.game._id.equals(ManagerCenter.getInstance(GameDetailActivity.this).getPushInfo().game._id)){
					ManagerCenter.currentPushType = "4";
					ManagerCenter.getInstance(this).gamesDetailCache.clear();
		            finish();
				} else {
					ManagerCenter.getInstance(this).gamesDetailCache.clear();
					Mlog.i(TAG, "清除缓存！！！");
					Intent mIntent = new Intent(GameDetailActivity.this,GameDetailActivity.class);  
		            mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
		            mIntent.putExtra("pushdata", ManagerCenter.getInstance(this).getPushInfo());
		            startActivity(mIntent);
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Returning true marks Back as consumed, so the default finish does not also run.
		return true;
	}

	@Override
	public void onChange(DownloadController app, String state) {
		// Only the "finish" state sends a report; other states are ignored. push is read when the
		// event arrives, so after moving to another game the report carries that game's id. It
		// also adds the IMEI and phone model from SimResolve.
		if(state.equals("finish")){
    		try {
    			String url = Constants.URL_GAME_PUSH_DOWNLOADED;
            	JSONObject json = new JSONObject();
            	json.put("appId", Constants.CH);
            	json.put("id", pushId);
            	json.put("refId", push.game._id);
            	json.put("popularGameId", isPopularGame);
            	json.put("imei", SimResolve.imei);
            	json.put("phoneModel", SimResolve.model);
            	String params = json.toString();
            	HttpUtil.getInstance().doPost(url, params, this);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}	
    	}
	}
}
