/*
 * An input row, made of an edit field and a drop button, that shows a popup list of saved strings
 * below itself. init builds the row and the list, and the PopupWindow is created on the first
 * pre-draw. initData must run before updateData, notifyListChange or deleteItemByCode, because
 * those use the adapter it creates. Picking a row fills the field and notifies OnSelectedListener.
 * A row's delete icon only reports its entry to OnRemoveListener, and removal is left to the
 * caller.
 */
package com.dralefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralefen.R;

import java.util.List;

/**
 * 账号输入框控件:可以方便的添加历史输入记录,返回输入值等功能
 */
public class DropDownEditText extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	private View view;
	private View mPopupView;
	private List<String> mData;
	/**
	 * Read each time a row is bound, so a change shows only after the rows are rebound, for
	 * example after notifyListChange.
	 */
	public boolean isShowDeleteButton = true;
	private DropListAdapter mDropAdapter;
	private PopupWindow mSelect;
	private Button mDrop;
	private EditText mEdit;
	private LayoutInflater mInflater;
	private OnSelectedListener selectedListener;
	private OnRemoveListener onRemoveListener;

	private ListView mList;

	private ViewTreeObserver mObserver;
	/**
	 * Guards the one-time popup creation in onPreDraw.
	 */
	private boolean init;

	public DropDownEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DropDownEditText(Context context) {
		super(context);
		init(context);
	}

	public OnSelectedListener getSelectedListener() {
		return selectedListener;
	}

	public void setSelectedListener(OnSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}

	/**
	 * 初始化 控件布局
	 *
	 * @param context
	 */
	private void init(Context context) {
		mInflater = LayoutInflater.from(context);
		// 加载输入框布局
		view = mInflater.inflate(R.layout.drop_down_edit_text, null);
		mDrop = (Button) view.findViewById(R.id.drop_btn);
		mDrop.setOnClickListener(this);
		mEdit = (EditText) view.findViewById(R.id.edit);
		addView(view);

		// The popup is built on the first pre-draw, not here, because view.getWidth() is 0 until
		// layout. The popup then matches the input row's width. mPopupView is inflated below,
		// before any draw, so it is set by then.
		mObserver = view.getViewTreeObserver();
		mObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// onPreDraw runs before every frame, so this flag makes the popup be built once.
				// Returning true lets every draw go ahead.
				if (!init) {
					// 加载布局 popupwindow
					mSelect = new PopupWindow(mPopupView, view.getWidth(), LayoutParams.WRAP_CONTENT, true);
					mSelect.setFocusable(true);
					mSelect.setOutsideTouchable(true);

					// A touch that reaches the popup's content view itself closes the popup and is
					// consumed.
					mSelect.getContentView().setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							if (mSelect.isShowing()) {
								mSelect.dismiss();
							}
							return true;
						}

					});

					init = true;
				}
				return true;
			}

		});

		mPopupView = mInflater.inflate(R.layout.drop_down_edit_list, null);

		mList = (ListView) mPopupView.findViewById(R.id.list);
		// Any key event on the list closes the popup. Returning false still lets the list handle
		// the key.
		mList.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (mSelect.isShowing()) {
					mSelect.dismiss();
				}

				return false;
			}

		});
		mList.setOnItemClickListener(this);
	}

	/**
	 * 加载数据
	 *
	 * @param list
	 */
	public void initData(List<String> list) {
		// The caller's list object is kept as the data source, so later changes to it show after a
		// notify call.
		mData = list;
		mDropAdapter = new DropListAdapter();
		mList.setAdapter(mDropAdapter);
	}

	/**
	 * 更新列表数据
	 */
	public void updateData(List<String> list) {
		// A null list keeps the current data but still refreshes the rows.
		if (list != null) {
			mData = list;
		}

		mDropAdapter.notifyDataSetChanged();
	}

	/**
	 * 通知列表更新视图
	 */
	public void notifyListChange() {
		mDropAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置要显示的文本
	 *
	 * @param string
	 */
	public void setText(String string) {
		mEdit.setText(string);
	}

	/**
	 * 获取输入框的内容
	 *
	 * @return
	 */
	public String getText() {
		if (mEdit.getText() != null)
			return mEdit.getText().toString();
		else
			return "";
	}

	/**
	 * 通过代码(用户名)删除mData数组中的项
	 *
	 * @param code
	 */
	public void deleteItemByCode(String code) {
		// Removes the first entry equal to code and does nothing if none matches. The rows are
		// refreshed either way.
		mData.remove(code);
		mDropAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.drop_btn:
				// An empty list leaves the button inert. Otherwise each press toggles the popup,
				// anchored under the input row with zero offset.
				if (mData != null && mData.size() == 0)
					break;

				if (mSelect.isShowing()) {
					mSelect.dismiss();
				} else {
					mSelect.showAsDropDown(view, 0, 0);
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// position indexes mData directly, matching the order used by getView.
		String selectAccount = mData.get(position);

		if (mSelect.isShowing()) {
			mSelect.dismiss();
		}

		mEdit.setText(selectAccount);

		if (selectedListener != null) {
			selectedListener.onSelected(selectAccount);
		}
	}

	public interface OnSelectedListener {
		public abstract void onSelected(String text);
	}

	/**
	 * Receives the text of the row whose delete icon was tapped. The entry stays in the list
	 * unless the listener removes it, for example through deleteItemByCode.
	 */
	public interface OnRemoveListener {
		public abstract void remove(String text);
	}

	class DropListAdapter extends BaseAdapter {
		/**
		 * Reassigned on every getView. The delete click reads the position from the view tag, not
		 * from this field.
		 */
		private ViewHolder holder;

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.drop_down_edit_text_item, null);
				holder.account = (TextView) convertView.findViewById(R.id.account_text);
				holder.delete = (ImageView) convertView.findViewById(R.id.delete_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.account.setText(mData.get(position));
			// The position goes on the icon's tag because rows are recycled. A click then reads
			// the position last bound to that row.
			holder.delete.setTag(position);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int p = (Integer) v.getTag();

					if (mSelect.isShowing()) {
						mSelect.dismiss();
					}

					if (onRemoveListener != null)
						onRemoveListener.remove(mData.get(p));
				}

			});
			// 控制删除按钮的显示
			if (isShowDeleteButton) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
			}

			// Rows alternate colours. Positions 0 and 2 get bg1, and position 1 gets bg2.
			if (position % 2 == 0) {
				int color = DropDownEditText.this.getResources().getColor(R.color.user_login_list_bg1);
				convertView.setBackgroundColor(color);
			} else {
				int color = DropDownEditText.this.getResources().getColor(R.color.user_login_list_bg2);
				convertView.setBackgroundColor(color);
			}
			return convertView;
		}

		class ViewHolder {
			TextView account;
			ImageView delete;
		}

	}

	public void setOnRemoveListener(OnRemoveListener onRemoveListener) {
		this.onRemoveListener = onRemoveListener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key closes an open popup, and the event still goes to super, so it is not
		// consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSelect.isShowing()) {
			mSelect.dismiss();
		}

		return super.onKeyDown(keyCode, event);
	}
}
