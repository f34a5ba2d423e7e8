/*
 * Builds a themed dialog whose body is filled in after construction. init() sets a fixed frame
 * with a title, a content area and two hidden loading areas, and callers then append an edit
 * field, a list or one of several known layouts to the content area. Taps reach onClick or
 * onItemClick, which do one of three things: pass a result map to the OnCallbackListener and
 * dismiss through close(map), hand the view to the OnChildClickListener, or start another
 * activity. The dialog is also the HTTP callback for requests it posts itself: urlRequestStart
 * shows a loading area, and urlRequestEnd and urlRequestException hide it and add a list, a notice
 * layout or a pass/fail result.
 */
package com.dralefen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralefen.R;
import com.dralefen.UserCenterDealPwdActivity;
import com.dralefen.UserCenterLoginPwdActivity;
import com.dralefen.UserGetBackIDActivity;
import com.dralefen.adapter.UserMyDroitAdapter;
import com.dralefen.net.HttpUtil;
import com.dralefen.net.IUrlRequestCallBack;
import com.dralefen.utils.Constants;
import com.dralefen.utils.DESUtil;
import com.dralefen.utils.Mlog;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.CallbackDialogVo;
import com.dralefen.vo.ResponseResultVO;
import com.dralefen.vo.user.AccountVo;
import com.dralefen.vo.user.UserMyDroitVo;
import com.dralefen.vo.user.ValidateVo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CallbackDialog extends Dialog implements IUrlRequestCallBack, AdapterView.OnItemClickListener, View.OnClickListener {
	private static final int DIALOG_CALLBACK_TYPE_MALL_PHONE = 0;
	private static final int DIALOG_CALLBACK_TYPE_MALL_ADDRESS = 1;
	/**
	 * Receives the raw view from the phone-update layout's two clickable views; when null, those
	 * taps only dismiss the dialog.
	 */
	private OnChildClickListener onChildClickListener;
	private static final String TAG = "CallbackDialog";
	/**
	 * Receives result maps whose keys depend on the source: "item"/"position" from the list,
	 * "editValue" from the save button, "mallReceive", "type"/"phone", or "dealPwd". It must be
	 * set before a deal-password check completes, because urlRequestEnd calls it there without
	 * checking for null.
	 */
	private OnCallbackListener onCallbackListener;
	private LayoutInflater mInflater;
	private LinearLayout mDialogContentLayout;
	/**
	 * Shown for every request except deal-password validation, which uses mDialogLoadingLayout1
	 * instead, so that check only shows the loading area inside the dialog.
	 */
	private LinearLayout mDialogLoadingLayout;
	private LinearLayout mDialogLoadingLayout1;
	/**
	 * Holds the last adapter passed to either addListView; onItemClick reads rows from it, so when
	 * two lists are added, taps resolve against the newer adapter.
	 */
	private BaseAdapter adapter;
	private LoginPwdHolder loginHolder;
	private DealPwdHolder dealHolder;
	private AddressHolder addressHolder;
	private TextView title;
	private TextView textMsg;
	private EditText phoneEdit;
	private EditText text;
	private Button saveBtn;
	private int sex = 0;
	/**
	 * Set only by the constructor that takes an Object; the settings button reads its password and
	 * id, so that button needs this constructor.
	 */
	private AccountVo account;
	private Context mContext;
	/**
	 * init() reads title from it and two layouts read content. The phone layout casts obj to
	 * AccountVo. The one-argument constructor creates an empty instance.
	 */
	private CallbackDialogVo dialogVo;//回掉的vo
	private Bundle bundle;

	public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
		this.onChildClickListener = onChildClickListener;
	}

	public void setOnCallbackListener(OnCallbackListener onCallbackListener) {
		this.onCallbackListener = onCallbackListener;
	}

	public CallbackDialog(Context context) {
		super(context);
		mContext = context;
		this.dialogVo = new CallbackDialogVo();
		init();
	}
	/**
	 * Unlike the one-argument constructor, this one and the ones below apply a theme and take the
	 * caller's CallbackDialogVo, which must not be null because init() reads its title.
	 */
	public CallbackDialog(Context context, int theme, CallbackDialogVo dialogVo) {
		super(context, theme);
		mContext = context;
		this.dialogVo = dialogVo;
		init();
	}	
	public CallbackDialog(Context context, int theme, CallbackDialogVo dialogVo, Bundle bundle) {
		super(context, theme);
		mContext = context;
		this.dialogVo = dialogVo;
		this.bundle = bundle;
		init();
	}	
	/**
	 * @param context
	 * @param theme
	 * @param dialogVo
	 * @param account an AccountVo
	 */
	public CallbackDialog(Context context, int theme, CallbackDialogVo dialogVo, Object account) {
		super(context, theme);
		mContext = context;
		this.dialogVo = dialogVo;
		this.account = (AccountVo) account;
		init();
	}
	/**
	 * Posts uri with postData and this dialog as the callback, then calls init(). A null or empty
	 * uri skips the request, and the dialog is just the empty frame.
	 */
	public CallbackDialog(Context context, int theme, CallbackDialogVo dialogVo, String uri, String postData) {
		super(context, theme);
		mContext = context;
		this.dialogVo = dialogVo;
		if (!TextUtils.isEmpty(uri))
			HttpUtil.getInstance().doPost(uri, postData, this);
		init();
	}

	/**
	 * Must run before any add method, since they all append to mDialogContentLayout. Both loading
	 * areas start hidden and are shown only by urlRequestStart.
	 */
	public void init() {
		setContentView(R.layout.callback_dialog);
		title = (TextView) findViewById(R.id.callback_dialog_title);
		title.setText(dialogVo.title);
		mDialogContentLayout = (LinearLayout) findViewById(R.id.callback_dialog_content);
		mDialogLoadingLayout = (LinearLayout) findViewById(R.id.callback_dialog_loading);
		mDialogLoadingLayout1 = (LinearLayout) findViewById(R.id.callback_dialog_loading1);
		mDialogLoadingLayout.setVisibility(View.GONE);
		mDialogLoadingLayout1.setVisibility(View.GONE);
	}

	/**
	 * Appends a free-text field and a save button. Tapping the button returns the typed text
	 * through close(map) under "editValue".
	 */
	public void addEditText() {
		text = new EditText(mContext);
		LinearLayout.LayoutParams textLL = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textLL.setMargins(0, 5, 0, 0);
		text.setLayoutParams(textLL);
		saveBtn = new Button(mContext);
		// onClick's first case matches this literal id 10, so the two values must stay equal.
		saveBtn.setId(10);
		LinearLayout.LayoutParams saveBtnLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		saveBtn.setLayoutParams(textLL);
		saveBtn.setText(R.string.user_sub_save);
		saveBtn.setTextColor(mContext.getResources().getColor(R.color.user_manager_text_my_sub_color));
		saveBtn.setBackgroundResource(R.drawable.user_sub_save);
		
		mDialogContentLayout.addView(text);
		mDialogContentLayout.addView(saveBtn);
		saveBtn.setOnClickListener(this);
	}

	/**
	 * Inflates the given layout, adds it to the content area and routes its buttons to onClick. An
	 * id not listed below is inflated but never added. The login and deal layouts keep their views
	 * in holders, because onClick later reads the deal password field.
	 */
	public void addLayout(int layoutId) {
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, the inflated root's own layout_ attributes are not applied when it is
		// added to the content area.
		View view = mInflater.inflate(layoutId, null);
		switch (layoutId) {
			case R.layout.login_dialog:
				loginHolder = new LoginPwdHolder();
				loginHolder.settingsBtn = (Button) view.findViewById(R.id.login_dialog_btn_settings);
				loginHolder.cancelBtn = (Button) view.findViewById(R.id.login_dialog_btn_cancel);
				mDialogContentLayout.addView(view);
				loginHolder.settingsBtn.setOnClickListener(this);
				loginHolder.cancelBtn.setOnClickListener(this);
				return;
			case R.layout.deal_dialog:
				// Kept in a field because the confirm case in onClick reads dealEdit's text.
				dealHolder = new DealPwdHolder();
				dealHolder.dealEdit = (EditText) view.findViewById(R.id.deal_dialog_edit);
				dealHolder.confrimBtn = (Button) view.findViewById(R.id.deal_dialog_btn_confrim);
				dealHolder.cancelBtn = (Button) view.findViewById(R.id.deal_dialog_btn_cancel);
				dealHolder.dealPwd = (TextView) view.findViewById(R.id.deal_dialog_text_pwd);
				mDialogContentLayout.addView(view);
				dealHolder.confrimBtn.setOnClickListener(this);
				dealHolder.cancelBtn.setOnClickListener(this);
				dealHolder.dealPwd.setOnClickListener(this);
				return;
			case R.layout.user_pay_center_not_open:
				mDialogContentLayout.addView(view);
				Button iKnowBtn = (Button) view.findViewById(R.id.user_pay_center_not_open_dialog_btn_cancel);
				iKnowBtn.setOnClickListener(this);
				break;
			case R.layout.no_droit_info_dialog:             //提示框
				mDialogContentLayout.addView(view);
				Button noDroitBtn = (Button) view.findViewById(R.id.no_droit_cancel);
				Button noDroitSetBtn = (Button) view.findViewById(R.id.no_droit_net_setting);
				noDroitBtn.setOnClickListener(this);
				noDroitSetBtn.setOnClickListener(this);
				break;
			case R.layout.user_mall_dialog_success:     //提示领取成功
				mDialogContentLayout.addView(view);
				TextView receiveTxt = (TextView) view.findViewById(R.id.user_mall_dialog_success_txt);
				Button receiveBtn = (Button) view.findViewById(R.id.user_mall_dialog_success_btn);
				receiveBtn.setOnClickListener(this);
				receiveTxt.setText(dialogVo.content);
				break;
			case R.layout.user_mall_update_phone_dialog:   //更换手机
				mDialogContentLayout.addView(view);
				TextView phoneTxt = (TextView) view.findViewById(R.id.user_mall_dialog_text_update_phone);
				TextView updateTxt = (TextView) view.findViewById(R.id.user_mall_dialog_text_update);
				Button updateNextBtn = (Button) view.findViewById(R.id.user_mall_dialog_btn_update_phone_next);
				phoneTxt.setText(dialogVo.content);
				updateTxt.setOnClickListener(this);
				updateNextBtn.setOnClickListener(this);
				break;
			case R.layout.user_mall_phone_dialog:  //输入手机号
				mDialogContentLayout.addView(view);
				phoneEdit = (EditText) view.findViewById(R.id.user_mall_dialog_edit_phone);
				Button phoneNextBtn = (Button) view.findViewById(R.id.user_mall_dialog_btn_phone_next);
				// dialogVo.obj must be an AccountVo for this layout; its phone pre-fills the field
				// so the user can accept or edit it.
				AccountVo accountPhoneVo = (AccountVo) dialogVo.obj;
				phoneEdit.setText(accountPhoneVo.phone);
				phoneNextBtn.setOnClickListener(this);
				break;
		}
	}

	/**
	 * A null adapter adds nothing. Row taps go to onItemClick, which reports the row and closes
	 * the dialog.
	 */
	public void addListView(BaseAdapter adapter) {
		if(adapter != null){
			this.adapter = adapter;
			ListView listView = new ListView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 5, 0, 0);
			listView.setLayoutParams(lp);
			listView.setSelector(R.drawable.callback_dialog_listview_selector);
			listView.setDivider(null);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setAdapter(adapter);
			mDialogContentLayout.addView(listView);
			listView.setOnItemClickListener(this);
		}
	}

	/**
	 * Adds a red header, made of the priority string resource followed by topTitle, above a list.
	 * This list gets no item listener, so tapping its rows neither reports nor closes.
	 * urlRequestEnd uses it with the droit name.
	 */
	public void addListView(BaseAdapter adapter, String topTitle) {
		if(adapter != null){
			this.adapter = adapter;
			TextView topText =  new TextView(mContext);
			LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 50);
			topText.setLayoutParams(textLP);
			topText.setPadding(25, 0, 0, 0);
			topText.setTextSize(20);
			topText.setTextColor(Color.RED);
			StringBuilder sbu = new StringBuilder(mContext.getString(R.string.user_mydriot_account_priority));
			topText.setText(sbu.append(topTitle).toString());
			
			ListView listView = new ListView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			listView.setLayoutParams(lp);
			listView.setSelector(R.drawable.callback_dialog_listview_selector);
			listView.setDivider(null);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setAdapter(adapter);
			mDialogContentLayout.addView(topText);
			mDialogContentLayout.addView(listView);
		}
	}
	/**
	 * The listener runs before dismiss(), so it sees the map while the dialog is still showing.
	 */
	public void close(Map<String, Object> data) {
		if (onCallbackListener != null)
			onCallbackListener.onCallback(data);
		dismiss();
	}

	public void close() {
		dismiss();
	}

	/**
	 * Reports both the adapter item and its index; tapping the third row, for example, gives
	 * position 2 and that row's getItem(2).
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("item", adapter.getItem(position));
		map.put("position", position);
		close(map);
	}

	/**
	 * Dispatches on the tapped view's id. FLAG_ACTIVITY_NEW_TASK is needed to start an activity
	 * when mContext is not an Activity.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case 10:
				Map<String, Object> map = new HashMap<String, Object>();
				// The value stored is the field's Editable, not a String copy.
				map.put("editValue", text.getText());
				close(map);
				return;
			case R.id.deal_dialog_btn_confrim:
				String dealPwd = dealHolder.dealEdit.getText().toString();
				// Empty input does nothing: no request is sent and the dialog stays open.
				if(dealPwd != null && !dealPwd.equals("")){
					dealPwdLogin(dealPwd);
				}
				break;
			case R.id.login_dialog_btn_cancel:
			case R.id.deal_dialog_btn_cancel:
			case R.id.no_droit_cancel:
				// cancel() rather than dismiss(), so a cancel listener on the dialog also fires.
				cancel();
				break;
			case R.id.deal_dialog_text_pwd:
				dismiss();
				intent.setClass(mContext, UserGetBackIDActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				break;
			case R.id.login_dialog_btn_settings:
				dismiss();
				
				// Needs Constants.userCenterInfoVo.account to be loaded, and needs the account
				// field from the Object constructor.
				Mlog.d(TAG, "userPayCenter settings btn account state: " + Constants.userCenterInfoVo.account.accountState);
				bundle.putInt("accountState", Constants.userCenterInfoVo.account.accountState);
				bundle.putInt("priorityId", Constants.userCenterInfoVo.account.priorityId);
				bundle.putString("password", account.password);
				bundle.putString("accountId", account.id);
				bundle.putString("phone", "");
				bundle.putString("email", "");
				intent.putExtras(bundle);
				// An accountState of 0 leads to the login-password screen; any other value leads
				// to the deal-password screen.
				if (Constants.userCenterInfoVo.account.accountState == 0) {
					intent.setClass(mContext, UserCenterLoginPwdActivity.class);
				} else {
					intent.setClass(mContext, UserCenterDealPwdActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				break;
			case R.id.no_droit_net_setting:
				mContext.startActivity(new Intent(Settings.ACTION_SETTINGS));
				break;
			case R.id.user_mall_receive_dialog_btn://领取
				Map<String, Object> mallReceiveMap = new HashMap<String, Object>();
				mallReceiveMap.put("mallReceive", "receive");
				close(mallReceiveMap);
				break;
			case R.id.user_mall_dialog_success_btn://领取成功提示
				dismiss();
				break;
			// An empty phone shows a toast and keeps the dialog open. Otherwise the listener gets
			// type 0 and the phone, but the dialog is not dismissed, so closing is left to the
			// listener.
			case R.id.user_mall_dialog_btn_phone_next://下一步 
				Mlog.d(TAG, "phoneEdit:" + phoneEdit.getText());
				if (phoneEdit.getText().toString().equals("")) {
					Toast
					.makeText(mContext, mContext.getString(R.string.user_mall_receive_dialog_phone_not_null),
							Toast.LENGTH_SHORT).show();
				} else {
					Map<String, Object> mallPhoneMap = new HashMap<String, Object>();
					mallPhoneMap.put("type", 0);
					mallPhoneMap.put("phone", phoneEdit.getText().toString());
					if (onCallbackListener != null)
						onCallbackListener.onCallback(mallPhoneMap);
				}
				break;
			// Both views forward themselves to the child listener and then dismiss; the listener
			// tells them apart by v.getId().
			case R.id.user_mall_dialog_text_update:
				if (onChildClickListener != null)
					onChildClickListener.onChildClick(v);
				dismiss();
				break;
			case R.id.user_mall_dialog_btn_update_phone_next:
				if (onChildClickListener != null)
					onChildClickListener.onChildClick(v);
				dismiss();
				break;
			case R.id.user_pay_center_not_open_dialog_btn_cancel:
				dismiss();
				break;
		}
	}

	/**
	 * DES-encrypts the entered password with the key from R.string.ckey and posts {"dealPassword":
	 * encrypted} to the validation URL. The result arrives in urlRequestEnd. Any exception is only
	 * printed, so the user gets no feedback in that case.
	 */
	public void dealPwdLogin(String dealPwd) {
		try {
			String url = Constants.URL_PAY_CENTER_VALIDATE_DEAL_PWD;
			String ckey = mContext.getString(R.string.ckey);
			DESUtil desUtil = new DESUtil(ckey);
			String pwd = desUtil.encrypt(dealPwd);
			JSONObject param = new JSONObject();
			param.put("dealPassword", pwd);
			if (!TextUtils.isEmpty(url)){
				HttpUtil.getInstance().doPost(url, param.toString(), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts either a CallBackResult or a bare URL string; if the first cast fails, the value is
	 * cast to String instead.
	 */
	public void urlRequestStart(Object callBackResult) {
		String url;
		try{
			url = ((CallBackResult)callBackResult).url;
		}catch(Exception e){  // some callers pass the url string itself
			url = (String) callBackResult;
		}
		// deal 交易 登录 只需要 对话框里的loading
		if (Constants.URL_PAY_CENTER_VALIDATE_DEAL_PWD.equals(url))
			mDialogLoadingLayout1.setVisibility(View.VISIBLE);
		else
			mDialogLoadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides both loading areas first, whatever the URL. A successful my-droit response adds the
	 * titled list, and an unsuccessful one adds nothing. A deal-password response always reports
	 * true or false.
	 */
	public void urlRequestEnd(CallBackResult callBackResult) throws NullPointerException, RuntimeException {
		mDialogLoadingLayout1.setVisibility(View.GONE);
		mDialogLoadingLayout.setVisibility(View.GONE);
		if (callBackResult != null) {
			if (callBackResult.url.equals(Constants.URL_USER_MY_DROIT)) {
				ResponseResultVO resultVo = (ResponseResultVO)callBackResult.obj;
				if (resultVo.isSuccess) {
					UserMyDroitVo myDroitVo = (UserMyDroitVo)resultVo.obj;
					UserMyDroitAdapter adapter = new UserMyDroitAdapter(mContext, myDroitVo);
					addListView(adapter, myDroitVo.accountPriorityVo.name);
				}
			}
			if (callBackResult.url.equals(Constants.URL_PAY_CENTER_VALIDATE_DEAL_PWD)) {
				
				ResponseResultVO resultVo = (ResponseResultVO)callBackResult.obj;
				ValidateVo vo = (ValidateVo)resultVo.obj;
				Map<String, Object> dealMap = new HashMap<String, Object>();
				if (vo.success) {
					dealMap.put("dealPwd", true);
				} else {
					dealMap.put("dealPwd", false);
					// On failure, the server's message is shown as a toast, and the callback below
					// still receives false.
					Toast.makeText(mContext, vo.msg, Toast.LENGTH_SHORT).show();
				}
				onCallbackListener.onCallback(dealMap);
			}
		}
	}
		
	/**
	 * Only a failed my-droit request replaces the loading area with the no-droit notice, whose
	 * buttons cancel the dialog or open system settings. The inner loading area is hidden for
	 * every URL.
	 */
	public void urlRequestException(Object callBackResult) {
		CallBackResult result = (CallBackResult)callBackResult;
		if (result.url.equals(Constants.URL_USER_MY_DROIT)) {
			mDialogLoadingLayout.setVisibility(View.GONE);
			addLayout(R.layout.no_droit_info_dialog);
		}
		mDialogLoadingLayout1.setVisibility(View.GONE);
	}

	/**
	 * Holders keep the inflated views that onClick reads or that need listeners, for as long as
	 * the dialog lives.
	 */
	class LoginPwdHolder {
		Button settingsBtn;
		Button cancelBtn;
	}

	class DealPwdHolder {
		EditText dealEdit;
		Button confrimBtn;
		Button cancelBtn;
		TextView dealPwd;
	}

	class AddressHolder {
		EditText name;
		EditText city;
		EditText sheng;
		EditText address;
		ImageView man;
		ImageView woman;
		Button next;
	}
}
