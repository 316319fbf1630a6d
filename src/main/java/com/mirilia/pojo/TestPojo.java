/*
 * Holds one general list row, mostly string fields read and written through getters and setters,
 * plus an optional nested list of rows of the same type.
 */
package com.mirilia.pojo;

import java.util.ArrayList;

/**
 * General row used by several lists (favourites, goods, pictures, QR codes). id is a drawable
 * resource for the home category tiles.
 */
public class TestPojo {

	/**
	 * An int, unlike the string ids elsewhere, so it can hold a drawable resource for category
	 * tiles.
	 */
	private int id;
	private String name;
	private String img;
	private String path;
	private String title;
	private String attrId;
	private String item;
	private String score;
	private String num;
	/**
	 * goodId is separate from id and is the string key of a goods row.
	 */
	private String goodId;
	/**
	 * price and pricebad are stored as text, so any sum or comparison needs parsing first.
	 */
	private String price;
	private String pricebad;
	private String code;
	/**
	 * Rows nested under this one; null until set, so readers must check for null before iterating.
	 */
	private ArrayList<TestPojo> foodList;

	/**
	 * The empty constructor lets rows be created and then filled one setter at a time.
	 */
	public TestPojo() {
	}

	/**
	 * The only way to set id, because there is no setId; rows made with the empty constructor keep
	 * id 0.
	 */
	public TestPojo(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAttrId() {
		return attrId;
	}

	public void setAttrId(String attrId) {
		this.attrId = attrId;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPricebad() {
		return pricebad;
	}

	public void setPricebad(String pricebad) {
		this.pricebad = pricebad;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ArrayList<TestPojo> getFoodList() {
		return foodList;
	}

	public void setFoodList(ArrayList<TestPojo> foodList) {
		this.foodList = foodList;
	}
}
