/*
 * Receives the start, successful end and failure of a URL request.
 */
package com.dralefen.net;

import com.dralefen.vo.CallBackResult;

public interface IUrlRequestCallBack {
	public void urlRequestStart(Object cr);

	public void urlRequestEnd(CallBackResult cr);

	public void urlRequestException(Object cr);
}
