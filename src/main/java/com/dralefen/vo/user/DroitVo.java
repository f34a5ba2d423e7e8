/*
 * Reads one entry of AccountPriorityVo's droitList: a context string and the id, priorityId and
 * type integers, using the inherited getters.
 */
package com.dralefen.vo.user;

import com.dralefen.vo.ParseBaseVo;

import org.json.JSONObject;

public class DroitVo extends ParseBaseVo {
	public String context;
	public int id;
	public int priorityId;
	public int type;
	@Override
	public void parseJson(JSONObject json) {
		context = getString(json, "context");
		id = getInt(json, "id");
		priorityId = getInt(json, "priorityId");
		type = getInt(json, "type");
	}
}
