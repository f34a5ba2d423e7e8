/*
 * Callback that receives the child view that was clicked.
 */
package com.dralefen.view;

import android.view.View;

/**
 * 子布局点击监听器
 */
public interface OnChildClickListener {
	public void onChildClick(View clickView);
}
