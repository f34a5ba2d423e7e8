/*
 * Game record that also carries download control by extending DownloadController. parseJson fills
 * the descriptive fields, the MD5 used before install and the upgrade flag from one JSON object. A
 * nested update game is shared through ManagerCenter's registry, keyed by package and version.
 */
package com.dralefen.vo;

import android.graphics.drawable.Drawable;

import com.dralefen.ManagerCenter;
import com.dralefen.vo.news.NewsDataVo;

import java.io.Serializable;

import org.json.JSONObject;

public class GameDataVo extends DownloadController implements Serializable {
	private static final long serialVersionUID = -1803010988418017418L;

	public static final String S = "gameList";
	/**
	 * Transient, so the drawable is not serialized with the record.
	 */
	public transient Drawable icon;
	public String logo;
	public String name;
	
	//tagStatus 标签
	public int tagStatus;
	public int stars;
	public String description;
	
	public long size;
	public String categoryName;
	public String url;//游戏下载地址
	public String apkFileName;
	
	public String packageName;//游戏包名
	public String versionName;
	
	
	
	
	public int versionCode;
	public String introduce;//游戏介绍
	public String backgroundPic;//游戏截图展开的url地址
	public GameDataVo updateGame; //可升级更新的游戏
	public String updateInfo; // 游戏更新说明
	public boolean hasOfficialSite; //官方网站
	public boolean hasGift; //是否有礼包
	public boolean isRss; //是否有相关资讯
	public boolean needUpgrade = false; //是否还有更新包
	public NewsDataVo newsDataVo;
	public String officalScore = "5.0"; // 官方评分
	/**
	 * Stays empty when no hash is supplied, and matchesMd5 then accepts any file.
	 */
	public String MD5 = "";  //验证用
	 
	@Override
	public void parseJson(JSONObject jsonObject) {
		// One try covers all reads, so an exception stops the remaining ones and keeps the values
		// already set.
		try {
			// The "id" value becomes _id, which the download code uses to delete this game's
			// provider row.
			_id = getString(jsonObject, "id");
			name = getString(jsonObject, "name");
			description = getString(jsonObject, "description");
			logo = getString(jsonObject, "logo");
			categoryName = getString(jsonObject, "categoryName");
			url = getString(jsonObject, "url");
			size = getLong(jsonObject, "size");
			versionName = getString(jsonObject, "versionName");
			versionCode = getInt(jsonObject, "versionCode");
			packageName = getString(jsonObject, "packageName");
			stars = getInt(jsonObject, "stars");
			tagStatus = getInt(jsonObject, "tagStatus");
			introduce = getString(jsonObject, "introduce");
			backgroundPic = getString(jsonObject, "backgroundPic");
			this.updateInfo = getString(jsonObject, "updateInfo");
			this.hasOfficialSite = getBoolean(jsonObject, "hasOfficialSite");
			this.hasGift = getBoolean(jsonObject, "hasGift");
			this.isRss = getBoolean(jsonObject, "isRss");
			this.MD5 = getString(jsonObject, "md5");
			this.needUpgrade = getBoolean(jsonObject, "needUpgrade");

			if (!jsonObject.isNull("topNews")) {
				newsDataVo = new NewsDataVo();
				newsDataVo.parseJson(jsonObject.getJSONObject("topNews"));
			}
			// The update game is looked up in the registry by "packageName,versionCode". An
			// instance already stored there wins over the freshly parsed one, so every screen
			// shares one download state.
			if (!jsonObject.isNull("updateGame")) {
				GameDataVo gameDataVo = new GameDataVo();
				gameDataVo.parseJson(jsonObject.getJSONObject("updateGame"));
				String key = gameDataVo.packageName + "," + gameDataVo.versionCode;
				if (!ManagerCenter.getInstance(null).appDictionary.containsKey(key)) {
					ManagerCenter.getInstance(null).appDictionary.put(key, gameDataVo);
				}
				updateGame = ManagerCenter.getInstance(null).appDictionary.get(key);
			}
			// A missing or non-numeric score throws here and is caught, leaving the "5.0" default.
			// A valid one is rounded to one decimal place.
			double score = Double.parseDouble(getString(jsonObject, "officalScore"));
			this.officalScore = String.format("%.1f", score);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
