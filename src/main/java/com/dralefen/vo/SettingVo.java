/*
 * Holds user settings with their defaults: three switches that start true and a download limit of
 * 7. Each public field is paired with a constant that names its storage key.
 */
package com.dralefen.vo;

public class SettingVo {
	
	//版本更新提示
	public static final String VERSION_UPDATE = "versionUpate";
	public boolean versionUpate=true;
	
	//加固包更新自动下载
	public static final String SOFT_UPDATE = "softUpate";
	public boolean softUpate=true;
	
	
	/**
	 * 免流量下载上限
	 * wifi网络 size=-1
	 * 无网络 size=0
	 */
	public static final String DOWN_UPPERLIMIT = "downUpperLimit";
	public int downUpperLimit=7;
	
	/**
	 * 消息推送
	 */
	public static final String  IS_PUSH = "isPush";
	public boolean isPush = true;
	

}
