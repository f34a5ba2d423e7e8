/*
 * Shows the logged-in user's center screen: account details, a message count badge, the user's
 * installed games and links to the card, message and security screens. Data arrives two ways, both
 * ending in refreshLayout. onRefresh passes a cached UserCenterInfoVo to the handler.
 * urlRequestEnd takes the server reply to the user-info request, saves it under DIR/FILE_NAME and
 * renders it. The parsed info lives in the static Constants.userCenterInfoVo, which the click
 * handlers, the sex dialog and the broadcast receiver all read. A receiver registered in onCreate
 * and removed in onDestroy either re-requests the info or rebuilds the game grid, depending on the
 * action it gets.
 */
package com.dralefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralefen.adapter.UserCenterGamesAdapter;
import com.dralefen.net.CustomerHttpClient;
import com.dralefen.utils.Constants;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.view.MyGridView;
import com.dralefen.view.UserOperaTipDialog;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.GameDataVo;
import com.dralefen.vo.ParseBaseVo;
import com.dralefen.vo.ResponseResultVO;
import com.dralefen.vo.user.AccountVo;
import com.dralefen.vo.user.UserCenterInfoVo;
import com.dralefen.vo.user.UserInfoResetVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心
 */
public class UserCenterActivity extends BaseTabActivity implements UserCenterGamesAdapter.OnGridViewClickListener, View.OnClickListener {

	/**
	 * DIR and FILE_NAME name the one cache location passed to both loadSdcardData and
	 * saveSdcardData.
	 */
	private static final String DIR = "userCenter";
	private static final String FILE_NAME = "usercenterinfo.dat";
	/**
	 * The only message code the handler acts on.
	 */
	private static final int CACHE_REFRESH_DATA = 0;
	/**
	 * Actions the receiver listens for: USER_BROAD triggers a fresh info request, USER_MYGAMES a
	 * rebuild of the game grid from the local game list.
	 */
	private static final String USER_BROAD = "android.intent.action.userBroad";
	private static final String USER_MYGAMES = "android.intent.action.myGames";
	
	private Context mContext;
	private ScrollView center_scr;
	private LinearLayout netWorkError;
	private LinearLayout userLoading;
	private Button setting,refresh;
	private RelativeLayout userCenterInfoLayout;
	private LinearLayout userCenterOperLayout;
	private LinearLayout userCenterGameLayout;
	private LinearLayout userCenterNoGameLayout;
	private TextView userMsgCount;
	private RelativeLayout userLoginRela;
	private RelativeLayout userOutLoginRela;
	
	private ImageView userHeadPic;
	private TextView userName;
	private TextView userAccount;
	private TextView userLottery;
	private LayoutInflater inflater;
	private ImageView userVip;
	private LinearLayout userMessageLayout,userVbLayout,userCardLayout,userPayLayout,userSafeLayout;
	private LinearLayout userClickSexView;
	private ImageView userWomanIcon,userManIcon;
	private MyGridView userGames;
	private UserCenterGamesAdapter userGamesAdapter;
	/**
	 * Backing list shared with userGamesAdapter; refreshLayout clears and refills it in place, so
	 * the adapter keeps the same reference.
	 */
	private List<GameDataVo> games  = new ArrayList<GameDataVo>();
	/**
	 * VIP badge drawables indexed by account.priorityId, so priorityId 2 shows vip2; the six
	 * entries cover ids 0 to 5.
	 */
	private final int[] vips = new int[]{R.drawable.vip0,R.drawable.vip1,	R.drawable.vip2,
			R.drawable.vip3,R.drawable.vip4,R.drawable.vip5};
	
	/**
	 * Set once a cached object has been shown, so a later request failure only hides the spinner
	 * instead of replacing the screen with the network error page.
	 */
	private boolean isCache;
	/**
	 * Sex picked in the dialog: -1 none, 0 man, 1 woman, the same values refreshLayout reads from
	 * account.sex; updateUserInfo sends it as "sex".
	 */
	private int sexState = -1;
	private TextView userLogin;
	/**
	 * name and age are copied from the last rendered account and resent unchanged by
	 * updateUserInfo.
	 */
	private String name;
	private String age;
	/**
	 * One reused toast, so repeated "choose sex" prompts replace each other instead of queueing.
	 */
	private Toast mToast;
	private UserBroadCast userBroad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		inflater = LayoutInflater.from(this);
		isHaveMenue = true;
		
		// initView must run before the cache load and the request, because their results write
		// into the views it looks up.
		registerBroad();
		initView();
		loadSdcardData(DIR, FILE_NAME);
		requestUserInfo();
	}
	
	private void registerBroad(){
		userBroad = new UserBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(USER_BROAD);
		filter.addAction(USER_MYGAMES);
		registerReceiver(userBroad, filter);
	}
	
	private void initView(){
		mContext = this;
		center_scr = (ScrollView) findViewById(R.id.center_scr);
		netWorkError = (LinearLayout) findViewById(R.id.network_err);
		setting = (Button) findViewById(R.id.network_err_setting);
		refresh = (Button) findViewById(R.id.network_err_refresh);
		
		userCenterInfoLayout = (RelativeLayout) findViewById(R.id.user_center_info_layout);
		userCenterOperLayout = (LinearLayout) findViewById(R.id.user_center_oper_layout);
		userCenterGameLayout = (LinearLayout) findViewById(R.id.user_center_game_layout);
		userCenterNoGameLayout = (LinearLayout) findViewById(R.id.user_center_no_game_layout);
		userMsgCount = (TextView) findViewById(R.id.user_center_msg_count);
		
		userHeadPic = (ImageView) findViewById(R.id.user_head_pic);
		userName = (TextView) findViewById(R.id.user_name);
		userVip = (ImageView) findViewById(R.id.user_vip);
		userAccount = (TextView) findViewById(R.id.user_account);
		userLottery = (TextView) findViewById(R.id.user_lottery);
		userMessageLayout = (LinearLayout) findViewById(R.id.user_message_layout);
		userCardLayout = (LinearLayout) findViewById(R.id.user_card_layout);
		userSafeLayout = (LinearLayout) findViewById(R.id.user_safe_layout);
		userGames = (MyGridView) findViewById(R.id.user_games);
		userLoading = (LinearLayout) findViewById(R.id.user_center_loading);
		// The spinner stays visible until refreshLayout, a user-info reply or an error hides it.
		userLoading.setVisibility(View.VISIBLE);
		
		userHeadPic.setOnClickListener(this);
		setting.setOnClickListener(this);
		refresh.setOnClickListener(this);
		userVip.setOnClickListener(this);
		userMessageLayout.setOnClickListener(this);
		userCardLayout.setOnClickListener(this);
		userSafeLayout.setOnClickListener(this);
		
		// The adapter wraps the same games list that refreshLayout refills.
		userGamesAdapter = new UserCenterGamesAdapter(mContext, games, userGames);
		userGames.setAdapter(userGamesAdapter);
		userGamesAdapter.setOnGridViewClickListener(this);
		
		userLoginRela = (RelativeLayout) findViewById(R.id.user_login_rela);
		userOutLoginRela = (RelativeLayout)findViewById(R.id.user_out_rela);
		userLogin = (TextView) findViewById(R.id.user_center_login);
		userLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		userLogin.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		// A non-empty LKEY preference marks a logged-in user and picks which header layout shows;
		// the info is requested again on every resume, so returning from login or edit screens
		// shows fresh data.
		String lkey = SharedPreferencesUtils.getValueByKey(mContext, "LKEY");
		if(lkey != null && !lkey.equals("")){
			userLoginRela.setVisibility(View.VISIBLE);
			userOutLoginRela.setVisibility(View.GONE);
		}else{
			userLoginRela.setVisibility(View.GONE);
			userOutLoginRela.setVisibility(View.VISIBLE);
		}
		requestUserInfo();
		super.onResume();
	}
	
	@Override
	protected void onRefresh(ParseBaseVo vo, String dir, String filename) {
		// A null vo means no usable cache; isCache stays false, so a failing request later shows
		// the error page.
		if(vo != null){
			isCache = true;
			Constants.userCenterInfoVo = (UserCenterInfoVo) vo;
			Message msg = new Message();
			msg.what = CACHE_REFRESH_DATA;
			// The cached game list is replaced with the local managed game list before display.
			Constants.userCenterInfoVo.mygames = ManagerCenter.getInstance(this).getManage_apkGameList();
			msg.obj = Constants.userCenterInfoVo;
			// Rendering goes through the handler, which runs refreshLayout on the thread that
			// created the activity.
			handler.sendMessage(msg);
		}else{
			isCache = false;
		}
	}

	@Override
	public void urlRequestStart(Object result) {
		// Restores the normal content before each request, undoing what netError hid.
		netWorkError.setVisibility(View.GONE);
		center_scr.setVisibility(View.VISIBLE);
		userCenterInfoLayout.setVisibility(View.VISIBLE);
		userCenterGameLayout.setVisibility(View.VISIBLE);
		userCenterOperLayout.setVisibility(View.VISIBLE);
		userCenterNoGameLayout.setVisibility(View.GONE);
	}

	@Override
	public void urlRequestEnd(CallBackResult result) {
		// One callback serves both requests; the url tells which reply arrived.
		if(result.url.equals(Constants.URL_USER_INFO)){
			userLoading.setVisibility(View.GONE);
			if(result != null){
				ResponseResultVO resultVO = (ResponseResultVO)result.obj;
				if(resultVO.isSuccess){
					Constants.userCenterInfoVo = (UserCenterInfoVo)resultVO.obj;
					// The fresh reply is written to the cache location, then its game list is
					// replaced with the local managed list before rendering.
					saveSdcardData(DIR, FILE_NAME, Constants.userCenterInfoVo);
					Constants.userCenterInfoVo.mygames = ManagerCenter.getInstance(this).getManage_apkGameList();
					refreshLayout(Constants.userCenterInfoVo);
				}else{
					// On failure the server message is shown with a re-login prompt, and the
					// no-game placeholder appears.
					Toast.makeText(mContext, resultVO.msg + "，" + " 请重新登录", Toast.LENGTH_SHORT).show();
					setNoGameLayout();
				}
			}
		}else if(result.url.equals(Constants.URL_USER_UPDATE_USER_INFO)){
			// USER_BROAD is sent for every update reply, success or not, so this screen's own
			// receiver re-requests the info.
			Intent broadIntent = new Intent();
			broadIntent.setAction(USER_BROAD);
			sendBroadcast(broadIntent);
			if(result != null){
				ResponseResultVO resultVo = (ResponseResultVO) result.obj;
				UserInfoResetVo userVo = (UserInfoResetVo) resultVo.obj;
				if(userVo.success){
					Toast.makeText(this, getString(R.string.user_info_update_success), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					// A separate action, sent only on success, for other listeners.
					intent.setAction("com.dralefen.user_update_info");
					sendBroadcast(intent);
				}else{
					Toast.makeText(this, userVo.msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}

	
	/**
	 * Fills the header from the account, rebuilds games keeping only installed packages, toggles
	 * the placeholder and message badge, copies openPayment into Constants and scrolls to the top.
	 */
	private void refreshLayout(UserCenterInfoVo userInfo){
		userLoading.setVisibility(View.GONE);
		AccountVo account = userInfo.account;
		int headPic;
		// Sex -1 means not set and shows the default head; 0 shows the man image; any other value
		// shows the woman image.
		if(account.sex == -1){
			headPic = R.drawable.user_center_head;
		}else if(account.sex == 0){
			headPic = R.drawable.user_center_man_online;
		}else {
			headPic = R.drawable.user_center_woman_online;
		}
		userHeadPic.setImageDrawable(mContext.getResources().getDrawable(headPic));
		userName.setText(account.name);
		userVip.setBackgroundResource(vips[account.priorityId]);
		userAccount.setText(account.code);
		userLottery.setText(userInfo.accountStat.lottery+"");
		name = account.name;
		age = account.age;
		games.clear();
		// Example: if mygames has 3 entries and one package is not on the device, games ends with
		// 2 items and the grid shows 2.
		if(userInfo.mygames != null && userInfo.mygames.size() > 0){
			//只保留已安装的游戏
			for(int i=0;i<userInfo.mygames.size();i++){
				if(isInstalled(userInfo.mygames.get(i).packageName)){
					games.add(userInfo.mygames.get(i));
				}
			}
		}
		// notifyDataSetChanged runs on both branches, so an emptied list also clears the grid.
		if(!games.isEmpty()){
			userGamesAdapter.notifyDataSetChanged();
			userCenterNoGameLayout.setVisibility(View.GONE);
		}else{
			userGamesAdapter.notifyDataSetChanged();
			setNoGameLayout();
		}
		
		// The badge is hidden at zero; a count of 5 shows "5".
		if(userInfo.messageCount == 0){
			userMsgCount.setVisibility(View.GONE);
		}else{
			userMsgCount.setVisibility(View.VISIBLE);
			userMsgCount.setText(userInfo.messageCount+"");
		}
		// Stored globally for other screens to read.
		Constants.openPayment = userInfo.openPayment;
		
		// Returns to the top after each render.
		center_scr.smoothScrollTo(0, 0);
	};
	
	/**
	 * Only shows the placeholder; refreshLayout and the receiver are what hide it.
	 */
	private void setNoGameLayout(){
		userCenterNoGameLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 判断所包名的游戏是否存在，存在返回true，不存在false
	 * @param packageName
	 * @return
	 */
	public boolean isInstalled(String packageName){
		// Null or empty names return false without a lookup; otherwise getApplicationInfo throws
		// NameNotFoundException for unknown packages, and the GET_UNINSTALLED_PACKAGES flag also
		// matches packages uninstalled with their data kept.
		boolean installed =false;
	   if(packageName != null && !"".equals(packageName)){
	       try{
	          getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
	         installed =true;
	       }catch(PackageManager.NameNotFoundException e){
	            installed =false;
	       }
	  }else{
	      installed =false;
	   }
		 return installed; 
	}

	/**
	 * Bound to the thread that builds the activity; it renders CACHE_REFRESH_DATA messages that
	 * carry a non-null object and ignores any other code.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CACHE_REFRESH_DATA:
				if(msg.obj != null){
					refreshLayout((UserCenterInfoVo)msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void urlRequestException(Object result) {
		// If cached content is on screen, a failure only hides the spinner and leaves that content
		// in place.
		if(isCache){
			userLoading.setVisibility(View.GONE);
		}else{
			netError(result);
		}
	}
	/**
	 * 网络不可用
	 */
	public void netError(Object result) {
		try {
			// Swaps all content for the error page and stores the failed result on the refresh
			// button's tag.
			netWorkError.setVisibility(View.VISIBLE);
			center_scr.setVisibility(View.GONE);
			userLoading.setVisibility(View.GONE);
			userCenterInfoLayout.setVisibility(View.GONE);
			userCenterGameLayout.setVisibility(View.GONE);
			userCenterOperLayout.setVisibility(View.GONE);
			
			setting.setOnClickListener(this);
			refresh.setOnClickListener(this);
			refresh.setTag(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The request body is an empty JSON object, "{}"; any exception is printed and swallowed.
	 */
	private void requestUserInfo(){
		try {
			JSONObject result = new JSONObject();
			urlRequest(Constants.URL_USER_INFO, result.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onGridViewClick(View view, int position) {
		Intent intent = new Intent(mContext, MicroDetailActivity.class);
		intent.putExtra("gameId", games.get(position)._id+"");
		startActivity(intent);
	}
	
	@Override
	public void onClick(View view) {
		// Actions in this first switch need a non-empty LKEY, otherwise a re-login toast shows;
		// the second switch below runs either way, so the error-page buttons and the login link
		// still work when logged out.
		String lkey = SharedPreferencesUtils.getValueByKey(mContext, "LKEY");
		if(!TextUtils.isEmpty(lkey)){
			switch (view.getId()) {
			case R.id.user_head_pic:
				// The dialog is offered only while sex is unset (-1); once set, tapping the head
				// does nothing.
				if(Constants.userCenterInfoVo != null && Constants.userCenterInfoVo.account.sex == -1){
					
					UserOperaTipDialog userOperSexDialog = new UserOperaTipDialog(this);
					userOperSexDialog.setTitle("性别");
					userOperSexDialog.setCancleGone();
					userOperSexDialog.show();
					userClickSexView = (LinearLayout) inflater.inflate(R.layout.user_center_click_sex, null);
					userWomanIcon = (ImageView) userClickSexView.findViewById(R.id.user_woman_icon);
					userManIcon = (ImageView) userClickSexView.findViewById(R.id.user_man_icon);
					userWomanIcon.setOnClickListener(this);
					userManIcon.setOnClickListener(this);
					userClickSexView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					userOperSexDialog.addContentView(userClickSexView);
					
					// Re-marks an earlier pick when the dialog is opened again.
					if(sexState == 0){
						userManIcon.setBackgroundResource(R.drawable.raffle_yuan_checked);
					}else if(sexState == 1){
						userWomanIcon.setBackgroundResource(R.drawable.raffle_yuan_checked);
					}
					
					userOperSexDialog.setOnUserDialogClickListener(new UserOperaTipDialog.OnUserDialogClickListener() {
						@Override
						public void onUserClick() {
							// Confirming without a pick keeps sex at -1 and shows the prompt while
							// the dialog stays open; otherwise the pick is stored, the head image
							// updated, the update sent and the dialog closed.
							if(sexState == -1){
								Constants.userCenterInfoVo.account.sex = -1;
								if (mToast == null) {
									mToast = Toast.makeText(UserCenterActivity.this, "请选择性别", Toast.LENGTH_SHORT);
								} else {
									mToast.setText("请选择性别");
									mToast.setDuration(Toast.LENGTH_SHORT);
								}
								mToast.show();
								
							} else {
								if (sexState == 0) {
									Constants.userCenterInfoVo.account.sex = 0;
								} else if (sexState == 1) {
									Constants.userCenterInfoVo.account.sex = 1;
								}
								// sexState is 0 or 1 here because -1 was handled above, so this
								// yields the man or woman image.
								int i = sexState == -1 ? R.drawable.user_center_head : sexState == 0 ? R.drawable.user_center_man_online
										: R.drawable.user_center_woman_online;
								userHeadPic.setImageDrawable(mContext.getResources().getDrawable(i));
								updateUserInfo();
								userOperSexDialog.dismiss();
								if (mToast != null) {
									mToast.cancel();
								}
							}
						}
					});
				}
				break;
			case R.id.user_woman_icon:
				// Works like a radio pair: picking one clears the other, and picking the same one
				// again changes nothing.
				if(sexState != 1){
					userWomanIcon.setBackgroundResource(R.drawable.raffle_yuan_checked);
					sexState = 1;
					userManIcon.setBackgroundResource(R.drawable.raffle_yuan_not_checked);
				}
				
				break;
			case R.id.user_man_icon:
				if(sexState != 0){
					userManIcon.setBackgroundResource(R.drawable.raffle_yuan_checked);
					sexState = 0;
					userWomanIcon.setBackgroundResource(R.drawable.raffle_yuan_not_checked);
				}
				
				break;
			case R.id.user_message_layout:
				Intent message_intent = new Intent(this,NotificationActivity.class);
				startActivity(message_intent);
				break;

			case R.id.user_card_layout:
				// The card and safety screens need loaded info, so the tap is ignored before the
				// first render.
				if(Constants.userCenterInfoVo == null) break;
				Intent card_intent = new Intent(this,UserCenterCardActivity.class);
				startActivity(card_intent);
				break;
			case R.id.user_safe_layout:
				if(Constants.userCenterInfoVo == null) break;
				Bundle b = new Bundle();
				
				// A null phone or email is passed as an empty string; a non-empty email is masked
				// by formatEmail.
				if(Constants.userCenterInfoVo.account.phone == null){
					b.putString("phone", "");
				}else{
					b.putString("phone", Constants.userCenterInfoVo.account.phone);
				}
				
				if(Constants.userCenterInfoVo.account.email == null){
					b.putString("email", "");
				}else{
					if(Constants.userCenterInfoVo.account.email.length() > 0){
						b.putString("email",formatEmail(Constants.userCenterInfoVo.account.email));
					}else{
						b.putString("email", "");
					}
				}
				b.putInt("type", Constants.userCenterInfoVo.account.type);
				Intent safe_intent = new Intent(this,UserPwdSafeguardActivity.class);
				safe_intent.putExtras(b);
				startActivity(safe_intent);
				break;
			
			}
		}else{
			Toast.makeText(mContext, "登录失败， 请重新登录", Toast.LENGTH_SHORT).show();
		}
		
		switch (view.getId()) {
		case R.id.network_err_setting:
			// Opens the system settings screen.
			startActivity(new Intent(Settings.ACTION_SETTINGS));
			break;
		case R.id.network_err_refresh:
			// Retries only when checkNetWorkEnable reports a usable network; otherwise the tap
			// does nothing.
			if(CustomerHttpClient.checkNetWorkEnable(this)){
				requestUserInfo();
			}
			break;
		case R.id.user_center_login:
			startActivity(new Intent(mContext, UserLoginActivity.class));
			break;

		default:
			break;
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroad in onCreate.
		unregisterReceiver(userBroad);
	}

	/**
	 * Email格式化
	 */
	private String formatEmail(String email){
		String strs[] = email.split("@");
		char[] leftStr = strs[0].toCharArray();
		
		String left = String.valueOf(leftStr[0]);
		for(int i=0;i< leftStr.length - 2;i++){
			left += "*";
		}
		left += leftStr[leftStr.length - 1];
		left += "@" + strs[1];
		return left;
	}

	/**
	 * 更新用户信息
	 */
	public void updateUserInfo(){
		// Sends the account id, name, sexState and age, with the other fields as empty strings;
		// urlRequestEnd's update branch handles the reply.
		String url = Constants.URL_USER_UPDATE_USER_INFO;
		try {
			JSONObject obj = new JSONObject();
			obj.put("accountId", Constants.userCenterInfoVo.account.id);
			obj.put("name", name);
			obj.put("sex", sexState);
			obj.put("age", age);
			obj.put("cityName", "");
			obj.put("provinceName", "");
			obj.put("lcd", "");
			obj.put("phone", "");
			obj.put("address", "");
			obj.put("realName", "");
			urlRequest(url, obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	class UserBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// USER_BROAD re-requests the info. USER_MYGAMES does nothing before info is loaded;
			// otherwise it reloads the local game list, hides the placeholder and re-renders, and
			// refreshLayout shows the placeholder again if no listed game is installed.
			if(USER_BROAD.equals(intent.getAction())){
				requestUserInfo();
			}else if(USER_MYGAMES.equals(intent.getAction())){
				if(Constants.userCenterInfoVo == null) return;
				Constants.userCenterInfoVo.mygames = ManagerCenter.getInstance(UserCenterActivity.this).getManage_apkGameList();
				userCenterNoGameLayout.setVisibility(View.GONE);
				refreshLayout(Constants.userCenterInfoVo);
			}
		}
		
	}
}
