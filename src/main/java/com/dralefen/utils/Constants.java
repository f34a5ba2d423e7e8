/*
 * Holds the app's shared configuration as static fields of one class: server endpoint URLs built
 * by appending paths to HOST, external-storage directory paths, broadcast action and extra-key
 * strings, numeric codes for notifications, pages and location results, and mutable global state
 * such as the logged-in account, cookie and context. Every URL and path string is concatenated
 * once, during static initialization. The HOST value and storage directory in effect when the
 * class loads are therefore fixed, and assigning HOST later does not change any URL_ constant.
 * Final fields with literal initializers are compile-time constants that javac copies into the
 * classes that use them. The non-final statics are process-wide state that any class may read or
 * overwrite.
 */
package com.dralefen.utils;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Environment;

import com.dralefen.vo.user.AccountStateVo;
import com.dralefen.vo.user.AccountVo;
import com.dralefen.vo.user.UserCenterInfoVo;
import com.dralefen.vo.user.UserCenterVo;

import java.io.File;

/**
 * The strategy, role, sport and other game list URLs all resolve to the same category_list path,
 * so the endpoint itself does not tell those lists apart. Unlike the other external-storage paths,
 * CONFIG_DATA_CACHE_PATH has no trailing separator. CONFIG_DOWNLOADPATH_TMP is an absolute path
 * that does not depend on external storage.
 */
public class Constants {

	// 服务器路径
	public static String HOST = "http://api.gameportal.example:8080/service";
	// 成功后的cookie
	public static String cookie;
	// 登陆的用户信息
	public static AccountVo accountVo;
	// 支付是否开关开启
	public static int openPayment = 0;

	// 统计地址
	public static final String URL_UMS = "http://stats.gameportal.example/index.php?/";
	

	// 监听小部件的manager
	public static AppWidgetManager mWidgetmanager;
	// 监听小部件id的集合
	public static int[] mWidgetIds;
	// 是否点击了小部件上的title栏
	public static boolean WIDGET_FLAG = true;

	// 验证登陆状态
	public static final String URL_VERIFY = HOST + "/platform/validate";

	// 新游推荐-列表
	public static final String URL_GAME_RECOMMEND_LIST = HOST + "/game/recommend_list";

	// 游戏分类
	public static final String URL_GAME_TYPE_LIST = HOST + "/game/game_category";

	// 攻略-列表
	public static final String URL_GAME_STRATEGY_LIST = HOST + "/game/category_list";
	// 手机游戏-列表
	public static final String URL_GAME_ROLE_LIST = HOST + "/game/category_list";
	// 体育游戏-列表
	public static final String URL_GAME_SPORT_LIST = HOST + "/game/category_list";
	// 其他游戏-列表
	public static final String URL_GAME_OTHRER_LIST = HOST + "/game/category_list";

	// 游戏-详情
	public static final String URL_GAME_DETAIL = HOST + "/game/detail";

	// 推送-列表
	public static final String URL_GAME_PUSH = HOST + "/push/sdklist";
	// 推送-单个详情
	public static final String URL_GAME_PUSH_DETAIL = HOST + "/push/sdkgame";
	// 积分-逻辑
	public static final String URL_ACCOUNT_CUSTOM = HOST + "/account/custom";
	// 推送-点击下载
	public static final String URL_GAME_PUSH_DOWNLOAD_TOUCH = HOST + "/push/push_click";
	// 推送-其他方式下载完成上报
	public static final String URL_GAME_PUSH_DOWNLOADED = HOST + "/push/push_download";
	// 游戏资讯-用户订阅信息
	public static final String URL_NEWS_MY_RSS = HOST + "/news/my_subcribe";
	// 游戏资讯-赠送鲜花
	public static final String URL_NEWS_ADD_FLOWER = HOST + "/news/add_flower";
	// 游戏资讯-获取鲜花排名
	public static final String URL_NEWS_GET_FLOWER = HOST + "/news/get_flower";
	// 游戏资讯-获取三大站点信息
	public static final String URL_NEWS_NEWS_SITE = HOST + "/news/news_site_three";
	// 游戏资讯-获取资讯-列表
	public static final String URL_NEWS_LIST = HOST + "/news/list";
	// 游戏资讯-获取最新一条
	public static final String URL_NEWS_GET_NEWEST = HOST + "/news/get_newest";

	// 礼包-列表
	public static final String URL_LOTTERY_PACKAGE_LIST = HOST + "/lottery/package_list";
	// 礼包-套餐信息
	public static final String URL_LOTTERY_WARES_DETAIL = HOST + "/lottery/wares_detail";
	// 礼包-获取礼包
	public static final String URL_LOTTERY_GET_GIFT = HOST + "/lottery/get_gift";

	// 留言-单个游戏列表
	public static final String URL_MESSGAE_LIST = HOST + "/message/message_list";
	// 留言-全局留言板-列表
	public static final String URL_MESSGAE_GLOBAL_LIST = HOST + "/message/globe_list";
	// 留言-获取单个或者全局留言
	public static final String URL_MESSGAE_NEWEST = HOST + "/message/new_message";
	// 留言-删除留言
	public static final String URL_MESSAGE_DELETE = HOST + "/message/message_delete";
	// 留言-更新留言状态
	public static final String URL_MESSAGE_UPDATESTATE = HOST + "/message/message_updateState";

	// 游戏管理-升级列表
	public static final String URL_GAME_UPDATE = HOST + "/game/upgrade_list";

	// 会员中心-主界面
	public static final String URL_USER_MANAGER = HOST + "/account/info";
	// 会员中心-用户信息
	public static final String URL_USER_INFO = HOST + "/account/info_three";
	// 会员中心-修改用户信息
	public static final String URL_USER_UPDATE_USER_INFO = HOST + "/account/resetInfo";
	// 会员中心-修改用户密码
	public static final String URL_USER_UPDATE_PWD = HOST + "/account/resetPassword";
	// 会员中心-抽取金额
	public static final String URL_USER_RAFFLE = HOST + "/account/raffle";
	// 会员中心-我的权益
	public static final String URL_USER_MY_DROIT = HOST + "/account/myDroit";
	// 会员中心-我的抽奖途径
	public static final String URL_USER_MY_LOTTERY = HOST + "/lottery/my";

	// 会员中心-我的订阅-获取游戏列表
	public static final String URL_USER_SUB_GAMES = HOST + "/game/rss_list";
	// 会员中心-我的订阅-保存订阅游戏
	public static final String URL_USER_SUB_SAVE = HOST + "/news/take_rss_game";
	// 会员中心-我的订阅-获取订阅状态
	public static final String URL_USER_SUB_GET_GAME = HOST + "/game/my_rss_list";
	// 会员中心-我的订阅-获取订阅状态-栏目
	public static final String URL_USER_SUB_GET_CLASS = HOST + "/news/sub_status";
	// 会员中心-我的订阅-保存订阅栏目
	public static final String URL_USER_SUB_SAVE_CLASS = HOST + "/news/take_rss_type";

	// 会员中心-我的积分-兑换手机卡
	public static final String URL_USER_EXCHANGE = HOST + "/lottery/ex_phone_charges";

	// 会员中心-积分商城-设置物流信息
	public static final String URL_USER_MALL_SET_ADDRESS = HOST + "/account/resetRelation";
	// 会员中心-积分商城-设置手机号码
	public static final String URL_USER_MALL_SET_PHONE = HOST + "/account/resetPhone";

	// 桌面小部件
	public static final String URL_HOMESCREEN_WIDGET = HOST + "/news/get_widget";

	// 会员中心-积分商城
	public static final String URL_USER_MALL = HOST + "/lottery/wares_list";
	// 会员中心-积分商城-领取过次(3)
	public static final String URL_USER_MALL_RECEIVE = HOST + "/lottery/wares";
	// 会员中心-积分商城-兑换(2)
	public static final String URL_USER_MALL_GET = HOST + "/lottery/exc_wares";

	// 支付中心-充值返点
	public static final String URL_PAY_CHARGE_REWARD = HOST + "/trans/charge_reward";
	// 支付中心-验证交易密码
	public static final String URL_PAY_CENTER_VALIDATE_DEAL_PWD = HOST + "/account/validateDealPassword";
	// 支付中心-支付热门游戏
	public static final String URL_PAY_CENTER_HOT_GAME = HOST + "/game/top_paid_list";
	// 支付中心-找回交易密码-发送验证码
	public static final String URL_PAY_GET_BACK_ID = HOST + "/account/getBackDealPassword";

	// 用户登陆接口
	public static final String URL_USER_LOGIN = HOST + "/auth/login";
	// 登退出
	public static final String URL_USER_LOGIN_OUT = HOST + "/account/logout";
	// 在线日志
	public static final String URL_USER_ONLINE_LOG = HOST + "/account/online_log";

	// 用户注册接口
	public static final String URL_USER_REGISTER = HOST + "/auth/reg";
	// 获取验证码
	public static final String URL_USER_GET_CODE = HOST + "/account/getBackCode";
	// 找回密码
	public static final String URL_USER_GET_PASSWORD = HOST + "/account/getBackPassword";
	// 发送激活邮件
	public static final String URL_USER_VALIDATE_MAIL = HOST + "/account/validateMail";
	// 是否已经完成动激活账号
	public static final String URL_USER_IS_VALIDATE_MAIL = HOST + "/account/isValidateMail";

	// 获取帮助信息接口
	public static final String URL_HELP = HOST + "/help/get";
	// 获取客户侧的照片、电话、QQ等联系方式
	public static final String URL_SERVICE = HOST + "/service";
	// 广告获取
	public static final String URL_ADV_LIST = HOST + "/pageAdv/list";
	// 推荐位列表获取
	public static final String URL_COMMEND_ADV_LIST = HOST + "/pageAdv/three_list";
	// 统计
	public static final String URL_STATISTICS = HOST + "/game/statistics";
	// 推送下载点击事件
	public static final String URL_PUSH = HOST + "/message/message_notice";
	// 热门游戏
	public static final String URL_HOT_GAME = HOST + "/game/top_popular_list";

	// 强制更新
	public static final String URL_PLATFORM = HOST + "/platform/upgrade";

	// 文件下载目录
	public static final String CONFIG_DOWNLOADPATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "Dralefen" + File.separator + "Apk" + File.separator;
	// 图标缓存
	public static final String CONFIG_ICONPATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "Dralefen" + File.separator + "Icon" + File.separator;
	// 图像保存目录
	public static final String CONFIG_ALBUM_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "Dralefen" + File.separator + "Zhuogameimage" + File.separator;
	// 临时图像保存目录
	public static final String CONFIG_ALBUM_TEMP_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "Dralefen" + File.separator + "Album" + File.separator;
	// 临时文件存储目录
	public static final String CONFIG_USER_TEMP_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "Dralefen" + File.separator;

	// 用户缓存-存储目录
	public static final String CONFIG_DATA_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "Dralefen" + File.separator + "cache";
	// 应用私有目录下的临时下载目录
	public static final String CONFIG_DOWNLOADPATH_TMP = File.separator + "data" + File.separator + "data" + File.separator + "com.dralefen" + File.separator + "files" + File.separator;
	// SDK用户信息
	public static AccountStateVo accountStateVo;
	/**
	 * Like accountStateVo, this starts as null and stays null until some code assigns it, so
	 * readers must handle the unset case.
	 */
	public static UserCenterVo userCenterVo;
	/**
	 * This is a separate holder from userCenterVo. Setting one does not fill the other.
	 */
	public static UserCenterInfoVo userCenterInfoVo;
	// 公共的网络访问异常flag
	public static final int MSG_EXTRA_ERROR = 999;
	// 渠道号
	public static String CH = "10000";// 默认渠道ID
	/**
	 * This flag is mutable and starts false, so any check against it sees false until code
	 * elsewhere sets it.
	 */
	public static boolean isSDK = false;
	/**
	 * This is a non-final static, so its value at any moment is whatever was last written to it.
	 */
	public static String appId = "";

	/**
	 * Because this is static final with a literal value, javac inlines false into every class that
	 * reads it. Changing it means recompiling those classes, not just this one.
	 */
	public static final boolean channelFlag = false;

	/**
	 * This is inlined into callers the same way as channelFlag, so branches guarded by it are
	 * fixed when the app is compiled.
	 */
	public static final boolean enablePay = true;
	/**
	 * With the value false, an if block guarded by this constant is known to be dead at compile
	 * time and can be dropped from the generated code.
	 */
	public static final boolean isDebug = false;

	/**
	 * The location result codes are 100 for success and 101 to 103 for the three failure kinds.
	 * Any new code needs its own value so callers can still tell the results apart.
	 */
	public static final int LOCATION_ERROR = 101;
	/**
	 * 102 sits between the general error (101) and the network error (103). Code comparing results
	 * must match the exact value, not a range.
	 */
	public static final int LOCATION_GPS_ERROR = 102;
	/**
	 * This is the only success value among the four location codes.
	 */
	public static final int LOCATION_OK = 100;
	/**
	 * This is the highest of the location codes, which otherwise run in sequence from 100.
	 */
	public static final int LOCATION_NET_ERROR = 103;

	/**
	 * This is an int, whereas WELCOME_DELAY_TIME and BANNER_CHANGE_TIME are declared long.
	 */
	public static final int MSG_SLEEP_TIME = 500;
	/**
	 * This is an int, whereas ZG_VERSIONCODE is a String. The two are not interchangeable without
	 * conversion.
	 */
	public static final int VER = 1;

	// 区分积分传输额编码
	public static final String L_KEY = "LKEY";

	// 礼包更新广播
	public static final String BROADCAST_GIFT_UPDATE = "com.dralefen.gift_update";

	// 网络连接类型
	public static final String CONNECT_TYPE_WIFI = "WI-FI";// WIFI（局域网、广域网）
	/**
	 * Network type values are plain strings, so callers must compare them with equals against
	 * these exact literals. "WI-FI" with its hyphen and uppercase letters will not match "wifi".
	 */
	public static final String CONNECT_TYPE_2G = "2G";// 2G包括：EDGE/EVDO/GPRS
														// 3G包括：HSDPA/EHRPD/UMTS
														// 4G:LTE
	public static final String CONNECT_TYPE_NONE = "none";// 当前无网络
	/**
	 * Stored as the String "4", so numeric comparison needs parsing first. An equals check against
	 * an int or Integer will never match.
	 */
	public static final String ZG_VERSIONCODE = "4";

	// 定义文件下载完成广播
	public static final String ACTION_DOWNLOAD_FINISHED = "com.dralefen.download_finished";
	/**
	 * Like the other action strings, this carries the com.dralefen prefix. Sender and receiver
	 * must use the identical string for the broadcast to be delivered.
	 */
	public static final String ACTION_COM_MOLON_DRALEFEN_SUB = "com.dralefen.sub_success";
	// 移动支付
	public static final String BROADCAST_MM_UPDATE = "com.dralefen.mm_update";
	// 游戏管理界面
	public static final String BROADCAST_GAMELIST_UPDATE = "com.dralefen.gamelist_update";
	// 下载Apk广播
	public static final String BROADCAST_DOWN_APK = "com.dralefen.down_apk_broadcast";
	// 登陆
	public static final String BROADCAST_USER_LOGIN = "com.dralefen.user_login_broadcast";
	// 通知栏广播
	public static final String BROADCAST_NOTICATION = "com.dralefen.down_notication_broadcast";
	// 消息界面更新
	public static final String BROADCAST_MSG_UPATE = "com.dralefen.msg_update";
	// 用户中心
	public static final String BROADCAST_USER_UPDATE = "com.dralefen.user_update_info";
	// 修改用户手机号码
	public static final String BROADCAST_USER_UPDATE_PHONE = "com.dralefen.user_update_phone";
	// 游币更新
	public static final String USER_VB_UPDATE = "com.dralefen.user_vb";
	// 桌面小部件点击事件
	public static final String BROADCAT_WIDGET_CLICK = "com.dralefen.widget_click";
	/********************************************************* Notification及消息推送 **************************************************************/
	// 通知栏Id
	public static final int NOTICATION_PUSH = 200001;
	/**
	 * The push and download notifications use different ids. Android's NotificationManager
	 * replaces an existing notification posted with the same id, so keeping them distinct lets
	 * both appear at once.
	 */
	public static final int NOTICATION_DOWN = 200000;
	// 页面索引
	public static final int PAGE_INDEX_PUSH = 5002;// 广告
	/**
	 * The page index values are grouped by range: 5001 and 5002 for the widget and push entries,
	 * 1000 to 1002 for download screens, and 2001 to 2004 for the main sections.
	 */
	public static final int PAGE_WIDGET_INDEX = 5001;// 小部件
	/**
	 * 1000 is the lowest of the download indexes. Note that the install, downloading and APK
	 * constants are not declared in numeric order.
	 */
	public static final int PAGE_INDEX_DOWN_INSTALL = 1000;
	/**
	 * 1002 is declared before 1001. Any code that switches on these values depends on the numbers,
	 * not on declaration order.
	 */
	public static final int PAGE_INDEX_DOWN_DOWNING = 1002;
	/**
	 * 1001 completes the download range.
	 */
	public static final int PAGE_INDEX_DOWN_APK = 1001;
	/**
	 * 2001 starts the main-section range, which continues through 2004.
	 */
	public static final int PAGE_INDEX_GAME_RECOMMEND = 2001;
	/**
	 * The next value in the main-section sequence.
	 */
	public static final int PAGE_INDEX_GIFT_CENTER = 2002;
	/**
	 * The third main-section index.
	 */
	public static final int PAGE_INDEX_GAME_HALL = 2003;
	/**
	 * 2004 is the last main-section index. Adding a section means choosing a value that does not
	 * collide with the other ranges.
	 */
	public static final int PAGE_INDEX_USER_CENTER = 2004;
	// Broadcast Tag
	public static final String EXTRA_WARES = "extra_wares";
	/**
	 * The key's literal text is what identifies the stored entry. Renaming the field is harmless,
	 * but changing the literal points at a different key.
	 */
	public static final String S_KEY_PUSH_LASTTIME = "push_lasttime";
	/**
	 * This differs from the push key only in its prefix, so the two name separate entries.
	 */
	public static final String S_KEY_NOTICE_LASTTIME = "notice_lasttime";

	// Time TASK
	public static final int TIMER_TASK_INTERVAL = 120000;

	// 设置文件名
	public static final String SETTING_FILE_NAME = "setting";
	// 系统文件名
	public static final String SYS_FILE_NAME = "sysfile";

	// 是否显示流量限制对话框
	public static final String IS_SHOW_WIFI_DIALOG = "isWifiDialog";

	// 是否显示导航页面
	public static final String IS_SHOW_GUIDE_PAGE = "isGuide";

	/**
	 * This starts false and is writable by any class, so its value reflects the most recent
	 * assignment anywhere in the process.
	 */
	public static boolean dealPwdFlag = false;

	/**
	 * Declared long, while MSG_SLEEP_TIME and TIMER_TASK_INTERVAL are int.
	 */
	public static long WELCOME_DELAY_TIME = 3000;

	/**
	 * Also long, and not final, so code can change the interval at runtime.
	 */
	public static long BANNER_CHANGE_TIME = 7000;
	/**
	 * This counter starts at zero and is a plain static int. Nothing in this class increments or
	 * resets it.
	 */
	public static int userCount = 0;
	/**
	 * The SETTING_ key literals are all distinct. Each must stay unique so two settings never
	 * share one key.
	 */
	public static final String SETTING_ISSHOWPIC = "isShowPic";
	/**
	 * Differs from SETTING_ISSOFTUPDATE only by the word "Soft". They are separate keys.
	 */
	public static final String SETTING_ISUPDATE = "isUpdate";
	/**
	 * The literal "isPush" is the key itself, and it is case-sensitive.
	 */
	public static final String SETTING_ISPUSH = "isPush";
	/**
	 * A key distinct from SETTING_ISUPDATE.
	 */
	public static final String SETTING_ISSOFTUPDATE = "isSoftUpdate";
	// 流量限制
	public static final String SETTING_FLOW_LIMIT = "flow_limit";

	// xmpp
	public static final String XMPP_CONNECT_BROAD = "com.dralefen.mm.xmppconnect";
	/**
	 * This literal matches the prefix used by the broadcast actions. CONFIG_DOWNLOADPATH_TMP
	 * spells out the same package name separately instead of using this constant.
	 */
	public static final String ZG_PACKAGE = "com.dralefen";
	
	/**
	 * The MM_ action and service names share the prefix com.dralefen.mm, which sets them apart
	 * from the other broadcast strings in this class.
	 */
	public static final String MM_LOGIN_SERVICE = "com.dralefen.mm.login.service";
	/**
	 * This differs from MM_LOGIN_SERVICE only in its last segment, so the two must not be swapped.
	 */
	public static final String MM_XMPP_LOGIN_BROAD = "com.dralefen.mm.login.broad";
	/**
	 * Unlike the login and presence names, this one has no extra segment after mm.
	 */
	public static final String MM_CHAT_SERVICE = "com.dralefen.mm.service";
	/**
	 * A separate name from the chat service, with presence as its extra segment.
	 */
	public static final String MM_PRESENCE_SERVICE = "com.dralefen.mm.presence.service";
	/**
	 * This action is paired with the MM_ADD_FRIEND_FROM key below.
	 */
	public static final String MM_ADD_FRIEND = "com.dralefen.mm.addfriend";
	/**
	 * Unlike the action strings, this key carries no package prefix. Sender and receiver must use
	 * the same literal.
	 */
	public static final String MM_ADD_FRIEND_FROM = "addFriendFrom";
	/**
	 * This action is paired with MM_DEL_FRIEND_FROM.
	 */
	public static final String MM_DEL_FRIEND = "com.dralefen.mm.delfriend";
	/**
	 * Another prefix-less key, used with the delete-friend action.
	 */
	public static final String MM_DEL_FRIEND_FROM = "delFriendFrom";
	/**
	 * This action is paired with MM_PRESENCE_FRIEND_FROM.
	 */
	public static final String MM_PRESENCE_FRIEND = "com.dralefen.mm.prefriend";
	/**
	 * The key that goes with the presence action above.
	 */
	public static final String MM_PRESENCE_FRIEND_FROM = "preFriendFrom";
	/**
	 * A bare value string rather than an action or key. Comparisons must match "available"
	 * exactly.
	 */
	public static final String MM_FRIEND_AVAILABLE = "available";
	/**
	 * Another action in the com.dralefen.mm namespace.
	 */
	public static final String MM_RECOMMEND = "com.dralefen.mm.recommend";
	/**
	 * The shortest action in the com.dralefen.mm namespace, ending directly in broad.
	 */
	public static final String MM_BROAD = "com.dralefen.mm.broad";

	/**
	 * This is null until some code assigns it. Every reader depends on that assignment having
	 * happened first.
	 */
	public static Context context;

	/**
	 * Define is a non-static inner class, but its members are compile-time String constants, so
	 * they are read as Constants.Define.GAMEID with no instance of either class. The values are
	 * field-name strings whose exact spelling and case must match wherever they are used.
	 */
	public final class Define {
		// ########################################### 游戏 ###########################################
		// 单个游戏Id
		public static final String GAMEID = "gameId";
		// 游戏名称
		public static final String NAME = "name";
		// 开发商/发行商
		public static final String DESCRIPTION = "description";
		// 游戏包名
		public static final String PACKAGENAME = "packageName";
		// 游戏文件大小
		public static final String SIZE = "size";
		// 游戏大图
		public static final String LOGO = "logo";
		// 游戏小图
		public static final String ICON = "icon";
		// 游戏分类
		public static final String CATEGORYNAME = "categoryName";
		// 游戏星级
		public static final String STARS = "stars";
		// 游戏介绍
		public static final String INTRODUCE = "introduce";
		// 是否有礼包
		public static final String HASGIFT = "hasGift";
		// 更新信息
		public static final String UPDATEINFO = "updateInfo";
		// 绑定-未绑定
		public static final String TAGSTATUS = "tagStatus";
		// 是否有官方网站
		public static final String HASOFFICIALSITE = "hasOfficialSite";
		// 游戏背景图
		public static final String BACKGROUNDPIC = "backgroundPic";
		// 游戏下载链接
		public static final String URL = "url";
		// 版本号
		public static final String VERSIONCODE = "versionCode";
		// 版本名称
		public static final String VERSIONNAME = "versionName";
		// 游戏标题
		public static final String TITLE = "title";
		// 游戏id
		public static final String ID = "id";
		// Apk的文件摘要信息，压缩成32位字符串
		public static final String MD5 = "md5";
		// 头条
		public static final String TOPNEWS = "topNews";
		// # 订阅游戏
		public static final String ISRSS = "isRss";
	}
}
