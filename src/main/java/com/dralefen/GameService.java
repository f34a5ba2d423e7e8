/*
 * Fetches the notices created since the last stored time when the service starts and writes them
 * into a content provider. onStart reads the last time from shared preferences, defaulting to -1,
 * and posts it with the service itself as the callback. urlRequestEnd identifies the reply through
 * urlMap, inserts the returned list as one batch and saves the first item's createTime as the new
 * last time. onBind returns null, so the service cannot be bound.
 */
package com.dralefen;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.dralefen.net.HttpUtil;
import com.dralefen.net.IUrlRequestCallBack;
import com.dralefen.utils.Constants;
import com.dralefen.utils.Mlog;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.NoticationVo;
import com.dralefen.vo.ResponseResultVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Description:<br/>获取消息更新的service
 * </p>
 *
 */
public class GameService extends Service implements IUrlRequestCallBack {

	private static final String TAG = "GameService";
	private static final int URL_NOTICE = 0;
	private String n_lasttime;
	/**
	 * Maps each request URL to a request code so that urlRequestEnd can tell which request
	 * replied.
	 */
	private Map<String,Integer> urlMap = new HashMap<String, Integer>();
	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	public void onStart(Intent intent, int startId) {
		Mlog.d(TAG, "---->onStart");
		// Read from the sysfile preferences; -1 is sent when no notice time has been stored yet.
		n_lasttime = SharedPreferencesUtils.getValueByKey(this, "sysfile", Constants.S_KEY_NOTICE_LASTTIME, "-1");
		urlMap.put(Constants.URL_MESSGAE_NEWEST, URL_NOTICE);
		// The body is built by concatenation as a JSON object with the single field lastTime.
		HttpUtil.getInstance().doPost(Constants.URL_MESSGAE_NEWEST, "{\"lastTime\":\"" + n_lasttime + "\"}", this, this);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Mlog.d(TAG, "---->onBind");
		return null;
	}

	@Override
	public void onDestroy() {
		Mlog.d(TAG, "---->onDestroy");
		super.onDestroy();
	}

	@Override
	public void urlRequestStart(Object handler) {
	}

	@Override
	public void urlRequestEnd(CallBackResult result) {
		if (urlMap.get(result.url) == URL_NOTICE) {
			if (result.obj != null) {
				Mlog.d(TAG,"");
				ResponseResultVO obj = (ResponseResultVO) result.obj;
				ArrayList<NoticationVo> list = (ArrayList<NoticationVo>) obj.obj;
				insertNewsToDatabase(list);
				// The code treats the first element as the newest and stores its createTime, so
				// the next start asks only for notices after it.
				if (list != null && !list.isEmpty()) {
					SharedPreferencesUtils.setValueByKey(this, Constants.S_KEY_NOTICE_LASTTIME, list.get(0).createTime);
				}
			}
		}

	}

	@Override
	public void urlRequestException(Object result) {
	}

	private void insertNewsToDatabase(List<NoticationVo> list) {

		// Rows go to the notication path under the com.zhuogameprovider authority.
		Uri url = Uri.withAppendedPath(Uri.parse("content://com.zhuogameprovider"), "notication");
		
		 ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		 
	     try {
			// A null list throws inside the try block and is only printed, so nothing is inserted.
			for (int i = 0; i < list.size(); i++) {
				NoticationVo vo = list.get(i);
				 ContentProviderOperation.Builder build = ContentProviderOperation.newInsert(url);
					build.withValue("_id", vo.id);
					build.withValue("accountId", vo.accountId);
					build.withValue("childType", vo.childType);
					build.withValue("createTime", vo.createTime);
					build.withValue("sendId", vo.sendId);
					build.withValue("state", vo.state);
					build.withValue("type", vo.type);
					build.withValue("text", vo.text);
					operations.add(build.build());
			}
			// All inserts are sent in a single applyBatch call; any failure is printed and the
			// method returns normally.
			getContentResolver().applyBatch("com.zhuogameprovider", operations);
	     }catch (Exception e) {
	    	 e.printStackTrace();
		}
		
	}
}
