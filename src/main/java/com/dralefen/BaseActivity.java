/*
 * Base activity that the screens extend: it hides the title bar, offers toast helpers, and sends
 * POST requests through HttpUtil with itself as the callback, so results arrive in the
 * urlRequestStart, urlRequestEnd and urlRequestException hooks that subclasses override. Setting
 * isHaveMenue switches the options menu to CustomMenuMoreView. finishedAction ends the screen
 * after a delay by posting to a handler that calls the overridable doBackAction. SD-card saving
 * and loading run on FileUtil threads, and loaded data comes back through onRefresh.
 */
package com.dralefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.Window;
import android.widget.Toast;

import com.dralefen.net.HttpUtil;
import com.dralefen.net.IUrlRequestCallBack;
import com.dralefen.utils.FileUtil;
import com.dralefen.utils.Mlog;
import com.dralefen.view.CustomMenuMoreView;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.ParseBaseVo;

public class BaseActivity extends Activity implements IUrlRequestCallBack {
	private static final String TAG = "BaseActivity";
	protected static final int SHOW_TIME = 0;
	public boolean isHaveMenue = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is added, so this comes before
		// super.onCreate and before a subclass calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
	public void showMsg(String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
	}
	public void showMsg(int pResID) {
		Toast.makeText(this, pResID, Toast.LENGTH_SHORT).show();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	if (isHaveMenue) {
    		// Adds one item so the menu has content to open; what actually opens is decided in
    		// onMenuOpened.
    		menu.add("aa");
    	}
        return super.onCreateOptionsMenu(menu);
    }
	public void doBackAction() {
		finish();
	}
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * 更多选项
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
    	// When the flag is set, the value returned by CustomMenuMoreView.show replaces the
    	// standard menu handling.
    	return isHaveMenue ? CustomMenuMoreView.show(this) : super.onMenuOpened(featureId, menu);
    }
    //网络请求
    
    public void urlRequest(String actionUrl,String paramsValue){
		// A null or empty URL sends nothing, so none of the callbacks below fire.
		if(!TextUtils.isEmpty(actionUrl)){
			HttpUtil.getInstance().doPost(actionUrl, paramsValue, this);
		}
	}
	//start 加载数据开始
	@Override
	public void urlRequestStart(Object result) {
	
	}
	//end 加载数据结束
	@Override
	public void urlRequestEnd(CallBackResult result) {
	
	}
	//Exception 加载数据异常
	@Override
	public void urlRequestException(Object result) {
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Mlog.e(TAG, "onActivityResult......");
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 结束当前Activity
	 */
	public void finishedAction(){
		// Message 999 is handled 500 ms later by mHandler, which calls doBackAction; a subclass
		// override of doBackAction changes what this does.
		mHandler.sendEmptyMessageDelayed(999, 500);
	}
	
	/**
	 * Built with the no-argument constructor while the activity is created, so it is bound to that
	 * thread's Looper and doBackAction runs there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 999:
				doBackAction();
				break;
			}
		};
	};
	
	/**
	 * 默认保存SDcard数据
	 * @param dir 目录
	 * @param fileName 文件名
	 * @param vo 保存的数据
	 */
	void saveSdcardData(String dir,String fileName,ParseBaseVo vo){
		// A null vo returns without starting a thread.
		if (vo == null)return;
		// The write runs on its own thread, and the caller does not wait for it to finish.
		FileUtil.FileWriteThread fileWrite = new FileUtil.FileWriteThread(dir,fileName,vo);
		fileWrite.start();
	}
	
	/**
	 * 默认加载SDcard文件
	 * 加载数据则需要setOnFileReadListener
	 * @param dir 目录
	 * @param fileName 文件名
	 */
	void loadSdcardData(final String dir,final String fileName){
		FileUtil.FileReadThread fileReadThread = new FileUtil.FileReadThread(dir, fileName);
		fileReadThread.setOnFileReadListener(new FileUtil.FileReadThread.OnFileReadListener() {
			@Override
			public void onFileRead(Object vo) {
				// The read result is cast to ParseBaseVo and passed on with the same dir and
				// fileName, so a subclass can tell which file was loaded.
				onRefresh((ParseBaseVo)vo,dir,fileName);
			}
		});
		fileReadThread.start();
	}
	
	/**
	 * 加载数据完成后执行该方法
	 */
	protected void onRefresh(ParseBaseVo vo,String dir,String fileName){
		
	}
}
