package com.dralefen.vo;

/**
 * 表示当前连接的移动通讯运营商和基站的相关信息。
 */
public class SCell {

	/**
	 * These are ints, so leading zeros are lost. An MNC of 00 is stored as 0.
	 */
	public int CID;//基站ID
	
	public int LAC;//地区码
	
	public int MCC;//移动用户国家代码（中国的为460）

	public int MNC;//移动网号码（中国移动为00，中国联通为01）

	public int MCCMNC;
	
}
