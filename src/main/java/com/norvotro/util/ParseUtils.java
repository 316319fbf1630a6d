/*
 * Turns JSON response strings into lists of string-to-string maps. Each parser checks that the
 * code field equals "200" before reading the datas object. It then copies named fields of every
 * record into a new HashMap and prints any JSONException instead of throwing it.
 */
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
		// The list stays null unless code is "200"; after that, a JSONException partway through
		// returns the addresses parsed so far.
		ArrayList<HashMap<String, String>> arrayList = null;
		try {
			JSONObject jObject = new JSONObject(result);
			if ("200".equals(jObject.getString("code"))) {
				arrayList = new ArrayList<HashMap<String, String>>();

				JSONArray jArray = jObject.getJSONObject("datas")
						.getJSONArray("address_list");

				for (int i = 0; i < jArray.length(); i++) {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					JSONObject j = (JSONObject) jArray.get(i);
					
					// Every listed field must be present in each entry, since getString throws
					// JSONException on a missing key and ends the loop.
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
					// Because i always equals the current size, add(i, ...) appends, keeping the
					// order of address_list.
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
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			HashMap<String, String> pageState = new HashMap<String, String>();
			
			// hasmore and page_total are read from the top level, not from datas; if either is
			// missing, the exception returns an empty list.
			if ("200".equals(jsonObject.getString("code"))) {
			pageState.put("hasmore",	jsonObject.getString("hasmore"));
			pageState.put("page_total",	jsonObject.getString("page_total"));
			list.add(pageState);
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
			for (int i = 0; i < array.length(); i++) {

				// 订单的 简洁信息
				JSONObject group = array.getJSONObject(i);
				
				/**
				 * 从group（订单的 简洁信息）中获取 订单列表 order_list属性
				 */
				JSONArray orders = group.getJSONArray("order_list");
				// Each order of the group gets its own map.
				for (int j = 0; j < orders.length(); j++) {
					// A fresh map per order keeps orders from sharing fields.
					HashMap<String, String> map = new HashMap<String, String>();
					/**
					 * 从 order_list 中获取订单的详细信息
					 */
					JSONObject order = orders.getJSONObject(j);
					/**
					 * 订单的 各种状态属性
					 */
					map.put("order_id", order.getString("order_id"));
					map.put("order_sn", order.getString("order_sn"));
					map.put("pay_sn", order.getString("pay_sn"));
					map.put("store_id", order.getString("store_id"));
					map.put("store_name", order.getString("store_name"));
					map.put("buyer_id", order.getString("buyer_id"));
					map.put("buyer_name", order.getString("buyer_name"));
					map.put("buyer_email", order.getString("buyer_email"));
					map.put("add_time", order.getString("add_time"));
					map.put("payment_code", order.getString("payment_code"));
					map.put("goods_amount", order.getString("goods_amount"));// 商品总价格
					map.put("order_amount", order.getString("order_amount"));// 订单总价格，包含商品总价和运费
					map.put("pd_amount", order.getString("pd_amount"));
					map.put("shipping_fee", order.getString("shipping_fee"));// 运费
					map.put("state_desc", order.getString("state_desc"));
					map.put("payment_name", order.getString("payment_name"));
					map.put("if_cancel", order.getString("if_cancel"));
					map.put("if_receive", order.getString("if_receive"));
					map.put("if_lock", order.getString("if_lock"));
					map.put("if_deliver", order.getString("if_deliver"));
					map.put("add_time", order.getString("add_time"));
					map.put("evaluation_state",	order.getString("evaluation_state"));

					/**
					 * 订单中的商品列表
					 */
					JSONArray goodsList = order
							.getJSONArray("extend_order_goods");
					// Only the last goods item of that order stays in the map.
					for (int k = 0; k < goodsList.length(); k++) {
						// An order whose extend_order_goods is empty gets no goods_* keys at all.
						JSONObject goods = goodsList.getJSONObject(k);
						map.put("goods_name", goods.getString("goods_name"));
						map.put("goods_price",
								goods.getString("goods_price"));
						map.put("goods_num", goods.getString("goods_num"));
						map.put("goods_image_url",
								goods.getString("goods_image_url"));
					}
					// Orders from every group are flattened into one list, in group order and then
					// order order, after the paging map at index 0.
					list.add(map);
				}
			}
		}else{
			// A non-200 code returns null; a parse error partway through returns the orders built
			// so far.
			list=null;
		}
		} catch (JSONException e) {
			// The exception is only printed, and the caller still receives whatever list was
			// built.
			e.printStackTrace();
		}
		return list;
	}
}
