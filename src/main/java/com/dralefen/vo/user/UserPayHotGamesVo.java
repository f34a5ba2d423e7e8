/*
 * Parses a hot-games list into gameList, using this same class for each element. On the outer
 * instance only gameList is filled.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPayHotGamesVo extends ParseBaseVo{
	
	public int id;
	public String logo;
	public String name;
	public String url;
	public List<UserPayHotGamesVo> gameList;
	
	@Override
	public void parseJson(JSONObject json) {
		try {
			if(json.has("gameList")){
				gameList = new ArrayList<UserPayHotGamesVo>();
				JSONArray array = json.getJSONArray("gameList");
				for(int i=0; i<array.length(); i++){
					UserPayHotGamesVo userPayHotGamesVo = new UserPayHotGamesVo();
					JSONObject jsonObject = array.getJSONObject(i);
					// Element fields are set directly with the inherited getters, not by calling
					// parseJson on the element. Each element's own gameList therefore stays null,
					// and nesting stops at one level.
					userPayHotGamesVo.id = getInt(jsonObject, "id");
					userPayHotGamesVo.logo = getString(jsonObject, "logo");
					userPayHotGamesVo.name = getString(jsonObject, "name");
					userPayHotGamesVo.url = getString(jsonObject, "url");
					gameList.add(userPayHotGamesVo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
