/*
 * Holds a title, content, an object and a ListView; parseJson reads nothing from its JSON.
 */
package com.dralefen.vo;

import android.widget.ListView;

import org.json.JSONObject;

public class CallbackDialogVo extends ParseBaseVo {

	public String title;
	public String content;
	public Object obj;
	public ListView listView;

	@Override
	public void parseJson(JSONObject jsonObject) {

	}

}
