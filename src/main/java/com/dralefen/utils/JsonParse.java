/*
 * Turns a server reply string into a ResponseResultVO whose payload type depends on the request
 * URL it answered. parseJesonByUrl reads the shared envelope fields and then hands the same
 * JSONObject to toObject. toObject compares the URL against Constants entries in a fixed if/else
 * chain and fills one payload: a single parsed object, a list of parsed objects, or a plain
 * String. Each element object fills itself through its own parseJson call. Both methods keep no
 * state between calls.
 */
package com.dralefen.utils;

import com.dralefen.vo.AdvertisementVo;
import com.dralefen.vo.GameCategoryVo;
import com.dralefen.vo.GameDailVo;
import com.dralefen.vo.GameDataVo;
import com.dralefen.vo.GiftValue;
import com.dralefen.vo.LotteryWaresVo;
import com.dralefen.vo.NoticationVo;
import com.dralefen.vo.ParseBaseVo;
import com.dralefen.vo.PlatformUpdateVo;
import com.dralefen.vo.PushInfoVo;
import com.dralefen.vo.PushVo;
import com.dralefen.vo.RecomendListVo;
import com.dralefen.vo.RecomendVo;
import com.dralefen.vo.ResponseResultVO;
import com.dralefen.vo.WidgetMsgVo;
import com.dralefen.vo.micro.SiteDataVo;
import com.dralefen.vo.news.NewsDataVo;
import com.dralefen.vo.news.NewsValueVo;
import com.dralefen.vo.user.AccountVo;
import com.dralefen.vo.user.ChargeRewardVo;
import com.dralefen.vo.user.CommoditysVo;
import com.dralefen.vo.user.UserCenterInfoVo;
import com.dralefen.vo.user.UserCenterVo;
import com.dralefen.vo.user.UserGetBackIDVo;
import com.dralefen.vo.user.UserInfoResetVo;
import com.dralefen.vo.user.UserMyDroitVo;
import com.dralefen.vo.user.UserPayHotGamesVo;
import com.dralefen.vo.user.UserPwdResetVo;
import com.dralefen.vo.user.UserRegisterVo;
import com.dralefen.vo.user.ValidateVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {
    private static final String TAG = "JsonParse";

    /**
     * Returns null for a null or empty string and for any text that is not a JSON object, so
     * callers must null-check before reading the envelope.
     */
    public static ResponseResultVO parseJesonByUrl(String jsonData, String url) {
        if (jsonData == null || jsonData.equals("")) {
            return null;
        }
        ResponseResultVO response = new ResponseResultVO();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // isNull is true both when the key is absent and when it holds JSON null, so the
            // envelope fields keep their defaults in either case rather than throwing.
            if (!jsonObject.isNull("msg")) {
                response.msg = jsonObject.getString("msg");
            }
            if (!jsonObject.isNull("success")) {
                response.isSuccess = jsonObject
                        .getBoolean("success");
            }
            if (!jsonObject.isNull("totalCnt")) {
                response.totalCnt = jsonObject
                        .getInt("totalCnt");
            }
            if (!jsonObject.isNull("LKEY")) {
                response.LKEY = jsonObject.getString("LKEY");
            }
            // Unlike the keys above, errCode is checked with has, so a key present with a JSON
            // null value still reaches getString.
            if (jsonObject.has("errCode")) {
        		response.errCode = jsonObject.getString("errCode");
        	}
            // toObject catches its own exceptions, so a payload that fails to parse leaves obj
            // null while the envelope fields are still returned.
            response.obj = toObject(jsonObject, url);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return response;
    }

    /**
     * The first matching branch decides the payload, and a URL that matches no branch returns
     * null. Within a branch, a missing key leaves the result null, while an empty array gives an
     * empty list. Any exception, including a has-checked key whose value is not an array or
     * object, is caught at the end and also yields null. The Mlog call below prints nothing
     * because Mlog's debug flag is false.
     */
    public static Object toObject(JSONObject json, String url) {
        JSONArray array;
        List<ParseBaseVo> list = null;
        Object vo = null;
        Mlog.d(TAG, "jsonparse: " + url);
        try {
            // Six different list URLs share one layout: a gameList array whose elements are each
            // parsed as GameDataVo.
            if (Constants.URL_GAME_RECOMMEND_LIST.equals(url) || Constants.URL_GAME_OTHRER_LIST.equals(url) || 
            		Constants.URL_GAME_ROLE_LIST.equals(url) || Constants.URL_GAME_SPORT_LIST.equals(url) ||
            		Constants.URL_GAME_STRATEGY_LIST.equals(url) || Constants.URL_HOT_GAME.equals(url)) {
                if (!json.isNull("gameList")) {
                    array = json.getJSONArray("gameList");
                    list = new ArrayList<ParseBaseVo>();
                    for (int i = 0; i < array.length(); i++) {
                        GameDataVo vo2 = new GameDataVo();
                        vo2.parseJson(array.getJSONObject(i));
                        list.add(vo2);
                    }
                    vo = list;
                }
            }else if (Constants.URL_VERIFY.equals(url)) {
                // The boolean is mapped to a String flag: true gives "0" and false gives "1". An
                // absent key leaves the result null.
                if (json.has("isModified")) {
                    if (json.getBoolean("isModified")) {
                        vo = "0";
                    } else {
                        vo = "1";
                    }
                }
            } else if (Constants.URL_GAME_TYPE_LIST.equals(url)) {
                if (!json.isNull("list")) {
                    array = json.getJSONArray("list");
                    List<GameCategoryVo> types = new ArrayList<GameCategoryVo>();
                    for (int i = 0; i < array.length(); i++) {
                        GameCategoryVo temp = new GameCategoryVo();
                        temp.parseJson(array.getJSONObject(i));
                        types.add(temp);
                    }
                    vo = types;
                }
            } else if (Constants.URL_GAME_UPDATE.equals(url)) {
                // Update entries reuse GameDataVo, so callers read upgrade data through the same
                // type as the game lists.
                if (!json.isNull("upgradeList")) {
                    array = json.getJSONArray("upgradeList");
                    list = new ArrayList<ParseBaseVo>();
                    for (int i = 0; i < array.length(); i++) {
                        ParseBaseVo vo2 = new GameDataVo();
                        vo2.parseJson(array.getJSONObject(i));
                        list.add(vo2);
                    }
                    vo = list;
                }
            } else if (Constants.URL_GAME_DETAIL.equals(url)) {
                vo = new GameDailVo();
                ((GameDailVo) vo).parseJson(json);
            } else if (Constants.URL_PUSH.equals(url)) {
                vo = new PushVo();
                ((PushVo) vo).parseJson(json);
            } else if (Constants.URL_GAME_PUSH_DETAIL.equals(url)) {
                vo = new PushInfoVo();
                ((PushInfoVo) vo).parseJson(json);
            } else if (Constants.URL_GAME_PUSH.equals(url)) {
                // The "list" key is required, but "gameList" is optional. When gameList is
                // present, the same listGame instance is assigned to every PushInfoVo, so changing
                // it through one entry changes it for all.
                if (json.has("list")) {
                    JSONArray arrayGame = null;
                    ArrayList<GameDataVo> listGame = null;
                    if (json.has("gameList")) {
                        arrayGame = json.getJSONArray("gameList");
                        listGame = new ArrayList<GameDataVo>();
                        for (int i = 0, len = arrayGame.length(); i < len; i++) {
                            GameDataVo temp = new GameDataVo();
                            temp.parseJson(arrayGame.getJSONObject(i));
                            listGame.add(temp);
                        }
                    }
                    array = json.getJSONArray("list");
                    ArrayList<PushInfoVo> pushList = new ArrayList<PushInfoVo>();
                    for (int i = 0, len = array.length(); i < len; i++) {
                        PushInfoVo temp = new PushInfoVo();
                        temp.parseJson(array.getJSONObject(i));
                        if (listGame != null) {
                            temp.gameList = listGame;
                        }
                        pushList.add(temp);
                    }
                    vo = pushList;
                }
            } else if (Constants.URL_PLATFORM.equals(url)) {
                if (json.has("platform")) {
                    JSONObject platform = json.getJSONObject("platform");
                    vo = new PlatformUpdateVo();
                    ((PlatformUpdateVo) vo).parseJson(platform);
                }
            } else if (Constants.URL_NEWS_NEWS_SITE.equals(url)) {
                vo = new SiteDataVo();
                ((SiteDataVo) vo).parseJson(json);
            } else if (Constants.URL_LOTTERY_PACKAGE_LIST.equals(url)) {
                if (json.has("list")) {
                    array = json.getJSONArray("list");
                    List<ParseBaseVo> packages = new ArrayList<ParseBaseVo>();
                    for (int i = 0; i < array.length(); i++) {
                        ParseBaseVo vo2 = new LotteryWaresVo();
                        vo2.parseJson(array.getJSONObject(i));
                        packages.add(vo2);
                    }
                    vo = packages;
                }
            } else if (Constants.URL_LOTTERY_WARES_DETAIL.equals(url)) {
                // Only the nested lotteryWares object is parsed, not the top-level reply.
                if (!json.isNull("lotteryWares")) {
                    vo = new LotteryWaresVo();
                    ((LotteryWaresVo) vo).parseJson(json
                            .getJSONObject("lotteryWares"));
                }
            } else if (Constants.URL_LOTTERY_GET_GIFT.equals(url)) {
                vo = new GiftValue();
                ((GiftValue) vo).parseJson(json);
            } else if (Constants.URL_NEWS_LIST.equals(url) || Constants.URL_NEWS_MY_RSS.equals(url)) {
                if (!json.isNull("newsList")) {
                    array = json.getJSONArray("newsList");
                    list = new ArrayList<ParseBaseVo>();
                    for (int i = 0; i < array.length(); i++) {
                        ParseBaseVo vo2 = new NewsDataVo();
                        vo2.parseJson(array.getJSONObject(i));
                        list.add(vo2);
                    }
                    vo = list;
                }
            } else if (Constants.URL_NEWS_GET_NEWEST.equals(url) || Constants.URL_MESSGAE_GLOBAL_LIST.equals(url)) {
                if (!json.isNull("newsList")) {
                    array = json.getJSONArray("newsList");
                    list = new ArrayList<ParseBaseVo>();
                    for (int i = 0; i < array.length(); i++) {
                        ParseBaseVo vo2 = new NewsDataVo();
                        vo2.parseJson(array.getJSONObject(i));
                        list.add(vo2);
                    }
                    vo = list;
                }
            } else if (Constants.URL_NEWS_ADD_FLOWER.equals(url)) {
                vo = new NewsValueVo();
                ((NewsValueVo) vo).parseJson(json);
            } else if (Constants.URL_NEWS_GET_FLOWER.equals(url)) {
                vo = new NewsValueVo();
                ((NewsValueVo) vo).parseJson(json);
            } else if (Constants.URL_USER_MANAGER.equals(url)) {
                vo = new UserCenterVo();
                ((UserCenterVo) vo).parseJson(json);
            } else if(Constants.URL_MESSGAE_LIST.equals(url) || Constants.URL_MESSGAE_NEWEST.equals(url)) {
            	if (!json.isNull("list")) {
                    array = json.getJSONArray("list");
                    list = new ArrayList<ParseBaseVo>();
                    for (int i = 0; i < array.length(); i++) {
                        ParseBaseVo vo2 = new NoticationVo();
                        vo2.parseJson(array.getJSONObject(i));
                        list.add(vo2);
                    }
                    vo = list;
                }
            } else if (Constants.URL_USER_UPDATE_USER_INFO.equals(url)) {
                vo = new UserInfoResetVo();
                ((UserInfoResetVo) vo).parseJson(json);
            } else if (Constants.URL_USER_UPDATE_PWD.equals(url) || Constants.URL_USER_VALIDATE_MAIL.equals(url)) {
                vo = new UserPwdResetVo();
                ((UserPwdResetVo) vo).parseJson(json);
            } else if (Constants.URL_USER_MY_DROIT.equals(url)) {
                vo = new UserMyDroitVo();
                ((UserMyDroitVo) vo).parseJson(json);
            } else if (Constants.URL_PAY_CENTER_VALIDATE_DEAL_PWD.equals(url)) {
                vo = new ValidateVo();
                ((ValidateVo) vo).parseJson(json);
            } else if (Constants.URL_PAY_CENTER_HOT_GAME.equals(url)) {
                vo = new UserPayHotGamesVo();
                ((UserPayHotGamesVo) vo).parseJson(json);
            } else if (Constants.URL_PAY_GET_BACK_ID.equals(url)) {
                vo = new UserGetBackIDVo();
                ((UserGetBackIDVo) vo).parseJson(json);
            } else if (Constants.URL_USER_GET_CODE.equals(url)) {
                vo = new UserGetBackIDVo();
                ((UserGetBackIDVo) vo).parseJson(json);
            } else if (Constants.URL_USER_GET_PASSWORD.equals(url)) {
                vo = new UserGetBackIDVo();
                ((UserGetBackIDVo) vo).parseJson(json);
            } else if (Constants.URL_USER_MALL.equals(url)) {
                vo = new CommoditysVo();
                ((CommoditysVo) vo).parseJson(json);
            } else if (url.equals(Constants.URL_HOMESCREEN_WIDGET)) {
                vo = new WidgetMsgVo();
                ((WidgetMsgVo) vo).parseJson(json);
            } else if (Constants.URL_PAY_CHARGE_REWARD.equals(url)) {
                vo = new ChargeRewardVo();
                ((ChargeRewardVo) vo).parseJson(json);
            } else if (Constants.URL_USER_REGISTER.equals(url) || Constants.URL_USER_LOGIN.equals(url)) {
                // The "account" key must be present, but UserRegisterVo parses the whole top-level
                // object. URL_ACCOUNT_CUSTOM further down instead parses only the nested account
                // object.
                if (json.has("account")) {
                    vo = new UserRegisterVo();
                    ((UserRegisterVo) vo).parseJson(json);
                }
            } else if (Constants.URL_HELP.equals(url)) {
                // Help text is returned as a raw String rather than a parsed object.
                if (json.has("content")) {
                	vo = json.getString("content");
                }
            } else if (Constants.URL_ADV_LIST.equals(url)) {
                if (json.has("advList")) {
                    array = json.getJSONArray("advList");
                    List<ParseBaseVo> advList = new ArrayList<ParseBaseVo>(); 
                    for (int i = 0, len = array.length(); i < len; i++) {
                    	ParseBaseVo advVo = new AdvertisementVo();
                    	advVo.parseJson(array.getJSONObject(i));
                    	advList.add(advVo);
                    }
                    vo = advList;
                }
            } else if (Constants.URL_COMMEND_ADV_LIST.equals(url)) {
            	if (json.has("list")) {
                	ArrayList<RecomendVo> recomendVo = null;
            		array = json.getJSONArray("list");
            		ArrayList<RecomendListVo> vos = new ArrayList<RecomendListVo>();
            		for (int i = 0; i < array.length(); i++) {
						RecomendListVo value = new RecomendListVo();
						value.parseJson(array.getJSONObject(i));
						if (recomendVo != null) {
							value.gameList = recomendVo;
						}
						vos.add(value);
					}
            		vo = vos;
            	}
            } else if (Constants.URL_ACCOUNT_CUSTOM.equals(url)) {
            	if (json.has("account")) {
            		vo = new AccountVo();
            		((AccountVo) vo).parseJson(json.getJSONObject("account"));
            	}
            } else if (Constants.URL_USER_INFO.equals(url)) {
                vo = new UserCenterInfoVo();
                ((UserCenterInfoVo) vo).parseJson(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            vo = null;
        }
        return vo;
    }
}
