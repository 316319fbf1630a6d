/*
 * Defines the String constants that other classes compare against to tell one event or message
 * kind from another; the class has no methods or state. Because each field is a compile-time
 * constant, Java copies its literal value into every class that uses it, so a changed value only
 * reaches that code once it is recompiled.
 */
package com.mirilia.json;

public class EventsName {

	/**
	 * The four fragment keys are the only constants whose values differ from their field names
	 * (lower case, other wording), so any code that matches on the text must use these values and
	 * not the names.
	 */
	public static final String EVENT_FRAGMENT1 = "refrash_fragment1";

	public static final String EVENT_FRAGMENT2 = "refrash_fragment2";

	public static final String EVENT_FRAGMENT3= "refrash_fragment3";

	public static final String EVENT_FRAGMENT4= "refrash_fragment4";

	/**
	 * From here to the end of the class, each value is exactly the constant's own name, so a
	 * sender and a receiver that use the field always compare the same text.
	 */
	public static final String EVENT_CART_TEXT = "EVENT_CART_TEXT";
	// 数据是JSONARRAY
	public static final String EVENT_HTTP_FILTER_JSONARRAY = "EVENT_HTTP_FILTER_JSONARRAY";
	/**
	 * Unlike the HTTP filter keys around it, this key has no note of the payload type that goes
	 * with it.
	 */
	public static final String EVENT_GPX = "EVENT_GPX";
	// 数据是JSONObject
	public static final String EVENT_HTTP_FILTER_JSONOBJECT = "EVENT_HTTP_FILTER_JSONOBJECT";
	// 数据是String
	public static final String EVENT_HTTP_FILTER_STRING = "EVENT_HTTP_FILTER_STRING";
	// 数据是byte[]
	public static final String EVENT_HTTP_FILTER_BYTE = "EVENT_HTTP_FILTER_BYTE";
	// 数据是File
	public static final String EVENT_HTTP_FILTER_FILE = "EVENT_HTTP_FILTER_FILE";

	// 动画
	public static final String EVENT_IMG_ANIMATION = "EVENT_IMG_ANIMATION";
	public static final String EVENT_USER_LOGIN = "EVENT_USER_LOGIN";

	// 更新联系人
	public static final String EVENT_UPDATE_USER = "EVENT_UPDATE_USER";
	// 清空消息
	public static final String EVENT_CLEAR_MESSAGE = "EVENT_CLEAR_MESSAGE";

	// 跟新未读消息
	public static final String EVENT_UPDATE_MESSAGE = "EVENT_UPDATE_MESSAGE";
	// 更新离线消息
	public static final String EVENT_OFFLINE_MESSAGES = "EVENT_OFFLINE_MESSAGES";

	// 更新消息面板未读消息
	public static final String EVENT_REFRESH_MESSAGE = "EVENT_REFRESH_MESSAGE";
	/**
	 * Like the keys with no note on the lines just below, this one does not say what data travels
	 * with it.
	 */
	public static final String EVENT_DOWNLOAD_APP = "EVENT_DOWNLOAD_APP";
	// 更新删除跟新
	public static final String EVENT_DELETE_REFRESH = "EVENT_DELETE_REFRESH";
	public static final String EVENT_DELETE_APP = "EVENT_DELETE_APP";
	public static final String EVENT_SOCKET_LOGIN = "EVENT_SOCKET_LOGIN";
	public static final String EVENT_NETWORK = "EVENT_NETWORK";
	// 已读未读消息
	public static final String EVENT_READ_MESSAGE = "EVENT_READ_MESSAGE";

	// 首页消息
	public static final String EVENT_HOME_MESSAGE = "EVENT_HOME_MESSAGE";

	// 代理商消息
	public static final String EVENT_AREA_MESSAGE = "EVENT_AREA_MESSAGE";

	// 城市消息
	public static final String EVENT_CITY_MESSAGE = "EVENT_CITY_MESSAGE";

	// 数据消息
	public static final String EVENT_DATA_MESSAGE = "EVENT_DATA_MESSAGE";

	// 更新后的数据
	public static final String EVENT_UPDATEDATA_MESSAGE = "EVENT_UPDATEDATA_MESSAGE";

	// 二维码
	public static final String EVENT_QRCODE = "EVENT_QRCODE";

	// 更新好友列表
	public static final String EVENT_REFRESH_FRIENDS = "EVENT_REFRESH_FRIENDS";

	// 发送消息
	public static final String EVENT_SEND_MESSAGE = "EVENT_SEND_MESSAGE";

	// 消息是否全选
	public static final String EVENT_CHECK_ALL = "EVENT_CHECK_ALL";

}
