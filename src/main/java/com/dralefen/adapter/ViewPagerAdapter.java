/*
 * Pages a ViewPager over a fixed list of views: each page's key object is the view itself, added
 * to the container when the pager asks for it and removed when the page is destroyed.
 */
package com.dralefen.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

/**
 * 以View集合为页面的ViewPager适配器
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity is enough because instantiateItem returns the view as its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A rebuilt adapter may reuse a view that is still attached to an old parent.
		ViewParent parent = view.getParent();
		// Without this, addView throws IllegalStateException for a child that already has a
		// parent.
		if (parent != null) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
