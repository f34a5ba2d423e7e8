/*
 * Reads a gift reply's result code, message and serial number from JSON; an exception is printed.
 */
package com.dralefen.vo;

import org.json.JSONObject;

public class GiftValue extends ParseBaseVo {
	
	public int result;
	public String msg;
	public String serialNum;
	@Override
	public void parseJson(JSONObject jsonObject) {
		try{
			result = getInt(jsonObject, "result");
			this.msg=getString(jsonObject, "msg");
			this.serialNum=getString(jsonObject, "serialNum");
		} catch(Exception e){
			e.printStackTrace();
		}
	}

}
