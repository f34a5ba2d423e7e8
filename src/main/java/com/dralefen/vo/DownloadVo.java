/*
 * Holds one download's file name, path, byte counts, percent and running flag.
 */
package com.dralefen.vo;

//下载参数
public class DownloadVo {

	public String fileName = "";
	public String fileDirectory;//文件地址路径
	
	public long fileSize = 0;
	public long downloadSize = 0;
	public int percent = 0;
	public boolean isMemory;
	
	public boolean isRunning = false;
}
