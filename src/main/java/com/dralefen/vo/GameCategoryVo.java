/*
 * Reads a category's numeric id, icon and name from JSON. Any exception is printed, and the fields
 * read before it keep their values.
 */
package com.dralefen.vo;

import java.io.Serializable;

import org.json.JSONObject;

public class GameCategoryVo extends ParseBaseVo implements Serializable {
	private static final long serialVersionUID = -6656361981877698242L;
	public static final String ICON = "icon";
	public static final String NAME = "name";
	public static final String _ID = "_id";

	public long id;
	public String icon;
	public String name;

	@Override
	public void parseJson(JSONObject jsonObject) {
		try {
			id = getLong(jsonObject, "id");
			icon = getString(jsonObject, "icon");
			name = getString(jsonObject, "name");

		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

}
