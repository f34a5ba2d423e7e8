/*
 * Shows the recommend page: the advertising area is made visible, then one MainRecommendView built
 * from main_recommend is added as a page before initPagerViews sets up the pager.
 */
package com.dralefen;

import android.os.Bundle;

import com.dralefen.base.NavigateRecommendBaseActiviy;
import com.dralefen.view.hall.MainRecommendView;

/**
 * 推荐页：顶部广告 + 推荐列表
 *
 */
public class RecommendActivity extends NavigateRecommendBaseActiviy {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setADVVisible();

		initView();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		setNavigateTabText(null);
		addViews(new MainRecommendView(this, R.layout.main_recommend));
		initPagerViews();
	}
}
