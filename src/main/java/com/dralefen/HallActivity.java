/*
 * Hosts the game hall inside a tabbed pager. A true "flag" extra builds four category tabs, each
 * its own HallGameView. Otherwise it builds one recommend view and calls setADVVisible. On each
 * resume it reads a page index left in MainContainerActivityGroup.instance and resets it to -1, so
 * each requested jump to the first page happens only once.
 */
package com.dralefen;

import android.os.Bundle;

import com.dralefen.base.NavigateBaseActiviy;
import com.dralefen.utils.Constants;
import com.dralefen.view.hall.HallGameView;
import com.dralefen.view.hall.HallRecommendView;

/**
 * 游戏大厅
 *
 */
public class HallActivity extends NavigateBaseActiviy {

	public boolean isCategoryHall = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getIntent is checked for null before the extra is read; a missing extra counts as false.
		if (null != getIntent() && getIntent().getBooleanExtra("flag", false)) {
			isCategoryHall = true;
		} else {
			setADVVisible();
		}

		isHaveMenue = true;

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The index is shared through the activity group's static instance.
		int index = MainContainerActivityGroup.instance.index;
		if (Constants.PAGE_INDEX_GAME_RECOMMEND == index) {
			MainContainerActivityGroup.instance.index = -1;
			mPager.setCurrentItem(0);
		} else if (index == Constants.PAGE_WIDGET_INDEX) {
			// The widget index also moves the tab pager to its first item, while the recommend
			// index only moves mPager.
			tabPager.setCurrentItem(0);
			mPager.setCurrentItem(0);
			MainContainerActivityGroup.instance.index = -1;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		if (isCategoryHall) {
			// The four labels must stay in the same order as the four views added below.
			int[] tabs = {R.string.nvg_tab_strategy, R.string.nvg_tab_role, R.string.nvg_tab_sports, R.string.nvg_tab_other};
			setNavigateTabText(tabs);

			addViews(new HallGameView(this, R.layout.hall_game));
			addViews(new HallGameView(this, R.layout.hall_game));
			addViews(new HallGameView(this, R.layout.hall_game));
			addViews(new HallGameView(this, R.layout.hall_game));
		} else {
			// The recommend mode passes null tab text and adds a single view.
			setNavigateTabText(null);
			addViews(new HallRecommendView(this, R.layout.hall_game));
		}
		// Called only after every view has been added.
		initPagerViews();
	}
}
