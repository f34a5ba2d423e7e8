/*
 * Holds the counts returned for a news item: flower, populor and shoes totals, an int result and a
 * message, read from same-named JSON keys. Any exception is printed and the remaining reads are
 * skipped.
 */
package com.dralefen.vo.news;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

public class NewsValueVo extends ParseBaseVo {
	public int flower;
	public int populor;
	public int shoes;
	public String msg;
	public int result;

	@Override
	public void parseJson(JSONObject info) {
		try {
			flower = getInt(info, "flower");
			populor = getInt(info, "populor");
			shoes = getInt(info, "shoes");
			result = getInt(info, "result");
			msg = getString(info, "msg");

		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}
}
