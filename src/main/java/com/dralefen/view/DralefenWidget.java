package com.dralefen.view;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.dralefen.ManagerCenter;
import com.dralefen.R;
import com.dralefen.WelcomeActivity;
import com.dralefen.net.HttpUtil;
import com.dralefen.net.IUrlRequestCallBack;
import com.dralefen.utils.AsyncBitmapLoader;
import com.dralefen.utils.Constants;
import com.dralefen.utils.Mlog;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.ResponseResultVO;
import com.dralefen.vo.WidgetMsgVo;

import org.json.JSONObject;

/**
 * Widget provider that is also the HTTP callback for its own requests. Android builds a new
 * provider object for each broadcast, so state that must outlive one call lives in static fields
 * and Constants.
 */
public class DralefenWidget extends AppWidgetProvider implements IUrlRequestCallBack {
	private static final String TAG = "DralefenWidget";
	private Intent serviceIntent; 
	private AsyncBitmapLoader mLoader;
	
	/**
	 * Shared by provider instances, the service receiver and the response callback. The receiver
	 * only requests an update once this is non-null.
	 */
	static RemoteViews mViews;
	private static Context mContext;
	private static RequestInfoThread requestThread;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		Mlog.d(TAG, "widget on update");
		//启动服务
		serviceIntent = new Intent(context, UpdateService.class);
		context.startService(serviceIntent);
		
		// urlRequestEnd reads these globals to push views. WIDGET_FLAG must be true before the
		// thread starts, or its loop exits at once.
		Constants.context = context;
		mContext = context;
		Constants.mWidgetmanager = appWidgetManager;
		Constants.mWidgetIds = appWidgetIds;
		Constants.WIDGET_FLAG = true;
		
		// Polls once a minute until onDeleted clears WIDGET_FLAG. A later onUpdate starts a new
		// thread only once the last one has ended.
		if (requestThread == null || !requestThread.isAlive()) {
			requestThread = new RequestInfoThread();
			requestThread.start();
		}
		
		// This first layout carries only the tap action. Text and icon are filled in when the
		// widget response arrives.
		mViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		
		Intent newActivityIntent = new Intent(context, WelcomeActivity.class);
		// 当intent为clickIntent时，点击图片可启动新的Activity
		newActivityIntent.putExtra("index",Constants.PAGE_INDEX_USER_CENTER);
		
		PendingIntent pIntent = PendingIntent.getActivity(context, 0,newActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mViews.setOnClickPendingIntent(R.id.widget_layout, pIntent);
		appWidgetManager.updateAppWidget(appWidgetIds, mViews);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast, whatever its action, also starts a widget request.
		super.onReceive(context, intent);
		Mlog.d(TAG, "widget onReceive: " + intent.getAction());
		try {
			requestMsg();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only this action re-pushes the cached views. It depends on the manager and ids saved by
		// an earlier onUpdate in this process, as the service receiver does, so it waits for mViews.
		if(intent.getAction().equals("com.dralefen.broadcast_widget_update") && mViews!=null){
			Constants.mWidgetmanager.updateAppWidget(Constants.mWidgetIds, mViews);
		}
	}
	

	public static class UpdateService extends Service{
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
		
		@Override
		public void onCreate() {
			super.onCreate();
			// Package broadcasts carry a package: URI, so they need a filter with that scheme. The
			// other actions carry no data and would not match a filter that declares a scheme,
			// hence two filters.
			IntentFilter mFilter = new IntentFilter();
			mFilter.addDataScheme("package");
			mFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			IntentFilter mFilter1 =new IntentFilter();
			mFilter1.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
			mFilter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mFilter1.addAction("com.dralefen.msg_update");
			registerReceiver(updateReceiver, mFilter);
			registerReceiver(updateReceiver, mFilter1);
		}
		
		@Override
		public void onStart(Intent intent, int startId) {
			Mlog.d(TAG, "widget service start");
			super.onStart(intent, startId);
		}
		
		/**
		 * Handles every action registered in onCreate: each asks for a widget update.
		 */
		private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Mlog.d(TAG, "widget service action: " + intent.getAction());
				if(mViews!=null){
					requestMsg();
				}
			}
		};
		
		@Override
		public void onDestroy() {
			Mlog.d(TAG, "widget service destroy");
			// One call removes the receiver from both filters.
			unregisterReceiver(updateReceiver);
			super.onDestroy();
		}
	}	
	
	public void requestUserInfo() {
		String url = Constants.URL_USER_MANAGER;
		// The LKEY query is appended only while the in-memory lkey is empty. The body is always an
		// empty JSON object.
		if(TextUtils.isEmpty(ManagerCenter.getInstance(null).lkey)){
			url+=getLkey();
		}
		JSONObject result = new JSONObject();
		Mlog.d(TAG, result.toString());
		HttpUtil.getInstance().doPost(url, result.toString(), this, mContext);
	}
	
	/**
	 * Without a context the URL is left unchanged. Otherwise this returns "?LKEY=<stored
	 * value>&CH=<channel>".
	 */
	public static String getLkey(){
		String lkeyPara = "";
		if (mContext != null) {
			String lkey = SharedPreferencesUtils.getValueByKey(mContext, "LKEY");
			lkeyPara = "?LKEY=" + lkey + "&CH=" + Constants.CH;
		}
		return lkeyPara;
	}
	
	/**
	 * Created on the thread that builds the provider, so the polling thread's messages run
	 * requestMsg on that thread's looper.
	 */
	Handler requestHandler =new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			requestMsg();
		};
	};
	
	/**
	 * Static so the service receiver can call it. The callback is a fresh instance from
	 * newInstance, so the response may rely only on static state. Any exception is printed and
	 * dropped.
	 */
	public static void requestMsg() {
		Mlog.d(TAG, "widget request msg");
		try {
			String url = Constants.URL_HOMESCREEN_WIDGET;
			if(TextUtils.isEmpty(ManagerCenter.getInstance(null).lkey)){
				if(mContext != null){
					ManagerCenter.getInstance(null).lkey = SharedPreferencesUtils.getValueByKey(mContext, "LKEY");
				}
			}
			JSONObject params = new JSONObject();
			if (!TextUtils.isEmpty(url)) {
				HttpUtil.getInstance().doPost(url,params.toString(),DralefenWidget.class.newInstance(),mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void urlRequestStart(Object result) {
		
	}
	
	/**
	 * Acts only on a successful response for the widget URL, and only once Constants.context is
	 * set.
	 */
	@Override
	public void urlRequestEnd(CallBackResult result) throws IllegalArgumentException {
		if(result!=null){
			ResponseResultVO resultVo = (ResponseResultVO) result.obj;
			if(resultVo.isSuccess){
				if (result.url.equals(Constants.URL_HOMESCREEN_WIDGET)) {
					WidgetMsgVo vo  = (WidgetMsgVo) resultVo.obj;
					if(vo !=null){
						String url = vo.gameIcons;
						if (Constants.context != null) {
							// Rebuilt from scratch, so the tap action must be set again below or
							// taps stop working after a refresh.
							mViews = new RemoteViews(Constants.context.getPackageName(),R.layout.widget);
							if(url!=null){
								mLoader = new AsyncBitmapLoader(Constants.context);
								ImageView head = (ImageView) LayoutInflater.from(Constants.context).inflate(R.layout.widget, null).findViewById(R.id.widget_game_head);
								Bitmap bmp;
								try {
									bmp = mLoader.loadImageFromUrl(Constants.context, url,Constants.CONFIG_ICONPATH);
									// A null bitmap shows icon_no. If loading throws, the icon
									// stays as the layout defines it.
									if(bmp==null){
										Mlog.d(TAG, "widget on set bmp faild");
										head.setImageResource(R.drawable.icon_no);
										mViews.setImageViewResource(R.id.widget_game_head, R.drawable.icon_no);
									}else{
										Mlog.d(TAG, "widget on set bmp");
										head.setImageBitmap(bmp);
										mViews.setImageViewBitmap(R.id.widget_game_head,bmp );
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// An empty name shows the default string.
							if (vo.gameName.equals("")) {
								mViews.setTextViewText(R.id.widget_game_name, Constants.context.getString(R.string.widget_game_name_default));
							}else{
								mViews.setTextViewText(R.id.widget_game_name, vo.gameName);
							}
							mViews.setTextViewText(R.id.widget_news_msg, vo.topNews);
							mViews.setTextViewText(R.id.widget_promo_msg, vo.topTopic);
							mViews.setTextViewText(R.id.widget_txt_message, vo.unReadMsg+"");
							
							Intent newActivityIntent = new Intent(Constants.context, WelcomeActivity.class);
							newActivityIntent.putExtra("index",Constants.PAGE_INDEX_USER_CENTER);
							PendingIntent pIntent = PendingIntent.getActivity(Constants.context, 0, newActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							mViews.setOnClickPendingIntent(R.id.widget_layout, pIntent);
							
							Mlog.d(TAG, "widget widgetIds: "+ Constants.mWidgetIds);
							Constants.mWidgetmanager.updateAppWidget(Constants.mWidgetIds, mViews);
						}
					}
				}
				
			}
		}
	}
	
	@Override
	public void urlRequestException(Object result) {
		
	}
	
	@Override
	public void onEnabled(Context context) {
		Mlog.d(TAG, "widget on enabled");
		super.onEnabled(context);
	}
	@Override
	public void onDisabled(Context context) {
		// onDisabled runs on a different provider object than onUpdate, so serviceIntent is
		// usually null here. stopService matches by component, so a new intent works.
		if(serviceIntent == null){
			Mlog.d(TAG, "widget widget onDisabled");
			serviceIntent = new Intent(context, UpdateService.class); 
		}
		context.stopService(serviceIntent);
		super.onDisabled(context);
	}
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		//删除线程的标志，停止线程运行
		Constants.WIDGET_FLAG = false;
		Mlog.d(TAG, "widget on delete");
		super.onDeleted(context, appWidgetIds);
	}
	
	class RequestInfoThread extends Thread{
		@Override
		public void run() {
			while(Constants.WIDGET_FLAG){
				Mlog.d(TAG, "dralefen widget on thread run: "+Constants.WIDGET_FLAG);
				try {
					
					requestHandler.sendEmptyMessage(0);
					// 1000*60 = 60000 ms between requests. An interrupt during sleep ends the
					// thread with a RuntimeException.
					sleep(1000*60);
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException();
				}
			}
		}
	}

}
