/*
 * Holds one chat message's codes, name, time, text, type, read state and send state; sendState
 * starts at "-1".
 */
package com.dralefen.vo;

/**
 * 聊天对象
 * 
 */
public class MMChatMsgVo {

	/**
	 * 聊天类型
	 * 
	 */
	public static class ChatType {
		public static final String FROM = "0";
		public static final String TO = "1";
	}

	public String fromcode;// 申请人编号
	public String name;// 申请人名词
	public String time;// 申请时间
	public String tocode;// 被申请人编号
	public String msg;// 申请消息
	public String type;// 聊天类型
	public String state;// 是否查看
	public String sendState = "-1";// 发送状态
}
