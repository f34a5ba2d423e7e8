/*
 * Shows the user's personal messages as a paged list that can be expanded, marked read, copied
 * from and deleted. onCreate posts the first page request, and every request shares one callback
 * that routes each response by its tag or URL. Each response is filtered into ulists, which the
 * adapter reads directly as nlists. Scrolling to the end asks for the next page, keyed by the
 * createTime of the last kept item. In delete mode each row shows a checkbox; the checked ids are
 * posted after a confirm dialog, and the rows are removed locally only when the server reports
 * success.
 */
package com.dralefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralefen.net.HttpUtil;
import com.dralefen.net.IUrlRequestCallBack;
import com.dralefen.utils.Constants;
import com.dralefen.utils.Mlog;
import com.dralefen.utils.SystemUtil;
import com.dralefen.utils.Utils;
import com.dralefen.view.SettingDialog;
import com.dralefen.vo.CallBackResult;
import com.dralefen.vo.JsonRequestVo;
import com.dralefen.vo.NoticationVo;
import com.dralefen.vo.ResponseResultVO;
import com.dralefen.vo.news.NewsDataVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 个人消息....
 */
public class NotificationActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "NotificationActivity";
	private ListView uListView;
	private ImageView deleteBt;
	private NoticationAdapter uAdapter;
	/**
	 * Holds the createTime of the last type "1" item added by classificationNotification, and is
	 * sent as lastTime for the next page. It stays null until a batch keeps at least one item.
	 */
	private String user_indextime;

	/**
	 * Flipped by setDeleteViewVisible. setNotifiyView reads it to show the checkboxes and to
	 * restore their checked state.
	 */
	private boolean user_delete_enable = false;

	/**
	 * Request tags come back in CallBackResult.tag so that the shared callback can tell
	 * first-page, delete and paging responses apart.
	 */
	private static final int TK_U = 0;

	private static final int TK_DELETE = 3;

	private static final int TK_DOWN = 6;

	private String n_lasttime = null;

	private String base_time = "-1";

	/**
	 * Stays null until the adapter draws its first row in getView. addFooter and removeFooter only
	 * change its visibility.
	 */
	private View footer;

	private String usercode = "user";

	/**
	 * Makes sure ulists is cleared once, before the first batch that carries data, so later
	 * batches append to it.
	 */
	private boolean isFirest = true;

	/**
	 * Sent as "ps" with every list request.
	 */
	private static final int pageSize = 15;

	/**
	 * Set when a paging request goes out. It is cleared by the TK_DOWN response or by a list or
	 * delete failure, and it stops onScroll from sending overlapping requests.
	 */
	private boolean isLoading_U = false;// 判断是否在加载更多

	/**
	 * Set once a TK_DOWN response reports totalCnt 0. After that onScroll sends no more page
	 * requests.
	 */
	private boolean isLast_U = false;// 判断是否是在最后一页了...

	/**
	 * The same list object is handed to the adapter as nlists, so adds here and removals through
	 * nlists change one shared list.
	 */
	private ArrayList<NoticationVo> ulists = new ArrayList<NoticationVo>();

	private boolean isNewNotification;

	private String push_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_info);
		// 个人消息
		init();

		// The first page is requested with lastTime "-1" under tag TK_U. Later pages send
		// user_indextime instead.
		String url = Constants.URL_MESSGAE_LIST;
		JsonRequestVo request = new JsonRequestVo();
		base_time = Utils.getCurrentTimeString();
		request.putInt("ps", pageSize);
		request.putString("type", "1");
		request.putString("cType", "1");
		request.putString("lastTime", "-1");
		HttpUtil.getInstance().doPost(TK_U, url, request.toJsonString(),
				callback);
	}

	/**
	 * No adapter is set here; resetUserAdapter creates one when the first list response arrives.
	 */
	private void init() {
		uListView = (ListView) findViewById(R.id.mlist);
		uListView.setSelector(R.drawable.callback_dialog_listview_selector);
		uListView.setFooterDividersEnabled(false);
		deleteBt = (ImageView) findViewById(R.id.n_delete_bt);
		deleteBt.setOnClickListener(this);

	}

	/**
	 * Removes every checked item from the shared list when index is 0, then forgets all check and
	 * open states. It runs once the server has confirmed the delete request.
	 */
	private void deleteNotificationVoi(int index) {
		Map<NoticationVo, NoticationAdapter.ViewState> states = uAdapter.states;
		if (states != null) {
			// Items are removed from nlists while the loop walks the key set of states, which is a
			// different collection, so the iteration is not disturbed.
			for (NoticationVo vo : states.keySet()) {
				if (states.get(vo).isChecked && index == 0) {
					uAdapter.nlists.remove(vo);
				}
			}
			// Clearing also drops the open flags, so every remaining row is drawn collapsed and
			// unchecked.
			states.clear();
		}
	}

	/**
	 * Binds either personal messages (flag 0, nlists) or global news (flag 1, glists), and handles
	 * row clicks, button clicks and scrolling. Open and checked flags are kept in maps keyed by
	 * the item object, so they survive when views are recycled.
	 */
	private class NoticationAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener, View.OnClickListener,
			AbsListView.OnScrollListener {
		private Context mContext;
		List<NoticationVo> nlists;
		List<NewsDataVo> glists;
		private int flag;// 用来判断类型0 自己 1全站
		private LayoutInflater inflater;
		/**
		 * Holds per-item open and checked flags for flag 0 rows. states_g does the same job for
		 * flag 1 rows.
		 */
		Map<NoticationVo, ViewState> states = new HashMap<NoticationVo, ViewState>();
		Map<NewsDataVo, ViewState> states_g = new HashMap<NewsDataVo, ViewState>();

		public NoticationAdapter(Context context, List<NewsDataVo> glists) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			this.glists = glists;
			flag = 1;
		}

		public NoticationAdapter(Context context, List<NoticationVo> nlists,
				int flag) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			this.nlists = nlists;
			this.flag = flag;
		}

		@Override
		public int getCount() {
			// Counts only the list that matches flag. For example, flag 0 with 15 messages returns
			// 15, and a null list returns 0.
			if (flag == 0 && nlists != null) {
				return nlists.size();
			} else if (flag == 1 && glists != null) {
				return glists.size();
			}
			return 0;
		}

		@Override
		public void notifyDataSetChanged() {
			// The empty view is shown only when nlists exists and is empty. In flag 1 mode nlists
			// is null, so the empty view is hidden.
			if (nlists != null && nlists.size() == 0) {
				setEmptyView(flag, View.VISIBLE);
			} else {
				setEmptyView(flag, View.GONE);
			}
			super.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			// Rows are identified through the ViewHolder tag, not through getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The footer is inflated and added once, on the first row drawn. The adapter is then
			// set again so the footer becomes part of the list, and the footer starts hidden.
			if (footer == null) {
				footer = LayoutInflater.from(
						NotificationActivity.this).inflate(
						R.layout.hall_list_footer, null);
				uListView.addFooterView(footer);
				uListView.setAdapter(uAdapter);
				uListView
						.setSelector(R.drawable.callback_dialog_listview_selector);
				footer.setVisibility(View.GONE);
			}

			View view = convertView;
			ViewHolder holder = null;
			// A new row inflates its layout and caches its child views in a ViewHolder stored as
			// the view's tag. onItemClick and the checkbox later read that same tag.
			if (view == null) {
				view = inflater.inflate(R.layout.notification_content_item,
						null);
				holder = new ViewHolder();
				holder.n_delete = (CheckBox) view.findViewById(R.id.n_delete);
				holder.n_state = (ImageView) view.findViewById(R.id.n_state);
				holder.n_time = (TextView) view.findViewById(R.id.n_time);
				holder.n_text = (TextView) view.findViewById(R.id.n_text);
				holder.n_more = (TextView) view.findViewById(R.id.n_more);
				holder.n_arrow = (ImageView) view.findViewById(R.id.n_arrow);
				holder.n_type = (TextView) view.findViewById(R.id.n_type);
				holder.n_buttom_ll = view
						.findViewById(R.id.n_buttom_ll);
				holder.n_copy_button = (Button) view
						.findViewById(R.id.n_copy_button);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The flag is copied into the holder so that onItemClick knows which list the clicked
			// row belongs to.
			holder.flag = flag;
			if (flag == 0) {
				setNotifiyView(position, holder);
			} else if (flag == 1) {
				setGlobalView(position, holder);
			}
			return view;

		}

		private void setNotifiyView(int position, ViewHolder holder) {
			try {
				NoticationVo vo = nlists.get(position);
				holder.vo = vo;
				// A state of "1" draws the read icon and "0" the new icon. Any other state keeps
				// whatever icon the recycled view already had.
				if ("1".equals(vo.state)) {
					holder.n_state.setBackgroundResource(R.drawable.notice_readed);
				} else if ("0".equals(vo.state)) {
					holder.n_state.setBackgroundResource(R.drawable.notice_new);
				}
				// The label comes from childType, not type. A missing, non-numeric or unknown
				// childType leaves the label empty. Any exception while binding is printed and the
				// rest of the row is left as it was.
				if (!TextUtils.isEmpty(vo.type)) {
					int rid = 0;
					try {
						rid = getStringRidByType(Integer.parseInt(vo.childType));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					holder.n_type.setText(rid == 0 ? "" : getString(rid));
				}
				holder.n_time.setText(Utils.formatShortDateString(vo.createTime));

				holder.n_text.setText(vo.text);
				// The expanded or collapsed look is restored from states, since the recycled view
				// may have shown another item.
				if (states.get(vo) != null && states.get(vo).isOpened) {
					holder.n_text.setSingleLine(false);
					holder.n_arrow
							.setBackgroundResource(R.drawable.detail_open);
				} else {
					holder.n_text.setSingleLine(true);
					holder.n_arrow
							.setBackgroundResource(R.drawable.detail_close);
				}
				if (flag == 0) {
					setDeleteCheckboxVisible(user_delete_enable, holder);
					// A check is restored only while delete mode is on and the item has an entry;
					// otherwise the box is cleared.
					if (user_delete_enable && states.containsKey(vo)) {
						holder.n_delete
								.setChecked(states.get(vo).isChecked);
					} else {
						holder.n_delete.setChecked(false);
					}
				}
				// The copy button appears only for an opened item whose childType is "105". For an
				// opened "103" item its visibility is not changed here.
				if (states.get(vo) != null) {
					if (states.get(vo).isOpened) {
						if (flag == 0 && !"103".equals(vo.childType)) {
							if ("105".equals(vo.childType)) {
								holder.n_copy_button
										.setVisibility(View.VISIBLE);
								holder.n_copy_button.setOnClickListener(this);
							} else {
								holder.n_copy_button.setVisibility(View.GONE);
							}
						}

					} else {
						holder.n_copy_button.setVisibility(View.GONE);
					}
				} else {
					holder.n_copy_button.setVisibility(View.GONE);
				}
				// The position is stored so that onClick can find the item whose serial number is
				// copied.
				holder.n_copy_button.setTag(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * A collapsed global row shows its title and an opened one shows its tips. The state icon
		 * is always hidden, and n_more carries the position for onClick.
		 */
		private void setGlobalView(int position, ViewHolder holder) {
			Mlog.i(TAG, "全站消息！！");
			NewsDataVo vo = glists.get(position);
			holder.news = vo;
			holder.n_type.setText(getStringRidByType(vo.type));
			holder.n_time.setText(Utils.formatShortDateString(vo.createTime));
			if (states_g.get(vo) != null && states_g.get(vo).isOpened) {
				holder.n_text.setText(vo.tips);
				openContentText(holder.n_text, holder); 
			} else {
				holder.n_text.setText(vo.title);
				closeContentText(holder.n_text, holder);
			}
			holder.n_state.setVisibility(View.GONE);
			holder.n_more.setTag(position);
		}

		/**
		 * The holder is stored as the checkbox tag so that deleteToggle can reach the item behind
		 * the box.
		 */
		private void setDeleteCheckboxVisible(boolean visible, ViewHolder holder) {
			holder.n_delete.setVisibility(visible ? View.VISIBLE : View.GONE);
			holder.n_delete.setOnClickListener(this);
			holder.n_delete.setTag(holder);
		}

		/**
		 * Maps a numeric type code to a string resource, and returns 0 for codes not listed. For
		 * example, childType "105" parses to 105 and gives notication_gift, while "106" gives 0
		 * and the label is left empty.
		 */
		private int getStringRidByType(int type) {
			int id = 0;
			switch (type) {
			case 7:
				id = R.string.notication_all;
				break;
			case 3:
				id = R.string.notication_exe;
				break;
			case 101: // 系統公告
				id = R.string.notication_msg;
				break;
			case 102: // 註冊用戶
				id = R.string.notication_user;
				break;
			case 103: // 遊戲上新
				id = R.string.notication_game;
				break;
			case 104: // 充值返利
				id = R.string.notication_pay;
				break;
			case 105: // 送禮活動
				id = R.string.notication_gift;
				break;
			case 4:
				id = R.string.notication_str;
				break;
			case 5:
				id = R.string.notication_n;
				break;
			}
			return id;
		}

		/**
		 * One holder per inflated row. vo is filled in flag 0 mode and news in flag 1 mode.
		 */
		private class ViewHolder {
			private CheckBox n_delete;
			private ImageView n_state;
			private TextView n_time;
			private TextView n_text;
			private TextView n_type;
			private ImageView n_arrow;
			private TextView n_more;
			private View n_buttom_ll;
			private Button n_copy_button;
			private NoticationVo vo;
			private NewsDataVo news;
			private int flag = 0;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			Object tag = view.getTag();
			if (tag != null && tag instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder) tag;
				if (holder.flag  == 0) {
					// The first click on an unread item marks it read locally and posts its id,
					// for example {"list":[42]} for id 42. This request has no tag, so
					// urlRequestEnd matches its response by URL.
					if ("0".equals(holder.vo.state)) {
					holder.vo.state = "1";
					holder.n_state.setBackgroundResource(R.drawable.notice_readed);
					String url = Constants.URL_MESSAGE_UPDATESTATE;
					String params = "{\"list\":["+holder.vo.id+"]}";
					HttpUtil.getInstance().doPost(url, params, callback);
					}
					ViewState vs = states.get(holder.vo);
					// A missing ViewState means the item has never been opened, so the first click
					// opens it.
					if (vs == null) {
						openContentText(holder.n_text, holder);
						vs = new ViewState();
						vs.isOpened = true;
						states.put(holder.vo, vs);
					} else {
						if (vs.isOpened) {
							// 当前是打开状态，将其关闭，并在内存中标记
							closeContentText(holder.n_text, holder);
							vs.isOpened = false;
						} else {
							// 当前是关闭状态，需要将其打开，并在内存中标记
							openContentText(holder.n_text, holder);
							vs.isOpened = true;
						}

					}

				} else if (holder.flag == 1) {
					// Global rows switch the text between title and tips as they toggle, and keep
					// their flags in states_g.
					ViewState vs = states_g.get(holder.news);
					if (vs == null) {
						openContentText(holder.n_text, holder);
						holder.n_text.setText(holder.news.tips);
						vs = new ViewState();
						vs.isOpened = true;
						states_g.put(holder.news, vs);
					} else {
						if (vs.isOpened) {
							// 当前是打开状态，将其关闭，并在内存中标记
							holder.n_text.setText(holder.news.title);
							closeContentText(holder.n_text, holder);
							vs.isOpened = false;
						} else {
							// 当前是关闭状态，需要将其打开，并在内存中标记
							openContentText(holder.n_text, holder);
							holder.n_text.setText(holder.news.tips);
							vs.isOpened = true;
						}

					}

				}

			}

		}

		/**
		 * Personal items other than childType "103" expand to up to 100 lines and hide the bottom
		 * bar. Type "103" items and global rows show 3 lines plus a visible "more" link and bottom
		 * bar. Short-circuit evaluation means holder.vo is read only when flag is 0.
		 */
		private void openContentText(TextView content, ViewHolder holder) {
			content.setSingleLine(false);
			content.setEllipsize(null);
			if(flag==0 && !"103".equals(holder.vo.childType)){
				content.setMaxLines(100);
				holder.n_buttom_ll.setVisibility(View.GONE);
				if("105".equals(holder.vo.childType)){
					holder.n_copy_button.setVisibility(View.VISIBLE);
					holder.n_copy_button.setOnClickListener(this);
				}
			}else{
				content.setMaxLines(3);
				holder.n_more.setVisibility(View.VISIBLE);
				holder.n_more.setOnClickListener(this);
				holder.n_buttom_ll.setVisibility(View.VISIBLE);
			}
			holder.n_arrow.setBackgroundResource(R.drawable.detail_open);
		}

		/**
		 * Undoes everything openContentText may have shown, including the copy button, the "more"
		 * link and the bottom bar.
		 */
		private void closeContentText(TextView content, ViewHolder holder) {
			holder.n_copy_button.setVisibility(View.GONE);
			content.setSingleLine(true);
			content.setEllipsize(TextUtils.TruncateAt.END);
			holder.n_arrow.setBackgroundResource(R.drawable.detail_close);
			holder.n_more.setVisibility(View.GONE);
			holder.n_buttom_ll.setVisibility(View.GONE);
		}

		/**
		 * Builds the delete request body from the checked items. For example, with ids 3 and 8
		 * checked, the builder holds {"list":[3,8, and after the trailing comma is removed it
		 * returns {"list":[3,8]}. It returns null when nothing is checked, and the order follows
		 * the map's iteration order.
		 */
		private String getSelectedItemIds() {
			Set<NoticationVo> set = states.keySet();
			StringBuffer sb = new StringBuffer();
			sb.append("{\"list\":[");
			int index = 0;
			for (NoticationVo nos : set) {
				if (states.get(nos).isChecked) {
					sb.append(nos.id).append(",");
					index++;
				}
			}
			if (index == 0) {
				return null;
			} else {
				if (sb.toString().endsWith(",")) {
					sb = sb.delete(sb.length() - 1, sb.length());
				}
				sb.append("]}");
				return sb.toString();
			}
		}

		private class ViewState {
			private boolean isOpened;
			private boolean isChecked;
		}

		/**
		 * Gives every item in nlists a checked entry, then redraws so the checkboxes match.
		 */
		private void selectedAll() {
			for (NoticationVo n : nlists) {
				if (states.containsKey(n)) {
					states.get(n).isChecked = true;
				} else {
					ViewState vs = new ViewState();
					vs.isChecked = true;
					states.put(n, vs);
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Leaves every item in nlists with an unchecked entry, then redraws.
		 */
		private void cancelAll() {
			for (NoticationVo n : nlists) {
				if (states.containsKey(n)) {
					states.get(n).isChecked = false;
				} else {
					ViewState vs = new ViewState();
					vs.isChecked = false;
					states.put(n, vs);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.n_delete:
				// The checkbox's tag is its holder, set in setDeleteCheckboxVisible.
				ViewHolder vh = (ViewHolder) v.getTag();
				deleteToggle(vh);
				break;
			case R.id.n_copy_button:
				int position = (Integer) v.getTag();
				NoticationVo vo = nlists.get(position);
				// The serial number is copied to the clipboard only for childType "105" items.
				if ("105".equals(vo.childType)) {
					ClipboardManager mClipbManager = (ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					mClipbManager.setText(vo.serialNum);
					Toast.makeText(mContext, R.string.gift_copy_ok_info, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.n_more:
				Mlog.d(TAG, "------->123123");
				try {
					// Wraps the single news item in a list and opens the detail screen at index 0.
					// Any exception is printed and the tap does nothing.
					int position_ = (Integer) v.getTag();
					NewsDataVo vo_ = glists.get(position_);
					List<NewsDataVo> list = new ArrayList<NewsDataVo>();
					list.add(vo_);
					Intent intent = new Intent(mContext,
							NewsDetailActivity.class);
					intent.putExtra("title", vo_.typeCn);
					intent.putExtra("mCurIndex", 0);
					intent.putExtra("NewsDataVo", (Serializable) list);
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

		/**
		 * Runs after the CheckBox has toggled itself, so isChecked already gives the new state.
		 * The entry is created first if the item has none.
		 */
		public void deleteToggle(ViewHolder vh) {
			boolean checked = vh.n_delete.isChecked();
			if (!states.containsKey(vh.vo)) {
				states.put(vh.vo, new ViewState());
			}
			states.get(vh.vo).isChecked = checked;
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Loads more only when the last row is visible and the list is not at its top. For
			// example, first 6, visible 10, total 16 loads, while first 0, visible 10, total 10
			// does not.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& firstVisibleItem > 0) {
				if (flag == 0 && !isLoading_U && !isLast_U) {
					isLoading_U = true;

					String url = Constants.URL_MESSGAE_LIST;
					JsonRequestVo request = new JsonRequestVo();
					request.putInt("ps", pageSize);
					request.putString("type", "1");
					request.putString("cType", "1");
					request.putString("lastTime", user_indextime);
					HttpUtil.getInstance().doPost(TK_DOWN, url,
							request.toJsonString(), callback);

				} 
				
			}

		}
	}

	/**
	 * One callback serves every request from this screen, so every branch has to check the tag or
	 * the URL.
	 */
	private IUrlRequestCallBack callback = new IUrlRequestCallBack() {

		@Override
		public void urlRequestStart(Object result) {
			if (result != null && result instanceof CallBackResult) {
				CallBackResult r = (CallBackResult) result;
				// Tags route responses. TK_U is the first page and drives the spinner, TK_DOWN is
				// paging and drives the footer, and TK_DELETE is deletion.
				if (r.tag == TK_U) {
					findViewById(R.id.mprogress).setVisibility(View.VISIBLE);
				}
				if(r.tag == TK_DOWN){
					addFooter(0);
				}
			}
		}

		@Override
		public void urlRequestEnd(CallBackResult result) {
			// Mark-read responses are matched by URL, and their success broadcasts
			// "android.intent.action.userBroad". Every other response is cast to ResponseResultVO.
			if (result.tag == TK_U) {
				findViewById(R.id.mprogress).setVisibility(View.GONE);
			}
			if(Constants.URL_MESSAGE_UPDATESTATE.equals(result.url)){
				Intent broadIntent = new Intent();
	        	broadIntent.setAction("android.intent.action.userBroad");
	        	sendBroadcast(broadIntent);
	        	Mlog.d(TAG, "已读状态修改成功");
			}else{
				ResponseResultVO obj = (ResponseResultVO) result.obj;
				if (result.tag == TK_U|| result.tag == TK_DOWN) {
				Mlog.e(TAG, "个人信息返回！！！");
					// A response without data adds nothing, but the adapter is still created or
					// refreshed.
					if (obj.obj != null) {
						List<NoticationVo> list = (List<NoticationVo>) obj.obj;
						if (isFirest) {
							isFirest = false;
							ulists.clear();
						}
						classificationNotification(list);
					}
					resetUserAdapter();
					if (result.tag == TK_DOWN){
						isLoading_U = false;
						removeFooter(0);
						// A paging response with totalCnt 0 marks the list as finished.
						if (obj.totalCnt == 0) {
							isLast_U = true;
						}
					}
				}else if (TK_DELETE== result.tag) {
					if (result.obj != null) {
						try {
							ResponseResultVO r = (ResponseResultVO) result.obj;
							if (r.isSuccess) {
								// Checked items are removed locally only now, and the list is
								// redrawn. On a failure they stay in the list.
								if (TK_DELETE == result.tag) {
									deleteNotificationVoi(0);
									uAdapter.notifyDataSetChanged();
									// 删除成功，可以刷新列表...
								}
								Toast.makeText(NotificationActivity.this,
										R.string.notification_delete_success,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(NotificationActivity.this,
										R.string.notification_delete_err,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
		}

		@Override
		public void urlRequestException(Object result) {
			// A failed list or delete request hides the spinner and footer and clears the loading
			// flag. A list failure also shows the error panel, wires its buttons to this activity
			// and empties the shared list. A failed mark-read stays silent.
			CallBackResult r = (CallBackResult) result;
			Mlog.e(TAG,"The tag = "+r.tag+";url ="+r.url);
			if (r.url.equals(Constants.URL_MESSGAE_LIST)
					|| r.url.equals(Constants.URL_MESSAGE_DELETE)) {
				findViewById(R.id.mprogress).setVisibility(View.GONE);
				isLoading_U = false;
				removeFooter(0);
				if (r.url.equals(Constants.URL_MESSGAE_LIST)) {
					findViewById(R.id.message_exception).setVisibility(
							View.VISIBLE);
					findViewById(R.id.network_err_setting).setOnClickListener(
							NotificationActivity.this);
					findViewById(R.id.network_err_refresh).setOnClickListener(
							NotificationActivity.this);
					uListView.setVisibility(View.GONE);
					if (uAdapter != null) {
						uAdapter.nlists.clear();
					}
				} else {
					Toast.makeText(NotificationActivity.this, "网络异常，删除失败",
							Toast.LENGTH_SHORT).show();
				}						
			}else if(r.url.equals(Constants.URL_MESSAGE_UPDATESTATE)){
				// 已读状态修改失败时不提示
			} else {
				Toast.makeText(NotificationActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.network_err_setting:
			Mlog.e(TAG, "设置网络");
			SystemUtil.openNetSetting(NotificationActivity.this);
			break;
		case R.id.network_err_refresh:
			Mlog.e(TAG, "刷新列表");
			// Refresh sends the first page request again with lastTime "-1" under TK_U, and shows
			// the list in place of the error panel.
			String url = Constants.URL_MESSGAE_LIST;
			JsonRequestVo request = new JsonRequestVo();
			base_time = Utils.getCurrentTimeString();
			request.putInt("ps", pageSize);
			request.putString("type", "1");
			request.putString("cType", "1");
			request.putString("lastTime", "-1");
			HttpUtil.getInstance().doPost(TK_U, url,
					request.toJsonString(), callback);
			findViewById(R.id.message_exception).setVisibility(
					View.GONE);
			uListView.setVisibility(View.VISIBLE);
			break;
		case R.id.n_delete_bt:
			setDeleteViewVisible();
			break;
		case R.id.delete:
			if (uAdapter != null) {
				// The id string is captured so that the dialog's doOk can post it later under
				// TK_DELETE.
				final String ids = uAdapter.getSelectedItemIds();
				if (ids != null) {
						Mlog.d(TAG,"ids--------->"+ids);
						// Deletion waits for confirmation. The list is trimmed locally once the
						// server confirms the deletion.
						SettingDialog mDialog = new SettingDialog(this, SettingDialog.TYPE_MSG_DELETE);
						mDialog.setmListenner(new SettingDialog.OnClickListenner() {
							@Override
							public void doOk() {
								String url = Constants.URL_MESSAGE_DELETE;
								HttpUtil.getInstance().doPost(TK_DELETE, url, ids,callback);
							}
							@Override
							public void doCancel() {
								//删除取消...
							}
						});
						mDialog.show();
				

				} else{
					// A single Toast is reused, so repeated taps replace the hint instead of
					// stacking new toasts.
					if (mToast == null) {
						mToast = Toast.makeText(this, R.string.notication_select_tip, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.notication_select_tip);
						mToast.setDuration(Toast.LENGTH_SHORT);
					}
					mToast.show();
				}
			}
			break;
		// Selecting all swaps the "ok" button for "notok", and cancelAll swaps them back.
		case R.id.ok:
			if (uAdapter != null) {
				uAdapter.selectedAll();
			}
			findViewById(R.id.ok).setVisibility(View.GONE);
			findViewById(R.id.notok).setVisibility(View.VISIBLE);
			break;
		case R.id.notok:
			if (uAdapter != null) {
				uAdapter.cancelAll();
			}
			findViewById(R.id.ok).setVisibility(View.VISIBLE);
			findViewById(R.id.notok).setVisibility(View.GONE);
			break;
		case R.id.close:
			setDeleteViewVisible();
			break;
		}

	}

	/**
	 * 空视图....
	 * 
	 * @param index
	 * @param visible
	 */
	private void setEmptyView(int index, int visible) {

		// The index argument is ignored; one empty view serves the screen.
		findViewById(R.id.empty).setVisibility(visible);

	}

	/**
	 * Toggles delete mode. Entering it wires the four bar buttons; leaving it hides the bar but
	 * keeps the checked flags, so re-entering shows the earlier checks. A redraw then shows or
	 * hides the checkboxes.
	 */
	private void setDeleteViewVisible() {
		if (!user_delete_enable) {
			deleteBt.setImageDrawable(getResources().getDrawable(R.drawable.delete_h));
			user_delete_enable = true;
			findViewById(R.id.delete_bt_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.delete).setOnClickListener(this);
			findViewById(R.id.ok).setOnClickListener(this);
			findViewById(R.id.notok).setOnClickListener(this);
			findViewById(R.id.close).setOnClickListener(this);
		} else {
			deleteBt.setImageDrawable(getResources().getDrawable(R.drawable.delete));
			user_delete_enable = false;
			findViewById(R.id.delete_bt_ll).setVisibility(View.GONE);

		}
		if (uAdapter != null) {
			uAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * TK_DOWN is only sent from onScroll, after rows have been drawn, so the footer already exists
	 * by the time this runs.
	 */
	private void addFooter(int index) {
		if (index == 0) {
			footer.setVisibility(View.VISIBLE);
		}
	}

	private void removeFooter(int index) {
		if (index == 0&&footer!=null) {
			footer.setVisibility(View.GONE);
		}
	}

	/**
	 * 分类
	 * 
	 * @param list
	 */
	private void classificationNotification(List<NoticationVo> list) {
		// Keeps only type "1" items, and user_indextime follows each kept item, so it ends at the
		// last kept item of the batch. A batch that keeps none leaves it unchanged.
		for (NoticationVo n : list) {
			if ("1".equals(n.type)) {
				ulists.add(n);
				user_indextime = n.createTime;
			}
		}
	}

	/**
	 * 更新个人消息列表...
	 */
	private void resetUserAdapter() {
		// The adapter is built once over ulists, and it is also registered as the list's
		// item-click and scroll listener.
		if (uAdapter == null) {
			uAdapter = new NoticationAdapter(NotificationActivity.this, ulists, 0);
			uListView.setAdapter(uAdapter);
			uListView.setOnItemClickListener(uAdapter);
			uListView.setOnScrollListener(uAdapter);
		}
		uAdapter.notifyDataSetChanged();
	}
	
	private Toast mToast;
	
	public void cancelToast() {
		if(mToast != null){
			mToast.cancel();
		}
	}

	@Override
	public void onBackPressed() {
			// Cancels any selection hint still on screen before the screen closes.
			cancelToast();
			super.onBackPressed();
		
	}
}
