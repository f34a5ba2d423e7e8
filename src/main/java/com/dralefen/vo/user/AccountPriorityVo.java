/*
 * Fills a name and a list of DroitVo entries from a JSON object, handing each array element to its
 * own DroitVo.parseJson. Both keys are optional, and an absent key leaves its field untouched.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountPriorityVo extends ParseBaseVo {
	public List<DroitVo>droitList;
	public String name;
	@Override
	public void parseJson(JSONObject json) {
		try{
			if(json.has("name")){
				name = getString(json, "name");
			}
			if(json.has("droitList")){
				droitList = new ArrayList<DroitVo>();
				JSONArray array = json.getJSONArray("droitList");
				for(int i=0; i<array.length(); i++){
					DroitVo droitVo = new DroitVo();
					droitVo.parseJson(array.getJSONObject(i));
					droitList.add(droitVo);
				}
			}
		}catch (JSONException e) {
			// A non-object element throws and ends the loop, so droitList keeps only the entries
			// added before it.
			e.printStackTrace();
		}
	}
}
