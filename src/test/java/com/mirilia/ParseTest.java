/*
 * Feeds backend-shaped JSON replies to the app's parsers and checks the data classes they fill.
 * ParseDatas and JsonData take a whole reply or its "data" array; DataToObject and JsonUtil map
 * JSON onto beans by property. The cases pin which rows a parser drops, which fields it rewrites
 * (picture paths prefixed with the portal address, dates reformatted, numbers turned to strings),
 * and which reply-level values (totalNum, shareurl) are copied into every row. The shared DATE
 * object stands for a createtime value in each list.
 */
package com.mirilia;

import static org.junit.Assert.*;

import com.mirilia.json.JsonData;
import com.mirilia.pojo.AdJSONPojo;
import com.mirilia.pojo.CommentJSONPojo;
import com.mirilia.pojo.CultureJSONPojo;
import com.mirilia.pojo.GoodsJSONPojo;
import com.mirilia.pojo.NewsPojo;
import com.mirilia.pojo.OrderEntity;
import com.mirilia.pojo.TravelLineEntity;
import com.mirilia.pojo.TravelNotePojo;
import com.mirilia.selectcity.SortPojo;
import com.mirilia.utils.ParseDatas;
import com.norvotro.sortlist.view.CharacterParser;
import com.norvotro.util.DataToObject;
import com.norvotro.util.JsonUtil;
import com.norvotro.util.ParseUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The parsers that fill the data classes, on replies shaped as the backend contract gives them. */
public class ParseTest extends AppTest {

	/** A DateObj at 2024-06-10 14:25:05 (UTC+8), the same day in UTC. */
	private static final String DATE = "{\"time\":1718000705000,\"hours\":14,\"minutes\":25,\"seconds\":5}";

	/**
	 * Pulls the "data" array out of a full reply, for parsers that take only the array.
	 */
	private static JSONArray data(String reply) throws Exception {
		return new JSONObject(reply).getJSONArray("data");
	}

	@Test
	public void replyStateAndTotals() throws Exception {
		// A failed reply gives state "0"; its resCode entry takes the message when one is present
		// and the reply's own resCode otherwise, as the second case shows.
		HashMap<String, String> failed = ParseDatas.parseNetDataState(
				"{\"status\":\"failed\",\"resCode\":\"101\",\"message\":\"密码错误\"}");
		assertEquals("0", failed.get("state"));
		assertEquals("密码错误", failed.get("resCode"));
		HashMap<String, String> refused = ParseDatas.parseNetDataState("{\"status\":\"false\",\"resCode\":\"账号不存在\"}");
		assertEquals("0", refused.get("state"));
		assertEquals("账号不存在", refused.get("resCode"));

		// A success reply gives state "1" and totalNum as a string, while JsonData.totalSize reads
		// the same field as the int 37.
		String list = "{\"status\":\"success\",\"resCode\":\"200\",\"totalNum\":37,\"data\":[]}";
		HashMap<String, String> ok = ParseDatas.parseNetDataState(list);
		assertEquals("1", ok.get("state"));
		assertEquals("37", ok.get("totalNum"));
		assertEquals(37, JsonData.totalSize(new JSONObject(list)));
		// Text that is not JSON yields null, not a map.
		assertNull(ParseDatas.parseNetDataState("网络或数据异常"));
	}

	@Test
	public void informationListsFillPojos() throws Exception {
		ArrayList<AdJSONPojo> ads = JsonData.jsonBanner("{\"status\":\"success\",\"data\":["
				+ "{\"name\":\"大雁塔\",\"imgpath\":\"upload/ad/1.jpg\",\"url\":\"http://a.example/1\"},"
				+ "{\"name\":\"无链接\",\"imgpath\":\"upload/ad/2.jpg\",\"url\":\"\"},"
				+ "{\"name\":\"城墙\",\"imgpath\":\"upload/ad/3.jpg\",\"url\":\"http://a.example/3\"}]}");
		// The banner with an empty url is dropped, so three rows give two and the third row moves
		// to index 1.
		assertEquals(2, ads.size());
		assertEquals("upload/ad/3.jpg", ads.get(1).getImgpath());
		assertEquals("http://a.example/3", ads.get(1).getUrl());

		ArrayList<NewsPojo> news = JsonData.jsonNews(data("{\"status\":\"success\",\"totalNum\":2,\"data\":["
				+ "{\"id\":\"n1\",\"title\":\"灯会\",\"content\":\"摘要一\",\"npic\":\"upload/news/1.jpg\"},"
				+ "{\"id\":\"n2\",\"title\":\"庙会\",\"content\":\"摘要二\",\"npic\":\"upload/news/2.jpg\"}]}"));
		assertEquals(2, news.size());
		assertEquals("庙会", news.get(1).getTitle());
		// Relative picture paths come back prefixed with the portal's base address.
		assertEquals("http://travel-portal.example/upload/news/2.jpg", news.get(1).getNpic());

		ArrayList<TravelNotePojo> notes = JsonData.jsonNote(data("{\"status\":\"success\",\"data\":["
				+ "{\"id\":\"o1\",\"title\":\"华山\",\"npic\":\"upload/note/1.jpg\",\"userLogo\":\"upload/head/u1.jpg\","
				+ "\"readnum\":12,\"createtime\":" + DATE + "},"
				+ "{\"id\":\"o2\",\"title\":\"无时间\",\"npic\":\"x\",\"userLogo\":\"y\",\"readnum\":1}]}"));
		// The note with no createtime is dropped; the kept one's time comes out as yyyy/MM/dd.
		assertEquals(1, notes.size());
		assertEquals("2024/06/10", notes.get(0).getTime());
		assertEquals(12, notes.get(0).getReadnum());
		assertEquals("http://travel-portal.example/upload/head/u1.jpg", notes.get(0).getUserLogo());

		ArrayList<CommentJSONPojo> comments = JsonData.jsonComment(data("{\"status\":\"success\",\"totalNum\":2,"
				+ "\"avgScore\":\"4.5\",\"data\":["
				+ "{\"content\":\"很好\",\"accountlogo\":\"upload/head/u1.jpg\",\"accountNick\":\"张三\",\"score\":5,\"createtime\":" + DATE + "},"
				+ "{\"content\":\"一般\",\"accountlogo\":\"wap/images/default_img.png\",\"accountNick\":\"匿名\",\"score\":4,\"createtime\":" + DATE + "}]}"));
		assertEquals(2, comments.size());
		assertEquals("匿名", comments.get(1).getAccountNick());
		assertEquals(4, comments.get(1).getScore());
		// Comment times keep the full date and time, as yyyy-MM-dd HH:mm:ss.
		assertEquals("2024-06-10 14:25:05", comments.get(0).getCreatetime());
	}

	@Test
	public void ordersAndLinesFillEntities() throws Exception {
		// Template filled with the id suffix, the code suffix and the state, so two rows differ
		// only in those three numbers.
		String row = "{\"id\":\"o%d\",\"code\":\"2024061000%d\",\"pname\":\"双人套餐\",\"ppname\":\"老孙家泡馍\",\"price\":\"88\","
				+ "\"opic\":\"upload/prod/3.jpg\",\"adultnum\":2,\"state\":%d,\"createtime\":" + DATE + ",\"totalprice\":176}";
		ArrayList<OrderEntity> orders = ParseDatas.myOrder("{\"status\":\"success\",\"totalNum\":5,\"data\":["
				+ String.format(row, 1, 1, 0) + "," + String.format(row, 2, 2, 1) + "]}");
		assertEquals(2, orders.size());
		OrderEntity second = orders.get(1);
		assertEquals("o2", second.getId());
		assertEquals("20240610002", second.getOrderID());
		assertEquals("1", second.getState());
		// The totalprice number 176 is read back as "176.0", and the reply's totalNum of 5 is
		// copied into every entity.
		assertEquals("176.0", second.getTotalPrice());
		assertEquals("2024-06-10", second.getTime());
		assertEquals("http://travel-portal.example/upload/prod/3.jpg", second.getImageUrl());
		assertEquals(5, second.getTotalNum());
		// Without totalNum in the reply, the same row gives an empty list.
		assertTrue(ParseDatas.myOrder("{\"status\":\"success\",\"data\":[" + String.format(row, 1, 1, 0) + "]}").isEmpty());

		String activities = "{\"status\":\"success\",\"totalNum\":2,\"shareurl\":\"/wap/activity!list?x=1\",\"data\":["
				+ "{\"id\":\"a1\",\"title\":\"登山\",\"imageurl\":\"upload/act/1.jpg\",\"content\":\"摘要\"},"
				+ "{\"id\":\"a2\",\"title\":\"骑行\",\"imageurl\":\"upload/act/2.jpg\",\"content\":\"城墙一圈\"}]}";
		// The second argument picks the mapping: 1 reads imageurl and content as for activities, 0
		// reads rpic and special as for routes; shareurl goes into every row either way.
		ArrayList<TravelLineEntity> acts = ParseDatas.parseTravelLine(activities, 1);
		assertEquals(2, acts.size());
		assertEquals("upload/act/2.jpg", acts.get(1).getUrl());
		assertEquals("城墙一圈", acts.get(1).getContent());
		assertEquals("/wap/activity!list?x=1", acts.get(1).getUrladdr());
		ArrayList<TravelLineEntity> routes = ParseDatas.parseTravelLine("{\"status\":\"success\",\"totalNum\":1,"
				+ "\"shareurl\":\"/wap/route!list?x=1\",\"data\":[{\"id\":\"r1\",\"title\":\"一日游\",\"rpic\":\"upload/route/1.jpg\",\"special\":\"经典\"}]}", 0);
		assertEquals("upload/route/1.jpg", routes.get(0).getUrl());
		assertEquals("经典", routes.get(0).getContent());
		assertEquals("/wap/route!list?x=1", routes.get(0).getUrladdr());

		// Every order of a group is kept, each in its own row after the paging row.
		String order = "{\"order_id\":\"%s\",\"order_sn\":\"sn\",\"pay_sn\":\"p\",\"store_id\":\"1\",\"store_name\":\"店\","
				+ "\"buyer_id\":\"2\",\"buyer_name\":\"张三\",\"buyer_email\":\"\",\"add_time\":\"1718000705\",\"payment_code\":\"online\","
				+ "\"goods_amount\":\"10\",\"order_amount\":\"12\",\"pd_amount\":\"0\",\"shipping_fee\":\"2\",\"state_desc\":\"待付款\","
				+ "\"payment_name\":\"在线付款\",\"if_cancel\":\"1\",\"if_receive\":\"0\",\"if_lock\":\"0\",\"if_deliver\":\"0\","
				+ "\"evaluation_state\":\"0\",\"extend_order_goods\":[{\"goods_name\":\"%s\",\"goods_price\":\"10\",\"goods_num\":\"1\","
				+ "\"goods_image_url\":\"g.jpg\"}]}";
		// The nested goods list is flattened into each order's row, so the goods_name sits beside
		// order_id in one map.
		ArrayList<HashMap<String, String>> group = ParseUtils.allMyOrder("{\"code\":200,\"hasmore\":false,\"page_total\":1,"
				+ "\"datas\":{\"order_group_list\":[{\"order_list\":[" + String.format(order, "81", "肉夹馍") + ","
				+ String.format(order, "82", "凉皮") + "]}]}}");
		assertEquals(3, group.size());
		assertEquals("81", group.get(1).get("order_id"));
		assertEquals("肉夹馍", group.get(1).get("goods_name"));
		assertEquals("82", group.get(2).get("order_id"));
	}

	@Test
	public void dataToObjectSkipsTypeMismatch() throws Exception {
		// A name given as the number 42 is not set on the String property and stays null, while
		// the row and its other fields are still kept.
		ArrayList<CultureJSONPojo> culture = JsonData.jsonCulture(new JSONObject("{\"status\":\"success\",\"totalNum\":2,"
				+ "\"data\":[{\"id\":\"c1\",\"name\":\"秦腔\",\"cpic\":\"upload/cul/1.jpg\"},"
				+ "{\"id\":\"c2\",\"name\":42,\"cpic\":\"upload/cul/2.jpg\"}]}"));
		assertEquals(2, culture.size());
		assertEquals("秦腔", culture.get(0).getName());
		assertNull(culture.get(1).getName());
		assertEquals("upload/cul/2.jpg", culture.get(1).getCpic());

		// Home's banner rows go through the same mapping.
		ArrayList<AdJSONPojo> banner = DataToObject.ToObj(new JSONArray(
				"[{\"url\":\"http://a.example/1\",\"name\":\"大雁塔\",\"imgpath\":\"upload/ad/1.jpg\"}]"), AdJSONPojo.class);
		assertEquals("http://a.example/1", banner.get(0).getUrl());
		assertEquals("upload/ad/1.jpg", banner.get(0).getImgpath());

		// JSON booleans and decimals reach setters of the primitive types.
		GoodsJSONPojo goods = DataToObject.ToObj(new JSONObject("{\"minprice\":12.5,\"visible\":true}"), new GoodsJSONPojo());
		assertEquals(12.5, goods.getMinprice(), 0);
		assertTrue(goods.isVisible());

		// One object is one bean, whatever brackets its values hold.
		List<AdJSONPojo> one = JsonUtil.json2BeanArray("{\"name\":\"城墙 [东门]\",\"url\":\"http://a.example/1\"}", AdJSONPojo.class);
		assertEquals(1, one.size());
		assertEquals("http://a.example/1", one.get(0).getUrl());
	}

	@Test
	public void cityListSortsByPinyinLetter() throws Exception {
		JSONArray cities = new JSONObject("{\"status\":\"success\",\"data\":{\"cityList\":["
				+ "{\"id\":\"1401\",\"name\":\"西安市\",\"arealist\":[{\"id\":\"140101\",\"name\":\"雁塔区\",\"cityId\":\"1401\"}]},"
				+ "{\"id\":\"1403\",\"name\":\"宝鸡市\"}]}}").getJSONObject("data").getJSONArray("cityList");
		// The list opens with a "全部区域" row, then the cities in reply order, each with the
		// upper-case first letter of its pinyin.
		ArrayList<SortPojo> list = JsonData.jsonCityName(cities, 2);
		assertEquals(3, list.size());
		assertEquals("全部区域", list.get(0).getName());
		SortPojo xian = list.get(1);
		assertEquals("X", xian.getSortLetters());
		assertEquals("1401", xian.getProvId());
		// A city with an arealist gets a leading "不限" row with no cityId before its areas; a city
		// without one keeps a null list.
		assertEquals(2, xian.getArrayList().size());
		assertEquals("不限", xian.getArrayList().get(0).getName());
		assertNull(xian.getArrayList().get(0).getCityId());
		assertEquals("140101", xian.getArrayList().get(1).getAreaId());
		assertEquals("1401", xian.getArrayList().get(1).getCityId());
		assertEquals("B", list.get(2).getSortLetters());
		assertNull(list.get(2).getArrayList());

		assertEquals("xian", CharacterParser.getInstance().getSpelling("西安"));
		// Letters, digits and signs pass through getSpelling unchanged; only the Chinese
		// characters become pinyin.
		assertEquals("A1-xian", CharacterParser.getInstance().getSpelling("A1-西安"));
	}
}
