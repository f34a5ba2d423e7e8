/*
 * Holds an account balance; parseJson reads nothing, so vb stays 0 unless assigned directly.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

/**
 * 账户中的余额信息
 * 
 *
 */
public class VbVo extends ParseBaseVo {
	/** 剩余游戏币数量 */
	public int vb;

	public VbVo() {
	}

	@Override
	public void parseJson(JSONObject json) {
	}
}
