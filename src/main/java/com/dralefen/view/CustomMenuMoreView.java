/*
 * Shows one shared drop-down menu under a static anchor view, offering download management,
 * settings, about and exit. getInstance creates the single instance lazily from the first context
 * it is given. show() toggles the menu: if it is open it is dismissed, otherwise the manage item's
 * badge is refreshed, topViewBg is made visible and the popup drops down under topView. The badge
 * comes from the lists in ManagerCenter. Any menu tap dismisses the popup before acting.
 */
package com.dralefen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dralefen.AboutActivity;
import com.dralefen.DownManegeActivity;
import com.dralefen.GameService;
import com.dralefen.MainContainerActivityGroup;
import com.dralefen.ManagerCenter;
import com.dralefen.R;
import com.dralefen.SettingActivity;
import com.dralefen.vo.GameDataVo;

import java.util.List;

public class CustomMenuMoreView extends PopupWindow implements View.OnClickListener {
	private static String TAG = "CustomMenuMoreView";
	private Context context;
	private View custom_more_menu;
	private View more_menu_item_manage_bubble = null;
	/**
	 * The single instance; it keeps the context it was created with, and contexts passed to later
	 * calls are ignored.
	 */
	private static CustomMenuMoreView myCustomMenuMoreView = null;

	/**
	 * Must be set elsewhere before show() does anything. If topView is null, show() only returns
	 * true. topViewBg is used whenever topView is non-null, so the two must be set together.
	 */
	public static View topView = null;
	public static View topViewBg = null;

	/**
	 * The action MoreDownBroadCast reacts to by refreshing the manage badge.
	 */
	private static final String MOREDOWN_BROAD = "android.intent.action.moreDownBroad";

	private CustomMenuMoreView(Context context) {
		super(context);
		this.context = context;
		
		custom_more_menu = LayoutInflater.from(context).inflate(R.layout.custom_tab_more_menu, null);
		View manageView = custom_more_menu.findViewById(R.id.more_menu_item_manage);
		manageView.setOnClickListener(this);

		View settingView  = custom_more_menu.findViewById(R.id.more_menu_item_setting);
		settingView.setOnClickListener(this);

		
		custom_more_menu.findViewById(R.id.more_menu_item_about).setOnClickListener(this);
		custom_more_menu.findViewById(R.id.more_menu_item_exit).setOnClickListener(this);

		more_menu_item_manage_bubble = custom_more_menu.findViewById(R.id.more_menu_item_manage_bubble);

		this.setContentView(custom_more_menu);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		Drawable dw = context.getResources().getDrawable(R.drawable.custom_tab_content_more_item_bg);
		// A background drawable is set but made fully transparent, so outside taps can dismiss the
		// popup while nothing visible is drawn behind it.
		dw.setAlpha(0);
		this.setBackgroundDrawable(dw);
		this.setFocusable(true);
		this.setOutsideTouchable(true);

		// Lets the manage item take focus so it receives the menu key; pressing the menu key again
		// then dismisses the open popup.
		manageView.setFocusableInTouchMode(true);
		// close the popup when the menu key is pressed again
		manageView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Refers to the static instance, which is this same object, because the
				// constructor is only called from getInstance.
				if ((keyCode == KeyEvent.KEYCODE_MENU) && myCustomMenuMoreView.isShowing()) {
					myCustomMenuMoreView.dismiss();
					return true;
				}
				return false;
			}
		});
		update();

	}

	public static CustomMenuMoreView getInstance(Context context) {
		if (myCustomMenuMoreView == null) {
			myCustomMenuMoreView = new CustomMenuMoreView(context);
		}
		return myCustomMenuMoreView;
	}

	public void onClick(View v) {
		if (isShowing()) {
			dismiss();
		}

		Intent intent = null;

		switch (v.getId()) {
		case R.id.more_menu_item_manage:
			intent = new Intent(context, DownManegeActivity.class);
			context.startActivity(intent);
			break;
		case R.id.more_menu_item_setting:
			intent = new Intent(context, SettingActivity.class);
			context.startActivity(intent);
			break;
		case R.id.more_menu_item_about:
			intent = new Intent(context, AboutActivity.class);
			context.startActivity(intent);
			break;
		// Stops GameService first and then shows the exit confirmation dialog.
		case R.id.more_menu_item_exit:
			intent = new Intent(context, GameService.class);
			context.stopService(intent);
			SettingDialog dialog = new SettingDialog(context, SettingDialog.TYPE_EXIT);
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false only when this call opened the menu. For example, with topView set, a first
	 * call shows the menu and returns false, and a second call dismisses it and returns true.
	 */
	public static boolean show(Context context) {
		if (myCustomMenuMoreView == null) {
			myCustomMenuMoreView = getInstance(context);
		}
		if (topView != null) {
			if (myCustomMenuMoreView.isShowing()) {
				myCustomMenuMoreView.dismiss();
				return true;
			} else {
				myCustomMenuMoreView.resetDownAndnotInstall();
				topViewBg.setVisibility(View.VISIBLE);
				myCustomMenuMoreView.showAsDropDown(topView, 0, 0);
				// Requires MainContainerActivityGroup.instance to already exist when the menu
				// opens.
				MainContainerActivityGroup.instance.hideRemind();
				return false;
			}
		}
		return true;
	}

	class MoreDownBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (MOREDOWN_BROAD.equals(action)) {
				resetDownAndnotInstall();
			}

		}
	}

	/**
	 * The badge shows if any download is in progress. Otherwise it shows if some downloaded
	 * entry's packageName matches no installed entry; for example, downloaded [a, b] with
	 * installed [a] shows it for b. A null installed list counts everything as installed, which
	 * hides the badge.
	 */
	private void resetDownAndnotInstall() {
		List<GameDataVo> mGamedata = ManagerCenter.getInstance(context).getManage_apkGameList();
		List<GameDataVo> mGamedataDownloaded = ManagerCenter.getInstance(context).getManage_apkDownloadedList();
		List<GameDataVo> mGamedataDowning = ManagerCenter.getInstance(context).getManage_apkDowningList();
		if (mGamedataDowning != null && mGamedataDowning.size() > 0) {
			more_menu_item_manage_bubble.setVisibility(View.VISIBLE);
		} else {
			if (mGamedataDownloaded != null) {
				for (GameDataVo gameDataVoDownloaded : mGamedataDownloaded) {
					boolean installed = false;
					
					if(mGamedata != null){
						for (GameDataVo gameDataVoInstall : mGamedata) {
							// The inner loop keeps scanning after a match; only whether any match
							// occurred affects the result.
							if (gameDataVoDownloaded.packageName.equals(gameDataVoInstall.packageName)) {
								installed = true;
							}
						}
					}else{
						installed = true;
					}

					if (installed) {
						continue;
					} else {
						more_menu_item_manage_bubble.setVisibility(View.VISIBLE);
						// 有未安装的
						return;
					}
				}
				more_menu_item_manage_bubble.setVisibility(View.GONE);
			} else {
				more_menu_item_manage_bubble.setVisibility(View.GONE);
			}
		}
	}

}
