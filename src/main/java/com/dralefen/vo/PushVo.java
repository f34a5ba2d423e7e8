/*
 * Splits one JSON message into an optional notice from the "message" key, an optional news item
 * from the "push" key, and a friendMessage count.
 */
package com.dralefen.vo;

import com.dralefen.vo.news.NewsDataVo;

import org.json.JSONObject;

public class PushVo extends ParseBaseVo {
	
	public NoticationVo notice;
	public NewsDataVo news;
	public int friendMessage;

	@Override
	public void parseJson(JSONObject info) {
		try {
			if(info.has("message")){
				JSONObject obj = info.getJSONObject("message");
				notice = new NoticationVo();
				notice.parseJson(obj);
			}
			if(info.has("push")){
				JSONObject obj = info.getJSONObject("push");
				news = new NewsDataVo();
				news.parseJson(obj);
			}
			
			// friendMessage is read last and inside the try, so an exception from either nested
			// step skips it and leaves it at 0 on a fresh instance.
			friendMessage = getInt(info, "friendMessage");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
