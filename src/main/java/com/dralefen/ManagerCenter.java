/*
 * Singleton that holds the app's shared game state and drives start-up work on background threads.
 * getDownloadedAppInfo scans downloaded files and installed apps, fills downloadMap, installMap
 * and appState, then calls updateGameData with flag 1; that pass ends by calling
 * getInstalledAppInfo, which runs updateGameData with flag 0. The flag-0 pass merges server data
 * into the installed entries, builds the upgradable and normal lists through changeList, sets
 * isAppUpateCheck and broadcasts. autoLoginThread logs in or registers with the stored account,
 * keeps the returned LKEY and schedules the periodic online report on the shared Timer. Other
 * methods back up and restore account rows and the channel value on external storage, post
 * notifications and compute file MD5 digests.
 */
package com.dralefen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dralefen.net.CustomerHttpClient;
import com.dralefen.net.HttpUtil;
import com.dralefen.net.IUrlRequestCallBack;
import com.dralefen.utils.Constants;
import com.dralefen.utils.DESUtil;
import com.dralefen.utils.JsonParse;
import com.dralefen.utils.Mlog;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.utils.SimResolve;
import com.dralefen.utils.SoftManage;
import com.dralefen.utils.Utils;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.GameDataVo;
import com.dralefen.vo.PushInfoVo;
import com.dralefen.vo.ResponseResultVO;
import com.dralefen.vo.user.AccountVo;
import com.dralefen.vo.user.UserRegisterVo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理中心
 */
public class ManagerCenter {

    public static String currentPushType;

    public static final int MAX_DOWN = 3;

    protected static final String TAG = "ManagerCenter";

    /**
     * Delay before the first online report: 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private static final int ONLINE_LOG_WAIT = 5 * 60 * 1000;

    /**
     * Period between online reports, also 300000 ms.
     */
    private static final int ONLINE_LOG_RESTART = 5 * 60 * 1000;

    /**
     * Set once and never reset, so the installed-app pass in getInstalledAppInfo starts at most
     * once for this instance.
     */
    public Thread installedThread;

    /**
     * Action broadcast after the flag-0 pass has filled the upgradable and normal lists and set
     * isAppUpateCheck.
     */
    private static final String USER_MYGAMES = "android.intent.action.myGames";

    /**
     * Guard thread for getDownloadedAppInfo; like installedThread it is never cleared, so the scan
     * runs once.
     */
    public Thread downloadedThread;

    /**
     * The single shared instance that getInstance returns.
     */
    private static ManagerCenter instance;

    /**
     * Replaced on every getInstance call, so it always holds the context of the most recent
     * caller.
     */
    private Context mContext;

    /**
     * Filled from preferences at the start of autoLoginThread, then replaced by the LKEY from a
     * successful login or registration.
     */
    public String lkey = "";

    /**
     * Runs OnLineLogThread. stopOnlineLogThread replaces it because a cancelled Timer cannot
     * schedule tasks again.
     */
    private Timer timer = new Timer();

    /**
     * Detail cache keyed by app id, written by saveCache and read by loadCache; the shown code
     * never removes entries.
     */
    public HashMap<String, PushInfoVo> gamesDetailCache =

    new HashMap<String, PushInfoVo>();

    /**
     * 静态方法，单例模式实例化管理中心
     * 
     * @param _Context
     * @return
     */
    public static ManagerCenter getInstance(Context _Context) {
        // Created on the first call; every later call returns the same object.
        if (instance == null) {
            instance = new ManagerCenter();
        }
        // The stored context is overwritten even when the instance already exists.
        instance.mContext = _Context;
        return instance;
    }

    /**
     * Replaced wholesale by getDownloadedAppInfo. changeList later removes the entries that belong
     * to an upgradable installed game.
     */
    private List<GameDataVo> manage_apkDownloadedList = new ArrayList<GameDataVo>();

    /**
     * Second start-up stage, which needs manage_apkInstallList filled by getDownloadedAppInfo. It
     * tells the list screen to refresh, then sends the installed apps to the server through the
     * flag-0 updateGameData pass.
     */
    public void getInstalledAppInfo(final Context mContext) {
        if (installedThread == null) {
            installedThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Null when the installed list has not been loaded yet, for example when this
                    // is called before getDownloadedAppInfo has run. In that case it only logs.
                    if (manage_apkInstallList != null) {
                        Intent mIntent = new Intent();
                        mIntent.setAction("com.dralefen.gamelist_update");
                        mContext.sendBroadcast(mIntent);
                        ManagerCenter.getInstance(mContext).updateGameData(mContext,
                                        manage_apkInstallList, 0);
                    }
                    else {
                        Mlog.e("wwwwwwww获取手机内安装应用条数", "失败wwwwwwww");
                    }

                }
            });
            installedThread.start();
        }
    }

    /**
     * First start-up stage. On one worker thread it collects downloaded packages of both kinds and
     * the installed apps, records their states and then starts the server check. The installed
     * stage always follows, either directly or after the flag-1 pass.
     */
    public void getDownloadedAppInfo(final Context mContext) {
        if (downloadedThread == null) {
            downloadedThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Downloaded files of kind 1 and kind 2 are merged into one list.
                    manage_apkDownloadedList = SoftManage.getDownloadedFile(mContext, 1);
                    manage_apkDownloadedList.addAll(SoftManage.getDownloadedFile(mContext, 2));
                    Mlog.e("ManagerCenter", "getDownloadedAppInfo------>"
                                    + manage_apkDownloadedList.size());
                    // Loaded here so that getInstalledAppInfo, which runs later, finds the list
                    // already filled.
                    manage_apkInstallList = SoftManage.getInstalledApps(mContext);
                    Mlog.e("获取手机内安装应用条数", manage_apkInstallList.size() + "wwwwwwww");
                    if (manage_apkInstallList != null) {
                        for (GameDataVo game : manage_apkInstallList) {
                            // Each installed game is marked "install" and keyed by package name.
                            // The flag-0 pass matches server results through installMap.
                            game.downSwitch = "install";
                            installMap.put(game.packageName, game);
                        }
                        Mlog.e("installMap111", installMap.size() + "wwwwwwww");
                    }
                    // With no downloaded files the flag-1 pass is skipped and the installed stage
                    // starts at once. Otherwise updateGameData(flag 1) starts it when it finishes.
                    if (manage_apkDownloadedList != null && manage_apkDownloadedList.size() > 0) {
                        for (GameDataVo game : manage_apkDownloadedList) {
                            // The composite key has the form "package,versionCode", for example
                            // "a.b,12". appState and appDictionary use the same format.
                            String key = game.packageName + "," + game.versionCode;
                            appState.put(key, "finish");
                            game.downSwitch = "finish";
                            downloadMap.put(game.packageName, game);
                        }

                        Intent mIntent = new Intent();
                        mIntent.setAction("com.dralefen.gamelist_update");
                        mContext.sendBroadcast(mIntent);

                        Mlog.e("ManagerCenter", "------->更新列表111");
                        ManagerCenter.getInstance(mContext).updateGameData(mContext,
                                        manage_apkDownloadedList, 1);
                    }
                    else {
                        getInstalledAppInfo(mContext);// 获取安装的应用
                    }
                }
            });
            downloadedThread.start();
        }

    }

    /**
     * 已安装应用列表
     */
    private List<GameDataVo> manage_apkInstallList;

    /**
     * Installed games keyed by package name. The objects are the same ones held in
     * manage_apkInstallList, so changes made through either are seen by both.
     */
    public Map<String, GameDataVo> installMap = new HashMap<String, GameDataVo>();

    /**
     * Download state keyed by "package,versionCode"; here only "finish" is written, for files
     * already downloaded.
     */
    public Map<String, String> appState = new HashMap<String, String>();

    /**
     * Merged game records keyed by "package,versionCode". Existing entries are updated in place
     * rather than replaced.
     */
    public Map<String, GameDataVo> appDictionary = new HashMap<String, GameDataVo>();

    /**
     * Games whose server record says needUpgrade, keyed by package name. Its size drives the daily
     * update notification.
     */
    public Map<String, GameDataVo> updateMap = new HashMap<String, GameDataVo>();

    // 已下载的应用
    public Map<String, GameDataVo> downloadMap = new HashMap<String, GameDataVo>();

    public Map<String, GameDataVo> getDownloadMap() {
        return downloadMap;
    }

    public void setDownloadMap(Map<String, GameDataVo> downloadMap) {
        this.downloadMap = downloadMap;
    }

    /**
     * Installed games that the server recognised, rebuilt on each flag-0 pass.
     */
    private List<GameDataVo> manage_apkGameList = new ArrayList<GameDataVo>();

    /**
     * Upgradable and non-upgradable games, appended by changeList during the flag-0 pass.
     */
    private List<GameDataVo> dataVoUpdatesList = new ArrayList<GameDataVo>();

    private List<GameDataVo> dataVoNormalsList = new ArrayList<GameDataVo>();

    /**
     * Only filled through its setter. changeList drops entries that match an upgradable game.
     */
    private List<GameDataVo> manage_apkDowningList = new ArrayList<GameDataVo>();

    /**
     * Becomes true when a flag-0 pass finishes matching, gets no result object, or throws. A
     * non-null but empty server list leaves it unchanged.
     */
    public boolean isAppUpateCheck = false;

    /**
     * 向服务器查询跟安装应用是否匹配
     * 
     * @param flag 0为首次检索，其他为二次检索
     */
    public void updateGameData(final Context mContext, final List<GameDataVo> games, final int flag) {
        // Each call runs on a new thread. It posts
        // {"upgradeList":[{"packageName":..,"versionCode":..}, ...]} for the given games, then
        // either merges the server list into installed entries (flag 0) or copies catalogue fields
        // onto downloaded entries. A flag-1 pass always ends by starting the installed stage, even
        // after an exception.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String url = Constants.URL_GAME_UPDATE;

                    JSONObject obj = new JSONObject();

                    JSONArray lst = new JSONArray();

                    for (GameDataVo gm : games) {
                        JSONObject g = new JSONObject();
                        g.put("packageName", gm.packageName);
                        g.put("versionCode", gm.versionCode);
                        lst.put(g);
                    }

                    obj.put("upgradeList", lst);

                    String json = CustomerHttpClient.postByString(url, obj.toString(), mContext);

                    // For this URL the parsed obj is cast to a list of GameDataVo.
                    ResponseResultVO result = JsonParse.parseJesonByUrl(json, url);

                    if (result != null && result.obj != null) {
                        List<GameDataVo> list = (List<GameDataVo>)result.obj;
                        if (list.size() > 0) {
                            if (flag == 0) {
                                Mlog.e("wwwwwwwww服务器返回游戏程序条目", list.size() + "wwwwwwww");
                                Mlog.e("比对前", "当前已安装APP条目" + games.size());
                                Mlog.e("比对前", "当前服务器返回游戏条目" + list);
                                manage_apkGameList = new ArrayList<GameDataVo>();
                                Mlog.e("installMap2222", installMap.size() + "wwwwwwww");
                                // Only server entries whose package is in installMap are used. The
                                // installed object is changed in place, and its versionCode is
                                // replaced by the server's updateGame version. Example: installed
                                // "p" at 5 with server update 7 becomes key "p,7". That key is
                                // what lets a downloaded "p" 7 file be matched in changeList.
                                for (GameDataVo dataVo : list) {
                                    GameDataVo gameDataVo = installMap.get(dataVo.packageName);
                                    if (gameDataVo != null) {
                                        gameDataVo._id = dataVo._id;
                                        gameDataVo.categoryName = dataVo.categoryName;
                                        gameDataVo.tagStatus = dataVo.tagStatus;
                                        gameDataVo.url = dataVo.url;
                                        gameDataVo.needUpgrade = dataVo.needUpgrade;
                                        gameDataVo.downSwitch = "install";
                                        gameDataVo.officalScore = dataVo.officalScore;
                                        gameDataVo.versionCode = dataVo.updateGame.versionCode;
                                        if (dataVo.needUpgrade) {
                                            gameDataVo.updateGame = dataVo.updateGame;
                                        }
                                        String key =
                                                        gameDataVo.packageName + ","
                                                                        + gameDataVo.versionCode;
                                        // A new key stores the installed object. An existing
                                        // record keeps its identity, and only its upgrade and
                                        // download fields are refreshed, so anything already
                                        // holding it sees the new state.
                                        if (!ManagerCenter.this.appDictionary.containsKey(key)) {
                                            ManagerCenter.this.appDictionary.put(key, gameDataVo);
                                        }
                                        else {
                                            GameDataVo vo =
                                                            ManagerCenter.this.appDictionary.get(key);
                                            vo.needUpgrade = gameDataVo.needUpgrade;
                                            vo.downSwitch = gameDataVo.downSwitch;
                                            vo.downloadVo = gameDataVo.downloadVo;
                                            vo.officalScore = gameDataVo.officalScore;
                                        }
                                        manage_apkGameList.add(gameDataVo);
                                    }
                                }
                                // changeList runs before isAppUpateCheck is set and the broadcast
                                // is sent, so receivers find the update and normal lists already
                                // filled.
                                Long time1 = System.currentTimeMillis();
                                Mlog.e("wwwwwwwww", "发送广播时间" + time1);
                                // 正在下载和已下载应用数据
                                changeList(manage_apkGameList, manage_apkDowningList,
                                                manage_apkDownloadedList);
                                isAppUpateCheck = true;
                                Intent mIntent = new Intent();
                                mIntent.setAction(USER_MYGAMES);
                                mContext.sendBroadcast(mIntent);

                                Mlog.e("wwwwwwwww",
                                                "wwwwwwww当前已安装条目" + manage_apkGameList.size());
                                Mlog.e("wwwwwwwww", "发送检索完成广播wwwwwwww");
                                Long time2 = System.currentTimeMillis();
                                Mlog.e("wwwwwwwww", "发送广播时间" + time2);
                                Mlog.e("wwwwwwwww", "发送广播时间" + (time2 - time1));

                                // Sent after the broadcast, because it reads updateMap, which
                                // changeList has just filled.
                                sendUpdateNotifaction(mContext);
                            }
                            else {
                                // For flag 1 the server data only enriches the downloaded entries.
                                // No lists are partitioned and nothing is broadcast.
                                compareGameData(games, list, flag);
                            }
                        }
                    }
                    else {
                        if (flag == 0) {
                            isAppUpateCheck = true;
                        }
                    }
                    if (flag == 1) {
                        getInstalledAppInfo(mContext);
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                    // Failures end the pass the same way as a normal finish: flag 0 marks the
                    // check done and flag 1 still starts the installed stage.
                    if (flag == 0) {
                        isAppUpateCheck = true;
                    }
                    if (flag == 1) {
                        getInstalledAppInfo(mContext);
                    }
                }
            }

            // Shows at most one update notification per calendar day. It needs a non-empty
            // updateMap and both the "isSoftUpdate" and "isPush" settings on, and both default to
            // true. Today's date as yyyy-MM-dd is compared with the value stored under
            // "GameUpdate", and that value is rewritten after posting. Errors are printed and
            // swallowed.
            private void sendUpdateNotifaction(Context mContext) {
                try {
                    int updateCount = ManagerCenter.getInstance(mContext).updateMap.size();

                    boolean isUpdate =
                                    SharedPreferencesUtils.getValueByKey(mContext,
                                                    "setting", "isSoftUpdate", true);
                    if (updateCount > 0 && isUpdate) {
                        boolean isPush =
                                        SharedPreferencesUtils.getValueByKey(
                                                        mContext,
                                                        "setting",
                                                        "isPush",
                                                        true);
                        if (!isPush) {
                            return;
                        }
                        String updateKey = "GameUpdate";
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        String mDateTime = formatter.format(cal.getTime()); // 当前日期

                        String lDateTime =
                                        SharedPreferencesUtils.getValueByKey(mContext, updateKey);
                        if (lDateTime != null && lDateTime.equals(mDateTime)) {
                            Mlog.e(TAG, "今天提示过了，不提示游戏更新");
                            return;
                        }
                        // The count goes into the detail string. doNotice receives count 0, so no
                        // number badge is set. Tag 200100 is the notification id, so a later post
                        // with that id replaces this one.
                        String str = mContext.getString(R.string.notification_update_detail, updateCount + "");
                        doNotice(mContext, mContext.getString(R.string.notification_update_title), str, R.string.notification_content,
                                0, Constants.PAGE_INDEX_DOWN_INSTALL, 200100);

                        // 保存本次时间
                        SharedPreferencesUtils.setValueByKey(mContext, updateKey, mDateTime);
                        Mlog.i(TAG, "未保存时间或上次访问时间不是今天，提示游戏更新");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Sorts installed games into upgradable and normal lists, then reconciles downloading
            // and downloaded entries with appDictionary. The arguments are the field lists
            // themselves, so remove(i) changes the fields. The loops run backwards so removals
            // don't shift unvisited indexes: with size 3, i goes 2, 1, 0 and removing index 2
            // leaves 0 and 1 in place.
            private void changeList(List<GameDataVo> manage_apkGameList,
                            List<GameDataVo> manage_apkDowningList,
                            List<GameDataVo> manage_apkDownloadedList) {
                for (GameDataVo dataVo : manage_apkGameList) {
                    if (dataVo.needUpgrade) {
                        dataVoUpdatesList.add(dataVo);
                        updateMap.put(dataVo.packageName, dataVo);
                    }
                    else {
                        dataVoNormalsList.add(dataVo);
                    }
                }
                int downingListSize = manage_apkDowningList.size();
                // A known key copies its download state onto the dictionary record. If that game
                // is upgradable, the entry leaves this list and its state is copied to the
                // matching upgradable entries by package name. Unknown keys are added to
                // appDictionary.
                for (int i = downingListSize - 1; i >= 0; i--) {
                    String key =
                                    manage_apkDowningList.get(i).packageName + ","
                                                    + manage_apkDowningList.get(i).versionCode;
                    GameDataVo game = appDictionary.get(key);
                    if (game != null) {
                        game.downSwitch = manage_apkDowningList.get(i).downSwitch;
                        game.downloadVo = manage_apkDowningList.get(i).downloadVo;
                        if (game.needUpgrade) {
                            manage_apkDowningList.remove(i);
                            for (GameDataVo dataVo : dataVoUpdatesList) {
                                if (dataVo.packageName.equals(game.packageName)) {
                                    dataVo.downloadVo = game.downloadVo;
                                    dataVo.downSwitch = game.downSwitch;
                                }
                            }
                        }
                    }
                    else {
                        appDictionary.put(key, manage_apkDowningList.get(i));
                    }
                }

                int downedListSize = manage_apkDownloadedList.size();
                // Same reconciliation for downloaded files. Example: installed "p" needs update 7
                // and file "p,7" is downloaded; the file leaves this list and the upgradable "p"
                // gets its downloadVo and downSwitch "finish".
                for (int i = downedListSize - 1; i >= 0; i--) {
                    String key =
                                    manage_apkDownloadedList.get(i).packageName + ","
                                                    + manage_apkDownloadedList.get(i).versionCode;
                    GameDataVo game = appDictionary.get(key);
                    if (game != null) {
                        game.downSwitch = manage_apkDownloadedList.get(i).downSwitch;
                        game.downloadVo = manage_apkDownloadedList.get(i).downloadVo;
                        if (game.needUpgrade) {
                            manage_apkDownloadedList.remove(i);
                            for (GameDataVo dataVo : dataVoUpdatesList) {
                                if (dataVo.packageName.equals(game.packageName)) {
                                    dataVo.downloadVo = game.downloadVo;
                                    dataVo.downSwitch = game.downSwitch;
                                }
                            }
                        }

                    }
                    else {
                        appDictionary.put(key, manage_apkDownloadedList.get(i));
                    }
                }
                Mlog.e("初始化完成  可升级", dataVoUpdatesList.size() + "wwwww");
                Mlog.e("初始化完成  已安装", dataVoNormalsList.size() + "wwwww");
                Mlog.e("初始化完成  已下载", manage_apkDownloadedList.size() + "wwwww");
                Mlog.e("初始化完成  正在下载", manage_apkDowningList.size() + "wwwwwww");
            }
        }).start();
    }

    // 比较安装情况和服务器返回情况
    private void compareGameData(List<GameDataVo> src, List<GameDataVo> target, int flag) {
        // Returns at once if either list is null or empty. Each server entry copies id, category,
        // tag, url and score onto the first local entry with the same package name.
        if (src == null || target == null || src.size() < 1 || target.size() < 1) {
            return;
        }
        manage_apkGameList = new ArrayList<GameDataVo>();
        for (GameDataVo game : target) {
            for (GameDataVo g : src) {
                if (g.packageName.equals(game.packageName)) {
                    g._id = game._id;
                    g.categoryName = game.categoryName;
                    g.tagStatus = game.tagStatus;
                    g.url = game.url;
                    g.officalScore = game.officalScore;
                    break;
                }
            }
        }
    }

    /**
     * 自动登录线程
     * 
     * @param mContext
     */
    public void autoLoginThread(final Context mContext) {

        // Read synchronously, so the stored key is available before the background login finishes.
        lkey = SharedPreferencesUtils.getValueByKey(mContext, "LKEY");

        new Thread(new Runnable() {

            // With an account row it logs in with the code, the DES-encrypted password and device
            // and location details. Without one it registers by imei and mac, stores the new
            // account in the provider and backs it up. Both paths send a package-restricted login
            // broadcast with flag true and an optional type: 2 for a failed login, 1 for a new
            // registration. An exception skips the broadcast.
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    Uri uri = Uri.parse("content://com.zhuogameprovider/user/act");
                    cursor = mContext.getContentResolver().query(uri, null, null, null, null);

                    Intent intent = new Intent();
                    intent.setAction("com.dralefen.user_login_broadcast");
                    intent.setPackage(mContext.getPackageName());
                    intent.putExtra("flag", true);

                    if (cursor != null && cursor.getCount() > 0) {

                        // 登录
                        cursor.moveToFirst();
                        String code =
                                        cursor.getString(cursor
                                                        .getColumnIndex("code"));
                        String password =
                                        cursor.getString(cursor
                                                        .getColumnIndex("password"));
                        cursor.close();

                        // The DES key comes from the ckey string resource. saveUserinfoToSDCard
                        // and savaUserInfoDB use the same key, so values encrypted here and there
                        // are compatible.
                        String ckey = mContext.getString(R.string.ckey);
                        DESUtil des = new DESUtil(ckey);

                        password = des.encrypt(password);

                        SimResolve.getDeviceInfo(mContext);
                        JSONObject obj = new JSONObject();
                        obj.put("code", code);
                        obj.put("password", password);
                        obj.put("imei", SimResolve.imei);
                        obj.put("mac", SimResolve.macAddress);
                        obj.put("phoneModel", SimResolve.model);
                        obj.put("provinceName", SimResolve.provinceName);
                        obj.put("cityName", SimResolve.cityname);
                        obj.put("regionName", SimResolve.sublocality);
                        obj.put("address", SimResolve.address);
                        obj.put("lastExit", SharedPreferencesUtils.getValueByKey(mContext,
                                        "exitTime"));

                        String json = CustomerHttpClient.postByString(Constants.URL_USER_LOGIN, obj.toString(), mContext);

                        ResponseResultVO result =
                                        JsonParse.parseJesonByUrl(json, Constants.URL_USER_LOGIN);
                        // LKEY is saved only when the login result has both an object and a
                        // success flag. Otherwise the broadcast carries type 2.
                        if (result.obj != null && result.isSuccess) {
                            lkey = result.LKEY;
                            SharedPreferencesUtils.setValueByKey(mContext, "LKEY", result.LKEY);
                        }
                        else {
                            Mlog.e(TAG, "登录失败");
                            intent.putExtra("type", 2);
                        }

                    }
                    else {
                        // 注册
                        SimResolve.getDeviceInfo(mContext);
                        // Registration sends only the device identifiers and act "1".
                        JSONObject obj = new JSONObject();
                        obj.put("imei", SimResolve.imei);
                        obj.put("mac", SimResolve.macAddress);
                        obj.put("act", "1");

                        String json = CustomerHttpClient.postByString(Constants.URL_USER_REGISTER, obj.toString(), mContext);

                        ResponseResultVO result =
                                        JsonParse.parseJesonByUrl(json,
                                                        Constants.URL_USER_REGISTER);

                        // A non-empty LKEY is stored even if no account object came back.
                        if (!TextUtils.isEmpty(result.LKEY)) {
                            lkey = result.LKEY;
                            SharedPreferencesUtils.setValueByKey(mContext, "LKEY", result.LKEY);
                        }

                        // The new account is saved with state "1" and savepassword 1. Its name,
                        // code and password are added to the broadcast for the login screen.
                        if (result.obj != null) {
                            UserRegisterVo vo = (UserRegisterVo)result.obj;
                            ContentValues values = new ContentValues();
                            values.put("_id", vo.account.id);
                            values.put("code", vo.account.code);
                            values.put("password", vo.account.password);
                            values.put("name", vo.account.name);
                            values.put("state", "1");
                            values.put("savepassword", 1);// 是否记住密码
                            mContext.getContentResolver().insert(uri, values);

                            // 填充用户数据
                            intent.putExtra("type", 1);
                            intent.putExtra("username", vo.account.name);
                            intent.putExtra("usercode", vo.account.code);
                            intent.putExtra("password", vo.account.password);
                            
                            // 备份用户账号信息到SD卡
                            ManagerCenter.getInstance(mContext).saveUserinfoToSDCard(mContext);
                        }
                    }
                    if (cursor != null)
                        cursor.close();
                    // Sent after the cursor is closed, in both the login and the registration
                    // path.
                    mContext.sendBroadcast(intent);

                }
                catch (Exception e) {
                    Mlog.e(TAG, "--------->autoLoginThread");
                    e.printStackTrace();
                }
            }
        }).start();

        // Scheduled synchronously, whatever the login outcome. A TimerTask can be scheduled only
        // once, so a second call needs stopOnlineLogThread in between, or Timer.schedule throws
        // IllegalStateException.
        startOnlineLogThread();// 延迟开始在线状态上报线程
    }

    /**
     * Backs up the account rows first, then the channel value.
     */
    public void initPlatform(Context mContext) {
        saveUserinfoToSDCard(mContext);
        saveChannelId();

    }

    /**
     * 备份用户账号信息到SD卡
     * 
     * @param mContext
     */
    public void saveUserinfoToSDCard(Context mContext) {
        // Runs only when external storage is mounted. Each row of the user list becomes a JSON
        // object with a DES-encrypted password, left unchanged when empty, and with state and
        // savepassword turned into booleans, true when the column is 1. The array overwrites
        // us.data. With no rows the file is left as it is; with a null cursor it is deleted.
        String sdPath = Environment.getExternalStorageState();
        if (sdPath.equals(Environment.MEDIA_MOUNTED)) {
            Uri uri = Uri.parse("content://com.zhuogameprovider/user/list");
            Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null) {
                    JSONArray arr = new JSONArray();
                    JSONObject obj = null;
                    String ckey = mContext.getString(R.string.ckey);
                    DESUtil des = new DESUtil(ckey);
                    while (cursor.moveToNext()) {
                        obj = new JSONObject();
                        obj.put("_id",
                                        cursor.getString(cursor.getColumnIndex("_id")));
                        obj.put("code", cursor.getString(cursor
                                        .getColumnIndex("code")));
                        obj.put("name", cursor.getString(cursor
                                        .getColumnIndex("name")));
                        String password =
                                        cursor.getString(cursor
                                                        .getColumnIndex("password"));
                        if (!TextUtils.isEmpty(password)) {
                            password = des.encrypt(password);
                        }
                        obj.put("password", password);
                        obj.put("state",
                                        cursor.getInt(cursor
                                                        .getColumnIndex("state")) == 1);
                        obj.put(
                                        "savepassword",
                                        cursor.getInt(cursor
                                                        .getColumnIndex("savepassword")) == 1);
                        arr.put(obj);
                    }

                    if (arr.length() > 0) {
                        File path = new File(Constants.CONFIG_USER_TEMP_PATH);
                        if (!path.exists()) {
                            path.mkdirs();
                        }
                        File file = new File(Constants.CONFIG_USER_TEMP_PATH + "us.data");
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        OutputStream os = new FileOutputStream(file);
                        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
                        bw.write(arr.toString());
                        bw.close();
                        os.close();
                    }
                }
                else {
                    String str = Constants.CONFIG_USER_TEMP_PATH + "us.data";
                    File file = new File(str);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 从SD卡中读取用户账号信息
     * 
     * @param mContext
     */
    public void readUserinfoFromSDCard(Context mContext) {
        // Reads us.data line by line and joins the lines without separators. saveUserinfoToSDCard
        // writes one line, so the JSON stays intact. Non-empty content is inserted into the
        // provider. Read errors are printed and ignored.
        try {

            String path = Constants.CONFIG_USER_TEMP_PATH + "us.data";
            File file = new File(path);
            if (file.exists()) {
                InputStream is = new FileInputStream(file);

                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer();
                String c = null;

                while (true) {
                    c = br.readLine();
                    if (c != null) {
                        sb.append(c);
                    }
                    else {
                        break;
                    }
                }
                br.close();
                is.close();
                if (!TextUtils.isEmpty(sb.toString())) {
                    savaUserInfoDB(mContext, sb.toString());
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将内存卡中读取的用户数据保存到数据库中
     * 
     * @param info
     * @return
     */
    private boolean savaUserInfoDB(Context mContext, String info) {
        // Reverses saveUserinfoToSDCard. Each entry becomes one insert with a decrypted password
        // and savepassword mapped to "1" or "0", and all inserts go to the provider in one
        // applyBatch call. Returns true when the batch yields at least one result, and false for
        // an empty array or any exception.
        try {
            JSONArray json = new JSONArray(info);
            int length = json.length();
            final ArrayList<ContentProviderOperation> operations =

            new ArrayList<ContentProviderOperation>();

            Uri uri = Uri.parse("content://com.zhuogameprovider/user/act");
            String ckey = mContext.getString(R.string.ckey);
            DESUtil des = new DESUtil(ckey);
            for (int i = 0; i < length; i++) {
                AccountVo account = new AccountVo();
                account.parseJson(json.getJSONObject(i));
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
                builder.withValue("code", account.code);
                builder.withValue("name", account.name);
                String password = account.password;
                if (!TextUtils.isEmpty(password)) {
                    password = des.decrypt(password);
                }
                builder.withValue("password", password);
                builder.withValue("savepassword", account.savepassword ? "1"
                                : "0");
                builder.withValue("state", account.state);
                operations.add(builder.build());
            }
            ContentProviderResult[] result =
                            mContext.getContentResolver().applyBatch("com.zhuogameprovider",
                                            operations);
            if (result.length > 0) {
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 备份渠道号到SD卡
     */
    private void saveChannelId() {
        // Writes Constants.CH to ch.data, replacing earlier content, only when external storage is
        // mounted. Errors are printed and swallowed.
        try {
            String sdPath = Environment.getExternalStorageState();
            if (sdPath.equals(Environment.MEDIA_MOUNTED)) {
                File path = new File(Constants.CONFIG_USER_TEMP_PATH);
                if (!path.exists()) {
                    path.mkdirs();
                }
                File file = new File(Constants.CONFIG_USER_TEMP_PATH + "ch.data");
                if (!file.exists()) {
                    file.createNewFile();
                }
                OutputStream os = new FileOutputStream(file);
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
                bw.write(Constants.CH);
                bw.close();
                os.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 从SD卡读取渠道号
     * 
     * @return
     */
    private String readChannelId() {
        // Returns the first line of ch.data. It returns null when storage is not mounted, the file
        // is missing, the line is empty, or reading fails.
        String sdPath = Environment.getExternalStorageState();
        if (sdPath.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Constants.CONFIG_USER_TEMP_PATH + "ch.data");
            if (file.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(file);
                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                    String s = br.readLine();
                    fis.close();
                    br.close();
                    if (!TextUtils.isEmpty(s)) {
                        return s;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 加载缓存
     * 
     * @param id 应用ID
     * @return
     */
    public PushInfoVo loadCache(String id) {
        // Returns null when the id has no cached entry.
        PushInfoVo vo = null;
        if (gamesDetailCache.get(id) != null) {
            Mlog.i(TAG, "加载缓存" + id);
            vo = gamesDetailCache.get(id);

        }
        return vo;
    }

    /**
     * 通知栏
     */
    public void doNotice(Context mContext, String tickerText, String titleText, int textId,
                    int count, int index, int tag) {
        // Builds a notification from the custom layout: the title text, the textId string
        // formatted with count, and the current hour and minute. A badge is set only when count is
        // non-zero. Tapping opens MainContainerActivityGroup with the given "index". Every call
        // uses request code 2 with FLAG_UPDATE_CURRENT, so all share one PendingIntent and the
        // latest index replaces earlier ones. tag is the notification id.
        NotificationManager nm =
                        (NotificationManager)mContext
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification =
                        new Notification(R.drawable.zg_icon_small, tickerText,
                                        System.currentTimeMillis());
        notification.contentView =
                        new RemoteViews(mContext.getPackageName(), R.layout.notification);
        notification.contentView.setTextViewText(R.id.tvdownnotice, titleText);
        notification.contentView.setTextViewText(R.id.tventerinto,
                                        mContext.getString(textId, count));
        notification.contentView.setTextViewText(R.id.tvtime, Utils.getCurrentHourMinuteString());
        if (count != 0) {
            notification.number = count;
        }

        Intent mintent = new Intent(mContext, MainContainerActivityGroup.class);
        mintent.putExtra("index", index);

        PendingIntent contentIntent =
                        PendingIntent.getActivity(mContext, 2, mintent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification is posted under tag, so repeated calls with the same tag update one
        // entry.
        notification.contentIntent = contentIntent;
        // 把Notification传递给NotificationManager
        nm.notify(tag, notification);
    }

    /**
     * 保存缓存
     * 
     * @param id 应用ID
     * @param vo 实体
     */
    public void saveCache(String id, PushInfoVo vo) {
        // The first value stored for an id is kept; later saves for that id are ignored.
        if (gamesDetailCache.get(id) == null) {
            Mlog.i(TAG, "保存缓存" + id);
            gamesDetailCache.put(id, vo);
        }
    }

    /**
     * The currently scheduled report task; replaced by stopOnlineLogThread.
     */
    private OnLineLogThread onLineLog = new OnLineLogThread();

    /**
     * Each run posts {"appId": Constants.CH} to the online log URL through HttpUtil. The callbacks
     * are empty, so the response is ignored. If building the JSON fails, params stays null.
     */
    private class OnLineLogThread extends TimerTask implements IUrlRequestCallBack {

        @Override
        public void run() {

            Mlog.i(TAG, "开始上报在线状态！！");
            String params = null;
            JSONObject json = new JSONObject();
            try {
                json.put("appId", Constants.CH);
                params = json.toString();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            String url = Constants.URL_USER_ONLINE_LOG;
            HttpUtil.getInstance().doPost(url, params, this);
        }

        @Override
        public void urlRequestStart(Object result) {

        }

        @Override
        public void urlRequestEnd(CallBackResult result) {

        }

        @Override
        public void urlRequestException(Object result) {

        }
    }

    /**
     * Timer.schedule with a period is fixed-delay: first run after five minutes, then five minutes
     * after each run.
     */
    private void startOnlineLogThread() {
        timer.schedule(onLineLog, ONLINE_LOG_WAIT, ONLINE_LOG_RESTART);
    }

    /**
     * Cancelling the Timer discards its scheduled tasks. New Timer and task objects let
     * startOnlineLogThread schedule again.
     */
    public void stopOnlineLogThread() {
        timer.cancel();
        onLineLog.cancel();
        timer = new Timer();
        onLineLog = new OnLineLogThread();
    }

    /**
     * 获取文件md5
     * 
     * @param file 要获取的文件
     * @return 返回文件的md5
     */
    public static String getFileMD5(File file) {
        // Returns null for anything that is not a regular file, or when reading or digesting
        // fails. The file is read in 1024-byte chunks.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Lowercase hex table; a 16-byte MD5 digest becomes 32 characters.
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        byte[] digestBytes = digest.digest();
        char str[] = new char[digestBytes.length * 2];
        int k = 0;
        // 每个字节转为两位十六进制字符
        for (byte b : digestBytes) {
            // b is sign-extended to int before >>>, and & 0xf then keeps only the high nibble.
            // Example: byte 0xA7 (-89) becomes 0xFFFFFFA7, >>> 4 gives 0x0FFFFFFA, & 0xf gives
            // 0xA, so 'a', and the low nibble gives '7', making "a7".
            str[k++] = hexDigits[b >>> 4 & 0xf];
            str[k++] = hexDigits[b & 0xf];
        }
        return new String(str);
    }

    public Map<String, GameDataVo> getInstallMap() {
        return installMap;
    }

    public void setInstallMap(Map<String, GameDataVo> installMap) {
        this.installMap = installMap;
    }

    public Map<String, GameDataVo> getUpdateMap() {
        return updateMap;
    }

    public void setUpdateMap(Map<String, GameDataVo> updateMap) {
        this.updateMap = updateMap;
    }

    public List<GameDataVo> getDataVoUpdates() {
        return dataVoUpdatesList;
    }

    public void setDataVoUpdates(List<GameDataVo> dataVoUpdates) {
        dataVoUpdatesList = dataVoUpdates;
    }

    public List<GameDataVo> getDataVoNormals() {
        return dataVoNormalsList;
    }

    public void setDataVoNormals(List<GameDataVo> dataVoNormals) {
        dataVoNormalsList = dataVoNormals;
    }

    public List<GameDataVo> getManage_apkDownloadedList() {
        return manage_apkDownloadedList;
    }

    public void setManage_apkDownloadedList(List<GameDataVo> manage_apkDownloadedList) {
        this.manage_apkDownloadedList = manage_apkDownloadedList;
    }

    public List<GameDataVo> getManage_apkInstallList() {
        return manage_apkInstallList;
    }

    public void setManage_apkInstallList(List<GameDataVo> manage_apkInstallList) {
        this.manage_apkInstallList = manage_apkInstallList;
    }

    /**
     * This getter and getManage_apkGameList create an empty list when the field is null, so
     * callers never receive null.
     */
    public List<GameDataVo> getManage_apkDowningList() {
        if (manage_apkDowningList == null)
            manage_apkDowningList = new ArrayList<GameDataVo>();
        return manage_apkDowningList;
    }

    public void setManage_apkDowningList(List<GameDataVo> manage_apkDowningList) {
        this.manage_apkDowningList = manage_apkDowningList;
    }

    public List<GameDataVo> getManage_apkGameList() {
        if (manage_apkGameList == null)
            manage_apkGameList = new ArrayList<GameDataVo>();
        return manage_apkGameList;
    }

    public void setManage_apkGameList(List<GameDataVo> manage_apkGameList) {
        this.manage_apkGameList = manage_apkGameList;
    }

    private PushInfoVo pushInfo;

    public PushInfoVo getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(PushInfoVo pushInfo) {
        this.pushInfo = pushInfo;
    }
}
