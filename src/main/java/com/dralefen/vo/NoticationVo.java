/*
 * Holds one notice record read from a JSON object: parseJson copies nine string fields from
 * same-named keys through the inherited getString helper. The static constants give the key names
 * for these fields so other code can use them. updateTime is not read by parseJson, so it keeps
 * its prior value, which is null on a fresh instance.
 */
package com.dralefen.vo;

import org.json.JSONObject;

public class NoticationVo extends ParseBaseVo {
	
	@Override
	public void parseJson(JSONObject info) {
		id = getString(info, "id");
		childType = getString(info, "childType");
		createTime = getString(info, "createTime");
		accountId = getString(info, "accountId");
		sendId = getString(info, "sendId");
		state = getString(info, "state");
		text = getString(info, "text");
		type = getString(info, "type");
		serialNum = getString(info, "serialNum");
	}
	
	
	public String id;
	public String childType;
	public String updateTime;
	public String createTime;
	public String accountId;
	public String sendId;
	public String state;
	public String text;
	public String type;
	public String serialNum;
	
	public static final String STATE = "state";
	public static final String TEXT = "text";
	public static final String TYPE = "type";
	public static final String CHILD_TYPE = "childType";
	public static final String ACCOUNT_ID = "accountId";
	public static final String SEND_ID ="sendId";
	public static final String CREATETIME = "createTime";
	/**
	 * _ID is "_id", not the "id" key that parseJson reads.
	 */
	public static final String _ID = "_id";
	public static final String SERIAL_NUM="serialNum";

	
}
