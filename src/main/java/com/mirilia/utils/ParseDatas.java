/*
 * Turns JSON response strings from the server into maps, lists and entity objects, and one method
 * writes login fields into app preferences. Each static method parses its own input on its own,
 * and no state is shared between calls. Many relative picture paths are made absolute by putting
 * the portal host in front of them. Picture lists are flattened into comma-joined strings, with a
 * separate count. On a JSONException most methods print the stack trace and return whatever they
 * had built so far, while parseNetDataState, parseShoppingByTimeList and in some cases orderDetail
 * return null.
 */
package com.mirilia.utils;

import android.content.Context;

import com.norvotro.util.AppSettings;
import com.mirilia.pojo.OrderEntity;
import com.mirilia.pojo.TravelLineEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseDatas {
	/**
	 * Builds a map with String values and then casts it to HashMap<String,V>, so a caller that
	 * picks any V other than String gets a ClassCastException when reading a value. Returns null
	 * when the text is not JSON or lacks a field that is read without a has check.
	 */
	@SuppressWarnings("unchecked")
	public static <V> HashMap<String,V> parseNetDataState(String datas){
		
		HashMap<String,String> map = new HashMap<String, String>();
		JSONObject jObject;
		try {
			jObject = new JSONObject(datas);
			// A missing status throws and makes the result null; any status other than "false" or
			// "failed" counts as success.
			String state = jObject.getString("status");
			if(jObject.has("totalNum")){
				int totalNum = jObject.getInt("totalNum");
				map.put("totalNum", totalNum+"");
			}
			// Example: {"status":"false","resCode":"E1"} gives state "0" and resCode "E1";
			// {"status":"ok","totalNum":5} gives state "1" and totalNum "5".
			if("false".equals(state)){
				map.put("state", "0");
				// Under "false" the resCode is required and its absence makes the whole result
				// null, whereas under "failed" the message is optional.
				map.put("resCode", jObject.getString("resCode"));
			}else if("failed".equals(state)){
				 map.put("state", "0");
				 if(jObject.has("message")){
					 map.put("resCode", jObject.getString("message"));
				 }
			}else{
				map.put("state", "1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			map = null;
		}
	   return (HashMap<String, V>) map;
	}
	/**
	 * Returns one map per element of data, each carrying the same absolute share link. Any missing
	 * field or bad element makes the whole result null rather than a partial list.
	 */
	public static ArrayList<HashMap<String, String>> parseShoppingByTimeList(String datas){
		HashMap<String, String> item;
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject jObject = new JSONObject(datas);
			// In this response shareurl is a relative path, so the host prefix is added once and
			// copied into every item.
			String shareurl = "http://travel-portal.example"+jObject.getString("shareurl");
			JSONArray dataArray  = jObject.getJSONArray("data");
			for(int  i = 0; i< dataArray.length(); i++){
				item = new HashMap<String, String>();
				item.put("shareurl", shareurl);//shareurl
			  JSONObject itemObject =  dataArray.getJSONObject(i);
			  String cellquantity = itemObject.getString("cellquantity");//可抢数量
			  String saleprice= itemObject.getString("saleprice");//销售价
			  
			  item.put("id", itemObject.getString("id"));
			  item.put("title", itemObject.getString("title"));
			  item.put("sepcail", itemObject.getString("sepcail"));
			  item.put("baseprice", itemObject.getString("baseprice")); //市场价
			  item.put("quantity",itemObject.getInt("quantity")+"");//已抢得数量
			  item.put("cellquantity",itemObject.getInt("cellquantity")+"");//可抢数量
			  item.put("tpic", itemObject.getString("tpic"));//每日抢购url
			  // The raw string read earlier replaces the int-formatted value stored just above, so
			  // the final cellquantity is the text exactly as the server sent it.
			  item.put("cellquantity",cellquantity);
			  // Start and end times arrive as nested JSON objects and are turned into text by
			  // DateUtils.
			  item.put("endtime", DateUtils.getDateTime(itemObject.getJSONObject("endtime")));//结束时间
			  item.put("saleprice",saleprice);
			  item.put("starttime", DateUtils.getDateTime(itemObject.getJSONObject("starttime")));//开始时间
			  item.put("discount", itemObject.getString("discount"));//折扣力度
			  item.put("percent", itemObject.getString("percent")); //折扣价格
			  item.put("favnum", itemObject.getInt("favnum")+"");//收藏数量
			  items.add(item);
			}
			return items;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * index 1 reads "imageurl"/"content", any other index reads "rpic"/"special"; both set the
	 * share link on each entry. Never returns null: on error the entries parsed so far are
	 * returned.
	 */
	public static ArrayList<TravelLineEntity> parseTravelLine(String jsonStr,int index){
	      // The share link is read from the top level without the host prefix and copied into each
	      // entity.
	      JSONObject jsonObject;
	      ArrayList<TravelLineEntity> travelLines = new ArrayList<TravelLineEntity>();
		try {
			jsonObject = new JSONObject(jsonStr);
			JSONArray  dataArray = jsonObject.getJSONArray("data");
			// The early return stops the second loop from also running when index is 1.
			if(index==1){
				for(int i=0;i<dataArray.length();i++){
					TravelLineEntity entity = new TravelLineEntity();
					entity.setUrladdr(jsonObject.getString("shareurl"));
					JSONObject itemObject = dataArray.getJSONObject(i);
					entity.setId(itemObject.getString("id"));
					entity.setTitle(itemObject.getString("title"));
					entity.setUrl(itemObject.getString("imageurl"));
					entity.setContent(itemObject.getString("content"));
			   travelLines.add(entity);

				}
				return travelLines;

			}
			for(int i=0;i<dataArray.length();i++){
				TravelLineEntity entity = new TravelLineEntity();
				entity.setUrladdr(jsonObject.getString("shareurl"));
				JSONObject itemObject = dataArray.getJSONObject(i);
				entity.setId(itemObject.getString("id"));
				entity.setTitle(itemObject.getString("title"));
				entity.setUrl(itemObject.getString("rpic"));
				entity.setContent(itemObject.getString("special"));
			   travelLines.add(entity);
			}
			return travelLines;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return travelLines;
	}
	public static HashMap<String, String> parseTravelActivityDetail(String jsonString){
		 HashMap<String, String> hashMap = null;
		try {  
			 // The map exists before parsing starts, so invalid JSON gives an empty map and a
			 // missing field gives the keys stored before it, never null.
			 hashMap = new HashMap<String, String>();
             JSONObject jsonObject = new JSONObject(jsonString); 
             
           //获取shareurl字段的值
       	hashMap.put("shareurl",jsonObject.getString("shareurl"));  
               JSONObject datasObject = jsonObject.getJSONObject("data");
               
               hashMap.put("id", datasObject.getString("id"));
               hashMap.put("special", datasObject.getString("special"));
               hashMap.put("content", datasObject.getString("content"));
               hashMap.put("title", datasObject.getString("title"));
               hashMap.put("phone", datasObject.getString("phone"));
               // imageurl and each pictureUrl are relative paths joined to the host after a slash.
               hashMap.put("imageurl", "http://travel-portal.example/"+datasObject.getString("imageurl"));
               hashMap.put("maxnumber", datasObject.getString("maxnumber"));
               hashMap.put("cost", datasObject.getString("cost"));
               hashMap.put("contacts", datasObject.getString("contacts"));
               hashMap.put("actplace", datasObject.getString("actplace"));
               hashMap.put("acttime", datasObject.getString("acttime"));
               // Starts as null, so an empty piclist stores null under pictureUrl while num is
               // "0". Two pictures a.jpg and b.jpg give the two host-prefixed paths joined by one
               // comma, with num "2".
               String imageUrls = null;
               JSONArray  picArray = datasObject.getJSONArray("piclist");
               for(int i=0;i<picArray.length();i++){
            	   if(imageUrls==null){
            		   imageUrls = "http://travel-portal.example/"+picArray.getJSONObject(i).getString("pictureUrl");
            	   }else{
            		   imageUrls = imageUrls+","+"http://travel-portal.example/"+picArray.getJSONObject(i).getString("pictureUrl");
            	   }
               }
               hashMap.put("num", picArray.length()+"");
               hashMap.put("pictureUrl", imageUrls);
       } catch (JSONException e) {  
           e.printStackTrace();  
      }
		 return hashMap;
		
	}
	/**
	 * Returns the validcode inside data, or an empty string when parsing fails or the field is
	 * missing.
	 */
	public static String parseCode(String jsonStr) {
		JSONObject jsonObject;
		String codeString = "";
		try {
			jsonObject = new JSONObject(jsonStr);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			codeString = dataObject.getString("validcode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return codeString;
	}
	/**
	 * Writes the user's id, phone, nick and avatar into app preferences in that order. A missing
	 * field stops the writes at that point, so earlier keys get new values while later keys keep
	 * what was stored before.
	 */
	public static void parseLogin(Context context,String jsonStr) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			AppSettings.setPrefString(context, "userid", dataObject.getString("id"));//用户ID
			AppSettings.setPrefString(context, "userphone", dataObject.getString("phone"));//用户手机号码
			AppSettings.setPrefString(context, "usernick", dataObject.getString("nick"));//用户昵称
			// The avatar is stored as an absolute link built from the relative logoimg path.
			AppSettings.setPrefString(context, "userhead", "http://travel-portal.example/"+dataObject.getString("logoimg"));//用户头像
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static HashMap<String, String> parseLineDetail(String jsonStr){
		// Created before parsing, so any failure gives an empty or partial map rather than null.
		HashMap<String, String> hashMap = new HashMap<String, String>();
	
		try {  
			
				
            JSONObject jsonObject = new JSONObject(jsonStr); 
            
          //获取shareurl字段的值
      	hashMap.put("shareurl",jsonObject.getString("shareurl"));  
              JSONObject datasObject = jsonObject.getJSONObject("data");
              hashMap.put("id",datasObject.getString("id"));
              hashMap.put("title",datasObject.getString("title"));
              hashMap.put("special",datasObject.getString("special"));
              hashMap.put("phone",datasObject.getString("phone"));
              hashMap.put("detail",datasObject.getString("detail"));
              JSONArray  picArray = datasObject.getJSONArray("piclist");
              // code is stored before the picture loop, so a bad piclist entry still leaves every
              // key from id through code in the map.
              hashMap.put("code",datasObject.getString("code"));
              // An empty piclist leaves imageurlArray as an empty string, not the null that
              // parseTravelActivityDetail stores, with num "0". The i==0 check means no leading
              // comma is written.
              String imageUrls = "";
              for(int i=0;i<picArray.length();i++){
            	  JSONObject pic = picArray.getJSONObject(i);
            	  if(i==0){
            		  imageUrls = "http://travel-portal.example/"+pic.getString("pictureUrl");  
            	  }else{
            		  imageUrls = imageUrls+","+"http://travel-portal.example/"+pic.getString("pictureUrl");  
            	  }
            }
            hashMap.put("imageurlArray",imageUrls);
            hashMap.put("num", picArray.length()+"");
              // startplace is optional and is left out of the map when the server omits it.
              if(datasObject.has("startplace")){
            	  hashMap.put("startplace",datasObject.getString("startplace"));
              }
      } catch (JSONException e) {  
          e.printStackTrace();  
     }
		return hashMap;
		
	}
	/**
	 * Flattens fields from data and its nested tuaninfo into one map. Each tuaninfo field falls
	 * back to an empty string, while the other fields are required, and a missing one leaves the
	 * map partial.
	 */
	public static HashMap<String, String> shoppingDetail(String datas){
		HashMap<String, String> hashMap = new HashMap<String, String>();
		JSONObject object;
		try {
			object = new JSONObject(datas);
			JSONObject dataObject = object.getJSONObject("data");
			//系统时间
			hashMap.put("systime_second", DateUtils.getSecond(object.getJSONObject("systime"))+"");
			hashMap.put("shareurl",object.getString("shareurl"));
			hashMap.put("id",dataObject.getString("id"));
			hashMap.put("cellquantity",dataObject.getInt("cellquantity")+"");
			hashMap.put("saleprice",dataObject.getString("saleprice"));
			hashMap.put("cityId",dataObject.getString("cityId"));
			hashMap.put("sepcail",dataObject.getString("sepcail"));
			hashMap.put("areaId",dataObject.getString("areaId"));
			hashMap.put("maxbuytimes",dataObject.getString("maxbuytimes"));
			hashMap.put("title",dataObject.getString("title"));
			hashMap.put("baseprice",dataObject.getString("baseprice"));
			hashMap.put("quantity",dataObject.getInt("quantity")+"");
			JSONObject tuaninfo = dataObject.getJSONObject("tuaninfo");
			//活动详情
			if(tuaninfo.has("information")){
				String html = tuaninfo.getString("information");
				// The fragment is wrapped in a full html/body page with a 16px font and 95% width.
				html = "<html><body style='font-size:16px;width:95%;height:auto;'>" + html + "</body></html>";
				hashMap.put("information",html);
			}else{
				hashMap.put("information","");
			}
			
			if(tuaninfo.has("phone")){
				hashMap.put("phone",tuaninfo.getString("phone"));
			}else{
				hashMap.put("phone","");
			}
			if(tuaninfo.has("address")){
				hashMap.put("address",tuaninfo.getString("address"));
			}else{
				hashMap.put("address","");
			}
			if(tuaninfo.has("longitude")){
				hashMap.put("longitude",tuaninfo.getString("longitude"));
			}else{
				hashMap.put("longitude","");
			}
			if(tuaninfo.has("latitude")){
				hashMap.put("latitude",tuaninfo.getString("latitude"));
			}else{
				hashMap.put("latitude","");
			}
			if(tuaninfo.has("introduction")){
				String html = tuaninfo.getString("introduction");
				html = "<html><body style='font-size:16px;width:95%;height:auto;'>" + html + "</body></html>";
				// Root-relative image sources become absolute: <img src="/up/1.jpg"> becomes the
				// same tag with the host placed before up/1.jpg. Sources written in any other form
				// are left unchanged.
				html = html.replace("<img src=\"/","<img src=\"http://travel-portal.example/");
				hashMap.put("introduction",html);
			}else{
				hashMap.put("introduction","");
			}
			// The whole tuaninfo value is also kept as a string next to the fields taken from it.
			hashMap.put("tuaninfo",dataObject.getString("tuaninfo"));
			hashMap.put("maxquantity",dataObject.getInt("maxquantity")+"");
			hashMap.put("state",dataObject.getString("state"));
			hashMap.put("starttime",DateUtils.getDateTime(dataObject.getJSONObject("starttime")));
			// Each time object is read twice: once as display text and once as seconds.
			hashMap.put("starttime_second", DateUtils.getSecond(dataObject.getJSONObject("starttime"))+"");
			hashMap.put("endtime",DateUtils.getDateTime(dataObject.getJSONObject("endtime")));
			hashMap.put("endtime_second", DateUtils.getSecond(dataObject.getJSONObject("endtime"))+"");
			JSONArray picArray = dataObject.getJSONArray("piclist");
			String imageUrls="";
			for(int i = 0;i<picArray.length();i++){
				JSONObject pic = picArray.getJSONObject(i);
				// An empty accumulator marks the first picture, so no leading comma is written.
				if(imageUrls.equals("")){
					imageUrls = "http://travel-portal.example/"+pic.getString("pictureUrl");
				}else{
					imageUrls = imageUrls+","+"http://travel-portal.example/"+pic.getString("pictureUrl");
				}
			}
			hashMap.put("pictureUrl",imageUrls);
			if(dataObject.has("tpic")){
				hashMap.put("tpic","http://travel-portal.example/"+dataObject.getString("tpic"));
			}else{
				// A missing tpic falls back to a single space, not the empty string used for the
				// tuaninfo fields.
				hashMap.put("tpic"," ");
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return hashMap;
		
	}
	/**
	 * Builds one OrderEntity per element of data. The top-level totalNum is required, so without
	 * it the list comes back empty before any order is read.
	 */
	public static ArrayList<OrderEntity> myOrder(String datas){
		JSONObject jObject;
		ArrayList<OrderEntity> orderEntities = new ArrayList<OrderEntity>();
		try {
			jObject = new JSONObject(datas);
			int totalNum = jObject.getInt("totalNum");
			JSONArray jArray = jObject.getJSONArray("data");
			for(int i = 0;i<jArray.length();i++){
				JSONObject order = jArray.getJSONObject(i);
				
				OrderEntity entity = new OrderEntity();
				entity.setOrderID(order.getString("code"));
				entity.setPrice(order.getString("price")+"");
				entity.setGoodName(order.getString("pname"));
				entity.setImageUrl("http://travel-portal.example/"+order.getString("opic"));
				entity.setNum(order.getInt("adultnum")+"");
				entity.setId(order.getString("id"));
				entity.setTitle(order.getString("ppname"));
				entity.setState(order.getInt("state")+"");
				entity.setTime(DateUtils.getDateTime3(order.getJSONObject("createtime")));
				entity.setTotalPrice(order.getDouble("totalprice")+"");
				// Every entity carries the same list-wide totalNum, not a value for that order.
				entity.setTotalNum(totalNum);
				orderEntities.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return orderEntities;
		
	}
	public static HashMap<String, String> orderDetail(String datas){
		JSONObject jsonObject;
		// hashMap stays null until data has been found, so invalid JSON or a missing data object
		// returns null, while a missing field after that returns the keys stored so far.
		HashMap<String, String> hashMap =null;
		try {
			
			jsonObject = new JSONObject(datas);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			hashMap = new HashMap<String, String>();
			hashMap.put("adultnum", dataObject.getInt("adultnum")+"");
			hashMap.put("phone", dataObject.getString("phone"));
			hashMap.put("ppname", dataObject.getString("ppname"));
			hashMap.put("state", dataObject.getString("state"));
			hashMap.put("totalprice", dataObject.getDouble("totalprice")+"");
			hashMap.put("cityId", dataObject.getString("cityId"));
			hashMap.put("pid", dataObject.getString("pid"));
			hashMap.put("code", dataObject.getString("code"));
			hashMap.put("contact", dataObject.getString("contact"));
			hashMap.put("areaId", dataObject.getString("areaId"));
			hashMap.put("id", dataObject.getString("id"));
			hashMap.put("createtime", DateUtils.getDateTime3(dataObject.getJSONObject("createtime")));
			hashMap.put("pname", dataObject.getString("pname"));
			hashMap.put("contactId", dataObject.getString("contactId"));
			hashMap.put("phone", dataObject.getString("phone"));
			hashMap.put("price", dataObject.getDouble("price")+"");
			// This second put replaces the int-formatted adultnum stored above with the raw string
			// value; phone is also put twice with the same value.
			hashMap.put("adultnum", dataObject.getString("adultnum"));
			hashMap.put("startdate", DateUtils.getDateTime3(dataObject.getJSONObject("startdate")));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return hashMap;
		
	}
	/**
	 * Each result map holds one data element's pname and three comma-joined strings, pictureUrl,
	 * imageId and userKeyStr, whose k-th parts all describe the k-th picture. Only pictureUrl gets
	 * the host prefix.
	 */
	public static ArrayList<HashMap<String, String>> myPictrue(String datas){
		JSONObject jsonObject;
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		try {
			jsonObject = new JSONObject(datas);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for(int i = 0;i<jsonArray.length();i++){
				HashMap<String, String> hashMap = new HashMap<String, String>();
				JSONObject jsObject = jsonArray.getJSONObject(i);
				String pname = jsObject.getString("pname");
				JSONArray jArray = jsObject.getJSONArray("piclist");
				String pictureUrl = "";
				String imageId="";
				String userKeyStr = "";
				for(int j = 0; j< jArray.length(); j++){
					// An empty pictureUrl marks the first picture. The three strings grow together
					// so their positions stay aligned.
					if(pictureUrl.equals("")){
						pictureUrl = "http://travel-portal.example/"+jArray.getJSONObject(j).getString("pictureUrl");
						imageId = jArray.getJSONObject(j).getString("keyCode");
						userKeyStr = jArray.getJSONObject(j).getString("userKey");
					}else{
						pictureUrl = pictureUrl+","+"http://travel-portal.example/"+jArray.getJSONObject(j).getString("pictureUrl");
						imageId = imageId+","+jArray.getJSONObject(j).getString("keyCode");
						userKeyStr = userKeyStr+","+jArray.getJSONObject(j).getString("userKey");
					}
					
				}
				hashMap.put("pname", pname);
				hashMap.put("pictureUrl", pictureUrl);
				hashMap.put("imageId", imageId);
				hashMap.put("userKeyStr", userKeyStr);
				arrayList.add(hashMap);
			}
		} catch (JSONException e) {
			// On error the entries finished earlier are returned. The entry being built is dropped
			// because it is added only after its inner loop ends.
			e.printStackTrace();
		}
		
		
		return arrayList;
		
	}
	/**
	 * 解析wap、android、ios三个端的统计
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static HashMap<String, String> parseTongji(String jsonStr) {
		
		HashMap<String, String> map = null;
		try {
			 // The map is created before parsing, so errors give an empty or partial map, never
			 // null.
			 map = new HashMap<String, String>();
			 JSONObject jObject = new JSONObject(jsonStr);
			 JSONObject dataObject= jObject.getJSONObject("data");
			 //wap统计
			 JSONObject wapJsonObject = dataObject.getJSONObject("wap");
			 // The key suffixes 0, 1 and 2 stand for wap, android and ios, so daynum1 is the
			 // android day count.
			 map.put("weeknum0", wapJsonObject.getInt("weeknum")+"");
			 map.put("allnum0", wapJsonObject.getInt("allnum")+"");
			 map.put("daynum0", wapJsonObject.getInt("daynum")+"");
			 map.put("monthnum0", wapJsonObject.getInt("monthnum")+"");
			 //安卓统计
			 JSONObject androidJsonObject = dataObject.getJSONObject("android");
			 map.put("weeknum1", androidJsonObject.getInt("weeknum")+"");
			 map.put("allnum1", androidJsonObject.getInt("allnum")+"");
			 map.put("daynum1", androidJsonObject.getInt("daynum")+"");
			 map.put("monthnum1", androidJsonObject.getInt("monthnum")+"");
			 //ios统计
			 JSONObject iosJsonObject = dataObject.getJSONObject("ios");
			 map.put("weeknum2", iosJsonObject.getInt("weeknum")+"");
			 map.put("allnum2", iosJsonObject.getInt("allnum")+"");
			 map.put("daynum2", iosJsonObject.getInt("daynum")+"");
			 map.put("monthnum2", iosJsonObject.getInt("monthnum")+"");
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return map;
		
	}
}
