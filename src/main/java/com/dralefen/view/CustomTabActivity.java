/*
 * Base tab activity that shares one layout. onCreate sets the content, publishes the "more" button
 * and its background through CustomMenuMoreView's static fields, and finds the reminder bubble.
 * Subclasses build each tab's indicator with customIndicator.
 */
package com.dralefen.view;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralefen.R;

/**
 * 自定义底部Tab的框架Activity
 * 
 * Sets custom_tab_content as its content, gives CustomMenuMoreView the top "more" button as the
 * popup anchor and its highlight background, and builds icon-plus-title tab indicators.
 * Subclasses may call requestWindowFeature before super.onCreate, since nothing is added to the
 * window before that.
 */
public class CustomTabActivity extends TabActivity {

	/**
	 * "更多"按钮上的提醒气泡
	 */
	private View remindView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_tab_content);
		// These are static fields, so each instance's onCreate replaces the views left there by
		// the previous instance.
		CustomMenuMoreView.topView = findViewById(R.id.image_more_menu);
		CustomMenuMoreView.topViewBg = findViewById(R.id.image_more_menu_bg);
		remindView = findViewById(R.id.more_menu_manage_bubble);
	}

	/**
	 * 生成Tab标签：图标+文字
	 * 
	 * @param iconRes 图标(selector)
	 * @param label 文字
	 * @return
	 */
	public View customIndicator(int iconRes, String label) {
		// Inflated against the tab widget without attaching it, so the widget's layout params
		// apply and the tab host adds the view itself.
		View view = LayoutInflater.from(this).inflate(R.layout.custom_tab_indicator, getTabWidget(), false);
		((ImageView) view.findViewById(R.id.icon)).setImageResource(iconRes);
		((TextView) view.findViewById(R.id.title)).setText(label);
		return view;
	}

	/**
	 * 隐藏"更多"按钮上的提醒气泡
	 */
	public void hideRemind() {
		// Valid only after onCreate; before that remindView is null.
		remindView.setVisibility(View.GONE);
	}
}
