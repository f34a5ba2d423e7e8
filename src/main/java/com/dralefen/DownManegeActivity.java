/*
 * Download manager screen that lists ManagerCenter's games in this order: downloading, downloaded,
 * updatable, installed. One receiver, registered in onCreate and unregistered in onDestroy,
 * rebuilds the list through resetView on package added/removed, download-finished and list-update
 * broadcasts. On package changes it also sends "android.intent.action.userBroad". onResume chooses
 * between the offline error view with a retry, the list once ManagerCenter's check is done, and a
 * progress view while waiting.
 */
package com.dralefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dralefen.adapter.DownloadAdapter;
import com.dralefen.net.CustomerHttpClient;
import com.dralefen.utils.Mlog;
import com.dralefen.utils.SystemUtil;
import com.dralefen.vo.GameDataVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理页面
 * 
 *
 */
public class DownManegeActivity extends BaseActivity {
	
	private static final String TAG = "DownManegeActivity";
		
	public DownloadAdapter adapter;
	/**
	 * Static, and set in onCreate to the instance created most recently.
	 */
	public static DownManegeActivity downManegeActivity;
	/**
	 * The same list object is given to DownloadAdapter; resetView clears and refills it in place,
	 * so notifyDataSetChanged is enough.
	 */
	public List<GameDataVo> datas = new ArrayList<GameDataVo>();
	
	/**
	 * One receiver instance is registered with all three filters below.
	 */
	private final UpdateInfoBroadcast receiver = new UpdateInfoBroadcast();	
	
	private static boolean isSendUpdate = false;
	private static final String USER_MYGAMES = "android.intent.action.myGames"; // 刷新广播
	private LinearLayout mLayNetErr;
	private Button mBtnNetSet;
	private Button mBtnRefresh;
	
	//判断是否是第一次进入该页面
	private boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before the layout is set, so other code reaching the static field gets this
		// instance.
		downManegeActivity = this;
		setContentView(R.layout.down_content);
		
		mLayNetErr = (LinearLayout)findViewById(R.id.lay_net_err);
		mBtnNetSet= (Button)findViewById(R.id.network_err_setting);
		mBtnRefresh= (Button)findViewById(R.id.network_err_refresh);
		mLayNetErr.setVisibility(View.GONE);
		
		registerBroad();
		isFirst = false;
	}
	/**
	 * 注册广播
	 */
	private void registerBroad(){
		IntentFilter filter = new IntentFilter();
		// Priority 100 applies only to the package filter.
		filter.setPriority(100);
		//package数据格式和action必须设置，否则收不到安装包广播
		filter.addDataScheme("package");
		// 安装卸载广播action
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);

		// 下载结束广播action
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.dralefen.down_apk_broadcast");
		
		//刷新页面
		IntentFilter filter2 = new IntentFilter();
		filter1.addAction(USER_MYGAMES);
		filter2.addAction("com.dralefen.gamelist_update");
		
		// The same receiver is registered three times, and the single unregisterReceiver in
		// onDestroy removes every registration.
		registerReceiver(receiver, filter);
		registerReceiver(receiver, filter1);
		registerReceiver(receiver, filter2);
	}

	
	@Override
	protected void onResume() {		
		super.onResume();
		Mlog.e("是否已经完成升级检验",ManagerCenter.getInstance(this).isAppUpateCheck+"wwwwwwww");
			// Three cases: offline with the check not done shows the error layout; a finished
			// check shows the list; online but not finished shows the progress view.
			if(!CustomerHttpClient.checkNetWorkEnable(this) && !ManagerCenter.getInstance(this).isAppUpateCheck){
				// The check is still not done, so an earlier reload has ended without it and a new one may start.
				isSendUpdate = false;
				mLayNetErr.setVisibility(View.VISIBLE);
				findViewById(R.id.empty).setVisibility(View.GONE);
				
				mBtnNetSet.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SystemUtil.openNetSetting(DownManegeActivity.this);
					}
				});
				mBtnRefresh.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// isSendUpdate is static and shared by every instance. It is set before
						// the reload starts, so repeated taps send only one; onResume clears it
						// while the check is still not done.
						if(!ManagerCenter.getInstance(DownManegeActivity.this).isAppUpateCheck && !isSendUpdate){
							 isSendUpdate = true;
							 // Both thread references are cleared before getDownloadedAppInfo is
							 // called again.
							 ManagerCenter.getInstance(DownManegeActivity.this).downloadedThread = null;
							 ManagerCenter.getInstance(DownManegeActivity.this).installedThread = null;
							 ManagerCenter.getInstance(DownManegeActivity.this).getDownloadedAppInfo(DownManegeActivity.this);
						 }					
					}
				});
			}else if(ManagerCenter.getInstance(this).isAppUpateCheck){
				resetView();
			}else{
			   findViewById(R.id.empty).setVisibility(View.GONE);
			   findViewById(R.id.mprogress).setVisibility(View.VISIBLE);
			}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}
	/**
	 * 反注册
	 */
	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, so no broadcast reaches a destroyed screen.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void resetView() {
		
		// Cleared first, so every call rebuilds the full list rather than appending to it.
		datas.clear();
		findViewById(R.id.mprogress).setVisibility(View.GONE);
		findViewById(R.id.lay_net_err).setVisibility(View.GONE);
		findViewById(R.id.empty).setVisibility(View.VISIBLE);
		
		List<GameDataVo> mGamedataNormals = ManagerCenter.getInstance(this).getDataVoNormals();
		// 升级
		List<GameDataVo> mGamedataUpdates = ManagerCenter.getInstance(this).getDataVoUpdates();
		// 已下载
		List<GameDataVo> mGamedataDownloaded = ManagerCenter.getInstance(this).getManage_apkDownloadedList();
		// 正在下载的
		List<GameDataVo> mGamedataDowning = ManagerCenter.getInstance(this).getManage_apkDowningList();
		
		// The order of these addAll calls is the order shown in the list.
		datas.addAll(mGamedataDowning);
		datas.addAll(mGamedataDownloaded);
		datas.addAll(mGamedataUpdates);
		datas.addAll(mGamedataNormals);
		Mlog.e("刷新获取  可升级",mGamedataUpdates.size()+"wwwww");
		Mlog.e("刷新获取  已安装",mGamedataNormals.size()+"wwwww");
		Mlog.e("刷新获取  已下载",mGamedataDownloaded.size()+"wwwww");
		Mlog.e("刷新获取  正在下载",mGamedataDowning.size()+"wwwww");
		// The adapter is created on the first call only, bound to R.id.mlist; later calls just
		// notify it.
		if (adapter == null) {		
			ListView mlist = (ListView)findViewById(R.id.mlist);
            adapter = new DownloadAdapter(this, mlist, datas) ;
            mlist.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * （默认是缺省的页面）0：显示，   8：不显示
	 */
	public void setEmptyView(int visible){
		// The value goes straight to setVisibility, so View.VISIBLE and View.GONE are the intended
		// arguments.
		findViewById(R.id.empty).setVisibility(visible);
	}

	
	public class UpdateInfoBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			//刷新页面广播
			if(USER_MYGAMES.equals(intent.getAction())){
				Long time1 = System.currentTimeMillis();
				// The list is rebuilt, and the time it took is logged.
				resetView();
				Long time2 = System.currentTimeMillis();
				Mlog.e("wwwwwwwww", "发送广播时间"+time1);
				Mlog.e("wwwwwwwww", "发送广播时间"+time2);
				Mlog.e("wwwwwwwww", "发送广播时间"+(time2-time1));
			}
			// USER_MYGAMES is not in this check, so that action triggers only the one rebuild
			// above.
			if ("com.dralefen.down_apk_broadcast".equals(intent.getAction())
					|| Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
					|| Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
					|| "com.dralefen.gamelist_update".equals(intent.getAction())) {
				resetView();
			}
			
			// Runs after resetView, so the screen is already refreshed when other receivers are
			// told that a package changed.
			if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
				// 通知刷新package model数据
				Intent broadIntent = new Intent();
				broadIntent.setAction("android.intent.action.userBroad");
				sendBroadcast(broadIntent);
			}
		}

	}
}
