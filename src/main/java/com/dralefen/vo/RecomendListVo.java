/*
 * Parses a recommendation list: size as a string and, when the key is present, each element of the
 * JSON "advList" array into gameList as a RecomendVo.
 */
package com.dralefen.vo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecomendListVo extends ParseBaseVo implements Serializable {
	private static final long serialVersionUID = 1515897285237134012L;

	public String size;
	public ArrayList<RecomendVo> gameList;

	@Override
	public void parseJson(JSONObject info) {
		size = getString(info, "size");
		try {
			// The key is "advList" although it fills gameList. A missing key leaves gameList null.
			// The list is assigned before the loop, so a bad element stops it and keeps the items
			// added so far.
			if (info.has("advList")) {
				JSONArray array = info.getJSONArray("advList");
				gameList = new ArrayList<RecomendVo>();
				for (int index = 0, cnt = array.length(); index < cnt; index++) {
					RecomendVo vo = new RecomendVo();
					vo.parseJson(array.getJSONObject(index));
					gameList.add(vo);
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

}
