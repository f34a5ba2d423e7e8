/*
 * Holds one news or article item parsed from JSON. Ids are read as long, type codes and counts as
 * int, subState as boolean and the rest as strings, each through the inherited helpers from the
 * key matching the field name. It is Serializable, and its constants give key names for other
 * code.
 */
package com.dralefen.vo.news;

import com.dralefen.vo.ParseBaseVo;

import java.io.Serializable;

import org.json.JSONObject;

public class NewsDataVo extends ParseBaseVo implements Serializable {
	public static final long serialVersionUID = 4994738658012647933L;

	public long id;
	
	public long gameId;

	public int type;

	public String typeCn;
	
	/**
	 * 可作为游戏分类或文章类型
	 */
	public int childType;
	
	/**
	 * 游戏分类或文章类型
	 */
	public String childTypeCn;

	public String icons;

	public String imgs;

	public String title;

	public String preContentURL;

	public String nextContentURL;

	public String contentURL;

	public String createTime;

	public String content;
	
	public int wrapType;  // 显示取类型
	
	public boolean subState; // 是否订阅
	
	public String backgroundPic; // 资讯背景图
	
	public int typeId;

	public String fm;
	
	public String personalCenterPic;
	
	public int flower; // 鲜花
	public int populor; // 人气
	public int shoes;		// 鞋子
	
	public String tips; // 窗口提示语句
	
	/**
	 * subStatus is an int from the "subStatus" key. It is separate from the boolean subState,
	 * which is read from "subState".
	 */
	public int subStatus;

	@Override
	public void parseJson(JSONObject info) {
		// All reads share one try, so an exception stops the remaining reads and is only printed.
		// Fields after the failing read keep their prior values; content, read last, is skipped by
		// a failure in any earlier read.
		try {
			id = getLong(info, "id");
			gameId = getLong(info, "gameId");
			type = getInt(info, "type");
			childType = getInt(info, "childType");
			typeCn = getString(info, "typeCn");
			childTypeCn = getString(info, "childTypeCn");
			icons = getString(info, "icons");
			imgs = getString(info, "imgs");
			title = getString(info, "title");
			preContentURL = getString(info, "preContentURL");
			nextContentURL = getString(info, "nextContentURL");
			contentURL = getString(info, "contentURL");
			createTime = getString(info, "createTime");
			tips = getString(info,"tips");
			flower = getInt(info, "flower");
			populor = getInt(info, "populor");
			shoes = getInt(info, "shoes");
			subStatus = getInt(info,"subStatus");
			backgroundPic = getString(info,"backgroundPic");
			wrapType = getInt(info,"wrapType");
			subState = getBoolean(info,"subState");
			typeId = getInt(info,"typeId");
			personalCenterPic = getString(info,"personalCenterPic");
			fm = getString(info, "fm");
			content = getString(info, "content");
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * _ID is "_id", not the "id" key that parseJson reads. SUBSTATUS names the int field, not
	 * subState.
	 */
	public static final String _ID = "_id";

	public static final String GAME_ID = "gameId";

	public static final String TYPE = "type";

	public static final String TYPE_CN = "typeCn";
	
	public static final String CHILD_TYPE = "childType";

	public static final String CHILD_TYPE_CN = "childTypeCn";

	public static final String ICONS = "icons";

	public static final String IMGS = "imgs";

	public static final String TITLE = "title";
	public static final String SUBSTATUS = "subStatus";
	
	public static final String TIPS = "tips";
	
}
