/*
 * Carries a tag, an object, a URL and a parameter.
 */
package com.dralefen.vo;

public class CallBackResult {

	public int tag;
	public Object obj;
	public String url;
	public String param;

}
