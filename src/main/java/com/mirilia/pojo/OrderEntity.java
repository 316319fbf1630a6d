/*
 * Holds one order row: its identifiers, item name, picture, quantity, prices, time and state, all
 * kept as strings as received, plus one int count.
 */
package com.mirilia.pojo;

/**
 * One order row of the order lists. totalNum is the total order count of the reply.
 */
public class OrderEntity {

	/**
	 * orderID and id are separate fields, and nothing here links them, so callers must pick the
	 * one their request expects.
	 */
	private String orderID;
	/**
	 * price, num and totalPrice are strings, so any arithmetic needs parsing first, and the caller
	 * must handle a null or blank value.
	 */
	private String price;
	private String goodName;
	private String imageUrl;
	private String num;
	private String id;
	private String title;
	private String time;
	/**
	 * The state is text, so comparisons must use equals and not ==.
	 */
	private String state;
	private String totalPrice;
	/**
	 * The only int field, so it reads 0 when never set.
	 */
	private int totalNum;

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
}
