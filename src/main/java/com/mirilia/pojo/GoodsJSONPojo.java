/*
 * Holds one goods record: location names, a score, a comment count, a picture string, special and
 * code strings, and a price range. Each value is read and written through a plain getter and
 * setter with no checks or conversion. Every String field starts null, the numbers start at zero
 * and the visibility flag starts false.
 */
package com.mirilia.pojo;

public class GoodsJSONPojo {

	private String id;
	private String areaName;
	private String cityName;
	private String provName;
	private String address;
	/**
	 * The average score is stored as text, so a caller must parse it before comparing scores as
	 * numbers.
	 */
	private String avgScore;
	private String name;
	private int commentNum;
	private String bpic;
	private String special;
	private String code;
	/**
	 * minprice and maxprice are set independently, and nothing keeps minprice at or below
	 * maxprice.
	 */
	private double minprice;
	private double maxprice;
	
	//是否显示此项
	private boolean isVisible;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setProvName(String provName) {
		this.provName = provName;
	}

	public String getProvName() {
		return provName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setAvgScore(String avgScore) {
		this.avgScore = avgScore;
	}

	public String getAvgScore() {
		return avgScore;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setBpic(String bpic) {
		this.bpic = bpic;
	}

	public String getBpic() {
		return bpic;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityName() {
		return cityName;
	}

	public double getMinprice() {
		return minprice;
	}

	public void setMinprice(double minprice) {
		this.minprice = minprice;
	}

	public double getMaxprice() {
		return maxprice;
	}

	public void setMaxprice(double maxprice) {
		this.maxprice = maxprice;
	}

	public void setSpecial(String special) {
		this.special = special;
	}

	public String getSpecial() {
		return special;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * The accessors drop the field's "is" prefix, so JavaBeans-style tools see a boolean property
	 * named visible.
	 */
	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

}
