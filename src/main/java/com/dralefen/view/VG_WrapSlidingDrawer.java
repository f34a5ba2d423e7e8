/*
 * A SlidingDrawer that takes its size from its children, not from the spec. The constructor reads
 * orientation and topOffset itself. onMeasure measures the handle, gives the content what remains
 * along the drawer's axis, then sums the sizes along that axis and takes the larger size across
 * it.
 */
package com.dralefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * 可以wrap_content的抽屉：SlidingDrawer本身要求确定的宽高，这里按把手和内容的大小测量自己。
 * 竖直方向时高度 = topOffset + 把手高度 + 内容高度，宽度取两者较大值；水平方向对调。
 */
public class VG_WrapSlidingDrawer extends SlidingDrawer {

	/**
	 * Must stay in ascending id order for obtainStyledAttributes.
	 */
	private static final int[] ATTRS = { android.R.attr.orientation, android.R.attr.topOffset };

	private boolean mVertical;
	private int mTopOffset;

	public VG_WrapSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VG_WrapSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyle, 0);
		// Orientation is vertical when the attribute is absent.
		mVertical = a.getInt(0, ORIENTATION_VERTICAL) == ORIENTATION_VERTICAL;
		mTopOffset = a.getDimensionPixelSize(1, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		final View handle = getHandle();
		final View content = getContent();
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);

		if (mVertical) {
			// For example, an AT_MOST height of 500, a 40 px handle and topOffset 10 leave the
			// content at most 450 px; if the content measures 200 px, the drawer is 250 px tall.
			int height = heightSpecSize - handle.getMeasuredHeight() - mTopOffset;
			content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, heightSpecMode));
			heightSpecSize = handle.getMeasuredHeight() + mTopOffset + content.getMeasuredHeight();
			widthSpecSize = Math.max(content.getMeasuredWidth(), handle.getMeasuredWidth());
		} else {
			int width = widthSpecSize - handle.getMeasuredWidth() - mTopOffset;
			content.measure(MeasureSpec.makeMeasureSpec(width, widthSpecMode), heightMeasureSpec);
			widthSpecSize = handle.getMeasuredWidth() + mTopOffset + content.getMeasuredWidth();
			heightSpecSize = Math.max(content.getMeasuredHeight(), handle.getMeasuredHeight());
		}

		// The summed sizes are used whatever the spec modes are, so an exact or smaller spec size
		// is not applied here.
		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}
}
