/*
 * A circular progress view with fixed colors and a stroke of PAINT_WIDTH dp scaled by density;
 * every setProgress triggers a redraw.
 */
package com.dralefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度条：灰色底圈上按进度画一段圆弧，从12点方向顺时针增长。
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;
	private static final int BOTTOM_COLOR = 0xFFDDDDDD;
	private static final int PROGRESS_COLOR = 0xFF2CA4E8;
	/**
	 * 圆环宽度(dp)
	 */
	private static final float PAINT_WIDTH = 3;

	private Paint mPaint;
	private RectF mOval = new RectF();
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(PAINT_WIDTH * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * 设置进度并重绘
	 * 
	 * @param progress 0~100
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The oval is inset by half the stroke so the ring is not clipped. At density 2 the stroke
		// is 6 px, and a 100x80 view gives size 80, left 13, top 3 and an oval from (13,3) to
		// (87,77).
		float half = mPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2 + half;
		float top = (getHeight() - size) / 2 + half;
		mOval.set(left, top, left + size - 2 * half, top + size - 2 * half);

		// 底圈
		mPaint.setColor(BOTTOM_COLOR);
		canvas.drawArc(mOval, 0, 360, false, mPaint);

		// 进度
		if (progress > 0) {
			mPaint.setColor(PROGRESS_COLOR);
			// The sweep starts at -90 degrees, the top: progress 25 sweeps 90 degrees. Values
			// above 100 draw a full circle, and zero or less draws only the base ring.
			canvas.drawArc(mOval, -90, 360f * Math.min(progress, MAX) / MAX, false, mPaint);
		}
	}
}
