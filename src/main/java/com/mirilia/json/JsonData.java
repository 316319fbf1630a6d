/*
 * Turns server responses into lists of model objects for the app's screens, and reads stored
 * province, city and area ids from preferences. Every parser starts from an empty list and catches
 * parse errors by printing the stack trace, so a bad response gives the caller an empty or partly
 * filled list instead of an exception. The only shared state is the static size field, which
 * totalSize writes and which keeps its value between calls. News and travel-note image paths from
 * the response are made absolute by prefixing a fixed host.
 */
package com.mirilia.json;

import android.content.Context;

import com.norvotro.sortlist.view.CharacterParser;
import com.norvotro.util.AppSettings;
import com.norvotro.util.DataToObject;
import com.norvotro.view.CustomToast;
import com.mirilia.pojo.AdJSONPojo;
import com.mirilia.pojo.CommentJSONPojo;
import com.mirilia.pojo.CultureJSONPojo;
import com.mirilia.pojo.GoodsJSONPojo;
import com.mirilia.pojo.NewsPojo;
import com.mirilia.pojo.TravelNotePojo;
import com.mirilia.pojo.VideoJSONPojo;
import com.mirilia.selectcity.SortPojo;
import com.mirilia.utils.DateUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonData {
	/**
	 * Static and shared by all callers, it holds the last totalNum that was read successfully, or
	 * 0 before any success.
	 */
	private static int size;

	/**
	 * 检查网络
	 * 
	 * @param context
	 * @param result
	 * @return
	 */
	public static boolean checkNet(Context context, String result) {
		boolean flag = true;
		// equals is called on result itself, so result must not be null; only an exact match shows
		// the toast and returns false, and any other text returns true.
		if (result.equals("网络或数据异常")) {
			CustomToast.showShortToast(context, "网络或数据异常");
			flag = false;
		}
		return flag;
	}

	/**
	 * 获取省份信息id
	 * 
	 * @param context
	 * @return
	 */
	public static String getProid(Context context) {
		// Falls back to the fixed id "36" when no province is stored, while the city and area
		// getters below fall back to an empty string.
		return AppSettings.getPrefString(context, "provId", "36");
	}

	/**
	 * 获取城市信息id
	 * 
	 * @param context
	 * @return
	 */
	public static String getCityid(Context context) {
		return AppSettings.getPrefString(context, "cityId", "");
	}

	/**
	 * 获取地区信息id
	 * 
	 * @param context
	 * @return
	 */
	public static String getAreaid(Context context) {
		return AppSettings.getPrefString(context, "areaId", "");
	}

	/**
	 * 获取数据总页数
	 * 
	 * @param result
	 * @return
	 */
	public static int totalSize(JSONObject result) {
		try {
			// If totalNum is missing, the catch leaves size unchanged, so the caller gets the
			// previous response's total (or 0) instead of an error.
			size = result.getInt("totalNum");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 广告
	 * 
	 * @param result
	 * @return
	 */
	public static ArrayList<AdJSONPojo> jsonBanner(String result) {
		ArrayList<AdJSONPojo> adList = new ArrayList<AdJSONPojo>();
		try {
			// The input is raw text; if it is not JSON or has no "data" array, the catch returns
			// the empty list.
			JSONObject object = new JSONObject(result);
			JSONArray array = object.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject adObject;
				adObject = array.getJSONObject(i);
				String url = adObject.getString("url");
				// Entries with an empty url are dropped, so urls "a", "", "b" give two ads; a
				// missing url key throws and ends the loop with the ads collected so far.
				if (!"".equals(url)) {
					AdJSONPojo adPojo = new AdJSONPojo();
					adPojo.setUrl(adObject.getString("url"));
					adPojo.setName(adObject.getString("name"));
					adPojo.setImgpath(adObject.getString("imgpath"));
					adList.add(adPojo);
				}
			}
			return adList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return adList;
	}

	/**
	 * 美食，酒店，旅游，购物，娱乐，美食
	 * 
	 * @param response
	 * @return
	 */
	public static ArrayList<GoodsJSONPojo> jsonGoods(JSONObject response) {
		ArrayList<GoodsJSONPojo> goodList = new ArrayList<GoodsJSONPojo>();
		JSONArray dataArray;
		try {
			dataArray = response.getJSONArray("data");
			// The inner catch also covers numeric fields that cannot be read as int or double, and
			// keeps the goods added before the failing entry; the outer catch only handles a
			// missing "data" array.
			try {
				for (int i = 0; i < dataArray.length(); i++) {
					GoodsJSONPojo goodsJSONPojo = new GoodsJSONPojo();
					JSONObject object = dataArray.getJSONObject(i);
					goodsJSONPojo.setId(object.getString("id"));
					goodsJSONPojo.setAreaName(object.getString("areaName"));
					goodsJSONPojo.setAvgScore(object.getString("avgScore"));
					goodsJSONPojo.setBpic(object.getString("bpic"));
					goodsJSONPojo.setCityName(object.getString("cityName"));
					goodsJSONPojo.setCode(object.getString("code"));
					goodsJSONPojo.setCommentNum(object.getInt("commentNum"));
					goodsJSONPojo.setSpecial(object.getString("special"));
					goodsJSONPojo.setProvName(object.getString("provName"));
					goodsJSONPojo.setAddress(object.getString("address"));
					goodsJSONPojo.setName(object.getString("name"));
					goodsJSONPojo.setMinprice(object.getDouble("minprice"));
					goodsJSONPojo.setMaxprice(object.getDouble("maxprice"));
					goodList.add(goodsJSONPojo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goodList;
	}

	/**
	 * 历史文化
	 * 
	 * @param response
	 * @return
	 */
	public static ArrayList<CultureJSONPojo> jsonCulture(JSONObject response) {
		ArrayList<CultureJSONPojo> cultureList = new ArrayList<CultureJSONPojo>();
		JSONArray dataArray;
		try {
			dataArray = response.getJSONArray("data");
			try {
				// If the mapping throws, cultureList is still the fresh empty list from above.
				cultureList = DataToObject.ToObj(
						dataArray, CultureJSONPojo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cultureList;
	}

	/**
	 * 视频
	 * 
	 * @param response
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<VideoJSONPojo> jsonVideo(JSONArray response)
			throws JSONException {
		ArrayList<VideoJSONPojo> videoList = new ArrayList<VideoJSONPojo>();
		try {
			videoList = DataToObject.ToObj(response,
					VideoJSONPojo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoList;
	}

	/**
	 * 新闻
	 * 
	 * @param response
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<NewsPojo> jsonNews(JSONArray response)
			throws JSONException {
		ArrayList<NewsPojo> newsList = new ArrayList<NewsPojo>();
		try {
			for (int i = 0; i < response.length(); i++) {
				JSONObject dataObject;
				dataObject = response.getJSONObject(i);
				NewsPojo pojo = new NewsPojo();
				pojo.setContent(dataObject.getString("content"));
				pojo.setId(dataObject.getString("id"));
				// The path from the response is added to the host as it is, so "img/1.jpg" becomes
				// the host followed by "img/1.jpg".
				pojo.setNpic("http://travel-portal.example/" + dataObject.getString("npic"));
				pojo.setTitle(dataObject.getString("title"));
				newsList.add(pojo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newsList;
	}

	/**
	 * 游记
	 * 
	 * @param response
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<TravelNotePojo> jsonNote(JSONArray response)
			throws JSONException {
		ArrayList<TravelNotePojo> noteList = new ArrayList<TravelNotePojo>();
		try {
			for (int i = 0; i < response.length(); i++) {
				JSONObject dataObject;
				dataObject = response.getJSONObject(i);
				TravelNotePojo pojo = new TravelNotePojo();
				// createtime is an object, and only its long "time" field is formatted here;
				// jsonComment passes the whole object to a different DateUtils method.
				JSONObject timeObject = dataObject
						.getJSONObject("createtime");
				String time = DateUtils.getDateToString2(timeObject
						.getLong("time"));
				pojo.setTime(time);
				pojo.setId(dataObject.getString("id"));
				pojo.setNpic("http://travel-portal.example/" + dataObject.getString("npic"));
				pojo.setUserLogo("http://travel-portal.example/" + dataObject.getString("userLogo"));
				pojo.setTitle(dataObject.getString("title"));
				pojo.setReadnum(dataObject.getInt("readnum"));
				noteList.add(pojo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return noteList;
	}

	/**
	 * 城市
	 * 
	 * @param dataArray
	 * @param flag
	 * @return
	 */
	public static ArrayList<SortPojo> jsonCityName(JSONArray dataArray, int flag) {
		ArrayList<SortPojo> cityList = new ArrayList<SortPojo>();
		// flag picks the placeholder rows that come before the server rows: two for 0 or 1, one
		// for 2, one for any other value; so flag 2 with five cities gives six entries.
		if (flag == 0) {
			cityList.add(new SortPojo("ao", "A", "ao"));
			cityList.add(new SortPojo("陕西省", "A", ""));
		} else if (flag == 1) {
			cityList.add(new SortPojo("ao", "A", ""));
			cityList.add(new SortPojo("选择全部", "A", ""));
		} else if (flag == 2) {
			cityList.add(new SortPojo("全部区域", "A", "1"));
		} else {
			cityList.add(new SortPojo("不限", "A", "2"));
		}
		try {
			for (int l = 0; l < dataArray.length(); l++) {
				JSONObject object = dataArray.getJSONObject(l);
				SortPojo sortModel = new SortPojo();
				sortModel.setName(object.getString("name"));
				sortModel.setProvId(object.getString("id"));
				String pinyin = CharacterParser.getInstance().getSpelling(
						object.getString("name"));
				// The index letter is the upper-cased first character of the name's spelling, for
				// example "xian" gives "X".
				String sortString = pinyin.substring(0, 1).toUpperCase();
				sortModel.setSortLetters(sortString);
				// arealist is optional; when present, its list starts with the same "不限"
				// placeholder and is set inside the loop, so an empty arealist leaves no list on
				// the city.
				if (object.has("arealist")) {
					JSONArray areaArray = object.getJSONArray("arealist");
					ArrayList<SortPojo> areaList = new ArrayList<SortPojo>();
					areaList.add(new SortPojo("不限", "A", "2"));
					for (int j = 0; j < areaArray.length(); j++) {
						JSONObject areaObject = areaArray.getJSONObject(j);
						SortPojo areapojo = new SortPojo();
						areapojo.setName(areaObject.getString("name"));
						areapojo.setCityId(areaObject.getString("cityId"));
						areapojo.setAreaId(areaObject.getString("id"));
						areaList.add(areapojo);
						sortModel.setArrayList(areaList);
					}

				}
				cityList.add(sortModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cityList;

	}

	/**
	 * 商户详情
	 * 
	 * @param response
	 * @return
	 */
	public static ArrayList<SortPojo> jsonGoodsDetail(String response) {
		ArrayList<SortPojo> detailList = new ArrayList<SortPojo>();
		JSONArray dataArray;
		try {
			JSONObject rootObject = new JSONObject(response);
			dataArray = rootObject.getJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detailList;
	}

	/**
	 * 评论
	 * 
	 * @param dataArray
	 * @return
	 */
	public static ArrayList<CommentJSONPojo> jsonComment(JSONArray dataArray) {
		ArrayList<CommentJSONPojo> commentList = new ArrayList<CommentJSONPojo>();
		try {
			// Each comment needs content, accountlogo, accountNick, an integer score and a
			// createtime object; the first missing field stops the loop and returns the comments
			// already read.
			for (int l = 0; l < dataArray.length(); l++) {
				JSONObject dataObject = dataArray.getJSONObject(l);
				CommentJSONPojo comment = new CommentJSONPojo();
				comment.setContent(dataObject.getString("content"));
				comment.setAccountlogo(dataObject.getString("accountlogo"));
				comment.setAccountNick(dataObject.getString("accountNick"));
				comment.setScore(dataObject.getInt("score"));
				JSONObject timeObject = dataObject
						.getJSONObject("createtime");
				// Unlike jsonNote, the whole createtime object goes to DateUtils instead of just
				// its "time" value.
				String time = DateUtils.getDateTime2(timeObject);
				comment.setCreatetime(time);
				commentList.add(comment);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commentList;
	}
}
