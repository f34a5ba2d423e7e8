/*
 * Shows the logged-in account's profile card from the shared Constants.userCenterInfoVo and lets
 * the user edit nickname, sex and age through dialogs. Each confirmed edit updates the fields
 * name, sexState or age. The nickname dialog saves at once through updateUserInfo, while sex and
 * age changes stay local until the back key triggers a save. updateUserInfo posts all three fields
 * together. urlRequestEnd then broadcasts, picks a toast from isChange and isNameCheck, and on
 * failure rolls name back.
 */
package com.dralefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralefen.adapter.UserAgeDialogAdapter;
import com.dralefen.utils.Constants;
import com.dralefen.utils.Mlog;
import com.dralefen.view.CallbackDialog;
import com.dralefen.view.OnCallbackListener;
import com.dralefen.view.UserOperaTipDialog;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.CallbackDialogVo;
import com.dralefen.vo.ResponseResultVO;
import com.dralefen.vo.user.AccountVo;
import com.dralefen.vo.user.UserAgeVo;
import com.dralefen.vo.user.UserInfoResetVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterCardActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView userHead,userManIcon,userWomanIcon;
	private TextView userAccount,userName,userSex,userAddress,userAge;
	private ImageView userSexArrow;
	private LinearLayout userNameClickLayout,userSexClickLayout,userAgeClickLayout,userClickSexView,userClickNameView;
	private UserOperaTipDialog userOperaNameDialog;
	private EditText userEdit;//修改名称
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * String resource ids of the five age choices. The age dialog builds one UserAgeVo per entry
	 * in this order, and the chosen entry is stored in age as its resolved text, not as the id.
	 */
	private int[] ages = new int[]{R.string.user_info_age_limits1,R.string.user_info_age_limits2,R.string.user_info_age_limits3,R.string.user_info_age_limits4,R.string.user_info_age_limits5};

	/**
	 * name and age are the values sent by updateUserInfo. They start from the shared account and
	 * change when a dialog is confirmed, so they can differ from the labels until a save succeeds.
	 */
	private String name;
	private String age;
	private int sexState=-1;//当前性别:-1表示未设置，0表示男，1表示女;
	private int mSexState=-1;//性别弹窗中当前选中的性别
	private boolean isChange=false;//是否改变了用户属性
	/**
	 * True only between a nickname confirm and its response. It selects the name-specific success
	 * toast and makes urlRequestEnd copy name into the label.
	 */
	private boolean isNameCheck=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_card);
		// Assigned before initView, which uses context for drawables and the inflater.
		context=this;
		inflater= LayoutInflater.from(context);
		initView();
	}
	
	/**初始化组件**/
	private void initView(){
		userHead=(ImageView)this.findViewById(R.id.user_head);
		userAccount=(TextView)this.findViewById(R.id.user_account);
		userName=(TextView)this.findViewById(R.id.user_name);
		userSex=(TextView)this.findViewById(R.id.user_sex);
		userAge=(TextView)this.findViewById(R.id.user_age);
		userSexArrow=(ImageView)this.findViewById(R.id.user_sex_arrow);
		userNameClickLayout=(LinearLayout)this.findViewById(R.id.user_name_click_layout);
		userSexClickLayout=(LinearLayout)this.findViewById(R.id.user_sex_click_layout);
		userAgeClickLayout=(LinearLayout)this.findViewById(R.id.user_age_click_layout);
		userNameClickLayout.setOnClickListener(this);
		userSexClickLayout.setOnClickListener(this);
		userAgeClickLayout.setOnClickListener(this);
		
		// Reads the shared account, so Constants.userCenterInfoVo must already be loaded when this
		// screen opens.
		AccountVo account=Constants.userCenterInfoVo.account;
		sexState=account.sex;//保存当前性别状态
		if(account.sex==-1){//未设置性别
			userSexClickLayout.setClickable(true);
			userSex.setText("未设置");
			userSex.setTextColor(getResources().getColor(R.color.user_card_no_setting));
		}else{
			// This must come after setOnClickListener above, because registering a listener makes
			// the view clickable again. Once sex is set, it cannot be edited from this screen.
			userSexClickLayout.setClickable(false);
			userSexArrow.setVisibility(View.GONE);
			userSex.setText(account.sex==0?"男":"女");
			userSex.setTextColor(getResources().getColor(R.color.user_card_info));
			int i=account.sex==0?R.drawable.user_center_man_online:R.drawable.user_center_woman_online;
			userHead.setImageDrawable(context.getResources().getDrawable(i));
		}
		userName.setText(TextUtils.isEmpty(account.name)?"未设置":account.name);
		// name keeps the raw value, which may be empty, while the label shows the "未设置"
		// placeholder.
		name=account.name;
		userAccount.setText(account.code);
		if(TextUtils.isEmpty(account.age)){
			userAge.setTextColor(getResources().getColor(R.color.user_card_no_setting));
		}
		userAge.setText(TextUtils.isEmpty(account.age)?"未设置":account.age);
		age=account.age;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_name_click_layout://设置昵称
			userOperaNameDialog=new UserOperaTipDialog(context);
			userOperaNameDialog.setTitle("昵称");
			userOperaNameDialog.setCancleGone();//取消按钮设置隐藏
			// A fresh content view is inflated each time the dialog opens, so the edit box always
			// starts from the current name.
			userClickNameView = (LinearLayout)inflater.inflate(R.layout.user_center_click_name, null);
			userEdit=(EditText)userClickNameView.findViewById(R.id.user_edit);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			userClickNameView.setLayoutParams(params);
			userEdit.setText(name);
			userOperaNameDialog.addContentView(userClickNameView);
			userOperaNameDialog.show();
			userOperaNameDialog.setOnUserDialogClickListener(new UserOperaTipDialog.OnUserDialogClickListener() {
				
				@Override
				public void onUserClick() {
					// Checks run in order: an empty entry is rejected, then anything over 8
					// characters (for example the 9-character "abcdefghi"), and otherwise the
					// entry is saved. The dialog stays open, and urlRequestEnd dismisses it on
					// success.
					if(!TextUtils.isEmpty(userEdit.getText())){//不为空
						if(userEdit.getText().toString().length()>8){//最多为8位
							showMsg("昵称长度不能超过8位!");
						}else{
							// An unchanged name is still sent. isChange stays false in that case,
							// so no success toast is shown.
							if(!userEdit.getText().toString().equals(name)){
								isChange=true;//相同的话不改变原始值
							}
							name=userEdit.getText().toString();
							isNameCheck=true;	
							updateUserInfo();
						}
					}else{
						showMsg("昵称不能为空!");
					}
				}
			});
			break;
		case R.id.user_sex_click_layout://设置性别
			final UserOperaTipDialog userOperSexDialog=new UserOperaTipDialog(context);
			userOperSexDialog.setTitle("性别");
			userOperSexDialog.setCancleGone();
			userOperSexDialog.show();
			// mSexState is a working copy that the icon clicks change. sexState takes its value
			// only when the dialog is confirmed, so closing the dialog without confirming keeps
			// the old value.
			mSexState=sexState;//获取当前状态
			userClickSexView= (LinearLayout)inflater.inflate(R.layout.user_center_click_sex, null);
			userWomanIcon=(ImageView)userClickSexView.findViewById(R.id.user_woman_icon);
			userManIcon=(ImageView)userClickSexView.findViewById(R.id.user_man_icon);
			// Icon clicks go to this activity's onClick and are handled by the user_woman_icon and
			// user_man_icon cases.
			userWomanIcon.setOnClickListener(this);
			userManIcon.setOnClickListener(this);
			ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			userClickSexView.setLayoutParams(params1);
			userOperSexDialog.addContentView(userClickSexView);
			// With sexState -1, neither icon starts out marked.
			if(sexState==0){
				userManIcon.setBackgroundResource(R.drawable.raffle_yuan_checked);
			}else if(sexState==1){
				userWomanIcon.setBackgroundResource(R.drawable.raffle_yuan_checked);
			}
			userOperSexDialog.setOnUserDialogClickListener(new UserOperaTipDialog.OnUserDialogClickListener() {
				@Override
				public void onUserClick() {
					sexState=mSexState;
					if(sexState==-1){
						userSex.setText("未设置");
						userSex.setTextColor(getResources().getColor(R.color.user_card_no_setting));
						userHead.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_no));
					}else if(sexState==0){
						userSex.setText("男");
						userSex.setTextColor(getResources().getColor(R.color.user_card_info));
						userHead.setImageDrawable(context.getResources().getDrawable(R.drawable.user_center_man_online));
					}else if(sexState==1){
						userSex.setText("女");
						userSex.setTextColor(getResources().getColor(R.color.user_card_info));
						userHead.setImageDrawable(context.getResources().getDrawable(R.drawable.user_center_woman_online));
					}
					// isChange is set even if the selection did not change. No request is sent
					// here; the value goes out with the next updateUserInfo, such as the one on
					// the back key.
					isChange=true;
					userOperSexDialog.dismiss();
				}
			});
			break;
		case R.id.user_age_click_layout://设置年龄
			// The label text is passed as the current choice. When no age is set, that text is the
			// "未设置" placeholder.
			String checkedAge=userAge.getText().toString();
			CallbackDialogVo dialogVo=new CallbackDialogVo();
			dialogVo.title=getString(R.string.user_info_age);
			List<UserAgeVo> ageList=new ArrayList<UserAgeVo>();
			//设置ageList
			for (int i = 0; i < ages.length; i++) {
				UserAgeVo ageVo=new UserAgeVo();
				ageVo.age=ages[i];
				ageList.add(ageVo);
			}
			UserAgeDialogAdapter ada=new UserAgeDialogAdapter(this, ageList,checkedAge);
			final CallbackDialog dialog=new CallbackDialog(this, R.style.userDialog, dialogVo);
			dialog.addListView(ada);
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCallbackListener(new OnCallbackListener() {

				@Override
				public void onCallback(Map<String, Object> map) {
					// The dialog callback is expected to put the picked UserAgeVo under "item".
					UserAgeVo vo=(UserAgeVo) map.get("item");
					Mlog.d("map", getString(vo.age));
					userAge.setText(getString(vo.age));
					// Age is stored as the displayed string. Like sex, it is sent only by the next
					// updateUserInfo.
					age=getString(vo.age);
					isChange=true;
					
				}
			});
			break;
		case R.id.user_woman_icon://修改性别成女
			// Tapping the icon that is already selected does nothing. Otherwise it is marked and
			// the other icon is cleared.
			if(mSexState!=1){
				userWomanIcon.setBackgroundResource(R.drawable.raffle_yuan_checked);
				mSexState=1;
				userManIcon.setBackgroundResource(R.drawable.raffle_yuan_not_checked);
			}
			break;
		case R.id.user_man_icon://修改性别成男
			if(mSexState!=0){
				userManIcon.setBackgroundResource(R.drawable.raffle_yuan_checked);
				mSexState=0;
				userWomanIcon.setBackgroundResource(R.drawable.raffle_yuan_not_checked);
			}
			break;
		default:
			break;
		}
	}
	
	/**用户信息保存**/
	public void updateUserInfo(){
		// Posts the whole profile: the current name, sexState (-1, 0 or 1) and age, with the
		// remaining fields sent as empty strings. If building the JSON fails, nothing is sent.
		String url=Constants.URL_USER_UPDATE_USER_INFO;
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
	
	@Override
	public void urlRequestStart(Object result) {
		super.urlRequestStart(result);
	}

	@Override
	public void urlRequestEnd(CallBackResult result) {
		//通知各个界面用户信息已变化
		Intent broadIntent = new Intent();
		broadIntent.setAction("android.intent.action.userBroad");
		sendBroadcast(broadIntent);
		
		if(result!=null){
			ResponseResultVO resultVo=(ResponseResultVO)(result.obj);
			UserInfoResetVo userVo=(UserInfoResetVo)resultVo.obj;
			if(userVo.success){
				//只有改变的时候才保存提示文字
				if(isChange){
					if(!isNameCheck){//不是名称检测修改成功的话
						Toast.makeText(this, getString(R.string.user_info_update_success), Toast.LENGTH_SHORT).show();
					}else{//是名称检测修改成功
						Toast.makeText(this, getString(R.string.user_name_check_success), Toast.LENGTH_SHORT).show();
						userName.setText(name);
					}
				}
				//判断名称设定的窗口是否还存在
				if(userOperaNameDialog!=null&&userOperaNameDialog.isShowing()){
					userOperaNameDialog.dismiss();
				}
				//发广播通知更新信息
				Intent intent = new Intent();
				intent.setAction("com.dralefen.user_update_info");
				sendBroadcast(intent);
			}else{
				Toast.makeText(this, userVo.msg, Toast.LENGTH_SHORT).show();
				// Roll name back to the label, which still shows the last value the server
				// accepted, or the "未设置" placeholder while no name is set (then no name is sent).
				name="未设置".equals(userName.getText().toString())?null:userName.getText().toString(); //设置失败了,就更新回原来的name
				// Clearing isChange means the next successful save shows no toast unless something
				// is edited again.
				isChange=false;
			}
			// Reset whether the save succeeded or failed, so later saves, such as the one on back,
			// use the general success toast.
			isNameCheck=false;
		}
	}
	
	@Override
	public void urlRequestException(Object result) {
		super.urlRequestException(result);
	}
	
	//按下返回键后保存用户信息
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Every back press sends the whole profile, changed or not, and then super handles the
			// key as usual. The response arrives in urlRequestEnd.
			updateUserInfo();
		}
		return super.onKeyDown(keyCode, event);
	}
}
