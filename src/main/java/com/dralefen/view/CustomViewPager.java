/*
 * A ViewPager that holds a banner view and a tab pager supplied by the caller, and switches the
 * banner's visibility together with the tab strip background. When the scroll flag is on,
 * intercepted touches move the banner's top margin by the vertical drag distance. The touch
 * decision itself is always left to ViewPager.
 */
package com.dralefen.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralefen.R;
import com.dralefen.utils.Mlog;

public class CustomViewPager extends ViewPager {
	private static final String TAG = "CustomViewPager";
	private ViewGroup.LayoutParams params;
	private int tabHeight;
	private ViewPager tabView;
	private boolean isEnableScroll = false;
	private View advView;
	private float ry;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public View getAdvView() {
		return advView;
	}

	public void setAdvView(View advView) {
		this.advView = advView;
	}

	public View getTabView() {
		return tabView;
	}

	/**
	 * Reads the height measured at the moment of the call. If the tab pager has not been measured
	 * yet, this is 0.
	 */
	public void setTabView(ViewPager tabView) {
		this.tabView = tabView;
		tabHeight = tabView.getMeasuredHeight();
	}

	/**
	 * type is a View visibility constant, and advView must already be set. An exception while
	 * reaching the tab pager's child at index 1 is caught and printed, including a null child when
	 * there are fewer than two. The banner still changes even if the background does not.
	 */
	public void setADVVisible(int type) {
		advView.setVisibility(type);
		try {
			if (View.GONE == type) {
				tabView.getChildAt(1).setBackgroundResource(R.drawable.navigate_tab_bg);
			} else{
				tabView.getChildAt(1).setBackgroundResource(R.drawable.navigate_tab_bg1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (isEnableScroll) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ry = event.getRawY();
					Mlog.e(TAG, "ry--->" + ry);
					break;
				case MotionEvent.ACTION_MOVE:
					float y = event.getRawY();
					Mlog.e(TAG, "y--->" + y);
					LinearLayout.LayoutParams aParams = (LinearLayout.LayoutParams) advView.getLayoutParams();
					// Offset is measured from the press point. For example, a press at raw y 300
					// followed by a move to 340 gives a topMargin of 40, and dragging above the
					// press gives a negative margin.
					aParams.topMargin = (int) (y - ry);
					break;
				case MotionEvent.ACTION_UP:
					Mlog.e(TAG, "ACTION_UP--->");
					break;
			}
		}
		// The result is ViewPager's own, so this override only observes gestures and never claims
		// one by itself.
		return super.onInterceptTouchEvent(event);
	}
}
