/*
 * Runs HTTP POST requests in the background and reports each one to an IUrlRequestCallBack. Every
 * doPost overload builds one HttpRequestAsyncTask. The task posts either a map or a string body,
 * parses the JSON reply by URL, and reports start, end or failure to the callback. When the parsed
 * reply is a list of GameDataVo, setGameData merges it with the maps and download list held by
 * ManagerCenter, so a game already seen is represented by one cached object.
 */
package com.dralefen.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dralefen.ManagerCenter;
import com.dralefen.utils.JsonParse;
import com.dralefen.utils.Mlog;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.GameDataVo;
import com.dralefen.vo.ResponseResultVO;

import java.util.List;
import java.util.Map;

public class HttpUtil {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static HttpUtil instance;

    private HttpUtil() {
    }

    public static HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    /**
     * A null or empty URL starts no task, so the callback is never called at all; the map is sent
     * through CustomerHttpClient.post.
     */
    public void doPost(String url, final IUrlRequestCallBack callback, final Map<String, String> params) {
        if (!TextUtils.isEmpty(url)) {
            new HttpRequestAsyncTask(callback, params).execute(url);
        }
    }

    /**
     * Sends paramString as the body with no context and the default token -2.
     */
    public void doPost(String url, final String paramString, final IUrlRequestCallBack callback) {
        if (!TextUtils.isEmpty(url)) {
            new HttpRequestAsyncTask(callback, paramString).execute(url);
        }
    }
    
    /**
     * Same as the string overload, but mContext is passed on to CustomerHttpClient.postByString.
     */
    public void doPost(String url, final String paramString, final IUrlRequestCallBack callback,Context mContext) {
        if (!TextUtils.isEmpty(url)) {
            new HttpRequestAsyncTask(callback, paramString,mContext).execute(url);
        }
    }

    /**
     * The token becomes the result's tag, and any token other than -2 makes urlRequestStart
     * receive the CallBackResult instead of the URL.
     */
    public void doPost(final int token, String url, final String paramString, final IUrlRequestCallBack callback) {
        if (!TextUtils.isEmpty(url)) {
            new HttpRequestAsyncTask(token, callback, paramString).execute(url);
        }
    }

    /**
     * The constructor fields decide which post method and which start callback are used; each task
     * is executed once, with the URL as its only argument.
     */
    class HttpRequestAsyncTask extends AsyncTask<String, Integer, CallBackResult> {
        private String url = null;
        private String postString;
        /**
         * When non-null, this map takes precedence over postString in doInBackground.
         */
        private Map<String, String> post;
        // -2: no request token given
        private int token = -2;
        private IUrlRequestCallBack callback;
        /**
         * Built in doInBackground and read again by onProgressUpdate, so the start callback can
         * receive it.
         */
        private CallBackResult result;
        private static final String TAG = "HttpRequestAsyncTask";
        private Context mContext;

        public HttpRequestAsyncTask(final int token, IUrlRequestCallBack callback,
                                    final String paramString) {
            this.token = token;
            this.callback = callback;
            postString = paramString;
        }

        public HttpRequestAsyncTask(final IUrlRequestCallBack callback, final String paramString) {
            this.callback = callback;
            postString = paramString;
        }
        
        public HttpRequestAsyncTask(final IUrlRequestCallBack callback, final String paramString, Context mContext) {
            this.callback = callback;
            postString = paramString;
            this.mContext = mContext;
        }
        
        public HttpRequestAsyncTask(final IUrlRequestCallBack callback, final Map<String, String> params) {
            this.callback = callback;
            post = params;
        }

        @Override
        protected CallBackResult doInBackground(String... params) {
            // The URL comes from execute(url); with no argument it stays null.
            if (params != null && params.length > 0) {
                url = params[0];
            }
            // The result is filled before publishProgress so that urlRequestStart already sees
            // url, tag and param.
            result = new CallBackResult();
            result.url = url;
            result.tag = token;
            result.param = postString;
            // -1 is the value onProgressUpdate checks before firing urlRequestStart on the main
            // thread.
            publishProgress(-1);

            String json;

            if (post != null) {
                json = CustomerHttpClient.post(url, post);
            } else {
                json = CustomerHttpClient.postByString(url, postString,mContext);
            }

            // A null or empty reply overwrites the tag with -1, which onPostExecute uses to route
            // to urlRequestException.
            if (TextUtils.isEmpty(json)) {
                // -1 marks a failed request
                result.tag = -1;
                return result;
            }
            // The logs give the parse time first, then the time including setGameData.
            long ltemp =System.currentTimeMillis();
            Mlog.e(TAG, "------>"+ltemp);
            ResponseResultVO rrv = JsonParse.parseJesonByUrl(json, url);
            Mlog.e(TAG, "------>"+(System.currentTimeMillis()-ltemp));
            // The list is merged only when it is non-empty and its first element is a GameDataVo;
            // the cast assumes the remaining elements are of the same type.
            if (rrv.obj instanceof List) {
                if (((List<?>) rrv.obj).size() > 0 && ((List<?>) rrv.obj).get(0) instanceof GameDataVo) {
                    setGameData((List<GameDataVo>) rrv.obj);
                }
            }    
            Mlog.e(TAG, "------>"+(System.currentTimeMillis()-ltemp));
            // The raw JSON is kept next to the parsed object for callers.
            rrv.jsonContent = json;
            result.obj = rrv;

            return result;
        }

        @Override
        protected void onPostExecute(CallBackResult result) {
            if (callback != null) {
                // For example, token 5 with a non-empty reply reaches urlRequestEnd with tag 5,
                // while an empty reply reaches urlRequestException with tag -1.
                if (result.tag == -1) {
                    callback.urlRequestException(result);
                } else {
                    callback.urlRequestEnd(result);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (callback != null) {
                if (values != null && values.length > 0 && values[0] == -1) {
                    // Tasks built with a token receive the whole result; tasks without one receive
                    // only the URL string.
                    if (token != -2) {
                        callback.urlRequestStart(result);
                    } else {
                        callback.urlRequestStart(url);
                    }
                }
            }
        }
    }

    /**
     * Skips games with no package name or with version code -1. Each other game is keyed as
     * "packageName,versionCode", for example "a.b,12". If that key is cached, the cached object
     * replaces the list entry after taking the fresh id, gift, official-site and score values.
     * Otherwise the new object is cached. Saved state and any matching download are applied after
     * that.
     */
    public void setGameData(List<GameDataVo> data) {
        final Map<String, GameDataVo> appDictionary = ManagerCenter.getInstance(null).appDictionary;
        final Map<String, String> appState = ManagerCenter.getInstance(null).appState;
        final List<GameDataVo> downing = ManagerCenter.getInstance(null).getManage_apkDowningList();
        int count = data.size();
        for (int i = 0; i < count; i++) {
            GameDataVo game = data.get(i);
            if (!TextUtils.isEmpty(game.packageName) && game.versionCode != -1) {
                final String key = game.packageName+","+game.versionCode;
                final String id = game._id;
                final boolean hasGift = game.hasGift;
                final boolean hasOfficialSite = game.hasOfficialSite;
                final String officalScore = game.officalScore;
                if (appDictionary.containsKey(key)) {
                    // Removing and then adding at i keeps the list size and order, so the index
                    // loop stays aligned with count.
                    data.remove(i);
                   
                    GameDataVo cached = appDictionary.get(key);
                    cached._id= id;
                    cached.hasOfficialSite= hasOfficialSite;
                    cached.hasGift =hasGift;
                    cached.officalScore   = officalScore;
                    data.add(i, cached);
                    game = cached;
                } else {
                    appDictionary.put(key, game);
                }
                
                // A stored switch for this package and version overrides the one from the reply.
                if (appState.containsKey(key)) {
                    game.downSwitch =   appState.get(key);
                }
                
                GameDataVo downloading = null;
                // The first download entry with the same package and version wins, and its switch
                // overrides the appState value set just above.
                for (int k = 0; k < downing.size(); k++) {
                    downloading = downing.get(k);
                    if(downloading.packageName.equals(game.packageName)&&downloading.versionCode==game.versionCode){
                        game.downloadVo= downloading.downloadVo;
                        game.downSwitch = downloading.downSwitch;
                        break;
                    }
                }
            }
        }
    }

}
