/*
 * Displays a pushed news item with its HTML body and a ranked list of games in a sliding drawer;
 * the item arrives as a PushInfoVo in the intent extra pushdata. When the launch carries a
 * positive notifyid, that notification is removed and the push is recorded in ManagerCenter.
 * Tapping a ranked game opens GameDetailActivity straight away if ManagerCenter has cached detail
 * for it; otherwise the detail is fetched over HTTP with this activity as the callback, and the
 * reply is cached before the detail screen opens. Back clears the games detail cache.
 */
package com.dralefen;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.dralefen.net.CustomerHttpClient;
import com.dralefen.net.HttpUtil;
import com.dralefen.net.IUrlRequestCallBack;
import com.dralefen.utils.AsyncBitmapLoader;
import com.dralefen.utils.Constants;
import com.dralefen.utils.Mlog;
import com.dralefen.view.VG_WrapSlidingDrawer;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.GameDataVo;
import com.dralefen.vo.PushInfoVo;
import com.dralefen.vo.ResponseResultVO;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * <p>
 * Description:图文推送界面<br/>
 * </p>
 * 
 */
public class GameNewsActivity extends Activity implements View.OnClickListener,IUrlRequestCallBack{
	
	private static final String TAG = "GameNewsActivity";
	
	private TextView title;
	private TextView content;
	private TextView fm;
	private LinearLayout rankingLayout;
	private ProgressBar progress;
	
	private PushInfoVo push;
	
	private AsyncBitmapLoader imgLoader;
	private SlidingDrawer vg_handler;
	private LayoutInflater inflater;
	
	/**
	 * Badge drawables for ranking positions one to four; layoutRanking reads them only for index 0
	 * to 3.
	 */
	private final static int[] numbers={R.drawable.vg_ranking_1,R.drawable.vg_ranking_2,R.drawable.vg_ranking_3,R.drawable.vg_ranking_4};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vg_gamenews);
		imgLoader = new AsyncBitmapLoader(this);
		/** 从通知栏打开时，要在通知栏删除该条信息，并设置当前的推送信息类型 */
		int notifyid = getIntent().getIntExtra("notifyid", -1);
		// A missing pushdata finishes the activity and returns, so nothing below ever touches a
		// null push.
		if (getIntent() != null) {
			push = (PushInfoVo) getIntent().getSerializableExtra("pushdata");
			if (push == null) {
				finish();
				return;
			}
		}
		// Only a positive notifyid counts as a launch from the notification bar; the default is
		// -1.
		if (notifyid > 0) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(notifyid);
			ManagerCenter.currentPushType = push.type;
			ManagerCenter.getInstance(this).setPushInfo(push);
		}
		inflater = LayoutInflater.from(this);
		initView();
		initData();
	}
	
	@Override
	protected void onDestroy(){
		// The loader's images are released and the field is nulled, so imgLoader must not be used
		// after this point.
		imgLoader.cleanAll();
		imgLoader = null;
		super.onDestroy();
	}
	
	private void initView(){
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.detail);
		fm = (TextView) findViewById(R.id.fm);
		vg_handler = (VG_WrapSlidingDrawer) findViewById(R.id.vg_handler);
		// The drawer is opened at start so the ranking is visible; rankingLayout is looked up
		// inside the drawer.
		vg_handler.animateOpen();
		rankingLayout = (LinearLayout) vg_handler.findViewById(R.id.content);
		progress=(ProgressBar) findViewById(R.id.progress);
	}
	
	private void initData(){
		// A null title is shown as an empty string; fm is handled the same way below.
		title.setText(push.news.title == null?"":push.news.title);
		// Each embedded image is fetched inside fromHtml, which runs on a worker thread; the text is
		// set on the UI thread. A failed fetch yields null, and bounds are set to the intrinsic size
		// so the image is laid out at its natural dimensions.
		new Thread() {
			public void run() {
		final Spanned html = Html.fromHtml(push.news.content,new Html.ImageGetter() {
             
			@Override
            public Drawable getDrawable(String url) {   
				Bitmap bitmap = CustomerHttpClient.getBitmapFromUrl(url);
				Drawable drawable = null;
                if(bitmap != null) {
                	drawable = new BitmapDrawable(bitmap);
                	drawable.setBounds(0, 0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                }
                return drawable;
            }
        },null);
				content.post(new Runnable() {
					public void run() {
						content.setText(html);
					}
				});
			}
		}.start();
		fm.setText(push.news.fm == null?"":push.news.fm);
		initRanking();
	}
	
	
	private void initRanking(){
		ArrayList<GameDataVo> gameList = push.gameList;
		// With no list the whole drawer is hidden; an empty list leaves the drawer visible with no
		// rows.
		if(gameList == null){
			vg_handler.setVisibility(View.GONE);
		} else {
			// Existing rows are cleared first so that a rebuild does not duplicate entries.
			rankingLayout.removeAllViews();
			for(int i=0;i<gameList.size();i++){
				GameDataVo game = gameList.get(i);
				View item = null;
				item = inflater.inflate(R.layout.vg_ranking_item, null);
				layoutRanking(item, game, i);
				rankingLayout.addView(item);
				item.setOnClickListener(this);
				// Each row is tagged with its index plus 10000, so the third game gets 10002;
				// onClick subtracts the offset to find the game.
				item.setTag(i+10000);
			}
		}
	}
	
	private void layoutRanking(View item,GameDataVo game,int index){
		if(index < 4){
			ImageView number = (ImageView)item.findViewById(R.id.number);
			number.setBackgroundResource(numbers[index]);
		}
		if(!TextUtils.isEmpty(game.logo)){
			ImageView icon = (ImageView)item.findViewById(R.id.icon);
			// The icon is tagged with its URL so the async callback can find it inside rankingLayout; if the
			// view is gone, the callback does nothing.
			icon.setTag(game.logo);
			Bitmap bitmap = imgLoader.loadBitmap(game.logo, new AsyncBitmapLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					ImageView img = (ImageView)rankingLayout.findViewWithTag(imageUrl);
					if(img != null){
						img.setVisibility(View.VISIBLE);
						BitmapDrawable bd = new BitmapDrawable(imageBitmap);
						img.setBackgroundDrawable(bd);
					}
				}
			});
			// Without an immediate bitmap a placeholder is shown until the callback sets the real
			// icon.
			if(bitmap != null){
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				icon.setBackgroundDrawable(bd);
			}else{
				icon.setBackgroundResource(R.drawable.icon_no);
			}
		}
		if(!TextUtils.isEmpty(game.name)){
			TextView name =  (TextView)item.findViewById(R.id.name);
			name.setText(game.name);
		}
	}
	
	@Override
	public void onClick(View view) {
		// A view without a tag keeps -1 and is ignored, as is any tag below 10000 or past the end
		// of the list; with five games, tag 10005 gives index 5 and returns.
		int tag=-1;
		if(view.getTag() != null){
			tag = (Integer) view.getTag();
		}
		if(tag <10000||push.gameList.size()<=tag-10000){
			return;
		}
		try {
			GameDataVo game = push.gameList.get(tag-10000);
			// Cached detail opens the detail screen at once and closes this one; otherwise the
			// detail is requested, and urlRequestEnd does the same with the reply.
			PushInfoVo pd = ManagerCenter.getInstance(this).loadCache(game._id);
			if(pd != null){
				Intent mIntent = new Intent(this,GameDetailActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mIntent.putExtra("pushdata", pd);
				startActivity(mIntent);
				finish();
			} else {
				JSONObject params = new JSONObject();
				params.put("refId", game._id);
				HttpUtil.getInstance().doPost(Constants.URL_GAME_PUSH_DETAIL,params.toString(),this,this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void urlRequestStart(Object handler) {
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void urlRequestEnd(CallBackResult result) {
		progress.setVisibility(View.GONE);
		if(result.obj != null){
			ResponseResultVO rr = (ResponseResultVO) result.obj;
			// Only a PushInfoVo payload opens the detail screen; any other reply just hides the
			// progress bar.
			if(rr.obj != null && rr.obj instanceof PushInfoVo){
				PushInfoVo info = (PushInfoVo) rr.obj;
				// The reply is cached under the returned game's id, which onClick later looks up
				// with loadCache.
				if(info.game != null){
					ManagerCenter.getInstance(this).saveCache(info.game._id, info);
				}
				Intent mIntent = new Intent(this,GameDetailActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mIntent.putExtra("pushdata", info);
				startActivity(mIntent);
				finish();
			}
		}
	}

	@Override
	public void urlRequestException(Object result) {
		progress.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key finishes the activity and is consumed, but only Back also clears the detail
		// cache.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ManagerCenter.getInstance(this).gamesDetailCache.clear();
			Mlog.i(TAG, "清除缓存！！！");
		}
		finish();
		return true;
	}
}
