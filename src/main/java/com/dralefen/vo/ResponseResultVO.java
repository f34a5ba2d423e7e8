/*
 * Plain holder for a service response's outcome: the success flag, error code, message, optional
 * LKEY, total count, and the raw JSON or a parsed object. It does no parsing of its own, and the
 * constants give the JSON key names.
 */
package com.dralefen.vo;

/**
 * 以下属性必须存在：
 * 1、success 调用失败或成功的标识，按同步机制返回，new ServiceResult返回的result对象中的success属性
 * 2、errCode 错误代码
 * 3、msg 说明信息
 */
public class ResponseResultVO {
	
	/**
	 * true or false
	 */
	public boolean isSuccess;
	
	public String errCode;
	
	public String msg;
	
	public String responseName;
	
	public String LKEY;
	
	/**
	 * 如果响应的结果json数组包含在list属性中，这个属性返回总的记录数
	 */
	public int totalCnt;
	
	
	public String jsonContent;
	public Object obj;

	public ResponseResultVO(){
		
	}
	
	
	public final static String ERRCODE = "errCode";
	
	public final static String KEY = "LKEY";
	
	/**
	 * The flag field is isSuccess, but its JSON key is "success".
	 */
	public final static String IS_SUCCESS = "success";
	
	public final static String LIST = "list";
	
	public final static String TOTALCNT = "totalCnt";
	
	public final static String MSG = "msg";

}
