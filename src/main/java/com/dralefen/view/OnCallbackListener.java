/*
 * Callback that receives a map of named values, whose keys each caller chooses.
 */
package com.dralefen.view;

import java.util.Map;

/**
 * 回调接口
 */
public interface OnCallbackListener {
	public void onCallback(Map<String, Object> data);
}
