/*
 * Runs a one-to-one XMPP chat between the logged-in user and a customer-service account on
 * Android. Startup requests the service account for the app, then loads the user and stored
 * history from the content provider, connects, pulls offline messages, opens a Chat and starts
 * MMChatService. Sends are added to the list at once with sendState "-1", sent on worker threads
 * and stored with their outcome. New incoming rows are picked up when a broadcast arrives. Worker
 * threads touch views and mChatDatas only by posting to the handler, so the list is changed on the
 * main thread.
 */
package com.dralefen;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralefen.service.MMChatService;
import com.dralefen.utils.Constants;
import com.dralefen.utils.MMContentProviderTool;
import com.dralefen.utils.Mlog;
import com.dralefen.utils.XmppTool;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.MMChatMsgVo;
import com.dralefen.vo.ResponseResultVO;
import com.dralefen.vo.user.AccountVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomServiceChatActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private static final String TAG = "CustomServiceChatActivity";
	private ListView mChat;
	private ProgressBar mProgress;
	private EditText mMsg;
	private Button mSend;
	private TextView mTip;
	/**
	 * Assigned by ConnectThread just before it posts XMPP_LOGIN_SUCCESS; onClick sends through it
	 * and the handler passes its thread ID to MMChatService.
	 */
	private Chat newchat;
	private ChatManager cm;
	private MMChatListAdapter mChatListAdapter;
	/**
	 * Read from the stored user in getOfflineMsg; used as the local side in provider queries and
	 * as the name fallback for outgoing rows.
	 */
	private String userCode;
	/**
	 * Counts consecutive connect failures; reset to 0 on success or after the third failure.
	 */
	private int loginFAilTimes;
	private String userName;
	private String account;//客服
	private String name;//客服的名字
	private View loading;
	/**
	 * Backing list for the adapter, which reads this field directly. Reassigning it in
	 * getOfflineMsg therefore switches the adapter's data. Every change is made on the main
	 * thread.
	 */
	private List<MMChatMsgVo> mChatDatas = new ArrayList<MMChatMsgVo>();
	/**
	 * Content provider URI for chat message rows; all queries, inserts and the read-flag update go
	 * through it.
	 */
	private Uri uri = Uri.parse("content://com.zhuogameprovider/chat/message");
	/**
	 * Created and registered only once the service account arrives, so it stays null until then.
	 */
	private MMChatBroadRecevier mmChatBroadRecevier ;
	/**
	 * 刷新界面历史数据
	 */
	public static final int REFRESH_DATAS = 2;
	/**
	 * 通过的广播接受到的信息
	 */
	public static final int REFRESH_BROADCAST_DATA = 3;
	/**
	 * 消息发送错误，不是网络的错误
	 */
	public static final int SEND_MESSAGE_ERROR = 4;
	/**
	 * 重新连接成功
	 */
	public static final int RE_CONNECTION_SUCCESS = 5;
	/**
	 * 消息发送成功
	 */
	public static final int SEND_MESSAGE_SUCCESS = 6;
	/**
	 * 成功登录
	 */
	public static final int XMPP_LOGIN_SUCCESS = 7;
	/**
	 * 登录失败
	 */
	public static final int XMPP_LOGIN_FAIL = 8;
	/**
	 * 没有连上服务器的提示
	 */
	public static final int NO_CONNECTED_TIP = 9;
	/**
	 * 离线发送消息的广播名称
	 */
	public static final String  MM_CHAT_SERVICE ="com.dralefen.mm.service";
	/**
	 * 在线消息发送到界面的广播名称
	 */
	public static final String MM_CHAT_BROAD ="com.dralefen.mmchat.broad";
	/**
	 * Every case that touches views or mChatDatas runs here, on the thread that created the
	 * activity. Worker threads only post messages or Runnables to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATAS:
				mChatListAdapter.notifyDataSetChanged();
				mChat.requestFocusFromTouch();
				// Scrolling to count - 1 keeps the newest message in view; with an empty list this
				// passes -1.
				mChat.setSelection(mChatListAdapter.getCount() - 1);
				mMsg.requestFocus();
				break;
				
			case SEND_MESSAGE_ERROR:
				Toast.makeText(CustomServiceChatActivity.this, "连接不上服务器,信息未发送成功!", Toast.LENGTH_SHORT).show();
				isConnected = true;
				// arg1 is the list index the sender computed as size - 1 when the failure
				// happened, so the last row at that moment is marked as failed.
				MMChatMsgVo mmChatMsgVo = mChatDatas.get(msg.arg1);
				mmChatMsgVo.sendState = "1";//不成功发送
				mChatListAdapter.notifyDataSetChanged();
				mChat.requestFocusFromTouch();
				mChat.setSelection(mChatListAdapter.getCount() - 1);
				mMsg.requestFocus();
				break;
				
			case RE_CONNECTION_SUCCESS:
				mChatListAdapter.notifyDataSetChanged();
				mChat.requestFocusFromTouch();
				mChat.setSelection(mChatListAdapter.getCount() - 1);
				mMsg.requestFocus();
				break;
				
			case SEND_MESSAGE_SUCCESS:
				// The message carries no index, so the row at the end of the list is marked as
				// sent ("0").
				MMChatMsgVo mmM = mChatDatas.get(mChatDatas.size()-1);
				mmM.sendState = "0";
				mChatListAdapter.notifyDataSetChanged();
				mChat.requestFocusFromTouch();
				mChat.setSelection(mChatListAdapter.getCount() - 1);
				mMsg.requestFocus();
				break;
				
			case XMPP_LOGIN_SUCCESS:
				loading.setVisibility(View.GONE);
				loginFAilTimes = 0;
				Intent intent =new Intent(CustomServiceChatActivity.this,MMChatService.class);
				// The thread ID of the chat opened in ConnectThread goes to the service as the
				// "thread" extra.
				intent.putExtra("thread", newchat.getThreadID());
				startService(intent);
				break;
				
			// Failures 1 and 2 close the connection and start a new ConnectThread. Failure 3 hides
			// the loader, resets the counter and shows a toast. For example, counts of 1 and then
			// 2 each retry, and 3 gives up.
			case XMPP_LOGIN_FAIL:
				loginFAilTimes++;
				Mlog.i(TAG, "第" + loginFAilTimes + "次登录失败");
				if (loginFAilTimes == 3) {
					loading.setVisibility(View.GONE);
					Mlog.i(TAG, "第" + loginFAilTimes + "次登录失败");
					loginFAilTimes = 0;
					Toast.makeText(CustomServiceChatActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
				} else {
					XmppTool.closeConnection();
					new ConnectThread(account).start();
				}
				break;
				
			case REFRESH_BROADCAST_DATA:
				new Thread(){
					public void run(){
						// Selects unread rows (state "0") sent by the service account to this
						// user. The query runs off the main thread.
						Cursor cursor = getContentResolver().query(uri, null, "state = ? and tocode = ? and fromcode = ?",
								new String[] { "0", userCode, account }, null);
						if (cursor != null && cursor.moveToFirst()) {
							do {
								MMChatMsgVo vo = new MMChatMsgVo();
								vo.tocode = cursor.getString(cursor.getColumnIndex("tocode"));
								vo.fromcode = cursor.getString(cursor.getColumnIndex("fromcode"));
								vo.msg = cursor.getString(cursor.getColumnIndex("msg"));
								vo.state = cursor.getString(cursor.getColumnIndex("state"));
								vo.type = cursor.getString(cursor.getColumnIndex("type"));
								vo.time = cursor.getString(cursor.getColumnIndex("time"));
								vo.sendState = cursor.getString(cursor.getColumnIndex("sendState"));
								// Each row is appended through the handler, and a REFRESH_DATAS
								// message is queued after it. Both go into the same queue in
								// order, so the append runs before the redraw.
								handler.post(new Runnable() {
									public void run() {
										mChatDatas.add(vo);
									}
								});
								handler.sendEmptyMessage(REFRESH_DATAS);
							} while (cursor.moveToNext());
						}
						if(cursor != null ){
							cursor.close();
						}
						// 未读消息标记为已读
						ContentValues values = new ContentValues();
						values.put("state", "1");
						getContentResolver().update(uri, values,
										"state = ? and tocode = ? and fromcode = ?",
										new String[] { "0", userCode, account });
					}
				}.start();
				break;
				
			case NO_CONNECTED_TIP:
				Toast.makeText(CustomServiceChatActivity.this, "暂时还未连上服务器", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mm_chat);
		mChat = (ListView) findViewById(R.id.chat_list);
		mMsg = (EditText) findViewById(R.id.chat_msg);
		mSend = (Button) findViewById(R.id.send);
		mSend.setOnClickListener(this);
		mMsg.addTextChangedListener(this);
		loading = findViewById(R.id.loading);
		// The chat list, adapter and broadcast receiver are set up only after the service account
		// is returned, in urlRequestEnd.
		getCustom(Constants.appId);
	}

	/**
	 * On a worker thread, loads the stored user and the history with the service account, then
	 * swaps the list in on the main thread. It then queues a refresh and starts the connection.
	 * Any exception is only printed, and the connection is then not started.
	 */
	private void getOfflineMsg() {
		new Thread() {
			public void run() {
				try {
					AccountVo user = MMContentProviderTool.queryUser(getContentResolver());
					userName = user.name;
					userCode = user.code;
					final List<MMChatMsgVo> msgs = MMContentProviderTool.queryChatMsgs(getContentResolver(), userCode, account);
					handler.post(new Runnable() {
						public void run() {
							// Replacing the field rather than adding to it drops anything already
							// in the list.
							mChatDatas = msgs;
						}
					});
					// Queued after the post above, so the redraw sees the new list.
					handler.sendEmptyMessage(REFRESH_DATAS);
					new ConnectThread(account).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Builds a JSON body holding only appId and hands it to urlRequest with the customer-service
	 * endpoint.
	 */
	private void getCustom(String appId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appId", appId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		urlRequest(Constants.URL_ACCOUNT_CUSTOM, obj.toString());
	}

	/**
	 * Empty text shows a toast. Otherwise the message appears at once as "sending", and the
	 * network work moves to worker threads. Each outcome, success or failure, stores the row with
	 * its final sendState and notifies the handler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			final String msg = mMsg.getText().toString();
			if (!TextUtils.isEmpty(msg)) {
				// Starts true and is cleared only while a reconnect is in progress. While it is
				// false, sends are refused with a toast.
				if (isConnected) {
					final ContentValues values = new ContentValues();
					final MMChatMsgVo info  = new MMChatMsgVo();
					info.msg = msg;
					info.type = "0";
					info.time = TimeRender.getDate();
					info.tocode=account;
					info.fromcode=userCode;
					// "-1" maps to VIEW_TYPE_SENDING in the adapter until a success or error
					// message updates it.
					info.sendState = "-1";//正在发送中
					mChatDatas.add(info);
					mChatListAdapter.notifyDataSetChanged();
					mMsg.setText("");
					mChat.requestFocusFromTouch();
					mChat.setSelection(mChatListAdapter.getCount() - 1);
					mMsg.requestFocus();
					// The stored row is marked read ("1") and of type "0", which is the adapter's
					// code for the user's own messages. sendState is added later, once the outcome
					// is known.
					values.put("time", TimeRender.getDate());
					values.put("tocode", userCode);
					values.put("fromcode", account);
					values.put("msg", msg);
					values.put("state", "1");
					values.put("type", "0");
					new Thread() {
						public void run() {
							try {
								// With no connection object, the message is marked failed straight
								// away and stored with sendState "1".
								if (XmppTool.getConnection() == null) {
									Message message = new Message();
									message.arg1 = mChatDatas.size() - 1;
									message.what = SEND_MESSAGE_ERROR;
									handler.sendMessage(message);
									values.put("sendState", "1");
									getContentResolver().insert(uri, values);
								} else 
								if (XmppTool.getConnection().isConnected()) {
									//是否连网
									if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){ 
										try {
											
											// isConnectInternet is false when there is no active
											// network or it reports unavailable.
											if(!isConnectInternet()){
												Message message = new Message();
												message.arg1 = mChatDatas.size() - 1;
												message.what = SEND_MESSAGE_ERROR;
												handler.sendMessage(message);
												values.put("sendState", "1");
												getContentResolver().insert(uri, values);
											}else{
												isConnected = true;
												new Thread() {
													public void run() {
														try {
															// On an exception, the failure path stores sendState
															// "1" and returns, so the success insert below runs
															// only after a clean send.
															newchat.sendMessage(msg);
														} catch (Exception e) {
															e.printStackTrace();
															Message message = new Message();
															message.arg1 = mChatDatas.size() - 1;
															message.what = SEND_MESSAGE_ERROR;
															handler.sendMessage(message);
															values.put("sendState", "1");//不成功发送
															getContentResolver().insert(uri, values);
															return;
														}
														values.put("sendState", "0");//发送成功
														getContentResolver().insert(uri, values);
														handler.sendEmptyMessage(SEND_MESSAGE_SUCCESS);
													}
												}.start();
											}
										} catch (Exception e) {
											e.printStackTrace();
											isConnected = false;
										}
									} else{
										isConnected = true;
										new Thread() {
											public void run() {
												try {
													newchat.sendMessage(msg);
													values.put("sendState", "0");//发送成功
													getContentResolver().insert(uri, values);
													handler.sendEmptyMessage(SEND_MESSAGE_SUCCESS);
												} catch (Exception e) {
													Message message = new Message();
													message.arg1 = mChatDatas.size() - 1;
													message.what = SEND_MESSAGE_ERROR;
													handler.sendMessage(message);
													values.put("sendState", "1");//不成功发送
													getContentResolver().insert(uri, values);
													// On this older-release path, a failed send also
													// shows the "not yet connected" tip after the error
													// toast.
													handler.sendEmptyMessage(NO_CONNECTED_TIP);
													e.printStackTrace();
												}
											}
										}.start();
										
									} 
									
									} else {
										// Used when the connection exists but is closed. It
										// reconnects, announces availability, sends, and then
										// stores the row as sent. The connection state is checked
										// again inside the thread.
										new Thread() {
											public void run() {
												try {
													if (!(XmppTool.getConnection().isConnected())) {
														isConnected = false;
														XmppTool.getConnection().connect();
														Presence presence = new Presence(
																Presence.Type.available);
														XmppTool.getConnection().sendPacket(
																presence);
														newchat.sendMessage(msg);
														// Set directly on the list entry;
														// RE_CONNECTION_SUCCESS only redraws and does not
														// change any sendState.
														info.sendState = "0";
														isConnected = true;
														handler.sendEmptyMessage(RE_CONNECTION_SUCCESS);
														values.put("sendState", "0");//发送成功
														getContentResolver().insert(uri, values);
													}
												} catch (Exception e) {
													e.printStackTrace();
													Message message = new Message();
													message.arg1 = mChatDatas.size() - 1;
													message.what = SEND_MESSAGE_ERROR;
													handler.sendMessage(message);
													values.put("sendState", "1");//不成功发送
													getContentResolver().insert(uri, values);
												}
											}
										}.start();
									}
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
				} else {
					Toast.makeText(this, "网络已经连接不上!", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "发送内容不能为空!", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
	

	/**
	 * Tears down what startup created: the XMPP connection, the chat service, the list and the
	 * receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Mlog.i(TAG, "CustomServiceChatActivity ondestory");
		XmppTool.closeConnection();
		stopService(new Intent(this,MMChatService.class));
		mChatDatas.clear();
		// The receiver exists only if the account response arrived. Unregistering one that was
		// never registered would throw.
		if (mmChatBroadRecevier != null) {
			unregisterReceiver(mmChatBroadRecevier);
		}
	}

	/**
	 * Shows outgoing rows with the fromChat layout and incoming rows with the toChat layout. Each
	 * row is read straight from mChatDatas.
	 */
	class MMChatListAdapter extends BaseAdapter {
		private int fromChat;
		private int toChat;
		private LayoutInflater inflater;
		/**
		 * These four values must stay 0 to 3 and match getViewTypeCount. ListView then hands back
		 * only views of the same type, which is what makes each holder cast in getView valid.
		 */
		public static final int VIEW_TYPE_SENDING = 0;
		public static final int VIEW_TYPE_SENT = 1;
		public static final int VIEW_TYPE_SEND_FAILED = 2;
		public static final int VIEW_TYPE_RECEIVED = 3;

		public MMChatListAdapter(Context context, int fromChat, int toChat) {
			this.fromChat = fromChat;
			this.toChat = toChat;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mChatDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mChatDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Maps the row to a view type. For example, type "0" with sendState "1" gives 2 (failed),
		 * and type "1" gives 3 for any state. Any other combination falls back to 0, the sending
		 * layout.
		 */
		@Override
		public int getItemViewType(int position) {
			int type = 0;
			MMChatMsgVo info = mChatDatas.get(position);
			//type "0" 自己发送 "1" 收到; sendState "-1" 发送中 "0" 成功 "1" 失败
			String sendState = info.sendState;
			if(info != null){
				String sendType = info.type;
				if("0".equals(sendType)){
					if("-1".equals(sendState)){
						type = VIEW_TYPE_SENDING;
					}
					else if("0".equals(sendState)){
						type = VIEW_TYPE_SENT;
					}else if("1".equals(sendState)){
						type = VIEW_TYPE_SEND_FAILED;
					}
				}else if("1".equals(sendType)){
						type = VIEW_TYPE_RECEIVED;
				}
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MMChatMsgVo info = mChatDatas.get(position);
			
			switch (getItemViewType(position)) {
			case VIEW_TYPE_SENDING:
				ChatHolder0 holder0;
				if (convertView == null) {
					// Inflated with no parent, so the layout's root layout params are not applied.
					convertView = inflater.inflate(fromChat, null);
					holder0 = new ChatHolder0();
					holder0.fromName = ((TextView) convertView.findViewById(R.id.from_name));
					holder0.fromTime = ((TextView) convertView.findViewById(R.id.from_time));
					holder0.content = ((TextView) convertView.findViewById(R.id.chatting_content));
					holder0.progress = ((ProgressBar) convertView.findViewById(R.id.send_progress));
					holder0.sendFail = ((TextView) convertView.findViewById(R.id.send_fail));
					convertView.setTag(holder0);
				} else {
					holder0 = (ChatHolder0) convertView.getTag();
				}
				// Outgoing rows show the user's name, or userCode when the name is empty.
				holder0.fromName.setText(TextUtils.isEmpty(userName) ? userCode : userName);
				holder0.fromTime.setText(mChatDatas.get(position).time);
				holder0.content.setText(info.msg);
				break;
			case VIEW_TYPE_SENT:
				ChatHolder1 holder1;
				if (convertView == null) {
					convertView = inflater.inflate(fromChat, null);
					holder1 = new ChatHolder1();
					holder1.fromName = ((TextView) convertView.findViewById(R.id.from_name));
					holder1.fromTime = ((TextView) convertView.findViewById(R.id.from_time));
					holder1.content = ((TextView) convertView.findViewById(R.id.chatting_content));
					holder1.progress = ((ProgressBar) convertView.findViewById(R.id.send_progress));
					holder1.sendFail = ((TextView) convertView.findViewById(R.id.send_fail));
					convertView.setTag(holder1);
				} else {
					holder1 = (ChatHolder1) convertView.getTag();
				}
				
				holder1.fromName.setText(TextUtils.isEmpty(userName) ? userCode : userName);
				holder1.fromTime.setText(mChatDatas.get(position).time);
				holder1.content.setText(info.msg);
				// Hidden here because sent rows need no spinner. Sending rows leave it as the
				// layout defines it.
				holder1.progress.setVisibility(View.INVISIBLE);
				
				break;
			case VIEW_TYPE_SEND_FAILED:
				ChatHolder2 holder2;
				if (convertView == null) {
					convertView = inflater.inflate(fromChat, null);
					holder2 = new ChatHolder2();
					holder2.fromName = ((TextView) convertView.findViewById(R.id.from_name));
					holder2.fromTime = ((TextView) convertView.findViewById(R.id.from_time));
					holder2.content = ((TextView) convertView.findViewById(R.id.chatting_content));
					holder2.progress = ((ProgressBar) convertView.findViewById(R.id.send_progress));
					holder2.sendFail = ((TextView) convertView.findViewById(R.id.send_fail));
					convertView.setTag(holder2);
				} else {
					holder2 = (ChatHolder2) convertView.getTag();
				}
				
				holder2.fromName.setText(TextUtils.isEmpty(userName) ? userCode : userName);
				holder2.fromTime.setText(mChatDatas.get(position).time);
				holder2.content.setText(info.msg);
				holder2.progress.setVisibility(View.INVISIBLE);
				// Only the failed type makes the failure label visible.
				holder2.sendFail.setVisibility(View.VISIBLE);
				break;
			case VIEW_TYPE_RECEIVED:
				ChatHolder3 holder3;
				if (convertView == null) {
					convertView = inflater.inflate(toChat, null);
					holder3 = new ChatHolder3();
					holder3.toName = ((TextView) convertView.findViewById(R.id.to_name));
					holder3.toTime = ((TextView) convertView.findViewById(R.id.to_time));
					holder3.content = ((TextView) convertView.findViewById(R.id.chatting_content));
					convertView.setTag(holder3);
				} else {
					holder3 = (ChatHolder3) convertView.getTag();
				}
				// Incoming rows show the service name, or the row's tocode when no name is known.
				holder3.toName.setText(TextUtils.isEmpty(name) ? mChatDatas.get(position).tocode : name);
				holder3.toTime.setText(mChatDatas.get(position).time);
				holder3.content.setText(info.msg);

				break;

			default:
				break;
			}

			return convertView;
		}

		class ChatHolder0 {
			TextView fromName;
			TextView fromTime;
			TextView sendFail;
			TextView content;
			ProgressBar progress;
		}
		
		class ChatHolder1 {
			TextView fromName;
			TextView fromTime;
			TextView sendFail;
			TextView content;
			ProgressBar progress;
		}
		
		class ChatHolder2 {
			TextView fromName;
			TextView fromTime;
			TextView sendFail;
			TextView content;
			ProgressBar progress;
		}
		
		class ChatHolder3 {
			TextView toName;
			TextView toTime;
			TextView content;
		}
	}

	/**
	 * Formats the current time with the default locale and time zone. A new formatter is built on
	 * every call and kept in a shared static field.
	 */
	public static class TimeRender {

		private static SimpleDateFormat formatBuilder;

		public static String getDate(String dateFormat) {
			formatBuilder = new SimpleDateFormat(dateFormat);
			return formatBuilder.format(new Date());
		}

		/**
		 * 时间显示
		 * 
		 * @return MM-dd HH:mm
		 */
		public static String getDate() {
			// Month-day, then hour:minute on a 24-hour clock; used as the time on both new and
			// offline messages.
			return getDate("MM-dd HH:mm");
		}

	}

	/**
	 * Logs in on an already-connected XMPP connection and drains offline messages. It then sends
	 * available presence, opens a chat with the account and reports the result through the
	 * handler. A missing or closed connection, or any exception, posts XMPP_LOGIN_FAIL, which
	 * drives the retry count.
	 */
	class ConnectThread extends Thread {
		String account;
		public ConnectThread(){
			
		}
		public ConnectThread(String account) {
			this.account = account;
		}

		
		public void run() {
			try {
				XMPPConnection xm = XmppTool.getConnection();
				if (xm != null && xm.isConnected()) {
					AccountVo vo = MMContentProviderTool.queryUser(getContentResolver());
					if(vo != null){
						// Login runs only when a stored user exists, using its code as the user
						// name.
						xm.login(vo.code, "1");
					}
					// 获取离线消息
					OfflineMessageManager mOfflineMessageManager = new OfflineMessageManager(xm);
					// The count is read before iterating and decides later whether the server
					// copies are deleted and the list redrawn.
					int offlinemsgs = mOfflineMessageManager.getMessageCount();
					Iterator<org.jivesoftware.smack.packet.Message> it = mOfflineMessageManager.getMessages();
					while (it.hasNext()) {
						org.jivesoftware.smack.packet.Message message = it.next();
						Mlog.i(TAG, "收到离线消息, Received from 【" + message.getFrom() + "】 message: "+ message.getBody());
						MMChatMsgVo mmChatMsgVo = new MMChatMsgVo();
						mmChatMsgVo.time = TimeRender.getDate();
						// Keeps the part before "@" of each address, so "abc@host/res" becomes
						// "abc".
						mmChatMsgVo.tocode = message.getTo().split("@")[0];
						mmChatMsgVo.fromcode = message.getFrom().split("@")[0];
						// Offline messages are stored as already read ("1") and as received (type
						// "1"), so the unread query in REFRESH_BROADCAST_DATA does not pick them
						// up again.
						mmChatMsgVo.state = "1";// 1 已读 0 没读
						mmChatMsgVo.type = "1";// 1 to 0 from
						mmChatMsgVo.msg = message.getBody();
						//存入数据库
						MMContentProviderTool.insertOfflineMsg(getContentResolver(), mmChatMsgVo);
						
						//是否是指定发送者的回复，就刷新界面，否则就存数据库，界面更新由广播来更新
						if (account.equals(mmChatMsgVo.fromcode)) {
							handler.post(new Runnable() {
								public void run() {
									mChatDatas.add(mmChatMsgVo);
								}
							});
						}
					}
					// 删除离线消息
					if(offlinemsgs > 0 ){
						mOfflineMessageManager.deleteMessages();
						handler.sendEmptyMessage(REFRESH_DATAS);
					}
					Presence presence = new Presence(Presence.Type.available);
					presence.setMode(Presence.Mode.available);
					XmppTool.getConnection().sendPacket(presence);
					cm = XmppTool.getConnection().getChatManager();

					 // No message listener is attached to this chat here.
					 newchat = cm.createChat(account + "@chat.game-service.example", null);
					handler.sendEmptyMessage(XMPP_LOGIN_SUCCESS);
				} else {
					handler.sendEmptyMessage(XMPP_LOGIN_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(XMPP_LOGIN_FAIL);
			}
		}
	}

	/**
	 * Read by onClick to allow or refuse a send. It is set true on send attempts and errors, and
	 * false only during a reconnect.
	 */
	private boolean isConnected = true;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Caps the message at 50 characters. Pasting text that makes 53 characters with the cursor at
	 * 53 cuts it to 50 and clamps the cursor to 50. The setText call fires this method again, but
	 * at length 50 the check fails, so it does not loop.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Editable editable = mMsg.getText();
		int len = editable.length();
		if (len > 50) {
			int selEndIndex = Selection.getSelectionEnd(editable);
			String str = editable.toString();
			//截取新字符串
			String newStr = str.substring(0, 50);
			mMsg.setText(newStr);
			editable = mMsg.getText();

			int newLen = editable.length();
			if (selEndIndex > newLen) {
				selEndIndex = editable.length();
			}
			Selection.setSelection(editable, selEndIndex);
			Toast.makeText(this,"私信内容,50字以内！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void urlRequestStart(Object result) {
		super.urlRequestStart(result);
	}

	/**
	 * Reads the service account from result.obj, whose obj is an AccountVo. Nothing happens when
	 * result.obj is null.
	 */
	@Override
	public void urlRequestEnd(CallBackResult result) {
		if(result.obj != null){
			ResponseResultVO res = (ResponseResultVO) result.obj;
			AccountVo vo = (AccountVo) res.obj;
			account = vo.code;
			name =vo.name;
			// Starts loading and connecting before the adapter exists. The handler's REFRESH_DATAS
			// runs later on the main thread, after this method has set the adapter.
			getOfflineMsg();
			mChatListAdapter = new MMChatListAdapter(this, R.layout.mm_chat_from, R.layout.mm_chat_to);
			mChat.setAdapter(mChatListAdapter);
			mmChatBroadRecevier = new MMChatBroadRecevier();
			IntentFilter filter = new IntentFilter(MM_CHAT_BROAD);
			registerReceiver(mmChatBroadRecevier, filter);
		}
	}

	
	/**
	 * 网络是否连接
	 * @return
	 */
	public boolean isConnectInternet() {
		// Reports only whether the active network says it is available, not whether the XMPP
		// server can be reached.
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;

	}

	@Override
	public void urlRequestException(Object result) {
		super.urlRequestException(result);
	}

	/**
	 * Any MM_CHAT_BROAD broadcast makes the handler re-read unread rows from the service account.
	 * The broadcast's extras are not read.
	 */
	class MMChatBroadRecevier extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			 String action = intent.getAction();
			 if(MM_CHAT_BROAD.equals(action)){
				 handler.sendEmptyMessage(REFRESH_BROADCAST_DATA);
			 }
		}
	}
}
