package com.norvotro.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtils {
	public static void goodsCollection(String result) {
		
	}
	
	/**
	 * 收货地址列表
	 * 
	 * @param result
	 * @return
	 */
	public static ArrayList<HashMap<String, String>> addressList(String result) {
		ArrayList<HashMap<String, String>> arrayList = null;
		try {
			JSONObject jObject = new JSONObject(result);
			// getString accepts a numeric code too, so 200 and "200" both pass; any other code
			// returns null.
			if ("200".equals(jObject.getString("code"))) {
				// The list exists before the nested reads, so a missing key further down returns
				// the entries parsed so far instead of null.
				arrayList = new ArrayList<HashMap<String, String>>();

				JSONArray jArray = jObject.getJSONObject("datas")
						.getJSONArray("address_list");

				for (int i = 0; i < jArray.length(); i++) {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					JSONObject j = (JSONObject) jArray.get(i);
					
					// Every field is required; one missing key ends parsing at this entry.
					hashMap.put("address_id", j.getString("address_id"));
					hashMap.put("true_name", j.getString("true_name"));
					hashMap.put("member_id", j.getString("member_id"));
					hashMap.put("area_id", j.getString("area_id"));
					hashMap.put("city_id", j.getString("city_id"));
					hashMap.put("area_info", j.getString("area_info"));
					hashMap.put("address", j.getString("address"));
					hashMap.put("tel_phone", j.getString("tel_phone") + "");
					hashMap.put("mob_phone", j.getString("mob_phone"));
					hashMap.put("is_default", j.getString("is_default"));
					// Index i always equals the current size, so this appends.
					arrayList.add(i, hashMap);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}
	
	
	/**
	 * 全部订单列表
	 * 
	 * @param result
	 * @return
	 */
	public static ArrayList<HashMap<String, String>> allMyOrder(String result) {
		Log.i("tags", result);
		// Element 0 is the paging status map (hasmore, page_total); each later element is one
		// order.
		ArrayList<HashMap<String, String>> hash = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			HashMap<String, String> state_hashMap = new HashMap<String, String>();
			
			if ("200".equals(jsonObject.getString("code"))) {
			state_hashMap.put("hasmore",	jsonObject.getString("hasmore"));
			state_hashMap.put("page_total",	jsonObject.getString("page_total"));
			hash.add(state_hashMap);
			/**
			 *获取语句 中的datas 属性
			 */
			
			JSONObject orderListJObject = jsonObject
					.getJSONObject("datas");
			/**
			 * 获取orderListJObject 中的order_group_list属性
			 */
			JSONArray array = orderListJObject
					.getJSONArray("order_group_list");
			// 循环遍历order_group_list属性中的信息
			for (int i1 = 0; i1 < array.length(); i1++) {

				// 订单的 简洁信息
				JSONObject jobject = array.getJSONObject(i1);
				
				/**
				 * 从jobject（订单的 简洁信息）中获取 订单列表 order_list属性
				 */
				JSONArray array2 = jobject.getJSONArray("order_list");
				// Each order of the group gets its own map.
				for (int j = 0; j < array2.length(); j++) {
					HashMap<String, String> map = new HashMap<String, String>();
					/**
					 * 从 order_list 中获取订单的详细信息
					 */
					JSONObject jb = array2.getJSONObject(j);
					/**
					 * 订单的 各种状态属性
					 */
					map.put("order_id", jb.getString("order_id"));
					map.put("order_sn", jb.getString("order_sn"));
					map.put("pay_sn", jb.getString("pay_sn"));
					map.put("store_id", jb.getString("store_id"));
					map.put("store_name", jb.getString("store_name"));
					map.put("buyer_id", jb.getString("buyer_id"));
					map.put("buyer_name", jb.getString("buyer_name"));
					map.put("buyer_email", jb.getString("buyer_email"));
					map.put("add_time", jb.getString("add_time"));
					map.put("payment_code", jb.getString("payment_code"));
					map.put("goods_amount", jb.getString("goods_amount"));// 商品总价格
					map.put("order_amount", jb.getString("order_amount"));// 订单总价格，包含商品总价和运费
					map.put("pd_amount", jb.getString("pd_amount"));
					map.put("shipping_fee", jb.getString("shipping_fee"));// 运费
					map.put("state_desc", jb.getString("state_desc"));
					map.put("payment_name", jb.getString("payment_name"));
					map.put("if_cancel", jb.getString("if_cancel"));
					map.put("if_receive", jb.getString("if_receive"));
					map.put("if_lock", jb.getString("if_lock"));
					map.put("if_deliver", jb.getString("if_deliver"));
					map.put("add_time", jb.getString("add_time"));
					map.put("evaluation_state",	jb.getString("evaluation_state"));

					/**
					 * 订单中的商品列表
					 */
					JSONArray array3 = jb
							.getJSONArray("extend_order_goods");
					// Likewise, only the last goods item of that order stays in the map.
					for (int k = 0; k < array3.length(); k++) {
						JSONObject jk = array3.getJSONObject(k);
						map.put("goods_name", jk.getString("goods_name"));
						map.put("goods_price",
								jk.getString("goods_price"));
						map.put("goods_num", jk.getString("goods_num"));
						map.put("goods_image_url",
								jk.getString("goods_image_url"));
					}
					hash.add(map);
				}
			}
		}else{
			// A non-200 code returns null; a parse error partway through returns the orders built
			// so far.
			hash=null;
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hash;
	}
}
