package com.dralefen.view;

/**
 * 滑动监听接口
 */
public interface OnScrollListener {

	/**
	 * 当到达底部时调用的方法。
	 */
	public void onBottom();

	/**
	 * 当到达顶部时调用方法。
	 */
	public void onTop();

	/**
	 * 当滚动时调用方法
	 */
	public void onScroll();
}
